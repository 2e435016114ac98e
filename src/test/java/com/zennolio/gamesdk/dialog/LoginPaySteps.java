/*
 * Static helpers shared by the dialog tests. startHost resets the backend and static state, grants
 * the required permissions, builds an Activity through Robolectric and runs SdkInitializer.init.
 * The controller is kept in a static field, so recreate and close act on that same host, and close
 * must follow every startHost. The view helpers resolve ids by name through XxUtils.addRInfo, and
 * the wait helpers poll TestUtil.waitFor and fail with a message naming what was awaited.
 */
package com.zennolio.gamesdk.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.SdkInitializer;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;
import com.zennolio.testutil.TestUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录、支付测试的共同步骤：宿主的开和关，按名字找控件、等对话框和提示、从 XxAPI.login 打开登录框并登录。
 */
public class LoginPaySteps {
    /**
     * Holds one host at a time: a second startHost overwrites it without closing the first.
     */
    private static ActivityController<Activity> host;

    /** 宿主的游戏 Activity：和 XinxinH5GameActivity 一样先 SdkInitializer.init；像装好的应用一样权限已给 */
    public static Activity startHost(String uid) {
        // The backend is started and static SDK state is reset before the activity is built, so
        // nothing left by an earlier test reaches SdkInitializer.init.
        TestUtil.startBackend();
        TestUtil.clearStaticState();
        // Permissions are granted up front, as for an installed app, so the tests never have to
        // answer permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        SdkInitializer.init(activity, uid);
        return activity;
    }

    /** 测试结束时关掉 startHost 的宿主 */
    public static void close() throws InterruptedException {
        TestUtil.closeHost(host);
        host = null;
    }

    /** 宿主重建（如旋转屏幕），返回新的 Activity */
    public static Activity recreate() {
        host.recreate();
        // After recreate, host.get() returns the new instance; any reference still held to the old
        // activity is stale.
        return host.get();
    }

    public static View view(View root, String idName) {
        // Resolves the numeric id from its resource name through XxUtils.addRInfo and searches
        // only under root.
        return root.findViewById(XxUtils.addRInfo("id", idName));
    }

    public static String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    public static void type(View root, String idName, String text) {
        ((TextView) view(root, idName)).setText(text);
    }

    public static void click(View root, String idName) {
        view(root, idName).performClick();
    }

    /** 等 tag 的对话框显示出来，返回它的根 view */
    public static View waitDialog(final Activity activity, final String tag) throws InterruptedException {
        assertTrue("dialog " + tag, TestUtil.waitFor(10000, () -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        }));
        // The fragment is looked up again after the wait, because the lambda passes back only a
        // boolean.
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    public static void waitGone(final Activity activity, final String tag) throws InterruptedException {
        assertTrue("closed " + tag, TestUtil.waitFor(10000, () -> activity.getFragmentManager().findFragmentByTag(tag) == null));
    }

    public static void waitToast(final String text) throws InterruptedException {
        // The failure message includes the latest toast text, to show what appeared instead.
        assertTrue("toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
                TestUtil.waitFor(10000, () -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** XxAPI.login 打开默认登录框，点标签页切到 label（已在该页则不点） */
    public static View openLogin(Activity activity, String label) throws InterruptedException {
        XxAPI.getInstance().login(activity);
        View root = waitDialog(activity, "logindialog");
        // Tabs are switched only when the title differs; the tab whose text equals label is
        // clicked, and the final assert fails if no tab matched.
        if (!label.equals(text(root, "xinxin_tv_title"))) {
            for (String tab : new String[]{"xinxin_tv_phonelogin", "xinxin_tv_alreadyaccount", "xinxin_tv_registeraccount"}) {
                if (label.equals(text(root, tab))) {
                    click(root, tab);
                    break;
                }
            }
        }
        assertTrue(label.equals(text(root, "xinxin_tv_title")));
        return root;
    }

    /** 账号页登录，等到 SdkCore 有这个用户 */
    public static void login(View loginRoot, final String uname, String pwd) throws InterruptedException {
        type(loginRoot, "xinxin_account_login_account", uname);
        type(loginRoot, "xinxin_account_login_password", pwd);
        click(loginRoot, "xinxin_btn_login_account");
        // Returns only once SdkCore reports a user with this name, not merely when the dialog
        // closes.
        waitLoggedIn(uname);
    }

    public static void waitLoggedIn(final String uname) throws InterruptedException {
        assertTrue("logged in " + uname, TestUtil.waitFor(10000, () -> SdkCore.getInstance().getUser() != null
                && uname.equals(SdkCore.getInstance().getUser().getUsername())));
    }
}
