/*
 * Handles taps on the floating anchor button. Depending on GlobalState.uiStyle, a tap opens an
 * account dialog, opens a web page, or toggles a FloatMenuWindow beside the button. actionCode
 * picks the menu: 10026 is the left-side main menu and 10022 is the right-side sub menu. These are
 * the same codes that FloatTouchListener.snapToEdge uses as message.what. Each menu is created on
 * first use and reused after that. After each toggle a message goes to the shared Handler, with
 * what 10020 and obj true when a menu was just shown.
 */
package com.zennolio.gamesdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.zennolio.gamesdk.dialog.AccountCenterDialog;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.utils.DisplayUtils;
import com.zennolio.gamesdk.utils.RiskCheckUtil;
import com.zennolio.gamesdk.utils.RootDetector;
import com.zennolio.logreport.LogReportUtils;

public class FloatButtonController implements View.OnClickListener {
    private Context context;
    private Handler handler;

    private ImageButton anchorButton;
    private View parentView;

    private FloatMenuWindow mainMenu;
    private FloatMenuWindow subMenu;

    private int[] anchorLocation;

    private boolean pendingHide = false;

    /**
     * Values other than 10026 or 10022 open no menu, but onClick still sends an empty message.
     */
    private int actionCode = 10026;// 点击浮窗按钮想要展示的功能

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public FloatButtonController(Context context, Handler handler, ImageButton anchorButton, View parentView) {
        this.context = context;
        this.handler = handler;
        this.anchorButton = anchorButton;
        this.parentView = parentView;
    }

    /**
     * With fresh true this also clears pendingHide. Apart from that it dismisses the same two
     * menus as dismissAllWindows.
     */
    public void dismissWindows(boolean fresh) {
        if (fresh) pendingHide = false;
        if (mainMenu != null && mainMenu.isShowing()) {
            mainMenu.dismiss();
        }
        if (subMenu != null && subMenu.isShowing()) {
            subMenu.dismiss();
        }
    }

    public void dismissAllWindows() {
        if (mainMenu != null && mainMenu.isShowing()) {
            mainMenu.dismiss();
        }
        if (subMenu != null && subMenu.isShowing()) {
            subMenu.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The "ui_mori", "ui_maoxian" and "ui_gaoda" styles open AccountCenterDialog and return
        // before any menu logic. "ui_sanguo" opens mixedSdkUrl only when enterByUrl is set, and
        // otherwise toggles the menu like the default styles. The Activity casts require context
        // to be an Activity.
        switch (GlobalState.uiStyle) {
            case "ui_mori":
            case "ui_maoxian":
                new AccountCenterDialog().show(((Activity) context).getFragmentManager(),
                        "XxUserCenterDialog");
                return;
            case "ui_sanguo":
                if (GlobalState.enterByUrl) {
                    XxWebActivity_redpacket.start(context, GlobalState.mixedSdkUrl, "");
                    return;
                }
                break;
            default:
                if (GlobalState.uiStyle.equals("ui_gaoda")) {
                    new AccountCenterDialog().show(((Activity) context).getFragmentManager(),
                            "XxUserCenterDialog");
                    return;
                }
                break;
        }
        // The position is refreshed on every tap because the button may have been dragged since
        // the last one.
        updateAnchorLocation();
        // obtainMessage starts with what 0 and obj null. When a tap dismisses a menu, that
        // unchanged message is still sent.
        Message message = handler.obtainMessage();
        switch (actionCode) {
            case 10026:
                if (mainMenu == null) {
                    mainMenu = new FloatMenuWindow(context, handler, anchorButton, FloatMenuWindow.SIDE_LEFT);
                }
                // 悬浮按钮的功能区域显隐处理
                if (mainMenu != null && mainMenu.isShowing()) {
                    mainMenu.dismiss();
                } else {
                    LogReportUtils.getInstance().sendEvent("150");
                    Log.e("", anchorLocation[1] + "");
                    // x is half the button width in from the screen's left edge, and y is the
                    // button's top on screen.
                    mainMenu.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT,
                            anchorButton.getWidth() / 2, anchorLocation[1]);
                    message.obj = true;
                    message.what = 10020;
                }
                break;
            case 10022:
                if (subMenu == null) {
                    subMenu = new FloatMenuWindow(context, handler, anchorButton, FloatMenuWindow.SIDE_RIGHT);
                }
                if (subMenu != null && subMenu.isShowing()) {
                    subMenu.dismiss();
                } else {
                    LogReportUtils.getInstance().sendEvent("150");
                    // The menu is measured first so its width is known. x is the button's centre
                    // minus the menu width, so the menu ends at the button's centre. For example,
                    // anchor x 1000, width 80 and menu width 300 give 1040 − 300 = 740.
                    subMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    subMenu.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT,
                            anchorLocation[0] + anchorButton.getWidth() / 2 - subMenu.getContentView().getMeasuredWidth(),
                            anchorLocation[1]);
                    message.obj = true;
                    message.what = 10020;
                }
                break;
        }
        handler.sendMessage(message);
    }

    private void updateAnchorLocation() {
        // 悬浮提示坐标计算
        anchorLocation = new int[2];
        anchorButton.getLocationOnScreen(anchorLocation);
        // y moves up by the value RiskCheckUtil.getRiskLevel returns only when DisplayUtils
        // reports orientation 1, the risk check passes and RootDetector reports no root.
        if (DisplayUtils.getOrientation(context) == 1) {
            if (RiskCheckUtil.isRiskEnvironment(context)) {
                if (!RootDetector.isRooted()) {
                    anchorLocation[1] = anchorLocation[1] - RiskCheckUtil.getRiskLevel(context);
                }
            }
        }
    }
}
