/*
 * Password-recovery dialog: the user enters an account name and a phone number, asks the server
 * for an SMS code, then submits that code. A successful code request stores the server's session
 * id in sessionId, and both the code check and the ChangePsdDialog that follows reuse it, so a
 * code must be requested before checking makes sense. When the check succeeds a ChangePsdDialog is
 * opened on top, and this dialog closes only once that dialog reports a successful password
 * change.
 */
package com.zennolio.gamesdk.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolio.gamesdk.callback.ChangePsdCallBack;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.CommenHttpResult;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.gamesdk.widget.CustomEditText;
import com.zennolio.logreport.LogReportUtils;

public class ForgetPsdDialog extends CompatDialogFragment implements View.OnClickListener {

    private CustomEditText accountEditText;
    private CustomEditText phoneEditText;
    private CustomEditText codeEditText;
    private CountDownTimerButton getCodeButton;
    private Button bindPhoneButton;
    private ImageView closeButton;
    // Returned when the code is sent, needed to check the code afterwards
    private String sessionId;

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_forget_psd";
    }

    @Override
    public void initView(View rootView) {
        accountEditText = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_input_account"));
        phoneEditText = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_input_phone"));
        codeEditText = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_code"));
        getCodeButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        // All three buttons share this dialog as their listener, and onClick tells them apart by
        // comparing the clicked view with each field.
        getCodeButton.setOnClickListener(this);
        bindPhoneButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_bind_phone"));
        bindPhoneButton.setOnClickListener(this);
        closeButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The emptiness checks look at the raw text, so input of only spaces passes them and is
        // then sent as an empty string after trim(), for example "  " becomes "".
        if (getCodeButton == v) {
            if (TextUtils.isEmpty(accountEditText.getText())) {
                ToastUtil.show(getActivity(), "请输入用户名");
                return;
            }
            if (TextUtils.isEmpty(phoneEditText.getText())) {
                ToastUtil.show(getActivity(), "请输入手机号");
                return;
            }
            requestVerifyCode(accountEditText.getText().toString().trim(), phoneEditText.getText().toString().trim());
        }
        if (bindPhoneButton == v) {
            if (TextUtils.isEmpty(accountEditText.getText())) {
                ToastUtil.show(getActivity(), "请输入用户名");
                return;
            }
            if (TextUtils.isEmpty(phoneEditText.getText())) {
                ToastUtil.show(getActivity(), "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(codeEditText.getText())) {
                ToastUtil.show(getActivity(), "请输入验证码");
                return;
            }
            // verifyAndBindPhone takes no arguments and reads the three fields again itself, so
            // whatever is in them at this moment is sent.
            verifyAndBindPhone();
        }
        if (v == closeButton) {
            dismiss();
        }
    }

    private void verifyAndBindPhone() {
        // Sends event "120" through LogReportUtils before the request is made, whether or not it
        // later succeeds.
        LogReportUtils.getInstance().sendEvent("120");
        // Sends the trimmed account, code and phone together with the sessionId saved by the last
        // successful code request; a loading indicator is shown over the activity while the
        // request runs.
        HttpClient.getInstance()
                .newRequest().action("getpwd_mobile_check")
                .addParam("uname", accountEditText.getText().toString().trim())
                .addParam("code", codeEditText.getText().toString().trim())
                .addParam("phone", phoneEditText.getText().toString().trim())
                .addParam("phpsessid", sessionId)
                .showLoading(true, activity)
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData baseData) {
                        // The returned body is not inspected; reaching onSuccess alone is enough
                        // to move on to the password change.
                        showChangePsdDialog();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // On failure the server message is logged and toasted, and the dialog
                        // stays open so the user can retry.
                        Log.e("xinxin", "toChangePsd onError： " + msg);
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    /**
     * The change dialog gets the same trimmed account and sessionId, and its success callback
     * dismisses this dialog, so the recovery dialog stays underneath until the password is
     * actually changed.
     */
    private void showChangePsdDialog() {
        ChangePsdDialog dialog = new ChangePsdDialog();
        dialog.setData(accountEditText.getText().toString().trim(), sessionId, new ChangePsdCallBack() {
            @Override
            public void changePsdSucceed() {
                dismiss();
            }
        });
        dialog.show(getFragmentManager(), "XxSetPsdDialog");
    }

    private void requestVerifyCode(String uname, String phone) {
        HttpClient.getInstance().newRequest()
                .action("getpwd_mobile_code")
                .addParam("uname", uname)
                .addParam("phone", phone)
                .showLoadingWithMessage(true, activity, "正在获取验证码...")
                .build()
                .execute(new JsonCallback2<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("xinxin", "getpwd_mobile_code onError： " + msg);
                        ToastUtil.show(getActivity(), msg);
                    }

                    @Override
                    protected void onSuccess(CommenHttpResult commenHttpResult) {
                        ToastUtil.show(getActivity(), "验证码发送成功");
                        // The countdown starts only after a successful send, so a failed request
                        // leaves the button usable; each later success overwrites sessionId, so
                        // the check always uses the session of the most recent code.
                        getCodeButton.startCountDown();
                        sessionId = commenHttpResult.getSessionid();
                    }
                });
    }
}
