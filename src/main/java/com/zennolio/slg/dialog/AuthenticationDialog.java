/*
 * Shows a real-name registration form with a name field and an ID-card field, and submits it to
 * the server's "setFcm" action. initView reads the optional "action" and "type" arguments and
 * stores type, which onClick checks: with type 35 the dialog cannot be cancelled, and its close
 * button logs the user out before dismissing. A successful submit updates the shared
 * GlobalState.loginResult, posts an AuthenticationEvent on the default EventBus, reports the
 * result to SdkFlowController and closes the dialog. A failed submit leaves the dialog open and
 * shows the message. onStart sizes the window each time the dialog is shown.
 */
package com.zennolio.slg.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.AuthenticationBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.AuthenticationEvent;
import de.greenrobot.event.EventBus;

public class AuthenticationDialog extends CompatDialogFragment implements View.OnClickListener {

    /**
     * Read from the "type" argument in initView. It stays 0 when no arguments were given, because
     * that is the int field default.
     */
    private int type;
    private ImageView closeButton;
    private EditText nameInput;
    private EditText idCardInput;
    private TextView submitButton;
    /**
     * Optional "action" argument. It is passed to logViewEvents only when it is non-empty.
     */
    private String action;
    private TextView titleView;

    @Override
    public String getLayoutName() {
        // Layout resource name. Every view ID looked up in initView has to exist in this layout.
        return "slg_xinxin_dialog_authentication";
    }

    @Override
    public void initView(View v) {
        // Resources are looked up by name through XxUtils.addRInfo with a resource type such as
        // "style" or "id", not through R constants.
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
        titleView = v.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        titleView.setText("游戏用户实名登记通知");

        closeButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        nameInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_et_authentication"));
        idCardInput = v.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_id"));
        submitButton = v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_submit"));
        submitButton.setOnClickListener(this);

        // Without arguments, type stays 0 and action stays null, so the dialog is cancellable and
        // no view events are logged.
        if(getArguments() != null){
            action = getArguments().getString("action");
            type = getArguments().getInt("type");
            if(!TextUtils.isEmpty(action)){
                logViewEvents(v, action);
            }
            // type 35: the dialog cannot be dismissed without submitting or logging out
            if(type == 35){
                setCancelable(false);
                getDialog().setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == closeButton){
            if(type == 35){
                // For type 35 the logout runs before the dismiss. When the fragment is no longer
                // attached, getActivity() returns null, and the application context kept in
                // GlobalState is cast to Activity instead.
                XxAPI.getInstance().logout(getActivity() == null
                        ? (Activity) GlobalState.appContext : getActivity());
            }
            this.dismissAllowingStateLoss();
        }else if(view == submitButton){
            // Both fields must be non-empty. An empty field shows its own hint as the toast and
            // nothing is sent. No format check is made on the name or the ID number here.
            if(TextUtils.isEmpty(nameInput.getText())){
                ToastUtil.show(activity, nameInput.getHint().toString());
                return;
            }
            if(TextUtils.isEmpty(idCardInput.getText())){
                ToastUtil.show(activity, idCardInput.getHint().toString());
                return;
            }
            LogReportUtils.getInstance().sendEvent("360");
            // Sends uname from the current login result, the session token as phpsessid, and the
            // trimmed ID number and name. A loading indicator is shown on activity while the
            // request runs.
            HttpClient.getInstance().newBuilder()
                    .action("setFcm")
                    .addParam("uname", GlobalState.loginResult.getUname())
                    .showLoading(true, activity)
                    .addParam("phpsessid", SdkCore.getInstance().getUser().getToken())
                    .addParam("idcard", idCardInput.getText().toString().trim())
                    .addParam("truename", nameInput.getText().toString().trim())
                    .build()
                    .execute(new JsonCallback2<AuthenticationBean>(AuthenticationBean.class) {
                        @Override
                        protected void onSuccess(AuthenticationBean resultData) {
                            // loginResult is changed only when it exists and the response carries
                            // a data object. It is then marked with fcm "1" and given the returned
                            // adult flag.
                            if(GlobalState.loginResult != null && resultData.getData() != null){
                                GlobalState.loginResult.setFcm("1");
                                GlobalState.loginResult.setAdult(resultData.getData().getAdult());
                            }
                            AuthenticationEvent authenticationEvent = new AuthenticationEvent();
                            EventBus.getDefault().post(authenticationEvent);
                            ToastUtil.show(activity, "认证成功");
                            // With no data object the adult flag is reported as 0.
                            SdkFlowController.getInstance().onRealNameSuccess(resultData.getData() != null
                                    ? resultData.getData().getAdult() : 0,resultData.getMsg());
                            dismissAllowingStateLoss();
                        }

                        @Override
                        protected void onError(int ret, String msg) {
                            Log.e("xinxin", "setFcm onError： " + msg);
                            // On error the dialog stays open so the fields can be corrected and
                            // submitted again. The code and message go to SdkFlowController as
                            // well as to the toast.
                            SdkFlowController.getInstance().onRealNameError(ret, msg);
                            ToastUtil.show(activity, msg);
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog exists. The screen metrics come from the host
        // activity, and both orientations give a window that matches the parent in width and
        // height.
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
