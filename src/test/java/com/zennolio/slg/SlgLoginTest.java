/*
 * Robolectric tests for the Slg skin's login and registration flows: a saved-account login, quick
 * registration, phone registration and the forgotten-password reset. Tests seed BackendStub
 * accounts and LoginStore entries, turn the isautologin preference off where a saved account
 * exists, call XxAPI.login and then drive the dialog that appears. They check the SdkCore user,
 * GlobalState.loginResult, the requests the stub recorded and whether the dialogs are still added.
 */
package com.zennolio.slg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.slg.dialog.AccountRegisterDialog;
import com.zennolio.slg.dialog.ForgetPsdDialog;
import com.zennolio.slg.dialog.LoginAccountDialog;
import com.zennolio.slg.dialog.RegisterQuickAccountDialog;
import com.zennolio.slg.dialog.RegisterSuccessDialog;
import com.zennolio.stub.BackendStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 三国皮肤的登录和注册：XxAPI.login 打开 LoginAccountDialog（本机登录过账号）或 RegisterQuickAccountDialog
 */
@RunWith(RobolectricTestRunner.class)
public class SlgLoginTest extends SlgTestBase {

    /** 历史账号预填，错误密码留在登录框，正确密码登录成功 */
    @Test
    public void loginWithSavedAccount() throws Exception {
        // The backend password differs from the saved one, so the first attempt with the
        // pre-filled password has to fail.
        BackendStub.register("slg_login1", "right11", null);
        LoginStore.saveLogin(activity, "slg_login1", "wrong11", true);
        // With isautologin off, the saved account is shown in the login dialog rather than being
        // used right away.
        SpHelper.putPref(activity, "isautologin", false);
        XxAPI.getInstance().login(activity);
        LoginAccountDialog dialog = shown("logindialog");
        assertEquals("slg_login1", text(dialog, "xinxin_account_login_account"));
        assertEquals("wrong11", text(dialog, "xinxin_account_login_password"));

        int before = BackendStub.requests("login").size();
        click(dialog, "xinxin_btn_login_account");
        waitFor(() -> BackendStub.requests("login").size() > before);
        // Idling lets the failed response be handled on the main thread before the test asserts
        // that no user exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wrong11", BackendStub.requests("login").get(before).get("pwd"));
        assertNull(SdkCore.getInstance().getUser());

        type(dialog, "xinxin_account_login_password", "right11");
        click(dialog, "xinxin_btn_login_account");
        waitFor(() -> SdkCore.getInstance().getUser() != null);
        assertEquals("slg_login1", GlobalState.loginResult.getUname());
        // The user's token has to be the session id from the login result.
        assertEquals(GlobalState.loginResult.getSessionid(), SdkCore.getInstance().getUser().getToken());
        // Idling lets the dialog dismissal run before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    /** 没有登录过的账号时快速注册，自动登录，注册成功卡片显示账号密码，4 秒后关闭 */
    @Test
    public void quickRegisterLogsInAndShowsAccountCard() throws Exception {
        XxAPI.getInstance().login(activity);
        RegisterQuickAccountDialog dialog = shown("registerdialog");
        // The generated account is filled in only once the server responds, so the test waits
        // before reading it.
        waitFor(() -> !text(dialog, "xinxin_account_login_account").isEmpty());
        String uname = text(dialog, "xinxin_account_login_account");
        String pwd = text(dialog, "xinxin_account_login_password");

        click(dialog, "xinxin_account_login_reg");
        // The success card appears before the login completes, which is why the user is waited for
        // afterwards.
        RegisterSuccessDialog card = shown("SignDialog");
        assertEquals(uname, text(card, "xinxin_account_hint"));
        assertEquals(pwd, text(card, "xinxin_psd_hint"));
        waitFor(() -> SdkCore.getInstance().getUser() != null);
        assertEquals(uname, GlobalState.loginResult.getUname());
        assertEquals(pwd, lastRequest("reg").get("pwd"));

        // 4 s of looper time lets the card's timer close both the card and the register dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(card.isAdded());
        assertFalse(dialog.isAdded());
    }

    /** 从登录框进手机注册，短信验证码注册并自动登录，登录框随之关闭 */
    @Test
    public void registerByPhoneFromLoginDialog() throws Exception {
        // A saved account is needed only to make the login dialog appear; that account is never
        // registered with the backend.
        LoginStore.saveLogin(activity, "slg_other3", "other33", true);
        SpHelper.putPref(activity, "isautologin", false);
        XxAPI.getInstance().login(activity);
        LoginAccountDialog login = shown("logindialog");
        click(login, "tv_phone_register");
        AccountRegisterDialog register = shown("XxRegisterAccountDialog_slg");

        String phone = "13987650003";
        type(register, "xinxin_account_login_phone", phone);
        type(register, "xinxin_account_login_password", "phone33");
        click(register, "xinxin_btn_get_code");
        // The test waits for the code and for the countdown's disabled button before typing the
        // code.
        waitFor(() -> BackendStub.smsCode(phone) != null && !view(register, "xinxin_btn_get_code").isEnabled());
        type(register, "xinxin_account_login_code", BackendStub.smsCode(phone));
        click(register, "xinxin_account_login_reg");

        shown("SignDialog");
        waitFor(() -> SdkCore.getInstance().getUser() != null);
        // An account registered by phone uses the phone number as its username.
        assertEquals(phone, GlobalState.loginResult.getUname());
        assertFalse(register.isAdded());
        assertFalse(login.isAdded());
    }

    /** 忘记密码，短信验证码重置后用新密码登录 */
    @Test
    public void forgotPasswordThenLoginWithNewOne() throws Exception {
        String phone = "13987650005";
        BackendStub.register("slg_forgot5", "old555", phone);
        // Saving the account makes the login dialog appear, and that dialog is the route to the
        // forgot-password screen.
        LoginStore.saveLogin(activity, "slg_forgot5", "old555", true);
        SpHelper.putPref(activity, "isautologin", false);
        XxAPI.getInstance().login(activity);
        LoginAccountDialog login = shown("logindialog");
        click(login, "xinxin_login_forget_password");
        ForgetPsdDialog forget = shown("twForgetPsdDialog");

        type(forget, "xinxin_input_account", "slg_forgot5");
        type(forget, "xinxin_input_phone", phone);
        click(forget, "xinxin_btn_get_code");
        waitFor(() -> BackendStub.smsCode(phone) != null && !view(forget, "xinxin_btn_get_code").isEnabled());
        type(forget, "xinxin_et_input_code", BackendStub.smsCode(phone));
        type(forget, "xinxin_input_newpsd", "new555");
        // The reset is submitted with this button; the reset dialog closes on success, leaving the
        // login dialog open with the account already filled in.
        click(forget, "xinxin_btn_bind_phone");
        waitFor(() -> !forget.isAdded());

        type(login, "xinxin_account_login_password", "new555");
        click(login, "xinxin_btn_login_account");
        waitFor(() -> SdkCore.getInstance().getUser() != null);
        assertEquals("slg_forgot5", GlobalState.loginResult.getUname());
    }
}
