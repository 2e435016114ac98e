/*
 * Lets the user bind a phone number to the logged-in account, or replace one already bound, within
 * a single layout whose sections are shown and hidden in turn. initView shows the already-bound
 * section when GlobalState.loginResult reports bindPhone "1", and the empty section otherwise.
 * From the empty section a button leads to the bind form. From the bound section a button leads to
 * a code check on the current number, which then leads to the same bind form. Binding takes two
 * calls in order: sendBindPhoneCode, which records the number in codePhone, then submitBindPhone
 * with the code that was received. With the "isForce" argument the dialog is not cancellable and
 * closing it goes through logout.
 */
package com.zennolio.slg.dialog;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.logreport.LogReportUtils;

public class BindPhoneDialog extends CompatDialogFragment implements View.OnClickListener{

    /**
     * Set from the "isForce" argument. When true, the dialog starts non-cancellable and the close
     * button calls logout instead of dismissing.
     */
    private boolean forceBind;
    private ImageView closeButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Count-down buttons. startCountDown is called only after the server reports that a code was
     * sent, so a failed request leaves the button usable at once.
     */
    private CountDownTimerButton getCodeButton;
    private TextView bindButton;
    private TextView titleView;
    private TextView bindEmptyButton;
    private TextView successBackButton;
    private TextView changePhoneButton;
    /**
     * Sections of one layout: empty (no phone bound), already (bound), bind (phone and code form),
     * change (code check on the current number) and success. onClick and the request callbacks
     * swap their visibility.
     */
    private LinearLayout emptyLayout;
    private LinearLayout successLayout;
    private LinearLayout alreadyLayout;
    private LinearLayout bindLayout;
    private LinearLayout changeLayout;
    private TextView changeBindButton;
    private EditText changeCodeInput;
    private CountDownTimerButton changeGetCodeButton;
    private TextView phoneText;
    private TextView phoneTextChange;
    // the number the last code was sent to, which the code binds
    private String codePhone = "";

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_binding_phone";
    }

    @Override
    public void initView(View v) {
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style",
                "slg_xinxin_dialogWindowAnim"));

        titleView = v.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        phoneText = v.findViewById(XxUtils.addRInfo("id", "tv_phone_text"));
        phoneTextChange = v.findViewById(XxUtils.addRInfo("id", "tv_phone_text_change"));

        titleView.setText("绑定手机");
        bindEmptyButton = v.findViewById(XxUtils.addRInfo("id", "btn_bind_phone_empty"));
        successBackButton = v.findViewById(XxUtils.addRInfo("id", "btn_success_back"));
        changePhoneButton = v.findViewById(XxUtils.addRInfo("id", "btn_bind_phone_change"));

        bindEmptyButton.setOnClickListener(this);
        successBackButton.setOnClickListener(this);
        changePhoneButton.setOnClickListener(this);

        closeButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        phoneInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_account_phone"));
        codeInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_code"));
        getCodeButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        bindButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_bind_phone"));
        bindButton.setOnClickListener(this);
        // Reports view event "310" for this layout.
        logViewEvents(v, "310");

        changeBindButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_bind_phone_change"));
        changeCodeInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_code_change"));
        changeGetCodeButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code_change"));
        changeBindButton.setOnClickListener(this);
        changeGetCodeButton.setOnClickListener(this);

        emptyLayout = v.findViewById(XxUtils.addRInfo("id", "ll_bind_phone_empty"));
        successLayout = v.findViewById(XxUtils.addRInfo("id", "ll_bind_phone_success"));
        alreadyLayout = v.findViewById(XxUtils.addRInfo("id", "ll_bind_phone_already"));
        bindLayout = v.findViewById(XxUtils.addRInfo("id", "ll_bind_phone"));
        changeLayout = v.findViewById(XxUtils.addRInfo("id", "ll_bind_phone_change"));

        // Keeping the dialog non-cancellable stops a back press from getting past the logout path.
        // It becomes cancellable again only after a successful bind.
        if(getArguments() != null){
            forceBind = getArguments().getBoolean("isForce");
            if(forceBind){
                setCancelable(false);
            }
        }

        // A null loginResult, an empty bindPhone or any value other than "1" all count as unbound.
        // The change hint shows the stored mobile, which after a bind through this dialog is the
        // masked form.
        if(GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getBindPhone())){
            if(GlobalState.loginResult.getBindPhone().equals("1")){
                emptyLayout.setVisibility(View.GONE);
                alreadyLayout.setVisibility(View.VISIBLE);
                phoneText.setText(GlobalState.loginResult.getMobile());
                phoneTextChange.setText("验证码将发送到" + GlobalState.loginResult.getMobile());
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == getCodeButton){
            // The number is checked only for being non-empty. It is trimmed before it is sent.
            if(TextUtils.isEmpty(phoneInput.getText())){
                ToastUtil.show(activity, phoneInput.getHint().toString());
                return;
            }
            sendBindPhoneCode(phoneInput.getText().toString().trim());
        }else if(view == bindButton){
            // The phone field must be filled even though submitBindPhone sends only the code.
            // After a bind, the typed number is used as the stored mobile when this dialog sent no
            // code.
            if(TextUtils.isEmpty(phoneInput.getText())){
                ToastUtil.show(activity, phoneInput.getHint().toString());
                return;
            }
            if(TextUtils.isEmpty(codeInput.getText())){
                ToastUtil.show(activity, codeInput.getHint().toString());
                return;
            }
            submitBindPhone();
        }else if(view == closeButton){
            // A forced bind closes only when the logout succeeds.
            if(forceBind){
                logout();
            }else{
                this.dismissAllowingStateLoss();
            }
        }else if(view == successBackButton){
            this.dismissAllowingStateLoss();
        }else if(view == bindEmptyButton){
            // Moves from the empty section to the bind form. This branch and the next one change
            // visibility only and send no request.
            emptyLayout.setVisibility(View.GONE);
            bindLayout.setVisibility(View.VISIBLE);
        }else if(view == changePhoneButton){
            changeLayout.setVisibility(View.VISIBLE);
            alreadyLayout.setVisibility(View.GONE);
        }else if(view == changeBindButton){
            verifyChangeBindCode();
        }else if(view == changeGetCodeButton){
            sendChangePhoneCode();
        }
    }

    /**
     * Checks the code that sendChangePhoneCode sent. A success only swaps the change section for
     * the bind form, where the new number goes through the normal two bind steps. Nothing in
     * loginResult changes here.
     */
    private void verifyChangeBindCode() {
        if(TextUtils.isEmpty(changeCodeInput.getText())){
            ToastUtil.show(activity, "请输入验证码");
            return;
        }
        HttpClient.getInstance().newBuilder()
                .action("checkChangeBindPhoneCode")
                .addParam("code", changeCodeInput.getText().toString().trim())
                .showLoading(true, activity)
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData resultData) {
                        changeLayout.setVisibility(View.GONE);
                        bindLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    /**
     * Requests a logout through LogoutHelper. On success it reports code 8 with "logout success"
     * through SdkCore.dispatchError, stores false under the "isautologin" preference and closes
     * the dialog.
     */
    private void logout() {
        LogoutHelper.requestLogout(activity, new UnLoginServiceCallback() {
            @Override
            public void onNext() {
                SdkCore.getInstance().dispatchError(8,
                        "logout success");
                SpHelper.putPref(activity, "isautologin", false);
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(int ret, String msg) {
                // On failure the account stays logged in and the dialog stays open.
                ToastUtil.show(activity, msg);
            }
        });
    }


    /**
     * Sends event "330", then sends the code with uname and the session token to "bind_phone". The
     * phone number itself is not a parameter of this request.
     */
    private void submitBindPhone(){
        LogReportUtils.getInstance().sendEvent("330");
        HttpClient.getInstance().newBuilder()
                .action("bind_phone")
                .addParam("uname", GlobalState.loginResult.getUname())
                .showLoading(true, activity, "正在绑定手机...")
                .addParam("code", codeInput.getText().toString().trim())
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData resultData) {
                        SdkFlowController.getInstance().onBindPhoneSuccess(resultData.getRet(),
                                resultData.getMsg());
                        // After a bind, the close button is hidden and the dialog becomes
                        // cancellable, so even a forced dialog can be left through the success
                        // section's back button or a back press.
                        closeButton.setVisibility(View.GONE);
                        setCancelable(true);
                        successLayout.setVisibility(View.VISIBLE);
                        bindLayout.setVisibility(View.GONE);
                        // Both the login result and the SDK user are marked as bound. The user
                        // object is null-checked before it is updated.
                        GlobalState.loginResult.setBindPhone("1");
                        if(SdkCore.getInstance().getUser() != null)
                            SdkCore.getInstance().getUser().setBindPhone("1");
                        // store the number with its middle digits masked
                        // It is the number the code was sent to, or the typed one when this
                        // dialog sent no code. For example, "13812345678" becomes "138*****678";
                        // a number shorter than 8 characters is stored as it is.
                        String phone = codePhone.isEmpty() ? phoneInput.getText().toString() : codePhone;
                        // substring(8) keeps everything from the ninth character onward, so an
                        // 8-character number "12345678" becomes "123*****".
                        GlobalState.loginResult.setMobile(phone.length() < 8 ? phone : phone.substring(0,3) +
                                "*****" + phone.substring(8,phone.length()));
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtil.show(activity, msg);
                        // The error is shown and passed to SdkFlowController. The bind form stays
                        // visible for another attempt.
                        SdkFlowController.getInstance().onBindPhoneError(ret,
                                msg);
                    }
                });
    }

    /**
     * Requests a code from "get_self_phone_code" with only the session token and no number. On
     * success it starts the count-down on the change section's button.
     */
    private void sendChangePhoneCode(){
        HttpClient.getInstance().newBuilder()
                .action("get_self_phone_code")
                .showLoading(true, activity, "正在获取验证码...")
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData resultData) {
                        ToastUtil.show(getActivity(), "验证码已发送");
                        changeGetCodeButton.startCountDown();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        Log.e("xinxin", "bind_phone_code onError： " + msg);
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    /**
     * Sends event "320", then asks "bind_phone_code" to send a code to phone. codePhone is set
     * only on success, so a failed request keeps the previous number. The callback uses the
     * captured phone argument, so later edits to the input do not change what is recorded.
     */
    private void sendBindPhoneCode(String phone){
        LogReportUtils.getInstance().sendEvent("320");
        HttpClient.getInstance().newBuilder()
                .action("bind_phone_code")
                .addParam("uname", GlobalState.loginResult.getUname())
                .showLoading(true, activity, "正在获取验证码...")
                .addParam("phone", phone)
                .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                .build()
                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData resultData) {
                        codePhone = phone;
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
        // Uses the same sizing as the other dialogs: after super.onStart, the window matches the
        // parent in both orientations.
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
