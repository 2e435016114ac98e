/*
 * Phone login panel whose code button and login button share one click handler. The code button
 * requests a code for the number and keeps the reply in codeResult. The login button sends the
 * password, the typed code and that reply's session id to reg_phone. On success it reports through
 * GameSdkHelper and LogReportUtils and posts LoginEvent(1) on EventBus. A code must therefore be
 * requested before login can proceed.
 */
package com.zennolio.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennolio.gamesdk.GameSdkHelper;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.CommenHttpResult;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * 手机号登录：手机号 + 短信验证码 + 密码 → reg_phone，成功后用手机号登录
 */
public class XxLoginByPhoneNunView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private CountDownTimerButton getCodeButton;
    private Button loginButton;
    // 发验证码的应答，其 sessionid 把 reg_phone 和验证码连起来
    private CommenHttpResult codeResult;

    public XxLoginByPhoneNunView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        inflate(activity, XxUtils.addRInfo("layout", "xinxin_view_login_phone"), this);
        phoneEdit = (EditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_phone"));
        codeEdit = (EditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_code"));
        passwordEdit = (EditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        getCodeButton = (CountDownTimerButton) findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        loginButton = (Button) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_reg"));
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order for both buttons. The phone is always required, the code only
        // for login, and the password for both, so requesting a code also needs a password.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.show(activity, "请输入手机号");
            return;
        }
        if (v == loginButton && TextUtils.isEmpty(codeEdit.getText().toString())) {
            ToastUtil.show(activity, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtil.show(activity, "请输入密码");
            return;
        }
        if (v == getCodeButton) {
            sendVerifyCode();
        } else if (codeResult == null) {
            ToastUtil.show(activity, "请先获取验证码");
        } else {
            loginByPhone();
        }
    }

    private void sendVerifyCode() {
        LogReportUtils.getInstance().sendEvent("80");
        // Only the trimmed phone number is sent with this request.
        HttpClient.getInstance().newRequest().action("get_login_phone_code")
                .addParam("phone", phoneEdit.getText().toString().trim())
                .showLoading(true, activity, "验证码发送中").build()
                .execute(new JsonCallback<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onSuccess(CommenHttpResult data) {
                        // The countdown starts only after the server accepts. The reply replaces
                        // any earlier one, so login uses the latest session id.
                        getCodeButton.startCountDown();
                        codeResult = data;
                        ToastUtil.show(activity, "发送验证码成功");
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        // On failure codeResult keeps its previous reply, if there was one.
                        ToastUtil.show(activity, msg);
                    }
                });
    }

    private void loginByPhone() {
        final String phone = phoneEdit.getText().toString();
        final String pwd = passwordEdit.getText().toString();
        // No phone parameter is sent here. The link to the number is the session id from the code
        // reply, and the untrimmed phone is only used for reporting.
        HttpClient.getInstance().newRequest().action("reg_phone")
                .addParam("pwd", pwd)
                .addParam("code", codeEdit.getText().toString().trim())
                .addParam("phpsessid", codeResult.getSessionid())
                .showLoading(true, activity).build()
                .execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onSuccess(LoginReturn data) {
                        // Reports with the local phone and password plus the session id from this
                        // reply.
                        GameSdkHelper.getInstance().reportEvent(activity, phone, pwd, data.getSessionid(), true);
                        LogReportUtils.getInstance().onRegister(data);
                        // Posts LoginEvent(1) on the default EventBus, as the other login views
                        // here do after success.
                        EventBus.getDefault().post(new LoginEvent(1));
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        ToastUtil.show(activity, msg);
                    }
                });
    }
}
