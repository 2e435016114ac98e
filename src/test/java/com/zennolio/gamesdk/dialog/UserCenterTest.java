/*
 * Covers account-center flows after AccountSteps.loggedIn: password change and account upgrade
 * reached from the float menu, plus bindPhone and forceVerify called directly on XxAPI. The
 * callbacks append strings such as "ok 1" or "error" followed by the message to results, which the
 * tests poll. The password and upgrade flows are judged by logout code 8 in AccountSteps.logouts
 * and by the request fields that BackendStub recorded. tearDown closes the host that each test
 * started.
 */
package com.zennolio.gamesdk.dialog;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.type;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.view;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitGone;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 用户中心（浮窗菜单“账号”）：修改密码、账号升级后登出；XxAPI.bindPhone 绑定手机；XxAPI.forceVerify 实名认证。 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * A new list per test instance; it is thread-safe so the waitFor polls can read it while
     * callbacks add to it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        LoginPaySteps.close();
    }

    @Test
    public void changePasswordLogsOut() throws Exception {
        Activity activity = AccountSteps.loggedIn("", "ac_psd", "13900002001");
        click(AccountSteps.openMenu().getContentView(), "xinxin_tv_account");
        View center = waitDialog(activity, "XxUserCenterDialog");
        // 已绑手机的账号不显示绑定入口
        assertEquals(View.GONE, view(center, "xinxin_tv_binding_phone").getVisibility());
        click(center, "xinxin_change_psd");
        View psd = waitDialog(activity, "twUserCenterDialog");
        type(psd, "xinxin_old_psd", AccountSteps.PWD);
        type(psd, "xinxin_new_psd", "newpw5678");
        // A mismatching confirmation is typed first to get the mismatch toast, and it is corrected
        // below.
        type(psd, "xinxin_again_new_psd", "newpw0000");
        click(psd, "xinxin_btn_login_account");
        waitToast("您两次输入的密码不一致!");
        type(psd, "xinxin_again_new_psd", "newpw5678");
        click(psd, "xinxin_btn_login_account");
        // Success shows as logout code 8 reaching the callback recorded by AccountSteps, followed
        // by the center closing.
        assertTrue(TestUtil.waitFor(10000, () -> AccountSteps.logouts.contains(8)));
        waitGone(activity, "XxUserCenterDialog");
        List<java.util.Map<String, String>> sent = BackendStub.requests("password");
        // The last password request must carry the new password, not the mismatched confirmation.
        assertEquals("newpw5678", sent.get(sent.size() - 1).get("newpwd"));
    }

    @Test
    public void accountUpgradeWithTheBoundPhonesCodeLogsOut() throws Exception {
        Activity activity = AccountSteps.loggedIn("", "ac_upg", "13900002004");
        // 登录后查到账号可升级（accountUp type=1）才有升级入口
        assertTrue(TestUtil.waitFor(10000, () -> GlobalState.accountUpgradeState == 1));
        click(AccountSteps.openMenu().getContentView(), "xinxin_tv_account");
        View center = waitDialog(activity, "XxUserCenterDialog");
        click(center, "xinxin_tv_account_upgrade");
        View upgrade = waitDialog(activity, "twAccountUpgradeDialog");
        type(upgrade, "xinxin_account_input_account", "ac_upg_new");
        type(upgrade, "xinxin_et_ungraccount_password", "upgpw123");
        // 两次点击（包括登录）相隔 300ms 内时第二次被丢掉（真实时钟）
        Thread.sleep(400);
        click(upgrade, "xinxin_btn_getverificationcode");
        waitToast("验证码已发送");
        // The stub's code for the bound phone is read back, so the upgrade is sent with a correct
        // code.
        type(upgrade, "xinxin_verificationcode_input", BackendStub.smsCode("13900002004"));
        Thread.sleep(400);
        click(upgrade, "xinxin_btn_upgrade_account");
        waitToast("账号升级成功，请重新登录");
        assertTrue(TestUtil.waitFor(10000, () -> AccountSteps.logouts.contains(8)));
        // Once the upgrade finishes, accountUpgradeState is back at 0.
        assertEquals(0, GlobalState.accountUpgradeState);
    }

    @Test
    public void bindPhoneWithTheSmsCodeAnswersTheCallback() throws Exception {
        // A null phone registers the account without a bound phone, which gives bindPhone
        // something to do.
        Activity activity = AccountSteps.loggedIn("", "ac_bind", null);
        XxAPI.getInstance().bindPhone(activity, new BindPhoneCallBack() {
            public void bindPhoneSucc(int code, String msg) {
                results.add("ok " + code);
            }

            public void bindPhoneError(int code, String msg) {
                results.add("error " + msg);
            }
        });
        View bind = waitDialog(activity, "XxBindingPhoneDialog");
        click(bind, "xinxin_btn_get_code");
        // Tapping get-code with an empty phone field only raises the empty-phone toast.
        waitToast("请输入手机号");
        type(bind, "xinxin_account_phone", "13900002002");
        click(bind, "xinxin_btn_get_code");
        // The stub records the sent code per phone number; a non-null value means the request
        // reached it.
        assertTrue(TestUtil.waitFor(10000, () -> BackendStub.smsCode("13900002002") != null));
        // A wrong code comes first, to check that the error callback receives the server's
        // message.
        type(bind, "xinxin_et_input_code", "000000");
        click(bind, "xinxin_btn_bind_phone");
        assertTrue(TestUtil.waitFor(10000, () -> results.contains("error 验证码错误")));
        type(bind, "xinxin_et_input_code", BackendStub.smsCode("13900002002"));
        click(bind, "xinxin_btn_bind_phone");
        assertTrue(TestUtil.waitFor(10000, () -> results.contains("ok 1")));
        waitGone(activity, "XxBindingPhoneDialog");
        // After binding, the logged-in user's bind-phone field reads "1".
        assertEquals("1", SdkCore.getInstance().getUser().getBindPhone());
    }

    @Test
    public void realNameAnswersTheCallback() throws Exception {
        Activity activity = AccountSteps.loggedIn("", "ac_real", "13900002003");
        XxAPI.getInstance().forceVerify(activity, new AuthenticationCallBack() {
            public void realNameAuthenticatSucc(int code, String msg) {
                results.add("ok " + code);
            }

            public void realNameAuthenticatError(int code, String msg) {
                results.add("error " + msg);
            }
        });
        View real = waitDialog(activity, "XxAuthenticationDialog");
        type(real, "xinxin_et_authentication", "张三");
        type(real, "xinxin_et_input_id", "11010119900307001X");
        click(real, "xinxin_btn_submit");
        assertTrue(TestUtil.waitFor(10000, () -> results.contains("ok 1")));
        waitGone(activity, "XxAuthenticationDialog");
        // A successful verification updates GlobalState.loginResult, so getAdult returns 1.
        assertEquals(1, GlobalState.loginResult.getAdult());
    }
}
