/*
 * Helper behind XxAPI for login-state queries, pay dialog display, screen orientation and
 * auto-login. Login state is read from GlobalState.loginResult and SdkCore's current user.
 * showPayDialog picks a dialog class from GlobalState.uiStyle and attaches it through the
 * activity's fragment manager. setScreenOrientation turns XxAPI orientation constants into
 * ActivityInfo values stored in GlobalState.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.dialog.PayDialog;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.logreport.PointUtils;

public class GameSdkHelper {

    private boolean enabled = true;

    private static GameSdkHelper instance;

    /**
     * Lazy singleton without synchronization.
     */
    public static GameSdkHelper getInstance() {
        if (instance == null) {
            instance = new GameSdkHelper();
        }
        return instance;
    }

    public boolean isLoggedIn(final Context context) {
        // The uid is turned into a string before the emptiness check; no login result yet means not logged in.
        return GlobalState.loginResult != null && !(TextUtils.isEmpty(GlobalState.loginResult.getUid() + ""));
    }

    public String getAccountName(Context context) {
        // Returns null before any login result exists, otherwise the stored user name.
        return GlobalState.loginResult == null ? null : GlobalState.loginResult.getUname();
    }

    public void showPayDialog(Context context, XXPayParams payParams, final String payPlatform) {
        // A null order is reported three ways (toast, error log and a report point) and then
        // ignored, so no dialog opens.
        if (payParams == null) {
            ToastUtil.show(context, "获取订单参数失败，请重新下单");
            Log.e("xinxin", "获取订单参数失败，请重新下单");
            PointUtils.reportPointEmpty("get_pay_params_null", "");
            return;
        }

        // Only an exact "ui_sanguo" reaches case 0. Any other value leaves styleIndex at 65535 and falls to
        // default, and a null uid throws at hashCode.
        String uiStyle = GlobalState.uiStyle;
        char styleIndex = 65535;
        switch (uiStyle.hashCode()) {
            case -908465812:
                if (uiStyle.equals("ui_sanguo")) {
                    styleIndex = 0;
                    break;
                }
                break;
        }
        // Case 0 is the three-kingdoms-style dialog. Every other style index uses the standard
        // PayDialog.
        switch (styleIndex) {
            case 0:
                //三国类型支付
                com.zennolio.slg.dialog.PayDialog slgPayDialog = new com.zennolio.slg.dialog.PayDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("payParams", payParams);
                bundle.putString("payPlatform", payPlatform);
                slgPayDialog.setArguments(bundle);
                // A newly constructed fragment is not added, visible, removing or tagged, so these
                // checks pass and it is added under the tag "XxPayDialog". The context must be an
                // Activity or the cast throws ClassCastException. commitAllowingStateLoss lets the
                // commit go through even after the activity has saved its state.
                if (!slgPayDialog.isAdded() && !slgPayDialog.isVisible() && !slgPayDialog.isRemoving() && slgPayDialog.getTag() == null) {
                    ((Activity) context).getFragmentManager()
                            .beginTransaction()
                            .add(slgPayDialog, "XxPayDialog")
                            .commitAllowingStateLoss();
                } else {
                    ((Activity) context).getFragmentManager()
                            .beginTransaction()
                            .show(slgPayDialog)
                            .commitAllowingStateLoss();
                }
                break;
            default:
                //普通支付
                PayDialog payDialog = new PayDialog();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("payParams", payParams);
                bundle1.putString("payPlatform", payPlatform);
                payDialog.setArguments(bundle1);
                // Same attach logic as the three-kingdoms branch, under the same tag.
                if (!payDialog.isAdded() && !payDialog.isVisible() && !payDialog.isRemoving() && payDialog.getTag() == null) {
                    ((Activity) context).getFragmentManager()
                            .beginTransaction()
                            .add(payDialog, "XxPayDialog")
                            .commitAllowingStateLoss();
                } else {
                    ((Activity) context).getFragmentManager()
                            .beginTransaction()
                            .show(payDialog)
                            .commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * PORTRAIT (0) maps to sensor portrait and LANDSCAPE (1) to sensor landscape. AUTO (2) and any
     * other value keep full sensor rotation, e.g. 7 gives SCREEN_ORIENTATION_SENSOR.
     */
    public void setScreenOrientation(int orientation) {
        int type = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        switch (orientation) {
            case XxAPI.SCREEN_ORIENTATION_PORTRAIT:
                type = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case XxAPI.SCREEN_ORIENTATION_LANDSCAPE:
                type = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:

                break;
        }
        GlobalState.screenOrientation = type;
    }

    public void reportEvent(Context context,String username, String password, String phpsessid, boolean showDialog) {
        // Passes the credentials, session id and dialog flag straight to
        // LoginManager.startAutoLogin.
        LoginManager.getInstance().startAutoLogin(context,username, password, phpsessid, showDialog);
    }

    /**
     * Returns a token only when both checks hold: GlobalState.loginResult marks the user as logged
     * in, and SdkCore holds a user. Otherwise it returns null.
     */
    public String getSessionId(Context context) {
        if (!isLoggedIn(context)) {
            return null;
        }
        if (SdkCore.getInstance().getUser() != null) {
            return SdkCore.getInstance().getUser().getToken();
        } else {
            return null;
        }
    }

    public String getUid() {
        if (SdkCore.getInstance().getUser() != null) {
            // The guard checks SdkCore's user but the value comes from GlobalState.loginResult, so
            // that result must be set whenever SdkCore has a user or this line throws
            // NullPointerException.
            return GlobalState.loginResult.getUid()+"";
        } else {
            return null;
        }
    }

    /**
     * Alias of reportEvent with identical arguments.
     */
    public void reportEventCompat(Context context, String username, String password, String phpsessid, boolean showDialog) {
        reportEvent(context, username, password, phpsessid, showDialog);
    }
}
