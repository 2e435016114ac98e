/*
 * Quick-registration panel. getAccountFromNet fetches a generated name and password and fills both
 * fields, with the password shown in plain text. The register button checks the fields and sends
 * them to "reg". On success it reports the login, records register events and posts LoginEvent(1)
 * on EventBus. The user may edit the suggested values before registering.
 */
package com.zennolio.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennolio.gamesdk.GameSdkHelper;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.FastRegResult;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * 快速注册：服务器给出账号和密码，注册后登录并显示账号卡片（QuickRegisterDialog）
 */
public class XxRegisterQuickView extends LinearLayout {
    private Activity activity;
    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;

    public XxRegisterQuickView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        inflate(activity, XxUtils.addRInfo("layout", "xinxin_view_register_quick"), this);
        accountInput = (EditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"));
        passwordInput = (EditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        registerButton = (Button) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_reg"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
    }

    /**
     * The constructor never fetches an account, so the owner must call this to fill the fields.
     */
    public void getAccountFromNet() {
        HttpClient.getInstance().newRequest().action("get_reg_user").showLoading(true, activity).build().execute(new JsonCallback<FastRegResult>(FastRegResult.class) {
            @Override
            protected void onSuccess(FastRegResult result) {
                accountInput.setText(result.getUname());
                passwordInput.setText(result.getPwd());
                // Shows the password as plain text instead of dots.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                ToastUtil.show(activity, message);
            }
        });
    }

    private void submitRegister() {
        final String uname = accountInput.getText().toString();
        final String pwd = passwordInput.getText().toString();
        // Checks run before the request, so an empty field never reaches reg.
        if (TextUtils.isEmpty(uname)) {
            ToastUtil.show(activity, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(activity, "请输入密码");
            return;
        }
        LogReportUtils.getInstance().sendEvent("60");
        HttpClient.getInstance().newRequest().action("reg").param("uname", uname).param("pwd", pwd).showLoading(true, activity).build().execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
            @Override
            protected void onSuccess(LoginReturn loginReturn) {
                // 登录并显示账号卡片
                GameSdkHelper.getInstance().reportEvent(activity, uname, pwd, loginReturn.getSessionid(), true);
                LogReportUtils.getInstance().onRegister(loginReturn);
                // Success and failure each record a point, both with an empty value.
                PointUtils.reportPointEmpty("Register_success", "");
                EventBus.getDefault().post(new LoginEvent(1));
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                // On failure the fields keep their values, so the user can retry with them or edit
                // them.
                ToastUtil.show(activity, message);
                PointUtils.reportPointEmpty("Register_error", "");
            }
        });
    }
}
