/*
 * A single PopupWindow showing a floating toolbar button over the attached activity. attach stores
 * the activity, inflates and shows the button, then starts an idle timer. Clicks go to a
 * FloatButtonController and touches to the shared FloatTouchListener, and both receive the same
 * Handler. That Handler, built in the constructor, acts as the state machine: message codes dock
 * or undock the button, hide or show it, freeze touch handling and start or stop the timer. The
 * timer ticks every 100 ms on its own thread. After 30 idle ticks it posts a switch to the small
 * button style and stops itself, and release resets everything so attach can run again.
 */
package com.zennolio.gamesdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.ConfigCache;
import com.zennolio.gamesdk.utils.FlipSensor;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.xx.commom.glide.c_2;
import com.xx.commom.glide.f_2;
import com.xx.commom.glide.load.engine.j;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindow extends PopupWindow {
    /**
     * Created lazily by getInstance. The constructor builds a Handler on the calling thread's
     * Looper, so the first call must come from a thread that has one, normally the main thread.
     */
    private static FloatWindow instance = null;
    private Activity activity;
    private ImageButton button;
    private View rootView;
    private View floatView;

    public static FloatWindow getInstance() {
        if (instance == null) {
            instance = new FloatWindow();
        }

        return instance;
    }

    /**
     * initViews must run before startIdleTimer, since the timer task and the handler cases touch
     * the button, redDot and clickListener that initViews creates.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        this.initViews();
        this.startIdleTimer();
    }

    /**
     * Hiding also tells the controller to dismiss its windows, but showing only restores
     * visibility. Both require attach to have created floatView.
     */
    public void setFloatHidden(boolean hidden) {
        if (hidden) {
            this.floatView.setVisibility(View.GONE);
            this.clickListener.dismissWindows(false);
        } else {
            this.floatView.setVisibility(View.VISIBLE);
        }

    }

    private void initViews() {
        this.floatView = LayoutInflater.from(this.activity).inflate(XxUtils.addRInfo("layout", "xinxin_service_floatwindow"), null, false);
        this.button = (ImageButton)this.floatView.findViewById(XxUtils.addRInfo("id", "img_floatwindows"));
        this.redDot = (ImageView)this.floatView.findViewById(XxUtils.addRInfo("id", "xinxin_red_dot_float"));
        this.applyButtonStyle();
        // The first child of the decor view serves as the anchor for showAtLocation and is passed
        // to the controller.
        this.rootView = ((ViewGroup)this.activity.getWindow().getDecorView()).getChildAt(0);
        // clickListener exists only from this point on, so handler messages that call it require
        // attach to have run.
        this.clickListener = new FloatButtonController(this.activity, this.handler, this.button, this.rootView);
        FloatTouchListener.getInstance().init(this.activity, this.handler, this);
        this.button.setOnTouchListener(FloatTouchListener.getInstance());
        this.button.setOnClickListener(this.clickListener);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(this.floatView);
        // Must follow the rootView assignment, since showWindow does nothing while rootView is
        // null.
        this.showWindow();
        // The red dot starts visible only when red_tip is 1.
        if (ConfigCache.getInstance().getRedTip() == 1) {
            this.redDot.setVisibility(View.VISIBLE);
        } else {
            this.redDot.setVisibility(View.GONE);
        }

        // The flip sensor is registered only when the HIDEFLOAT preference, defaulting to false,
        // is true and the device supports the sensor. Each flip then passes its hide flag to
        // setFloatHidden.
        if ((Boolean)SpHelper.getPref(this.activity, "HIDEFLOAT", false)) {
            // 如果以前使用了隱藏悬浮窗
            if (FlipSensor.getInstance().isSensorSupported(this.activity)) {
                // 手机中有翻转感应器 就展示跟翻转相关的功能
                FlipSensor.getInstance().registerSensor(new FlipSensor.OnFlipListener() {
                    @Override
                    public void onFlipped(boolean hide) {
                        FloatWindow.this.setFloatHidden(hide);
                    }
                });
            }
        }

    }

    public void showWindow() {
        // Does nothing before attach or while the popup is already showing, so repeated calls do
        // not stack windows.
        if (this.rootView != null) {
            if (!this.isShowing()) {
                // floatViewMode is overwritten from manifest meta-data on every show. Any other value
                // that was set earlier is lost.
                GlobalState.floatViewMode = XXHttpUtils.getIntFromMateData(this.activity, "XINXIN_FLOATVIEW");
                int x = 0;
                int y = 0;
                // Mode 2 starts the button at the right edge, half-way down, and records the same
                // position in the touch listener. On a 1080x1920 screen that gives x 1080 and y
                // 960.
                if (GlobalState.floatViewMode == 2) {
                    x = XxUtils.getScreenWidth(this.activity);
                    y = XxUtils.getScreenHeight(this.activity) / 2;
                    FloatTouchListener.getInstance().setOriginX(XxUtils.getScreenWidth(this.activity));
                    FloatTouchListener.getInstance().setSavedY(XxUtils.getScreenHeight(this.activity) / 2);
                }

                // x and y are absolute from the top-left corner. The fallback uses Gravity.LEFT
                // only, with a y offset of 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && GlobalState.floatViewMode != 1) {
                    this.showAtLocation(this.rootView, Gravity.TOP | Gravity.LEFT, x, y);
                } else {
                    this.showAtLocation(this.rootView, Gravity.LEFT, x, 0);
                }

            }
        }
    }

    @SuppressLint({"NewApi"})
    private synchronized void startIdleTimer() {
        FloatTouchListener.getInstance().setBlocked(false);
        this.idleCount = 0;
        if (this.timer != null) {
            this.timer.cancel();
        }

        // 首次显示时不设置提醒
        if (!this.firstShow) {
            FloatTouchListener.getInstance().setNotifyPending(true);
        } else {
            this.firstShow = false;
        }

        this.timer = new Timer();
        this.hideTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks begin at once and repeat every 100 ms, so the count reaches 28 at about
                // 2.7 s and 30 at about 2.9 s after a restart.
                ++FloatWindow.this.idleCount;
                // At tick 28 dragging is enabled and touch blocked, just before the shrink. Tick
                // 30 then disables dragging again.
                if (FloatWindow.this.idleCount == 28) {
                    FloatTouchListener.getInstance().setDragEnabled(true);
                    FloatTouchListener.getInstance().setBlocked(true);
                }

                if (FloatWindow.this.idleCount >= 30) {
                    FloatTouchListener.getInstance().setDragEnabled(false);
                    // Views may only change on their UI thread, so the shrink is posted from this
                    // timer thread to the button.
                    FloatWindow.this.button.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindow.this.applySmallButtonStyle();
                            FloatWindow.this.redDot.setImageResource(XxUtils.addRInfo("drawable", "xinxin_red_dot_small"));
                            if (FloatWindow.this.docked) {
                                FloatWindow.this.getContentView().measure(0, 0);
                                // When docked, the small button is moved so only 80/162 of its
                                // width stays on screen. A 162 px wide view gives x = screenWidth
                                // - 80, with savedY as y. Passing -1 for both sizes keeps the
                                // current size.
                                FloatWindow.this.update(XxUtils.getScreenWidth(FloatWindow.this.activity) - FloatWindow.this.getContentView().getWidth() * 80 / 162, FloatTouchListener.getInstance().savedY, -1, -1);
                            }

                        }
                    });
                    // Cancelling from inside the task is allowed: the current run finishes and no
                    // more ticks follow. stopTimer also resets idleCount to 0. A restart on the main
                    // thread may already have replaced this task, and then its new timer is kept.
                    synchronized (FloatWindow.this) {
                        if (FloatWindow.this.hideTask == this) {
                            FloatWindow.this.stopTimer();
                        }
                    }
                }

            }
        };
        this.timer.schedule(this.hideTask, 0L, 100L);
    }

    /**
     * Each step skips a null field, so calling it with no timer running only resets idleCount.
     */
    private synchronized void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.hideTask != null) {
            this.hideTask.cancel();
            this.hideTask = null;
        }

        this.idleCount = 0;
    }

    /**
     * Null until initViews runs.
     */
    private FloatButtonController clickListener;
    /**
     * These equal the 10026 and 10022 message codes. currentState starts at, and is reset to, the
     * undocked value.
     */
    private final int msgUndocked = 10026;
    private final int msgDocked = 10022;
    private int currentState;
    /**
     * Set by the docked and undocked messages. When true, the shrink and restore steps also
     * reposition the button against the right edge.
     */
    private boolean docked;
    /**
     * Set by 10020 and cleared by 10025. While true, every handled message ends by stopping the
     * timer.
     */
    private boolean keepHidden;
    private int idleCount;
    /**
     * Checked by 10017, which restarts the timer only while this is false; 10021 clears it.
     */
    private boolean redDotShown;
    private Timer timer;
    private TimerTask hideTask;
    private ImageView redDot;
    private Handler handler;
    private boolean firstShow;

    public FloatWindow() {
        this.currentState = this.msgUndocked;
        this.docked = false;
        // Bound to the Looper of the thread running the constructor, so handleMessage runs there
        // and may touch views when that is the main thread.
        this.handler = new Handler() {
            @Override
            @SuppressLint({"NewApi"})
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    // 10002 hides the button and passes true to the controller's dismissWindows,
                    // unlike setFloatHidden, which passes false.
                    case 10002:
                        FloatWindow.this.floatView.setVisibility(View.GONE);
                        FloatWindow.this.clickListener.dismissWindows(true);
                        break;
                    // 10017 shows the button again, closes the controller windows and unfreezes
                    // touch. It restarts the idle timer only while redDotShown is false.
                    case 10017:
                        if (!FloatWindow.this.redDotShown) {
                            FloatWindow.this.startIdleTimer();
                        }

                        FloatWindow.this.floatView.setVisibility(View.VISIBLE);
                        FloatWindow.this.clickListener.dismissWindows(false);
                        FloatTouchListener.getInstance().setFrozen(false);
                        break;
                    // 10020 freezes touch and stops the timer. keepHidden keeps later messages
                    // from leaving a timer running.
                    case 10020:
                        FloatWindow.this.keepHidden = true;
                        FloatTouchListener.getInstance().setFrozen(true);
                        FloatWindow.this.stopTimer();
                        break;
                    // 10021 brings back the full-size style and red dot. When docked, the button
                    // is placed flush with the right edge at x = screenWidth - width. It then
                    // unblocks touch and restarts the countdown.
                    case 10021:
                        FloatWindow.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FloatWindow.this.applyButtonStyle();
                                FloatWindow.this.redDot.setImageResource(XxUtils.addRInfo("drawable", "xinxin_red_dot"));
                                if (FloatWindow.this.docked) {
                                    FloatWindow.this.update(XxUtils.getScreenWidth(FloatWindow.this.activity) - FloatWindow.this.getContentView().getWidth(), FloatTouchListener.getInstance().savedY, -1, -1);
                                }

                            }
                        });
                        FloatWindow.this.redDotShown = false;
                        FloatTouchListener.getInstance().setBlocked(false);
                        FloatWindow.this.startIdleTimer();
                        break;
                    // Docking is recorded here and passed to the controller as its action code,
                    // then the idle countdown restarts.
                    case msgDocked:
                        FloatWindow.this.docked = true;
                        FloatWindow.this.clickListener.setActionCode(msgDocked);
                        FloatWindow.this.startIdleTimer();
                        break;
                    // 10023 only stops the timer and leaves visibility and touch state unchanged.
                    case 10023:
                        FloatWindow.this.stopTimer();
                        break;
                    case 10024:
                        FloatTouchListener.getInstance().setFrozen(false);
                        break;
                    // 10025 is the only case that clears keepHidden, and it does so before the
                    // check below, so its restarted timer keeps running.
                    case 10025:
                        FloatWindow.this.keepHidden = false;
                        FloatTouchListener.getInstance().setFrozen(false);
                        FloatWindow.this.startIdleTimer();
                        break;
                    // Undocking mirrors the docked case: it clears the flag, passes the undocked
                    // code to the controller and restarts the countdown.
                    case msgUndocked:
                        FloatWindow.this.docked = false;
                        FloatWindow.this.clickListener.setActionCode(msgUndocked);
                        FloatWindow.this.startIdleTimer();
                }

                // Runs after every case, so a restart made by docking, undocking or 10021 is
                // cancelled at once while keepHidden is true.
                if (FloatWindow.this.keepHidden) {
                    FloatWindow.this.stopTimer();
                }

            }
        };
        this.firstShow = true;
    }

    /**
     * Closes the controller's windows before dismissing the popup itself. It then returns the
     * state to undocked and resets the touch listener, so the singleton can be attached
     * again.
     */
    public void release() {
        // Checked against null because release can be called on a singleton that was never
        // attached.
        if (this.clickListener != null) {
            this.clickListener.dismissAllWindows();
        }

        if (this.isShowing()) {
            this.dismiss();
        }

        if (this.clickListener != null) {
            this.clickListener.setActionCode(this.msgUndocked);
        }

        this.currentState = this.msgUndocked;
        FloatTouchListener.getInstance().setFrozen(false);
        FloatTouchListener.getInstance().reset();
        // Stopping the timer last means no tick can shrink a dismissed button after release
        // returns.
        this.stopTimer();
    }

    public void hideRedDot() {
        // redDot is null before attach, so the call is ignored then.
        if (this.redDot != null) {
            this.redDot.setVisibility(View.GONE);
        }

    }

    /**
     * The hash switch and equals check map ui_sanguo to 0, ui_maoxian to 1 and ui_mori to 2. Any
     * other value, including a hash match whose equals fails, falls to the default drawable.
     * uiStyle must be non-null, since hashCode is called on it.
     */
    private void applyButtonStyle() {
        Resources resources = this.activity.getResources();
        byte styleIndex = -1;
        switch(GlobalState.uiStyle.hashCode()) {
            case -908465812:
                if (GlobalState.uiStyle.equals("ui_sanguo")) {
                    styleIndex = 0;
                }
                break;
            case -439098844:
                if (GlobalState.uiStyle.equals("ui_mori")) {
                    styleIndex = 2;
                }
                break;
            case 873694222:
                if (GlobalState.uiStyle.equals("ui_maoxian")) {
                    styleIndex = 1;
                }
        }

        Drawable drawable;
        // Each style picks its normal-size toolbar drawable. The default case covers unknown
        // styles, so drawable is always assigned.
        switch(styleIndex) {
            case 0:
                // Only the sanguo style has a separate drawable for enter-by-URL mode.
                if (GlobalState.enterByUrl) {
                    drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "redpacket_xinxin_toolbar_normalbtn"));
                } else {
                    drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "slg_xinxin_toolbar_normalbtn"));
                }
                break;
            case 1:
                drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "mx_xinxin_toolbar_normalbtn"));
                break;
            case 2:
                drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "mr_xinxin_toolbar_normalbtn"));
                break;
            default:
                drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "xinxin_toolbar_normalbtn"));
        }

        // When the red-packet event is on, the style drawable is not applied. Instead the button is
        // forced to 55 dp square and its image comes from the red-packet icon URL chain below.
        if (ConfigCache.getInstance().isRedPacketEventOn()) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(XxUtils.dip2px(this.activity, 55.0F), XxUtils.dip2px(this.activity, 55.0F));
            this.button.setLayoutParams(p);
            ((f_2) ((f_2) ((f_2) c_2.a(this.activity).a(ConfigCache.getInstance().getLoginConfig().getEventInfo().getIcon()).a(j.d)).g()).a(XxUtils.addRInfo("drawable", "xinxin_redpacket_icon"))).a(this.button);
        } else {
            this.button.setBackground(drawable);
        }

    }

    /**
     * Mirrors applyButtonStyle with the _left variants of each drawable. When the red-packet event
     * is on, the button is 35 dp square instead of 55 dp, which gives the smaller shape used after
     * the idle shrink.
     */
    private void applySmallButtonStyle() {
        Resources resources = this.activity.getResources();
        byte styleIndex = -1;
        switch(GlobalState.uiStyle.hashCode()) {
            case -908465812:
                if (GlobalState.uiStyle.equals("ui_sanguo")) {
                    styleIndex = 0;
                }
                break;
            case -439098844:
                if (GlobalState.uiStyle.equals("ui_mori")) {
                    styleIndex = 2;
                }
                break;
            case 873694222:
                if (GlobalState.uiStyle.equals("ui_maoxian")) {
                    styleIndex = 1;
                }
        }

        Drawable drawable;
        switch(styleIndex) {
            case 0:
                // As in the full-size style, only the sanguo style switches drawable for
                // enter-by-URL mode.
                if (GlobalState.enterByUrl) {
                    drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "redpacket_xinxin_toolbar_normalbtn_left"));
                } else {
                    drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "slg_xinxin_toolbar_normalbtn_left"));
                }
                break;
            case 1:
                drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "mx_xinxin_toolbar_normalbtn_left"));
                break;
            case 2:
                drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "mr_xinxin_toolbar_normalbtn_left"));
                break;
            default:
                drawable = resources.getDrawable(XxUtils.addRInfo("drawable", "xinxin_toolbar_normalbtn_left"));
        }

        if (ConfigCache.getInstance().isRedPacketEventOn()) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(XxUtils.dip2px(this.activity, 35.0F), XxUtils.dip2px(this.activity, 35.0F));
            this.button.setLayoutParams(p);
            ((f_2) ((f_2) ((f_2) c_2.a(this.activity).a(ConfigCache.getInstance().getLoginConfig().getEventInfo().getIcon()).a(j.d)).g()).a(XxUtils.addRInfo("drawable", "xinxin_redpacket_icon"))).a(this.button);
        } else {
            this.button.setBackground(drawable);
        }

    }
}
