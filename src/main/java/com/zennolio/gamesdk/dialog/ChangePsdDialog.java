/*
 * Lets a user set a new password by typing it twice, then sends a "getpwd_mobile_reset" request
 * with the account, the new password and the session id given to setData. Input is checked locally
 * first: both fields must be non-empty and must match after trimming. On success it shows a toast,
 * notifies the optional callback and closes. On error it shows the server message and stays open
 * so the user can retry.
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
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CustomEditText;

public class ChangePsdDialog extends CompatDialogFragment implements View.OnClickListener {

    private CustomEditText newPsdInput;
    private CustomEditText confirmPsdInput;
    private Button confirmButton;
    private ImageView closeButton;
    private String account;
    private String phpsessid;
    private ChangePsdCallBack callBack;

    public void setData(String account, String phpsessid, ChangePsdCallBack callBack) {
        this.account = account;
        this.phpsessid = phpsessid;
        this.callBack = callBack;
    }

    @Override
    public void initView(View view) {

        newPsdInput = view.findViewById(XxUtils.addRInfo("id", "xinxin_input_newpsd"));
        confirmPsdInput = view.findViewById(XxUtils.addRInfo("id", "xinxin_input_newpsd_again"));
        confirmButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_set_psd"));
        confirmButton.setOnClickListener(this);
        closeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Emptiness is tested on the raw text, but the match and the sent value use trimmed
            // text. So "abc " and "abc" count as equal and "abc" is sent.
            if (TextUtils.isEmpty(newPsdInput.getText())) {
                // The field's hint text doubles as the prompt shown when the field is empty.
                ToastUtil.show(getActivity(), newPsdInput.getHint().toString());
            } else if (TextUtils.isEmpty(confirmPsdInput.getText())) {
                ToastUtil.show(getActivity(), confirmPsdInput.getHint().toString());
            } else if (!newPsdInput.getText().toString().trim().equals(confirmPsdInput.getText().toString().trim())) {
                ToastUtil.show(getActivity(), "您两次输入的密码不一致!");
            } else {
                requestChangePsd();
            }
        }
        // The close button dismisses without sending anything.
        if (v == closeButton) {
            dismiss();
        }
    }

    private void requestChangePsd() {
        // The password is read from the input again here, and account and phpsessid come from
        // setData; they are null if setData was never called.
        HttpClient.getInstance().newRequest().showLoading(true, getActivity())
                .action("getpwd_mobile_reset")
                .addParam("uname", account)
                .addParam("newpwd", newPsdInput.getText().toString().trim())
                .addParam("phpsessid", phpsessid)
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData responseBean) {
                        ToastUtil.show(getActivity(), "密码重置成功");
                        if (callBack != null) {
                            callBack.changePsdSucceed();
                        }
                        // Dismissal happens only on success, after the callback.
                        dismiss();
                    }

                    @Override
                    protected void onError(int errorId, String errorMsg) {
                        Log.e("xinxin", "toChangePsd onError： " + errorMsg);
                        // The dialog is left open on error so the user can correct the input and
                        // try again.
                        ToastUtil.show(getActivity(), errorMsg);
                    }

                });
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_set_psd";
    }

}
