/*
 * Exercises the default login dialog page by page against BackendStub. Each test starts a host
 * activity with startHost, seeds accounts with BackendStub.register where needed, opens a page by
 * its tab title through openLogin and drives fields by view id name. Success is judged by toasts,
 * by waitLoggedIn for the account name and by dialog tags disappearing from the activity. SMS
 * codes are read back from BackendStub.smsCode only after the send-code toast.
 */
package com.zennolio.gamesdk.login;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.login;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.openLogin;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.startHost;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.text;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.type;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitGone;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitLoggedIn;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zennolio.gamesdk.LoginManager;
import com.zennolio.gamesdk.dialog.LoginPaySteps;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 默认登录框的三个页面和找回密码，从 XxAPI.login 起；注册后的自动登录（不显示账号卡时也登录），对着后端替身。 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewsTest {

    @After
    public void tearDown() throws Exception {
        LoginPaySteps.close();
    }

    @Test
    public void accountLoginShowsEmptyFieldAndWrongPasswordMessages() throws Exception {
        Activity activity = startHost("");
        // The account exists before the dialog opens, so the wrong-password case reaches the
        // password check.
        BackendStub.register("lp_acct", "right123", null);
        View root = openLogin(activity, "账号登录");
        // An empty account must be rejected with its own toast before any password is checked.
        type(root, "xinxin_account_login_account", "");
        click(root, "xinxin_btn_login_account");
        waitToast("请输入账号");
        type(root, "xinxin_account_login_account", "lp_acct");
        type(root, "xinxin_account_login_password", "wrong");
        click(root, "xinxin_btn_login_account");
        // Same account with the wrong password must produce the 密码错误 toast, not a login.
        waitToast("密码错误");
        // login fills both fields and submits. The logindialog tag disappearing is the success
        // signal.
        login(root, "lp_acct", "right123");
        waitGone(activity, "logindialog");
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        Activity activity = startHost("");
        View root = openLogin(activity, "手机登录");
        type(root, "xinxin_account_login_phone", "13900001111");
        type(root, "xinxin_account_login_password", "phonepw1");
        // The phone page needs a password as well as a code, and the code is requested only after
        // both fields are filled.
        click(root, "xinxin_btn_get_code");
        waitToast("发送验证码成功");
        // Read after the success toast, so BackendStub has already issued a code for this number.
        type(root, "xinxin_account_login_code", BackendStub.smsCode("13900001111"));
        click(root, "xinxin_account_login_reg");
        // The phone number doubles as the logged-in account name.
        waitLoggedIn("13900001111");
        waitGone(activity, "logindialog");
    }

    @Test
    public void quickRegisterLogsInAndShowsTheAccountCard() throws Exception {
        Activity activity = startHost("");
        final View root = openLogin(activity, "账号注册");
        // The register page fills in a generated name asynchronously. Reading before it is
        // non-empty would capture an empty string.
        assertTrue(TestUtil.waitFor(10000, () -> !text(root, "xinxin_account_login_account").isEmpty()));
        String uname = text(root, "xinxin_account_login_account");
        String pwd = text(root, "xinxin_account_login_password");
        click(root, "xinxin_account_login_reg");
        // SignDialog must echo the generated name and password exactly as they were prefilled.
        View card = waitDialog(activity, "SignDialog");
        assertEquals(uname, text(card, "xinxin_account_hint"));
        assertEquals(pwd, text(card, "xinxin_psd_hint"));
        waitLoggedIn(uname);
        // 5 秒后卡片自己关掉
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds of fake time on the main looper pass the card's timer without a real wait.
        waitGone(activity, "SignDialog");
    }

    @Test
    public void autoLoginWithoutTheAccountCardStillLogsIn() throws Exception {
        Activity activity = startHost("");
        BackendStub.register("lp_auto", "autopw11", null);
        // With the final flag false, no account card is requested, yet the login must still
        // complete.
        LoginManager.getInstance().startAutoLogin(activity, "lp_auto", "autopw11", "", false);
        waitLoggedIn("lp_auto");
        // The card must never have been added, so the lookup by its tag returns null.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("SignDialog"));
    }

    @Test
    public void forgotPasswordResetsBySmsCode() throws Exception {
        Activity activity = startHost("");
        // This account has a bound phone, which the reset flow checks together with the account
        // name.
        BackendStub.register("lp_forget", "oldpw111", "13900002222");
        View root = openLogin(activity, "账号登录");
        click(root, "xinxin_login_forget_password");
        View forget = waitDialog(activity, "twForgetPsdDialog");
        type(forget, "xinxin_input_account", "lp_forget");
        type(forget, "xinxin_input_phone", "13900002222");
        click(forget, "xinxin_btn_get_code");
        waitToast("验证码发送成功");
        type(forget, "xinxin_et_input_code", BackendStub.smsCode("13900002222"));
        // A valid code moves on to XxSetPsdDialog, where the new password is entered twice.
        click(forget, "xinxin_btn_bind_phone");
        View set = waitDialog(activity, "XxSetPsdDialog");
        type(set, "xinxin_input_newpsd", "newpw222");
        type(set, "xinxin_input_newpsd_again", "newpw222");
        click(set, "xinxin_btn_set_psd");
        waitToast("密码重置成功");
        // Both reset dialogs close after success, leaving the original login root in place for the
        // next step.
        waitGone(activity, "XxSetPsdDialog");
        waitGone(activity, "twForgetPsdDialog");
        // Logging in with the new password proves the reset reached the backend.
        login(root, "lp_forget", "newpw222");
    }
}
