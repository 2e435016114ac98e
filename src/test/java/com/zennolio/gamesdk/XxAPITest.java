/*
 * Exercises XxAPI on a host activity from LoginPaySteps.startHost. startInit grants or denies the
 * required permissions, marks the install agreement in prefs, and records every SDK callback as a
 * string in results, which the tests wait on with TestUtil.waitFor. autoLogin needs init first: it
 * registers an account with BackendStub and saves it in LoginStore, so login takes the automatic
 * path. sent and waitScreenShown inspect the backend's recorded requests and the shown dialogs.
 * Singletons such as SdkCore and ReportManager outlive a test, so tests undo what they change.
 */
package com.zennolio.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.callback.XxExitListener;
import com.zennolio.gamesdk.dialog.LoginPaySteps;
import com.zennolio.gamesdk.floatwindow.FloatWindow;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.bus.ReportManager;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** XxAPI 的核心调用：初始化、自动登录、注销、退出、角色数据、生命周期、心跳防沉迷、权限申请 */
@RunWith(RobolectricTestRunner.class)
public class XxAPITest {
    /**
     * Callbacks can add entries from other threads while waitFor reads the list on the test
     * thread.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones.
        LoginPaySteps.close();
    }

    /** 宿主（和 XinxinH5GameActivity 一样）初始化 SDK：协议已同意、权限已给 */
    private void init() throws Exception {
        startInit(true);
        // results.toString() as the message lists every callback received so far when the wait
        // times out.
        assertTrue(results.toString(), TestUtil.waitFor(10000, () -> results.contains("init 1")));
    }

    private void startInit(boolean granted) {
        activity = LoginPaySteps.startHost("");
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        }
        // Written before initSDK, which follows, so init finds it already set.
        SpHelper.putPref(activity, "INSTALL_TREATY", "install");
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onInitResult(int code) {
                results.add("init " + code);
            }

            public void onLoginResult(XxUser user, boolean success) {
                // Example: "login core_auto true". A null user gives "login null false".
                results.add("login " + (user == null ? null : user.getUsername()) + " " + success);
            }

            public void onLogoutResult(int code) {
                results.add("logout " + code);
            }

            public void onPayResult(int code) {
                results.add("pay " + code);
            }

            public void onExitResult(boolean exit) {
                results.add("exit " + exit);
            }
        });
    }

    /** 本机存有账号：login 先显示自动登录等待框，约 2 秒后用存的账号登录；返回 uid */
    private String autoLogin(String uname) throws Exception {
        String uid = BackendStub.register(uname, "pw123456", null);
        LoginStore.saveLogin(activity, uname, "pw123456", true);
        XxAPI.getInstance().login(activity);
        assertTrue(results.toString(), TestUtil.waitFor(10000, () -> results.contains("login " + uname + " true")));
        // For uname core_auto the expected text is "亲爱的core_auto，登陆中". It is checked after login
        // has already succeeded.
        assertTrue(waitScreenShown("亲爱的" + uname + "，登陆中"));
        return uid;
    }

    /**
     * Checks once without waiting. Only dialogs with a xinxin_tv_loading_text TextView can match;
     * the rest fail the instanceof test.
     */
    private static boolean waitScreenShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.getWindow().getDecorView().findViewById(XxUtils.addRInfo("id", "xinxin_tv_loading_text"));
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** 替身收到过 name 请求，其参数含给出的各对 key、value */
    private static boolean sent(String name, String... kv) {
        // kv must come as key, value pairs; an odd count reads past the end. Example: sent("x",
        // "uname", "a", "type", "3") is true if one request on x has both uname=a and type=3. A
        // missing key compares as null and fails.
        for (Map<String, String> r : BackendStub.requests(name)) {
            boolean all = true;
            for (int i = 0; i < kv.length; i += 2) {
                all &= kv[i + 1].equals(r.get(kv[i]));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedAccountLogsInAutomaticallyThenLogsOut() throws Exception {
        init();
        String uid = autoLogin("core_auto");
        assertEquals("core_auto", XxAPI.getInstance().getAccountName(activity));
        assertEquals(uid, XxAPI.getInstance().getUid());
        assertNotNull(XxAPI.getInstance().getSessionId(activity));
        // The float window appears only after login and is expected to be hidden again after
        // logout.
        assertTrue(TestUtil.waitFor(10000, () -> FloatWindow.getInstance().isShowing()));
        assertTrue(sent("loginInitConfig", "uname", "core_auto"));

        XxAPI.getInstance().logout(activity);
        // Code 8 is what this logout flow reports.
        assertTrue(TestUtil.waitFor(10000, () -> results.contains("logout 8")));
        assertNull(XxAPI.getInstance().getUid());
        assertFalse(FloatWindow.getInstance().isShowing());
    }

    @Test
    public void exitAnswersOrShowsTheExitDialog() throws Exception {
        init();
        XxAPI.getInstance().exit(activity);
        // Checked without a wait, so exit without a listener must answer synchronously.
        assertTrue(results.contains("exit true"));
        XxAPI.getInstance().exit(activity, new XxExitListener() {
            public void exitSuccess(int code) {
            }
        });
        // With a listener, a confirmation fragment tagged "退出确认" is shown instead.
        assertTrue(TestUtil.waitFor(5000, () -> activity.getFragmentManager().findFragmentByTag("退出确认") != null));
    }

    @Test
    public void failedThirdPartyLoginClosesTheLoadingDialog() throws Exception {
        init();
        // 网络出错：域名解析不到
        String domain = DomainConfig.getInstance().domain;
        DomainConfig.getInstance().domain = "sdk-down.example";
        try {
            SdkCore.getInstance().requestThirdLogin("{}");
            // Taken right after the call, so the loading dialog must be opened synchronously by
            // requestThirdLogin.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertTrue(TestUtil.waitFor(10000, () -> "请求失败".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(loading.isShowing());
        } finally {
            // Restored in finally, so later tests reach the normal domain even if an assertion
            // fails.
            DomainConfig.getInstance().domain = domain;
        }
    }

    @Test
    public void payWithNoUserAnswersAnError() throws Exception {
        init();
        // 上个测试登录的用户还留在 SdkCore 单例里
        SdkCore.getInstance().clearUser();
        XXPayParams params = new XXPayParams();
        params.setPrice(6);
        XxAPI.getInstance().pay(activity, params);
        // String.valueOf guards against a null toast text until the order-failure toast appears.
        assertTrue(TestUtil.waitFor(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下单失败")));
    }

    @Test
    public void loginReportWithNoResultIsSkipped() {
        // Passes as long as no exception is thrown.
        LogReportUtils.getInstance().onLogin(null);
    }

    @Test
    public void roleDataIsPostedAndReported() throws Exception {
        init();
        autoLogin("core_role");
        XXUserExtraData data = new XXUserExtraData();
        data.setDataType(2);
        data.setServerID("1");
        data.setServerName("一区");
        data.setRoleID("r1");
        data.setRoleName("勇士");
        data.setRoleLevel("1");
        data.setMoneyNum("0");
        XxAPI.getInstance().submitExtendData(activity, data);
        assertTrue(TestUtil.waitFor(10000, () -> sent("/face/andUserInfo.php", "uname", "core_role", "roleName", "勇士")));
        // 创角（dataType 2）由 LogReportSDK 先问上报规则
        assertTrue(TestUtil.waitFor(10000, () -> sent("TouTiao/report-rule", "user_name", "core_role", "type", "3")));

        // The assertions tie only "勇士" to roleName and "战士" to role_career, and they expect a
        // report-rule request of type 4.
        XxAPI.getInstance().submitData("4", "1", "一区", "0", "r1", "勇士", "12", "0", "levelup", "", "战士", "男", "1700000000", "100", "1");
        assertTrue(TestUtil.waitFor(10000, () -> sent("/face/andUserInfo.php", "roleName", "勇士", "role_career", "战士")));
        assertTrue(TestUtil.waitFor(10000, () -> sent("TouTiao/report-rule", "user_name", "core_role", "type", "4")));
    }

    @Test
    public void lifecycleCallsReachTheReporterOfTheSameName() throws Exception {
        init();
        // Cleared so that only log lines from the calls below count. onStop and onStart must not
        // produce the resume text.
        ShadowLog.clear();
        XxAPI.getInstance().onStop();
        XxAPI.getInstance().onStart();
        assertFalse(logged("AppLog stand-in: onResume"));
        XxAPI.getInstance().onResume();
        assertTrue(logged("AppLog stand-in: onResume"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void heartbeatForAnUnverifiedAccountOpensTheAntiAddictionDialog() throws Exception {
        init();
        autoLogin("core_heart");
        // 与 SdkFlowController.reportSession 相同的开关事件，间隔取最短的 5 秒（真实时钟）
        JSONObject session = new JSONObject().put("SDK_SESSION_SWITCH", true).put("SDK_SESSION_TIME", 5000L);
        LogReportUtils.getInstance().onEvent("SDK_SESSION_SWITCH", session);
        try {
            // The 30-second wait leaves room for the 5-second interval plus the heartbeat round
            // trip.
            assertTrue(TestUtil.waitFor(30000, () -> activity.getFragmentManager().findFragmentByTag("showPreventIndulgenceTipsDialog") != null));
            assertTrue(sent("/sdk/heart", "uname", "core_heart"));
        } finally {
            // In finally, so heartbeats stop even if an assertion fails.
            ReportManager.setSessionEnabled(false);
        }
    }

    @Test
    public void initAsksForRefusedPermissionsAgainAfterTheRationale() throws Exception {
        // With permissions denied, init waits on the permission request and reports nothing yet.
        startInit(false);
        for (String p : PermissionChecker.REQUIRED_PERMISSIONS) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        answerPermissions(PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏运行需要一些必要的权限，请给予授权", shadowOf(rationale).getMessage().toString());
        assertFalse(results.contains("init 1"));
        // Accepting the rationale requests the permissions again. Granting them completes init
        // during answerPermissions's looper idle, so no wait is needed.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertTrue(results.contains("init 1"));
    }

    /** 等到系统权限框，回答：本次申请的每个权限都给 result */
    private void answerPermissions(int result) throws Exception {
        // The permission request shows up as an activity started for result that carries the
        // requested names.
        assertTrue(TestUtil.waitFor(10000, () -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // This local int[] results hides the results field inside this method.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Runs the queued result delivery so the SDK has handled the answer before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
