/*
 * Changes the logged-in account's password. Three fields are checked for emptiness, and the new
 * and repeated values must match after trimming. A "password" HTTP action then sends the old and
 * new passwords with the account name and session token. Success closes the dialog and posts
 * ChangePasswordEvent on EventBus; failure only shows the server message.
 */
package com.zennolio.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolio.gamesdk.net.http.HttpCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CustomEditText;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;

public class ChangePasswordDialog extends CompatDialogFragment implements View.OnClickListener {
    /**
     * Old password, new password and its repetition. Each field's hint text doubles as its
     * empty-field toast.
     */
    private CustomEditText oldPwdInput, newPwdInput, againPwdInput;
    private ImageView closeButton;
    private Button confirmButton;

    @Override
    public void initView(View contentView) {
        oldPwdInput = (CustomEditText) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_old_psd"));
        newPwdInput = (CustomEditText) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_new_psd"));
        againPwdInput = (CustomEditText) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_again_new_psd"));
        closeButton = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        confirmButton = (Button) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_login_account"));
        confirmButton.setOnClickListener(this);
        logViewEvents(contentView, "280");
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // Checks run in field order and stop at the first empty field, so one click shows at
            // most one toast.
            if (TextUtils.isEmpty(oldPwdInput.getText())) {
                ToastUtil.show(getActivity(), oldPwdInput.getHint().toString());
                return;
            }
            if (TextUtils.isEmpty(newPwdInput.getText())) {
                ToastUtil.show(getActivity(), newPwdInput.getHint().toString());
                return;
            }
            if (TextUtils.isEmpty(againPwdInput.getText())) {
                ToastUtil.show(getActivity(), againPwdInput.getHint().toString());
                return;
            }
            // Values are trimmed only here, after the emptiness checks. For example, " ab " and
            // "ab" count as the same new password.
            String oldPwd = oldPwdInput.getText().toString().trim();
            String newPwd = newPwdInput.getText().toString().trim();
            String againPwd = againPwdInput.getText().toString().trim();
            // A mismatch such as "abc1" against "abc2" stops here with a toast, and no request is
            // sent.
            if (!newPwd.equals(againPwd)) {
                ToastUtil.show(getActivity(), "您两次输入的密码不一致!");
                return;
            }
            // The event is sent before the request, so it counts attempts.
            LogReportUtils.getInstance().sendEvent("290");
            HttpClient.getInstance().newRequest().action("password")
                    .showLoading(true, getActivity(), "密码修改中...")
                    .addParam("uname", GlobalState.loginResult.getUname())
                    .addParam("pwd", oldPwd)
                    .addParam("newpwd", newPwd)
                    .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                    .build()
                    .execute(new HttpCallback<BaseData>(BaseData.class) {
                @Override
                protected void onSuccess(BaseData result) {
                    ToastUtil.show(getActivity(), "修改密码成功,请重新登录");
                    // The dialog is dismissed before the event is posted, and the event carries no
                    // data. Subscribers only learn that the change succeeded.
                    dismiss();
                    ChangePasswordEvent event = new ChangePasswordEvent();
                    EventBus.getDefault().post(event);
                }

                @Override
                protected void onFailure(int errorCode, String errorMessage) {
                    // Failure keeps the dialog and its typed values so the user can retry.
                    ToastUtil.show(getActivity(), errorMessage);
                }
            });
        } else if (closeButton == v) {
            // Closing sends no request.
            dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_changepsd";
    }
}
