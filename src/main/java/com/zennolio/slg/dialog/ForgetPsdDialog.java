/*
 * Runs a password-reset dialog that checks a user's identity with a code sent to their phone.
 * initView binds the inputs and the three clickable views, and onClick checks the fields before
 * calling one of two requests. A successful requestVerifyCode starts the button countdown and
 * stores the returned session id in sessionId. resetPassword later sends that id with the trimmed
 * account, phone, code and new password, and closes the dialog on success. sessionId stays null
 * until a code request succeeds, so a reset made before then sends a null session id.
 */
package com.zennolio.slg.dialog;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.CommenHttpResult;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.logreport.LogReportUtils;

public class ForgetPsdDialog extends CompatDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private EditText codeInput,phoneInput,accountInput,newPsdInput;
    private Button bindButton;
    private ImageView closeImage;
    private CountDownTimerButton codeButton;
    private String sessionId;

    @Override
    public void initView(View view) {
        // Resources are looked up through XxUtils.addRInfo by resource type and name instead of by
        // R constants. The result is passed straight to Android APIs as an id.
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
        titleView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        titleView.setText("忘记密码");
        phoneInput = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_input_phone"));
        accountInput = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_input_account"));
        codeInput = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_code"));
        newPsdInput = (EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_input_newpsd"));
        codeButton = (CountDownTimerButton) view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        // Each of the three clickable views shares this one listener, and onClick tells them apart
        // by reference.
        codeButton.setOnClickListener(this);
        bindButton = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_bind_phone"));
        bindButton.setOnClickListener(this);
        closeImage = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeImage.setOnClickListener(this);
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_forget_psd";
    }

    @Override
    public void onClick(View v) {
        // The checks run on the untrimmed text while trimmed values are sent, so whitespace-only
        // input passes the check and goes out as an empty string.
        if (codeButton == v) {
            if (TextUtils.isEmpty(accountInput.getText())) {
                ToastUtil.show(getActivity(), "请输入用户名");
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtil.show(getActivity(), "请输入手机号");
                return;
            }
            // Only the account and phone are needed to ask for a code, whereas the reset also
            // needs the code and the new password.
            requestVerifyCode(accountInput.getText().toString().trim(), phoneInput.getText().toString().trim());
        }
        // These are separate ifs rather than else-ifs, but a click view matches at most one
        // branch, so only one action runs.
        if (bindButton == v) {
            if (TextUtils.isEmpty(accountInput.getText())) {
                ToastUtil.show(getActivity(), "请输入用户名");
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtil.show(getActivity(), "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtil.show(getActivity(), "请输入验证码");
                return;
            }
            if (TextUtils.isEmpty(newPsdInput.getText())) {
                ToastUtil.show(getActivity(), "请输入新密码");
                return;
            }
            resetPassword();
        }
        if (v == closeImage) {
            dismiss();
        }
    }

    /**
     * Reads all four inputs again at send time, so edits made after the checks in onClick are what
     * the server receives.
     */
    private void resetPassword() {
        // Logged before the request is built, so the event is sent whether the reset later
        // succeeds or fails.
        LogReportUtils.getInstance().sendEvent("120");
        HttpClient
                .getInstance()
                .request()
                .showProgress(true, getActivity())
                .action("getpwd_mobile_reset_with_code")
                .addParam("uname", accountInput.getText().toString().trim())
                .addParam("code", codeInput.getText().toString().trim())
                .addParam("phone", phoneInput.getText().toString().trim())
                .addParam("newpwd", newPsdInput.getText().toString().trim())
                .addParam("phpsessid", sessionId)
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData result) {
                        ToastUtil.show(getActivity(), "密码重置成功");
                        dismiss();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("xinxin", "toChangePsd onError： " + msg);
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    private void requestVerifyCode(String name,String phone) {
        HttpClient
                .getInstance()
                .request()
                .action("getpwd_mobile_code")
                .addParam("uname", name)
                .addParam("phone", phone)
                .showProgress(true, activity, "正在获取验证码...")
                .build()
                .execute(new JsonCallback2<CommenHttpResult>(CommenHttpResult.class) {

                    // A failed code request leaves the button without a countdown and keeps any
                    // earlier sessionId, so the user can ask again at once.
                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("xinxin", "getpwd_mobile_code onError： " + msg);
                        ToastUtil.show(getActivity(), msg);
                    }

                    @Override
                    protected void onSuccess(CommenHttpResult result) {
                        ToastUtil.show(getActivity(), "验证码发送成功");
                        //开启发送倒计时
                        codeButton.startCountDown();
                        // A later successful request overwrites the stored id, so a reset always
                        // uses the newest code session.
                        sessionId = result.getSessionid();
                    }
                });
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both branches set the same size, so the dialog fills the window in either
            // orientation.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
