/*
 * Asks the player how a payment went, offering four text options, and reports the choice. initView
 * wires the options and loads pay parameters from the "payParams" argument or the SDK flow.
 * onStart blocks cancelling by outside touch or back key. onClick maps the tapped view to a close
 * type, sends it through reportClose, notifies the optional PayOptionCallback and dismisses. The
 * first option also opens a customer-service screen, picked by GlobalState.uiStyle and
 * GlobalState.enterByUrl.
 */
package com.zennolio.gamesdk.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.callback.PayOptionCallback;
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

/**
 * Description:支付提示spDialog
 */

public class PayTipDialog extends CompatDialogFragment implements View.OnClickListener {
    /**
     * Null when the no-argument constructor is used. In that case clicks still report and dismiss,
     * but no one is notified.
     */
    private PayOptionCallback callback;
    private TextView noNormalText;
    private TextView placeOrderText;
    private TextView noRechargeText;
    private TextView returnText;
    /**
     * When null, reportClose sends nothing and dismisses early.
     */
    private XXPayParams payParams;

    public PayTipDialog() {
    }

    @SuppressLint("ValidFragment")
    public PayTipDialog(PayOptionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initView(View contentView) {
        noNormalText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "tv_no_normal"));
        placeOrderText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "tv_place_order"));
        noRechargeText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "tv_no_recharge"));
        returnText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "tv_return"));

        noNormalText.setOnClickListener(this);
        placeOrderText.setOnClickListener(this);
        noRechargeText.setOnClickListener(this);
        returnText.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            payParams = (XXPayParams) arguments.getSerializable("payParams");
        } else {
            payParams = SdkFlowController.getInstance().getPayParams();
        }

    }

    @Override
    public void onClick(View view) {
        // noNormalText gives close type 1, placeOrderText 2 and returnText 4. Any other view gives
        // 3, and of the four option views carrying this listener that is noRechargeText.
        int closeType = 0;
        if (view == noNormalText) {
            closeType = 1;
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
                if (GlobalState.enterByUrl) {
                    XxWebActivity_redpacket.start(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goCustomerCenterJs);
                } else {
                    //咨询客服
                    new ContactServiceDialog().show(activity.getFragmentManager(), "XxContactCustomerServicesDialog");
                }
            }
        } else if (view == placeOrderText) {
            closeType = 2;
        } else if (view == noRechargeText || view != returnText) {
            closeType = 3;
        } else {
            closeType = 4;
        }
        // The click time is sent in whole seconds, so 12345678 ms becomes 12345.
        reportClose(closeType, System.currentTimeMillis() / 1000);
        // Types 1 to 3 call onDisMiss and type 4 calls onNotDismiss. Either way this dialog is
        // dismissed right after, so the choice of callback does not keep it open.
        if (closeType == 1
                || closeType == 2
                || closeType == 3) {
            if (callback != null) {
                callback.onDisMiss();
            }
        } else {
            if (callback != null) {
                callback.onNotDismiss();
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_pay_tip";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Failures while changing the dialog's cancel settings are printed and ignored, so onStart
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
     * Sends the close type and click time with game, site, order, price, server, role, product,
     * extension and user fields to the pay-close log URL. The response is ignored.
     */
    private void reportClose(int type, long clickTime) {
        String userName = "";
        String userId = "";
        // With no signed-in user, name and id stay empty strings.
        if (SdkCore.getInstance().getUser() != null) {
            userName = SdkCore.getInstance().getUser().getUsername();
            userId = SdkCore.getInstance().getUser().getUserID() + "";
        }

        // Without pay parameters the report is skipped and the dialog is dismissed here. onClick
        // still runs the callback and dismisses again afterward.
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
