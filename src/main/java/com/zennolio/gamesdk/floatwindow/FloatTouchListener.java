/*
 * A singleton, created lazily, that drags the FloatWindow with the finger and snaps it to the
 * nearest side on release, reporting each outcome to a Handler. init must run before any touch,
 * because onTouch uses handler, window and context without checks. The current position is the
 * resting originX and savedY plus the finger's offset. On ACTION_UP, savedY is stored and
 * snapToEdge picks the left side (10026) or the right side (10022), the same codes
 * FloatButtonController uses. obj is true after a drag and false after a tap of under 10 px. The
 * blocked, frozen and notifyPending flags change how touches are handled.
 */
package com.zennolio.gamesdk.floatwindow;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;

public class FloatTouchListener implements View.OnTouchListener {

    private int y;

    private static FloatTouchListener instance;
    private int downX;
    private int downY;
    private int x;

    private boolean dragEnabled;
    private FloatWindow window;
    private Handler handler;

    private Context context;


    public static FloatTouchListener getInstance() {
        if (instance == null) {
            instance = new FloatTouchListener();
        }
        return instance;
    }

    public int savedY;
    private int originX;
    private boolean blocked = false;
    private boolean frozen = false;
    private boolean notifyPending = false;
    private boolean canDrag = true;

    public void init(Context context, Handler handler, FloatWindow window) {
        this.handler = handler;
        this.window = window;
        this.context = context;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    /**
     * Setting y as well as savedY means an ACTION_UP with no move in between keeps this height.
     */
    public void setSavedY(int savedY) {
        this.savedY = savedY;
        this.y = savedY;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setDragEnabled(boolean enable) {
        this.dragEnabled = enable;
    }

    public void setNotifyPending(boolean notifyPending) {
        this.notifyPending = notifyPending;
    }

    private int[] location = new int[2];

    /**
     * Compares the view's screen x with half the screen width. With a 1080-wide screen, x 400
     * snaps left (originX 0, what 10026), and x 700 snaps right (originX 1080 minus the content
     * width, what 10022). The window keeps savedY as its height either way.
     */
    private Message snapToEdge(View view, MotionEvent event, Message message) {
        view.getLocationOnScreen(location);
        if (location[0] < XxUtils.getScreenWidth(context) >> 1) {
            originX = 0;
            window.update(originX, savedY, -1, -1);
            message.what = 10026;
        } else {
            window.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            originX = XxUtils.getScreenWidth(context) - window.getContentView().getWidth();
            window.update(originX, savedY, -1, -1);
            message.what = 10022;
        }
        return message;
    }

    /**
     * obj carries the blocked flag and what carries the caller's code. Before init the handler is
     * null and nothing is sent.
     */
    public void postState(boolean blocked, int notifyType) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = blocked;
            message.what = notifyType;
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While blocked, a down sends 10021, consumes the event and turns dragging off.
                // Dragging stays off until the next ACTION_UP sets canDrag back to true.
                if (blocked) {
                    Message message = handler.obtainMessage();
                    message.what = 10021;
                    message.obj = false;// 不能够重新展示
                    handler.sendMessage(message);
                    canDrag = false;
                    return true;
                }
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 10023 is sent once, on the first move after setNotifyPending(true). This happens
                // even when dragging is disabled or frozen.
                if (notifyPending) {
                    Message message = handler.obtainMessage();
                    message.what = 10023;
                    handler.sendMessage(message);
                    notifyPending = false;
                }
                if (!canDrag) {
                    return false;
                }
                // 暂停自由拖动
                if (frozen) return false;
                // The new position is the resting position plus the finger's offset. For example,
                // originX 0 and savedY 300 with the finger moving from (50,400) to (80,520) give x
                // 30 and y 420.
                x = (int) event.getRawX() - downX + originX;
                y = (int) event.getRawY() - downY + savedY;
                // On API 24 and above with floatViewMode 0, y is kept within 0 and the screen
                // height minus the content height. With a content height of 100 and a screen
                // height of 1920, y 30 becomes 0 and y 1850 becomes 1820. x is not limited.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&&GlobalState.floatViewMode == 0) {
                    window.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int height = window.getContentView().getHeight()/2;
                    if(this.y < height) {
                        this.y = 0;
                    }
                    if(this.y > XxUtils.getScreenHeight(context) - height*2) {
                        this.y = XxUtils.getScreenHeight(context)-height*2;
                    }
                }
                window.update(x, y, -1, -1);
                break;
            case MotionEvent.ACTION_UP:
                canDrag = true;
                //松手吸边动画
                savedY = y;
                Message msg = handler.obtainMessage();
                msg = snapToEdge(window.getContentView(), event, msg);
                // Moving less than 10 px on both axes counts as a tap: obj is false and the method
                // returns false, so click listeners still get the event. A longer move sends obj
                // true and consumes the event. The window snaps to an edge in both cases.
                if (Math.abs((int) event.getRawX() - downX) < 10 && Math.abs((int) event.getRawY() - downY) < 10) {
                    msg.obj = false;
                    handler.sendMessage(msg);
                    return false;
                }
                msg.obj = true;
                handler.sendMessage(msg);
                return true;
        }
        return false;
    }

    /**
     * Clears every tracked coordinate. The blocked, frozen, notifyPending and drag flags keep
     * their current values.
     */
    public void reset() {
        x = 0;
        y = 0;
        downX = 0;
        downY = 0;
        originX = 0;
        savedY = 0;
    }

}
