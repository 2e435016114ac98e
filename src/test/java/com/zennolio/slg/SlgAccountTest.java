/*
 * Robolectric tests for the Slg skin's account center and the features reached from it: the bind
 * reminder, phone binding, real-name verification, password change, customer service and logout.
 * Each test logs in through SlgTestBase, shows a dialog fragment on the base activity under a tag,
 * finds it again with shown(tag) and drives it through resource-id helpers. BackendStub supplies
 * SMS codes and the recorded requests. Results are checked against GlobalState.loginResult, the
 * codes list of callback codes, each dialog's isAdded state, started intents and the clipboard.
 */
package com.zennolio.slg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.slg.dialog.AccountCenterDialog;
import com.zennolio.slg.dialog.AuthenticationDialog;
import com.zennolio.slg.dialog.BindPhoneDialog;
import com.zennolio.slg.dialog.BindTipDialog;
import com.zennolio.slg.dialog.ChangePasswordDialog;
import com.zennolio.slg.dialog.ContactServiceDialog;
import com.zennolio.stub.BackendStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 三国皮肤的账户中心（浮窗菜单“账号”打开）和它的子功能：绑定手机、实名、改密码、客服、注销
 */
@RunWith(RobolectricTestRunner.class)
public class SlgAccountTest extends SlgTestBase {

    /**
     * The tag passed to show is the one shown() later looks up, so both must match.
     */
    private AccountCenterDialog openAccountCenter() throws Exception {
        new AccountCenterDialog().show(activity.getFragmentManager(), "XxUserCenterDialog");
        return shown("XxUserCenterDialog");
    }

    /** 未绑定未实名的账号先看到提醒；改密码要先绑定手机（-16 提示）；注销回调 8 */
    @Test
    public void accountCenterRemindsAndLogsOut() throws Exception {
        // The third argument is the phone to register with; null leaves the account without a
        // bound phone, which is what triggers the reminders here.
        login("slg_center6", "c66666", null);
        AccountCenterDialog center = openAccountCenter();
        assertEquals("slg_center6", text(center, "tv_name"));
        // An account that has neither a bound phone nor a verified name gets the reminder tip
        // opened on top of the account center.
        BindTipDialog tip = shown("xxCommomWhiteDialog_slg");
        assertEquals(View.VISIBLE, view(tip, "xinxin_tv_dialog_center").getVisibility());
        assertEquals(View.VISIBLE, view(tip, "xinxin_tv_dialog_right").getVisibility());
        // The button id is used as it is spelled in the layout; the click closes the tip, and
        // waitFor holds until the fragment is removed.
        click(tip, "xinxin_tv_dialog_lift");
        waitFor(() -> !tip.isAdded());

        // Changing the password requires a bound phone, so this raises a tip instead, and its
        // centre button leads straight to the bind dialog.
        click(center, "tv_password");
        BindTipDialog bindFirst = shown("xxCommomWhiteDialog_slg");
        assertTrue(text(bindFirst, "xinxin_tv_dialog_content").contains("尚未绑定手机"));
        click(bindFirst, "xinxin_tv_dialog_center");
        shown("XxBindingPhoneDialog_slg");

        // Logout reports code 8 through the callback list and removes the account center.
        click(center, "tv_logout");
        waitFor(() -> codes.contains(8));
        waitFor(() -> !center.isAdded());
    }

    /** XxAPI.bindPhone 打开三国的绑定手机框，验证码绑定后回调成功，登录信息记为已绑定 */
    @Test
    public void bindPhoneFromXxApi() throws Exception {
        login("slg_bind7", "b77777", null);
        List<String> results = new ArrayList<>();
        // Each outcome is recorded as a prefixed string, so a failure shows which callback
        // actually fired.
        XxAPI.getInstance().bindPhone(activity, new BindPhoneCallBack() {
            @Override
            public void bindPhoneSucc(int code, String msg) {
                results.add("ok " + msg);
            }

            @Override
            public void bindPhoneError(int code, String msg) {
                results.add("error " + msg);
            }
        });
        BindPhoneDialog dialog = shown("XxBindingPhoneDialog_slg");
        // The empty-state button reveals the layout holding the phone and code inputs.
        click(dialog, "btn_bind_phone_empty");
        assertEquals(View.VISIBLE, view(dialog, "ll_bind_phone").getVisibility());
        String phone = "13987650007";
        type(dialog, "xinxin_account_phone", phone);
        click(dialog, "xinxin_btn_get_code");
        // The test waits for both the issued code and the disabled button, meaning the countdown
        // has started before the code is typed.
        waitFor(() -> BackendStub.smsCode(phone) != null && !view(dialog, "xinxin_btn_get_code").isEnabled());
        type(dialog, "xinxin_et_input_code", BackendStub.smsCode(phone));
        // 收到验证码后号码框又被改短：绑定的仍是收验证码的号码
        type(dialog, "xinxin_account_phone", "139");
        click(dialog, "xinxin_btn_bind_phone");
        waitFor(() -> !results.isEmpty());
        assertEquals("ok 绑定成功", results.get(0));
        // After binding, loginResult shows bindPhone "1" and a mobile masked to the first three
        // and last three digits, 3 + 5 asterisks + 3 = 11 characters, taken from the number that
        // received the code and not from the shortened field.
        assertEquals("1", GlobalState.loginResult.getBindPhone());
        assertEquals("139*****007", GlobalState.loginResult.getMobile());
        assertEquals(View.VISIBLE, view(dialog, "ll_bind_phone_success").getVisibility());
    }

    /** 账户中心进实名认证，提交后账户中心显示已认证 */
    @Test
    public void realNameFromAccountCenter() throws Exception {
        // This account is registered with a phone, so no bind reminder gets in the way of the
        // real-name entry.
        login("slg_real8", "r88888", "13987650008");
        AccountCenterDialog center = openAccountCenter();
        click(center, "tv_authentication");
        AuthenticationDialog dialog = shown("XxAuthenticationDialog");
        type(dialog, "xinxin_et_authentication", "张三");
        type(dialog, "xinxin_et_input_id", "110101199001011234");
        click(dialog, "xinxin_btn_submit");
        waitFor(() -> !dialog.isAdded());
        // A successful submission sets adult to 1 in loginResult, and the account center label is
        // refreshed to the verified text.
        assertEquals(1, GlobalState.loginResult.getAdult());
        assertEquals("实名认证(已认证)", text(center, "tv_authentication"));
    }

    /** 后端报实名成功却没给 data，框照样关闭 */
    @Test
    public void realNameSuccessWithoutData() throws Exception {
        login("slg_real18", "r18181", null);
        new AuthenticationDialog().show(activity.getFragmentManager(), "XxAuthenticationDialog");
        AuthenticationDialog dialog = shown("XxAuthenticationDialog");
        // Overrides the "setFcm" response with ret 1 and no data field; the dialog must still
        // close.
        intercept("setFcm", "{\"ret\":1,\"msg\":\"认证成功\"}");
        type(dialog, "xinxin_et_authentication", "张三");
        type(dialog, "xinxin_et_input_id", "110101199001011234");
        click(dialog, "xinxin_btn_submit");
        waitFor(() -> !dialog.isAdded());
    }

    /** 绑定了手机的账号改密码，成功后注销 */
    @Test
    public void changePasswordThenLogout() throws Exception {
        String phone = "13987650009";
        login("slg_pwd9", "p99999", phone);
        AccountCenterDialog center = openAccountCenter();
        click(center, "tv_password");
        ChangePasswordDialog dialog = shown("XxChangePsdDialog_slg");
        // No phone is typed: the code goes to the phone already bound to the account, which is why
        // the stub is polled with that number.
        click(dialog, "xinxin_btn_get_code");
        waitFor(() -> BackendStub.smsCode(phone) != null);
        type(dialog, "xinxin_old_psd", "p99999");
        type(dialog, "xinxin_new_psd", "n99999");
        type(dialog, "xinxin_again_new_psd", "n99999");
        type(dialog, "xinxin_get_code", BackendStub.smsCode(phone));
        click(dialog, "xinxin_btn_login_account");
        // A successful change logs out with code 8 and removes both dialogs; the recorded request
        // confirms which new password was sent.
        waitFor(() -> codes.contains(8));
        assertFalse(dialog.isAdded());
        assertFalse(center.isAdded());
        assertEquals("n99999", lastRequest("changePasswordWithCode").get("newpwd"));
    }

    /** 客服只显示后台给了的渠道；拨号打开拨号盘，公众号复制到剪贴板 */
    @Test
    public void customerServiceChannels() throws Exception {
        // No login is needed; the channel list comes from the backend, so the test waits for the
        // phone row to become visible, and the contact row stays hidden because no such channel is
        // given.
        new ContactServiceDialog().show(activity.getFragmentManager(), "XxContactCustomerServicesDialog");
        ContactServiceDialog dialog = shown("XxContactCustomerServicesDialog");
        waitFor(() -> view(dialog, "ll_call_phone").getVisibility() == View.VISIBLE);
        assertTrue(text(dialog, "xinxin_tv_call_phone").endsWith("400-800-8000"));
        assertEquals(View.GONE, view(dialog, "xinxin_ll_contact_customer").getVisibility());

        click(dialog, "btn_add_call");
        // Robolectric only records the dial intent instead of launching it, so the intent is read
        // back from the shadow.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-8000", dial.getDataString());

        // The official-account button copies the account name to the clipboard, and the clipboard
        // is read back to check it.
        click(dialog, "btn_add_gzh");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("xinxin_kefu", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
