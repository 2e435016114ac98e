/*
 * Changes the account password after a code check. The user requests a code with the count-down
 * button, then submits the old password, the new password twice and the code. onClick validates
 * these fields locally before sending "changePasswordWithCode". On success the dialog closes, a
 * ChangePasswordEvent is posted on the default EventBus and the toast asks the user to log in
 * again. sendPasswordCode calls "get_self_phone_code" with only the session token and starts the
 * count-down once the server accepts the request.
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

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;

public class ChangePasswordDialog extends CompatDialogFragment implements View.OnClickListener{

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private EditText codeInput;
    /**
     * Starts its count-down only from sendPasswordCode's success callback.
     */
    private CountDownTimerButton getCodeButton;
    private Button submitButton;
    private ImageView closeButton;
    private TextView titleView;

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_changepsd";
    }

    @Override
    public void initView(View v) {
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style",
                "slg_xinxin_dialogWindowAnim"));

        getCodeButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        oldPasswordInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_old_psd"));
        codeInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_get_code"));
        newPasswordInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_new_psd"));
        confirmPasswordInput = v.findViewById(XxUtils.addRInfo("id",
                "xinxin_again_new_psd"));
        closeButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        submitButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_login_account"));
        submitButton.setOnClickListener(this);
        titleView = v.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        titleView.setText("密码管理");
        // Reports view event "280" for this layout.
        logViewEvents(v, "280");
    }

    @Override
    public void onClick(View view) {
        if(view == submitButton){
            // Fields are checked in screen order: old password, new password, confirmation, code.
            // The first empty one shows its hint and stops the submit.
            if(TextUtils.isEmpty(oldPasswordInput.getText())){
                ToastUtil.show(getActivity(), oldPasswordInput.getHint().toString());
                return;
            }
            if(TextUtils.isEmpty(newPasswordInput.getText())){
                ToastUtil.show(getActivity(), newPasswordInput.getHint().toString());
                return;
            }
            if(TextUtils.isEmpty(confirmPasswordInput.getText())){
                ToastUtil.show(getActivity(), confirmPasswordInput.getHint().toString());
                return;
            }
            if(TextUtils.isEmpty(codeInput.getText())){
                ToastUtil.show(getActivity(), codeInput.getHint().toString());
                return;
            }
            // Passwords are trimmed before they are compared and sent, so surrounding spaces are
            // dropped: "abc " and "abc" count as equal.
            String oldPsd = oldPasswordInput.getText().toString().trim();
            String newPsd = newPasswordInput.getText().toString().trim();
            String confirmPsd = confirmPasswordInput.getText().toString().trim();
            // The match is checked only after all four fields are filled, so a mismatch message
            // never hides an empty field.
            if(!newPsd.equals(confirmPsd)){
                ToastUtil.show(getActivity(), "您两次输入的密码不一致!");
                return;
            }
            // Event "290" is sent only after the local checks pass, just before the request.
            LogReportUtils.getInstance().sendEvent("290");
            // Sends uname, the old and new passwords, the trimmed code and the session token. The
            // confirmation is not sent; it is only compared above.
            HttpClient.getInstance().newBuilder()
                    .action("changePasswordWithCode")
                    .showLoading(true, getActivity(), "密码修改中...")
                    .addParam("uname", GlobalState.loginResult.getUname())
                    .addParam("pwd", oldPsd)
                    .addParam("newpwd", newPsd)
                    .addParam("code", codeInput.getText().toString().trim())
                    .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                    .build()
                    .execute(new JsonCallback2<BaseData>(BaseData.class) {

                        @Override
                        protected void onSuccess(BaseData resultData) {
                            ToastUtil.show(getActivity(), "修改密码成功,请重新登录");
                            // The dialog is dismissed before ChangePasswordEvent is posted.
                            // dismiss, unlike dismissAllowingStateLoss, is subject to the fragment
                            // manager's saved-state check.
                            dismiss();
                            ChangePasswordEvent event = new ChangePasswordEvent();
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        protected void onError(int ret, String msg) {
                            // On error the dialog stays open and every field keeps its text.
                            ToastUtil.show(getActivity(), msg);
                        }
                    });

        }else if(closeButton == view){
            dismiss();
        }else if(view == getCodeButton){
            sendPasswordCode();
        }
    }

    /**
     * Requests a code with only the session token. The count-down starts only when the request
     * succeeds, and an error is logged and shown as a toast.
     */
    private void sendPasswordCode(){
        HttpClient.getInstance().newBuilder()
                .action("get_self_phone_code")
                .showLoading(true, activity, "正在获取验证码...")
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData resultData) {
                        ToastUtil.show(getActivity(), "验证码已发送");
                        getCodeButton.startCountDown();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        Log.e("xinxin", "bind_phone_code onError： " + msg);
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // After super.onStart, the window is set to match the parent in both orientations, using
        // metrics read from the host activity.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        if(getDialog() != null && getDialog().getWindow() != null){
            if(metric.widthPixels > metric.heightPixels){
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
