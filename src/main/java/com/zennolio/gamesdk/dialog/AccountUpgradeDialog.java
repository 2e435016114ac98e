/*
 * Upgrades the signed-in session's account to a chosen name and password, confirmed by a phone
 * verification code. initView wires the close, get-code and upgrade controls and a show-password
 * toggle. onClick checks the trimmed inputs and then calls requestVerifyCode or upgradeAccount,
 * and each sends one HTTP action with the session token and uid read from SdkCore and GlobalState.
 * The code request needs the account and password fields filled; the upgrade also needs the code
 * field. On success, upgradeAccount rewrites the stored login and the shared GlobalState, posts
 * AccountUpgradeEvent on EventBus and closes the dialog.
 */
package com.zennolio.gamesdk.dialog;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.UpdaMobileCode;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.ThrottleUtils;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.AccountUpgradeEvent;
import de.greenrobot.event.EventBus;

/**
 * 功能：账号升级
 *
 */

public class AccountUpgradeDialog extends CompatDialogFragment implements View.OnClickListener {
    private ImageView ivClose;
    private EditText etAccount;
    private EditText etPassword;
    private EditText etVerifyCode;
    /**
     * Starts its countdown only after a code request answered with ret 1.
     */
    private CountDownTimerButton btnGetCode;
    private Button btnUpgrade;
    private CheckBox cbShowPassword;

    @Override
    public void initView(View view) {
        // Each view id is resolved from a type and a name through XxUtils.addRInfo. If the layout
        // lacks one of these ids, findViewById returns null and the following setOnClickListener
        // throws.
        ivClose = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        ivClose.setOnClickListener(this);

        etAccount = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_account_input_account"));
        etPassword = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_et_ungraccount_password"));
        etVerifyCode = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_verificationcode_input"));
        btnGetCode = (CountDownTimerButton) view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_getverificationcode"));
        btnGetCode.setOnClickListener(this);
        btnUpgrade = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_upgrade_account"));
        btnUpgrade.setOnClickListener(this);
        cbShowPassword = (CheckBox) view.findViewById(XxUtils.addRInfo("id", "xinxin_cb_upgrade_hide_show"));
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor back to the start of the
                // field, so it is put back at the end of the text.
                etPassword.setSelection(etPassword.length());
            }
        });

        // Back presses and outside touches do not close the dialog. Within this class, only the
        // close icon or a successful upgrade dismisses it.
        setCancelable(false);
        logViewEvents(view, "230");
    }

    /**
     * Sends the accountUp action with type 2, the new name, password and phone code, plus the
     * session token and uid. The request goes out even when there is no user or login result, with
     * those two values sent as empty strings.
     */
    private void upgradeAccount(String uname, String pwd, String verifyCode) {
        // A tap that ThrottleUtils.isCalledWithin(300) reports as too soon returns before any
        // event or request is sent, so a double tap produces one upgrade call.
        if (ThrottleUtils.isCalledWithin(300)) {
            Log.e("xinxin", "多次点击，返回...................");
            return;
        }

        String phpsessid = "";
        if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
            phpsessid = SdkCore.getInstance().getUser().getToken();
        }

        String uid = "";
        if (GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUid())) {
            uid = GlobalState.loginResult.getUid();
        }

        // Reports event 250 before the request is built, so the event is logged whether or not the
        // call succeeds.
        LogReportUtils.getInstance().sendEvent("250");
        HttpClient.getInstance().newRequest()
                .showLoading(true, this.activity, "正在升级账号")
                .action("accountUp")
                .param("type", "2")
                .param("uname", uname)
                .param("pwd", pwd)
                .param("phpsessid", phpsessid)
                .param("phone_code", verifyCode)
                .param("uid", uid)
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData bean) {
                        // Removes the old name while loginResult still holds it; setUname below
                        // overwrites it. Swapping these steps would remove the new name instead of
                        // the old one. The new credentials are then saved with the true flag.
                        LoginStore.removeAccount(GlobalState.loginResult.getUname());
                        LoginStore.saveLogin(activity, uname, pwd, true);
                        // Must be reset before the event is posted. UserCenterDialog reads
                        // accountUpgradeState in its handler to hide the upgrade entry.
                        GlobalState.accountUpgradeState = 0;
                        // Keeps the shared login result in step with the new name for code that
                        // reads GlobalState later.
                        GlobalState.loginResult.setUname(uname);
                        AccountUpgradeEvent event = new AccountUpgradeEvent(uname);
                        // UserCenterDialog's onEvent(AccountUpgradeEvent) receives this, hides its
                        // upgrade entry and logs out.
                        EventBus.getDefault().post(event);

                        // dismissAllowingStateLoss does not throw if the fragment state has
                        // already been saved, which can happen before a network callback returns.
                        AccountUpgradeDialog.this.dismissAllowingStateLoss();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("xinxin", "accountUp onError： " + msg);
                        // On failure the dialog stays open with its inputs, so the user can
                        // correct them and retry.
                        ToastUtil.show(activity, msg);

                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Branches are chosen by comparing the clicked view's identity with the stored fields.
        if (v == btnUpgrade) {  //升级
            // The checks run on the trimmed text that is sent, so a field of only spaces counts
            // as empty.
            if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "请输入账号");
                return;
            }

            if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "请输入密码");
                return;
            }

            if (TextUtils.isEmpty(etVerifyCode.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "请输入手机验证码");
                return;
            }

            // Passes the same trimmed values that were checked, so leading and trailing spaces
            // never reach the server.
            upgradeAccount(etAccount.getText().toString().trim(), etPassword.getText().toString().trim(), etVerifyCode.getText().toString().trim());
        } else if (v == btnGetCode) {//获取验证码
            // The get-code branch throttles here, while the upgrade branch throttles inside
            // upgradeAccount.
            if (ThrottleUtils.isCalledWithin(300)) {
                Log.e("xinxin", "多次点击，返回...................");
                return;
            }

            // Account and password are required for a code request, but the code field is not.
            if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "请输入账号");
                return;
            }

            if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "请输入密码");
                return;
            }
            requestVerifyCode(etAccount.getText().toString().trim(), etPassword.getText().toString().trim());
        } else if (ivClose == v) {  //关闭
            // Closing by hand uses a plain dismiss, unlike the success path.
            AccountUpgradeDialog.this.dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_account_upgrade";
    }

    /**
     * 功能：获取验证码
     */
    private void requestVerifyCode(final String uname, final String pwd) {
        // Reports event 240, then sends accountUpCode with the session token, log 14, the uid, and
        // the entered name and password.
        LogReportUtils.getInstance().sendEvent("240");
        HttpClient.getInstance().newRequest()
                .showLoading(true, activity, "正在获取验证码")
                .action("accountUpCode")
                .param("phpsessid", SdkCore.getInstance().getUser().getToken())
                .param("log", "14")
                .param("uid", GlobalState.loginResult.getUid())
                .param("uname", uname)
                .param("pwd", pwd)
                .build()
                .execute(new JsonCallback2<UpdaMobileCode>(UpdaMobileCode.class) {
                    @Override
                    protected void onSuccess(UpdaMobileCode bean) {
                        // ret -16 opens AccountUpgradeHintDialog, which leads to phone binding,
                        // instead of a toast. ret 1 starts the countdown and shows the server
                        // message. Any other ret only shows the message, so the button stays
                        // usable.
                        if (bean.getRet() == -16) {
                            AccountUpgradeHintDialog accountUpgradeHintDialog = new AccountUpgradeHintDialog();
                            accountUpgradeHintDialog.show(getFragmentManager(), "XxAccountUpgradeHintDialog");
                        } else if (bean.getRet() == 1) {
                            btnGetCode.startCountDown();
                            ToastUtil.show(activity, bean.getMsg());
                        } else {
                            ToastUtil.show(activity, bean.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("xinxin", "accountUpCode onError： " + msg);
                        // A failed request leaves the button usable, with no countdown started.
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }
}
