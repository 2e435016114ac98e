/*
 * Account-and-password login panel. The constructor inflates the layout and pre-fills both fields
 * from the login LoginStore picks. A login click checks the fields, posts a "login" request and,
 * on success, stores the reply in GlobalState, turns on auto-login and password saving, and hands
 * everything to LoginManager. The forgot-password link opens ForgetPsdDialog instead.
 */
package com.zennolio.gamesdk.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.LoginManager;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.dialog.ForgetPsdDialog;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.LoginInfo;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CustomEditText;
import com.zennolio.logreport.LogReportUtils;

import java.util.List;

/**
 * 账号登录：账号 + 密码 → login，成功后交给 LoginManager；忘记密码打开 ForgetPsdDialog
 */
public class XxLoginByAccountView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private CustomEditText etAccount;
    private CustomEditText etPsd;
    private Button btnLogin;
    private TextView tvForget;

    public XxLoginByAccountView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        // Inflating with this view as root adds the layout as children, so the findViewById calls
        // below find them.
        inflate(activity, XxUtils.addRInfo("layout", "xinxin_view_login_account"), this);
        etAccount = (CustomEditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"));
        etPsd = (CustomEditText) findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        btnLogin = (Button) findViewById(XxUtils.addRInfo("id", "xinxin_btn_login_account"));
        tvForget = (TextView) findViewById(XxUtils.addRInfo("id", "xinxin_login_forget_password"));
        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        // 填上次登录的账号
        List<LoginInfo> loginInfos = LoginStore.loadLoginInfos();
        // With no saved logins both fields stay empty.
        if (loginInfos.size() > 0) {
            LoginInfo info = LoginStore.getCurrentLoginInfo(activity, loginInfos);
            etAccount.setText(info.getU());
            // The saved password goes into the field as stored. The login type sent later depends
            // on its length.
            etPsd.setText(info.getP());
        }
    }

    @Override
    public void onClick(View v) {
        // Empty fields stop here with a prompt, before any request is sent.
        if (v == btnLogin) {
            final String uname = etAccount.getText().toString();
            final String psd = etPsd.getText().toString();
            if (TextUtils.isEmpty(uname)) {
                ToastUtil.show(activity, "请输入账号");
                return;
            }
            if (TextUtils.isEmpty(psd)) {
                ToastUtil.show(activity, "请输入密码");
                return;
            }
            LogReportUtils.getInstance().sendEvent("90");
            // 保存的密码是 32 位 md5，type 2
            int loginType = psd.length() == 32 ? 2 : 1;
            // Example: a typed 8-character password sends type 1, and a pre-filled 32-character
            // one sends type 2.
            HttpClient.getInstance().newRequest()
                    .action("login")
                    .param("wx_app_id", SdkFlowController.getInstance().getAppName(activity))
                    .param("uname", uname)
                    .param("pwd", psd)
                    .param("type", loginType + "")
                    .showLoading(true, activity)
                    .build()
                    .execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onSuccess(LoginReturn data) {
                            // Set before the preferences and handleLoginResult, so anything
                            // reading GlobalState.loginResult during them sees this login.
                            GlobalState.loginResult = data;
                            SpHelper.putPref(activity, "isautologin", true);
                            SpHelper.putPref(activity, "savepsd", true);
                            LoginManager.getInstance().handleLoginResult(activity, uname, psd, true, data);
                            // islogout is cleared only after handleLoginResult has returned.
                            SpHelper.putPref(activity, "islogout", false);
                        }

                        @Override
                        public void showSmPopup(LoginReturn data) {
                            // The real-name prompt shows only when is_sm_pop equals 1, using the
                            // reply's button keys and message.
                            if (data.getIs_sm_pop() == 1) {
                                DialogManager.getInstance().showTipsWithButtons(activity, data.getSm_buttons(), data.getSm_message());
                            }
                        }

                        @Override
                        protected void onFailure(int errCode, String msg) {
                            // A failed login only shows the server message. The fields keep their
                            // text for another try.
                            ToastUtil.show(activity, msg);
                        }
                    });
        } else if (v == tvForget) {
            LogReportUtils.getInstance().sendEvent("110");
            new ForgetPsdDialog().show(activity.getFragmentManager(), "twForgetPsdDialog");
        }
    }
}
