/*
 * Collects a real name and an ID card number and submits them with the setFcm action. On success
 * it marks the shared login result as verified, stores the adult value from the reply, posts
 * AuthenticationEvent, reports to SdkFlowController and closes. Arguments set the mode: action is
 * the view-event code to log, type 35 makes the dialog forced, and exitType chooses what closing a
 * forced dialog does. With exitType 1 the SDK logs out; with exitType 2 the activity finishes and
 * the process exits. On failure the error goes to SdkFlowController and the dialog stays open.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.AuthenticationBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CustomEditText;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.AuthenticationEvent;
import de.greenrobot.event.EventBus;

/**
 * 功能：实名认证
 *
 */

public class AuthenticationDialog extends CompatDialogFragment implements View.OnClickListener {
    private ImageView ivClose;
    private CustomEditText etRealName;
    private CustomEditText etIdCard;
    private Button btnSubmit;

    private String action;
    private int type;
    /**
     * Stays 1 only when there is no arguments bundle. A bundle without exitType makes getInt
     * return 0, which matches no case, so a forced close then only dismisses.
     */
    private int exitType = 1;

    @Override
    public void initView(View view) {
        ivClose = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        ivClose.setOnClickListener(this);
        etRealName = (CustomEditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_et_authentication"));
        etIdCard = (CustomEditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_et_input_id"));
        btnSubmit = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_submit"));
        btnSubmit.setOnClickListener(this);


        // UserCenterDialog passes only action 350, so type stays 0 and the dialog remains
        // cancelable.
        if (getArguments() != null) {
            action = getArguments().getString("action");
            type = getArguments().getInt("type");
            exitType = getArguments().getInt("exitType");
            if (!TextUtils.isEmpty(action)) {
                logViewEvents(view, action);
            }

            // A forced dialog blocks back presses and outside touches, leaving the close icon as
            // the only way out, and that path goes through exitType.
            if (type == 35) {
                setCancelable(false);
                getDialog().setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) { //关闭
            if (type == 35) {  //强制认证，退出sdk
                switch (exitType) {
                    case 1:
                        // When the fragment has no activity, GlobalState.appContext is cast to
                        // Activity and used for the logout instead.
                        XxAPI.getInstance().logout(getActivity() == null ? (Activity) GlobalState.appContext : getActivity());
                        break;
                    case 2:
                        // If getActivity() returns null or finish throws, the catch still exits
                        // the process.
                        try {
                            getActivity().finish();
                            System.exit(0);

                        } catch (Exception e) {
                            System.exit(0);
                        }
                        break;
                }
            }
            // Every close path reaches this dismiss except exitType 2, where System.exit does not
            // return.
            AuthenticationDialog.this.dismissAllowingStateLoss();
        } else if (v == btnSubmit) {  //提交
            // Emptiness is checked on the raw text, while the request sends trimmed text. The
            // field's own hint is shown as the prompt.
            if (TextUtils.isEmpty(etRealName.getText())) {
                ToastUtil.show(activity, etRealName.getHint().toString());
                return;
            }

            if (TextUtils.isEmpty(etIdCard.getText())) {
                ToastUtil.show(activity, etIdCard.getHint().toString());
                return;
            }

            // Reports event 360 before the request is sent.
            LogReportUtils.getInstance().sendEvent("360");
            HttpClient.getInstance().newRequest()
                    .action("setFcm")
                    .param("uname", GlobalState.loginResult.getUname())
                    .showLoading(true, activity)
                    .param("phpsessid", SdkCore.getInstance().getUser().getToken())
                    .param("idcard", etIdCard.getText().toString().trim())
                    .param("truename", etRealName.getText().toString().trim())
                    .build()
                    .execute(new JsonCallback2<AuthenticationBean>(AuthenticationBean.class) {
                        @Override
                        protected void onSuccess(AuthenticationBean bean) {
                            // loginResult changes only when both it and the reply data exist; fcm
                            // then becomes "1".
                            if (GlobalState.loginResult != null && bean.getData() != null) {
                                GlobalState.loginResult.setFcm("1");
                                GlobalState.loginResult.setAdult(bean.getData().getAdult());
                            }

                            //发射事件
                            AuthenticationEvent event = new AuthenticationEvent();
                            // Posted after loginResult is updated, so UserCenterDialog's handler
                            // reads the new adult value.
                            EventBus.getDefault().post(event);
                            // A reply without data still counts as success: the flow controller
                            // then receives adult 0 along with the server message.
                            ToastUtil.show(activity, "认证成功");

                            //通知认证结果
                            SdkFlowController.getInstance().onRealNameSuccess(bean.getData() != null ? bean.getData().getAdult() : 0, bean.getMsg());
                            AuthenticationDialog.this.dismissAllowingStateLoss();
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            Log.e("xinxin", "setFcm onError： " + msg);
                            // The flow controller hears of the failure before the toast, and the
                            // dialog stays open for another try.
                            SdkFlowController.getInstance().onRealNameError(code, msg);
                            ToastUtil.show(activity, msg);
                        }
                    });
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_authentication";
    }
}
