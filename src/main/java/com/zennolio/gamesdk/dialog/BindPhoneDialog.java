/*
 * Collects a phone number and a verification code, then binds the phone to the logged-in account
 * using two HTTP actions. sendCode requests a code for the typed number, and bindPhone then
 * submits the typed code. Both requests take the account name from GlobalState.loginResult and the
 * token from the SdkCore user. An "isForce" argument makes the dialog non-cancellable, and its
 * close button then logs the user out instead of only dismissing. After a successful bind,
 * SdkFlowController and EventBus are told and the cached user is marked as bound.
 */
package com.zennolio.gamesdk.dialog;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.net.http.HttpCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.gamesdk.widget.CustomEditText;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.BindPhoneEvent;
import de.greenrobot.event.EventBus;

public class BindPhoneDialog extends CompatDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private CustomEditText phoneInput, codeInput;
    private CountDownTimerButton getCodeButton;
    private Button bindButton;
    /**
     * Read from the "isForce" argument in initView. It stays false when no arguments were set,
     * which gives the optional, cancellable mode.
     */
    private boolean isForce;

    @Override
    public void initView(View contentView) {
        closeButton = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        phoneInput = (CustomEditText) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_account_phone"));
        codeInput = (CustomEditText) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_code"));
        getCodeButton = (CountDownTimerButton) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        bindButton = (Button) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_bind_phone"));
        bindButton.setOnClickListener(this);
        // Page id passed to logViewEvents: "310" normally, replaced by "140" in forced mode.
        String pageId = "310";
        if (getArguments() != null) {
            isForce = getArguments().getBoolean("isForce");
            if (isForce) {
                pageId = "140";
                // Turns off cancel-by-user dismissal. In forced mode the dialog then closes itself
                // only through the logout success path or a successful bind.
                setCancelable(false);
            }
        }
        logViewEvents(contentView, pageId);
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            // Only the phone field is needed to request a code. The field's hint text doubles as
            // the error toast.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtil.show(activity, phoneInput.getHint().toString());
                return;
            }
            sendCode();
        } else if (v == bindButton) {
            // Both fields must be non-empty before binding. The phone field is checked first, and
            // each empty field is reported with its own hint.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtil.show(activity, phoneInput.getHint().toString());
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtil.show(activity, codeInput.getHint().toString());
                return;
            }
            bindPhone();
        } else if (v == closeButton) {
            // In forced mode, closing means giving up on binding, so the session is ended as well;
            // the logout success callback dismisses, and a failed logout leaves the dialog open.
            if (isForce) {
                logout();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    private void logout() {
        LogoutHelper.requestLogout(activity, new UnLoginServiceCallback() {
            @Override
            public void onNext() {
                // After the server confirms logout, code 8 is dispatched through SdkCore and the
                // stored auto-login flag is turned off before the dialog closes.
                SdkCore.getInstance().dispatchError(8, "logout success");
                SpHelper.putPref(activity, "isautologin", false);
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(int code, String msg) {
                // On logout failure only the message is shown, and the non-cancellable dialog
                // stays open.
                ToastUtil.show(activity, msg);
            }
        });
    }

    private void bindPhone() {
        // A missing login result gives an empty account name instead of throwing.
        String uname = GlobalState.loginResult == null ? "" : GlobalState.loginResult.getUname();
        // The analytics event is sent before the request, so it fires for every attempt, not only
        // for successes.
        LogReportUtils.getInstance().sendEvent("330");
        HttpClient.getInstance().newRequest().action("bind_phone").addParam("uname", uname)
                .showLoading(true, activity, "正在绑定手机...").addParam("code", codeInput.getText().toString().trim())
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken()).build()
                .execute(new HttpCallback<BaseData>(BaseData.class) {
            @Override
            protected void onSuccess(BaseData result) {
                ToastUtil.show(activity, "手机绑定成功");
                // The flow controller receives the server's ret and msg first. EventBus
                // subscribers then receive BindPhoneEvent(true), and the local user is updated
                // after both.
                SdkFlowController.getInstance().onBindPhoneSuccess(result.getRet(), result.getMsg());
                EventBus.getDefault().post(new BindPhoneEvent(true));
                // The SdkCore user is re-checked because it is read again after the request has
                // returned. "1" marks the phone as bound.
                if (SdkCore.getInstance().getUser() != null) {
                    SdkCore.getInstance().getUser().setBindPhone("1");
                }
                dismissAllowingStateLoss();
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                // Failure leaves the dialog open so the user can retry, and forwards the error
                // code and message to the flow controller.
                ToastUtil.show(activity, errorMessage);
                SdkFlowController.getInstance().onBindPhoneError(errorCode, errorMessage);
            }
        });
    }

    private void sendCode() {
        String uname = GlobalState.loginResult == null ? "" : GlobalState.loginResult.getUname();
        LogReportUtils.getInstance().sendEvent("320");
        HttpClient.getInstance().newRequest().action("bind_phone_code").addParam("uname", uname)
                .showLoading(true, activity, "正在获取验证码...").addParam("phone", phoneInput.getText().toString().trim())
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken()).build()
                .execute(new HttpCallback<BaseData>(BaseData.class) {
            @Override
            protected void onSuccess(BaseData result) {
                ToastUtil.show(getActivity(), "验证码已发送");
                // The countdown starts only after the server confirms the code was sent, so a
                // failed request leaves the button as it was.
                getCodeButton.start();
            }

            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                Log.e("xinxin", "bind_phone_code onError： " + errorMessage);
                ToastUtil.show(getActivity(), errorMessage);
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_binding_phone";
    }
}
