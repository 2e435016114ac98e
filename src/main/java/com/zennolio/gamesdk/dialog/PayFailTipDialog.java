/*
 * Tells the player a payment failed, offering an underlined customer-service link and an OK
 * button. initView wires both views to onClick and picks up the pay parameters. onStart makes the
 * dialog ignore outside touches and the back key. Each click sends a close report through
 * reportClose before dismissing. The link opens one of three customer-service screens, chosen by
 * GlobalState.uiStyle and GlobalState.enterByUrl.
 */
package com.zennolio.gamesdk.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.slg.dialog.ContactServiceDialog;

public class PayFailTipDialog extends CompatDialogFragment implements View.OnClickListener {
    private TextView tipText;
    private TextView okText;
    /**
     * Taken from the "payParams" argument when arguments exist, otherwise from the current SDK
     * flow. If it is still null, no close report is sent.
     */
    private XXPayParams payParams;

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_pay_fail_tip";
    }

    @Override
    public void initView(View contentView) {
        tipText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "tv_tip"));
        okText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "tv_ok"));

        tipText.setOnClickListener(this);
        okText.setOnClickListener(this);

        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on right after.
        tipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipText.getPaint().setAntiAlias(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            payParams = (XXPayParams) arguments.getSerializable("payParams");
        } else {
            payParams = SdkFlowController.getInstance().getPayParams();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tipText) {
//                    点击联系客服
            if (!GlobalState.uiStyle.equals("ui_sanguo")) {
                ContactCustomerDialog dialog = new ContactCustomerDialog();
                if (!dialog.isAdded()
                        && !dialog.isVisible()
                        && !dialog.isRemoving()
                        && dialog.getTag() == null) {
                    getFragmentManager().beginTransaction()
                            .add(dialog, "xxContactCustomerServicesDialog")
                            .commitAllowingStateLoss();
                }

            } else {
                // For "ui_sanguo", entry by URL opens the web activity at mixedSdkUrl with the
                // customer-center script name. Otherwise a ContactServiceDialog is shown on the
                // activity's fragment manager.
                if (GlobalState.enterByUrl) {
                    XxWebActivity_redpacket.start(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goCustomerCenterJs);
                } else {
                    //咨询客服
                    new ContactServiceDialog().show(activity.getFragmentManager(), "XxContactCustomerServicesDialog");
                }
            }
            // Close type 5 marks the service link and 6 the OK button. The time is sent in whole
            // seconds, so 12345678 ms becomes 12345.
            reportClose(5, System.currentTimeMillis() / 1000);
            dismissAllowingStateLoss();
        } else if (view == okText) {
            reportClose(6, System.currentTimeMillis() / 1000);
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Errors while changing the dialog's cancel settings are printed and swallowed, so onStart
        // still completes.
        try {
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(false);//点击外部不消失
                getDialog().setCancelable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one close event to the pay-close log URL with game, site, order, price, server, role,
     * product, extension and user fields. The response is ignored.
     */
    private void reportClose(int type, long clickTime) {

        String userName = "";
        String userId = "";
        // Without a signed-in user, name and id stay empty strings. The user id is turned into
        // text by appending an empty string.
        if (SdkCore.getInstance().getUser() != null) {
            userName = SdkCore.getInstance().getUser().getUsername();
            userId = SdkCore.getInstance().getUser().getUserID() + "";
        }

        // With no pay parameters nothing is reported and the dialog is dismissed here. onClick
        // then dismisses again after this returns.
        if (payParams == null) {
            dismissAllowingStateLoss();
            return;
        }

        HttpClient.getInstance().newUrlRequest()
                .url(DomainConfig.getInstance().getPayCloseLogUrl())
                .param("game_id", GlobalState.appKey)
                .param("site_id", AppUtils.getSiteId(getActivity()))
                .param("order_id", payParams.getOrderID())
                .param("money", payParams.getPrice() + "")
                .param("user_name", userName)
                .param("server_id", payParams.getServerId())
                .param("server_name", payParams.getServerName())
                .param("role_name", payParams.getRoleName())
                .param("role_id", payParams.getRoleId())
                .param("close_type_id", type + "")
                .param("uid", userId)
                .param("product_id", payParams.getProductId())
                .param("product_name", payParams.getProductName())
                .param("click_time", clickTime + "")
                .param("ext", payParams.getExtension())
                .build().execute(new JsonCallback<BaseData>(BaseData.class) {
            @Override
            protected void onSuccess(BaseData data) {
            }
        });
    }
}
