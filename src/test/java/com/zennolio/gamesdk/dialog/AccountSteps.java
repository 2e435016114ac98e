/*
 * Shared setup for the account, gift and float-window tests. loggedIn starts a fresh host, runs
 * initSDK with a callback that records logout codes, registers the account with BackendStub, logs
 * in through the login dialog and waits for the float window. openMenu needs that float window,
 * and LoginPaySteps.close must run afterwards to release the host.
 */
package com.zennolio.gamesdk.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.floatwindow.FloatWindow;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * 账号、礼包、浮窗测试的共同步骤：宿主 initSDK 后从登录框登录，等浮窗按钮出来；点浮窗按钮拿到菜单。宿主由 LoginPaySteps.close 关掉。
 */
public class AccountSteps {
    /**
     * Used both to register the account with BackendStub and to log in; UserCenterTest also types
     * it as the old password.
     */
    public static final String PWD = "acpw1234";
    /** onLogoutResult 收到的码 */
    public static final List<Integer> logouts = new CopyOnWriteArrayList<>();

    /** 界面 uid 的宿主，账号 uname（phone 可为 null）登录完成、浮窗显示 */
    public static Activity loggedIn(String uid, String uname, String phone) throws InterruptedException {
        Activity activity = LoginPaySteps.startHost("");
        // Cleared after startHost so that codes from an earlier test can never satisfy a later
        // contains(8) check.
        logouts.clear();
        // Storing the agreement flag before initSDK skips the first-launch agreement dialog, which
        // AgreementDialogTest covers on its own.
        SpHelper.putPref(activity, "INSTALL_TREATY", "install");
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onInitResult(int code) {
            }

            public void onLoginResult(XxUser user, boolean success) {
            }

            public void onLogoutResult(int code) {
                logouts.add(code);
            }

            public void onPayResult(int code) {
            }

            public void onExitResult(boolean exit) {
            }
        });
        BackendStub.register(uname, PWD, phone);
        LoginPaySteps.login(LoginPaySteps.openLogin(activity, "账号登录"), uname, PWD);
        assertTrue("float button", TestUtil.waitFor(10000, () -> FloatWindow.getInstance().isShowing()));
        // 界面风格（宿主 SdkInitializer.init 的 uid）在登录后才换，登录框用默认的
        GlobalState.uiStyle = uid;
        return activity;
    }

    public static View floatButton() {
        return LoginPaySteps.view(FloatWindow.getInstance().getContentView(), "img_floatwindows");
    }

    /** 点浮窗按钮，返回弹出的菜单 */
    public static PopupWindow openMenu() {
        floatButton().performClick();
        // Runs the queued main-looper work so the popup opened by the click exists before
        // getLatestPopupWindow looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
