/*
 * Shows a payment sheet for one order and drives it to a result. The order arrives as XXPayParams
 * in the fragment arguments, or later from SdkFlowController. A tap on the WeChat, zfb or hb
 * button picks a pay route. Each route asks the server for a payload and then opens it in
 * XxWebReActivity, passes it to XxControlAllPay, or draws it as a QR code that is polled on a
 * timer. Every way a result can come back (activity result, PayResultEvent or QR polling) ends in
 * queryPayResult. That method asks the server's "Payquery" for the order and then either reports
 * success and dismisses, or calls onPayFailed. State shared across these paths: payParams,
 * couponCode (sent as "cpc" on each pay request), payChannel (used for reporting), and
 * qrExpired/payRequested, which decide whether a failed query counts as a failure. EventBus
 * registration is paired between initView and onDestroyView.
 */
package com.zennolio.slg.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.game.sdk.order.DisCount;
import com.zennolio.gamesdk.activity.XxWebReActivity;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.callback.PayOptionCallback;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.dialog.PayFailTipDialog;
import com.zennolio.gamesdk.dialog.PayTipDialog;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.AliPayParams;
import com.zennolio.gamesdk.net.model.CommenHttpResult;
import com.zennolio.gamesdk.net.model.NoticeBean;
import com.zennolio.gamesdk.net.model.WebPayUrlBean;
import com.zennolio.gamesdk.net.model.WebPlayJavaBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.ConfigCache;
import com.zennolio.gamesdk.utils.LoginInfoPaths;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.QrCodeUtil;
import com.zennolio.gamesdk.utils.ThrottleUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.gamesdk.widget.view.PayType;
import com.zennolio.gamesdk.widget.view.XxControlAllPay;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.PayCouponEvent;
import com.zennolio.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayOptionCallback, and showPayTipsDialog hands this instance to PayTipDialog, so
 * onDisMiss and onNotDismiss are the hooks offered to that tip dialog.
 */
public class PayDialog extends CompatDialogFragment implements View.OnClickListener, PayOptionCallback {

    private TextView serviceNameView;
    private TextView gameNameView;
    private TextView priceView;
    private TextView gameHintView;
    private ImageView closeButton;
    private ImageView notifyImageView;
    private AnimationDrawable notifyAnimation;
    private Button wxPayButton;
    private Button zfbPayButton;
    private Button hbPayButton;
    private TextView oldPriceView;
    private LinearLayout couponLayout;
    private LinearLayout payTypeLayout;
    private TextView couponPriceView;
    private LinearLayout notifyLayout;
    private TextView notifyTextView;
    /**
     * Copy of the order price taken in initView. startWeChatH5Pay sends it as the amount only when
     * payParams is still null after the SdkFlowController fallback.
     */
    private float price;
    /**
     * Copy of the order id, used the same way as price: it is only a fallback inside
     * startWeChatH5Pay.
     */
    private String orderId;
    private TextView discountView;
    private ImageView qrImageView;
    private TextView qrHintView;
    /**
     * Polling timer created by startQrPolling. Both onDestroyView and onDestroy cancel it and set
     * it to null, so no tick queries the server after the view is gone.
     */
    CountDownTimer qrTimer;
    private XXPayParams payParams;
    /**
     * Set to false when a QR bitmap is shown and to true when the polling timer finishes. After
     * that, a failed Payquery is treated as a payment failure.
     */
    private boolean qrExpired;
    /**
     * Set to true as soon as requestQrCode sends its request, and back to false if that request
     * errors. While this is true and qrExpired is false, Payquery errors are ignored.
     */
    private boolean payRequested;
    /**
     * Intent extra key under which the server's pay data is passed to XxWebReActivity, by both the
     * WeChat H5 route and the zfb web route.
     */
    private final String payUrlKey = "pay_url";
    /**
     * Set to "wx" or "zfb" by the clicked button; the hb button also sets "zfb". reportCheckout
     * copies it into payParams, so it stays empty if the dialog closes before any pay button is
     * pressed.
     */
    private String payChannel = "";
    /**
     * Defaults to "1" and is overwritten from the "payPlatform" argument. It controls which pay
     * buttons are hidden and whether requestQrCode may draw a "qr_ym" code.
     */
    private String payPlatform = "1";
    /**
     * Empty until a PayCouponEvent arrives. It is then sent as "cpc" in every pay and QR request
     * made afterwards.
     */
    private String couponCode = "";

    @Override
    public String getLayoutName() {
        return "slg_xinxin_pay_dialog";
    }

    /**
     * Builds the whole sheet in one pass. It reads the arguments first, because payPlatform
     * decides button visibility further down. It then registers for events, looks up views, starts
     * the notice request, fills the price texts and applies any discount. Results of the pay flows
     * arrive as events, so registration happens here before any button can start a payment.
     */
    @Override
    public void initView(View view) {
        LoginInfoPaths.loginInfoLoaded=false;

        //点击物理键退出
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showPayTipsDialog();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });


        // Without arguments, payPlatform stays "1" and payParams stays null. Later methods then
        // try SdkFlowController.getPayParams() before using it.
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            payPlatform=bundle.getString("payPlatform");
            payParams = (XXPayParams) bundle.getSerializable("payParams");
        }



        // Delivers PayResultEvent and PayCouponEvent to the two onEventMainThread methods below.
        // It is undone in onDestroyView.
        EventBus.getDefault().register(this);
        // With outside touches ignored, the dialog can only be left through the close button or
        // the back key. Both open the tip dialog.
        getDialog().setCanceledOnTouchOutside(false);

        notifyLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_notify"));
        // INVISIBLE rather than GONE keeps the notice row's space in the layout, so the sheet does
        // not resize when loadNotice fills it in.
        notifyLayout.setVisibility(View.INVISIBLE);
        notifyTextView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_notify"));
        notifyImageView = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_pay_notify"));
        // The animation is only attached and started in loadNotice when the server returns at
        // least one notice item.
        notifyAnimation = (AnimationDrawable) getResources().getDrawable(XxUtils.addRInfo("drawable", "xinxin_pay_notify_anim"));
        // The request is asynchronous and its callback writes to the notify views. That is why
        // those views are looked up just above this call.
        loadNotice();

        closeButton = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        serviceNameView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_service_name"));
        serviceNameView.setOnClickListener(this);
        gameNameView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_game_name"));

        priceView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_price"));
        gameHintView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_game_hint"));

        wxPayButton = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_wxpay"));
        wxPayButton.setOnClickListener(this);
        zfbPayButton = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_zfbpay"));
        zfbPayButton.setOnClickListener(this);

        hbPayButton = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_hbpay"));
        hbPayButton.setOnClickListener(this);

        //显示横线
        oldPriceView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_old_price"));
        oldPriceView.getPaint().setAntiAlias(true);//抗锯齿
        // The strike-through makes oldPriceView show the original price crossed out. That view is
        // only made visible once a coupon is applied in the PayCouponEvent handler.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
        couponPriceView = (TextView) view.findViewById(XxUtils.addRInfo("id", "tv_coupon_price"));
        couponLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "ll_coupon_slg"));
        couponLayout.setOnClickListener(this);
        // The coupon row and the hb button are each shown only when their cached config value is
        // exactly 1; any other value hides them.
        if (ConfigCache.getInstance().getCouponOpen() == 1) {
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
        if (ConfigCache.getInstance().getYmHb() == 1) {
            hbPayButton.setVisibility(View.VISIBLE);
        } else {
            hbPayButton.setVisibility(View.GONE);
        }

        // "2" hides the Alipay button and "3" hides the WeChat button. The hb button depends only
        // on getYmHb().
        if("2".equals(payPlatform)) {
            zfbPayButton.setVisibility(View.GONE);
        }
        if("3".equals(payPlatform)){
            wxPayButton.setVisibility(View.GONE);
        }

        // Example: with getShowObj() set, all four texts come from the server's blocks. Without
        // it, a price of 6.0f is shown as "6.0", server name S1 becomes "【S1】- ", and the role
        // name is shown in gameNameView.
        if (payParams != null) {
            price = payParams.getPrice();
            orderId = payParams.getOrderID();
            if (payParams.getShowObj() != null) {
                priceView.setText(payParams.getShowObj().getBody_block());
                oldPriceView.setText(payParams.getShowObj().getBody_block());
                serviceNameView.setText(payParams.getShowObj().getTitle_block());
                gameHintView.setText(payParams.getShowObj().getDesc_block());
            } else {
                priceView.setText(payParams.getPrice() + "");
                oldPriceView.setText(payParams.getPrice() + "");
                serviceNameView.setText("【" + payParams.getServerName() + "】- ");
                gameHintView.setText(payParams.getProductDesc());
                gameNameView.setVisibility(View.VISIBLE);
                gameNameView.setText(payParams.getRoleName());
            }
        }

        discountView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_price_discount"));
        qrImageView = (ImageView) view.findViewById(XxUtils.addRInfo("id", "iv_qr"));
        payTypeLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "ll_sel_pay"));
        qrHintView = (TextView) view.findViewById(XxUtils.addRInfo("id", "tv_qr_pay_text"));

        // A discount is applied only when the discount view exists and payParams is present. If
        // has_discount is 1, the label is shown and priceView is replaced by the after-discount
        // money; otherwise the label is hidden.
        if (discountView != null && payParams != null) {
            DisCount discount = payParams.getDiscount();
            if (discount != null && discount.getHas_discount() == 1) {
                //1. 显示折扣标签
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(discount.getDiscount_label());
                //2. 替换原价格
                priceView.setText(discount.getAfter_discount_money());
            } else {
                discountView.setVisibility(View.GONE);
            }
        }
        // Runs last so the report is sent for a fully built view. It reads payParams directly, so
        // this needs the arguments to carry payParams.
        reportDialogShown(view);
    }

    /**
     * Sends event "12" through logViewEvents, which comes from the superclass, with the order
     * number under "ornum". A JSON failure is only printed, and the event is still sent with
     * whatever was added.
     */
    private void reportDialogShown(View view) {
        JSONObject object = new JSONObject();
        try {
            object.put("ornum", payParams.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logViewEvents(view, object, true, "12");
    }

    /**
     * Sends event "13" with the order number and the caller's tag under "gameroleid". The WeChat
     * click passes "rolet" and payAlipay passes "roleo".
     */
    private void reportGameRole(String op) {
        JSONObject object = new JSONObject();
        try {
            object.put("ornum", payParams.getOrderID());
            object.put("gameroleid", op);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getInstance().onEvent("13", object);
    }

    /**
     * Sizes the window from the screen: 50% of the width when the screen is wider than it is tall,
     * otherwise 85%, with the height wrapping the content. Example: 2400x1080 gives 1200 px, and
     * 1080x2400 gives 918 px.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Requests the "pmd" notice with the user id and token. Both are sent as empty strings when
     * there is no current user.
     */
    private void loadNotice() {
        try {
            String unames = "";
            if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getUserID() + "")) {
                unames = SdkCore.getInstance().getUser().getUserID() + "";
            }
            String phpsession = "";
            if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
                phpsession = SdkCore.getInstance().getUser().getToken();
            }
            HttpClient.getInstance().newNoticeRequest()
                    .setOp("pmd")
                    .putParam("uname", unames)
                    .putParam("phpsessid", phpsession)
                    .build()
                    .execute(new JsonCallback2<NoticeBean>(NoticeBean.class) {
                        @Override
                        protected void onError(int errorCode, String msg) {
                            Log.e("xinxin", "setNotifyPaomadeng onError： " + msg);
                        }

                        @Override
                        protected void onSuccess(NoticeBean notice) {
                            // Only the first item's content is displayed, and focus is requested
                            // on the text view. An empty list keeps the row invisible.
                            if (notice.getData().size() > 0) {

                                notifyImageView.setBackground(notifyAnimation);
                                notifyAnimation.start();
                                notifyLayout.setVisibility(View.VISIBLE);
                                notifyTextView.setText(notice.getData().get(0).getContent());
                                notifyTextView.setFocusable(true);
                                notifyTextView.setFocusableInTouchMode(true);
                                notifyTextView.requestFocus();
                            } else {
                                notifyLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("xinxin", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LoginInfoPaths.loginInfoReady=false;
        
    }

    /**
     * Every click sets loginInfoReady to true before routing, including clicks on serviceNameView,
     * which has a listener but no branch of its own. Close opens the tip dialog. WeChat, zfb and
     * hb each set payChannel and start their route, and the coupon row opens the coupon screen.
     */
    @Override
    public void    onClick(View v) {
        LoginInfoPaths.loginInfoReady=true;
        if (v == closeButton) {
            showPayTipsDialog();
        }
        //微信客户端支付
        if (v == wxPayButton) {
            payChannel = "wx";
            payWeChat();
            reportGameRole("rolet");
        }
        //支付宝SDK支付
        if (v == zfbPayButton) {
            payChannel = "zfb";
            payAlipay("ALIPAY_SDK");

        } else if (v == couponLayout) {  //优惠券
            // In enter-by-URL mode the coupon page opens in XxWebActivity_redpacket; otherwise a
            // CouponDialog is added.
            if (GlobalState.enterByUrl) {
                // In enter-by-URL mode, coupons open in the web activity instead of CouponDialog.
                XxWebActivity_redpacket.start(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goCashCouponJs);
            } else {
                CouponDialog couponDialog = new CouponDialog();
                Bundle bundle = new Bundle();
                // The coupon dialog receives the full order price from payParams, not the
                // discounted text shown in priceView.
                bundle.putBoolean("isFromPay", true);
                bundle.putFloat("payPrice", payParams.getPrice());
                couponDialog.setArguments(bundle);

                // On a newly created fragment all these checks hold, so the add always runs.
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state.
                if (!couponDialog.isAdded() && !couponDialog.isVisible() && !couponDialog.isRemoving()
                        && couponDialog.getTag() == null) {
                        FragmentManager fragmentManager = activity.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(couponDialog, "xxCouponDialog");
                        fragmentTransaction.commitAllowingStateLoss();

                }
            }
        } else if (v == hbPayButton) {
            payChannel = "zfb";
            payAlipay("ALIPAY_HB");
        }
    }

    /**
     * Records the click point before the throttle check, so repeated taps are still logged. When
     * ThrottleUtils reports a repeated call for the 2000 argument, the click does nothing more.
     */
    private void payWeChat() {

        PointUtils.reportPointEmpty("payDialog_click_wx",payParams.getOrderID());

        if (ThrottleUtils.isRepeatedCall(2000)) {
            Log.e("xinxin", "多次点击，返回...................");
            return;
        }

            // When the package com.tencent.mm is not installed, the route falls back to a QR code
            // requested with op "qr_htm". Otherwise it uses the H5 flow.
            if (!AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                requestQrCode("qr_htm");
                return;
            }
        startWeChatH5Pay();
    }

    /**
     * Requests op "w_htm" for the order and opens the returned data in XxWebReActivity with
     * request code 123. Returning from that activity lands in onActivityResult, which queries the
     * result.
     */
    private void startWeChatH5Pay() {
        if (payParams == null) {
            payParams = SdkFlowController.getInstance().getPayParams();
        }
        // If payParams is still null here, the amount and order id fall back to the copies taken
        // in initView.
        float ams = payParams == null ? price : payParams.getPrice();
        String orderId = payParams == null ? this.orderId : payParams.getOrderID();
        // The time is sent in seconds and the sign covers the channel plus seconds. Example:
        // 12345678 ms gives "12345", and channel "c1" signs "c112345".
        HttpClient.getInstance().newPayRequest().addParam("op", "w_htm")
                .addParam("time", (System.currentTimeMillis()/1000) + "")
                .addParam("sign", SignUtils.sign(GlobalState.channel + System.currentTimeMillis() / 1000L))
                .addParam("os", "android")
                .addParam("gmi", GlobalState.appKey)
                .addParam("sti","")
                .addParam("oiM",ams+"")
                .addParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID()+"")
                .addParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername()+"")
                .addParam("oi", orderId)
                .addParam("cpc",couponCode)
                .showLoading(true, getActivity())
                .build().execute(new JsonCallback<WebPlayJavaBean>(WebPlayJavaBean.class) {

            @Override
            protected void onSuccess(WebPlayJavaBean result) {
                Intent intent = new Intent(getActivity(), XxWebReActivity.class);
                intent.putExtra(payUrlKey, result.getData());
                startActivityForResult(intent, 123);
                PointUtils.reportPointEmpty("start_wx_success","");
            }

            @Override
            protected void onError(int errcode, String result) {
                onPayFailed(result);
                Log.i("xinxin","WebPlayJavaBean onError:"+result);
                PointUtils.reportPointEmpty("start_wx_error",result);
            }
        });
    }

    /**
     * Order matters. Loading is hidden, a failed checkout is reported with payChannel, the message
     * is shown, and the fail tip dialog is added while this fragment still has a fragment manager.
     * Only then are code 11 "pay fail" dispatched and the sheet dismissed.
     */
    private void onPayFailed(String result) {
        LoadingDialog.dismiss();
        this.reportCheckout(false);
        if (activity != null) {
            ToastUtil.show(activity, result);
        }
        this.showPayFailDialog();
        SdkCore.getInstance().dispatchError(11, "pay fail");
        dismissAllowingStateLoss();
    }

    /**
     * After the throttle and role report, payParams is refilled if needed. If
     * isXinxinChannelNoState() is false, the route goes straight to web pay with "w_ym" for both
     * zfb and hb. If the package com.eg.android.AlipayGphone is missing, a "qr_ym" QR code is
     * requested. Otherwise "ali_switch" decides the mode.
     */
    private void payAlipay(final String payType) {
        if (ThrottleUtils.isRepeatedCall(2000)) {
            Log.e("xinxin", "多次点击，返回...................");
            return;
        }
        reportGameRole("roleo");
        if (payParams == null) {
            payParams = SdkFlowController.getInstance().getPayParams();
        }
        if (!SdkFlowController.getInstance().isXinxinChannelNoState()) {
            startAliWebPay("w_ym");
            return;
        }
        if (!AppUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            requestQrCode("qr_ym");
            return;
        }
            HttpClient.getInstance()
                    .newUrlRequest()
                    .setUrl(DomainConfig.getInstance().getFacePChangeUrl())//支付宝支付选择
                    .setOp("ali_switch")
                    .showLoading(true, getActivity())
                    .putParam("json", "1")
                    .build()
                    .execute(new JsonCallback<PayType>(PayType.class) {

                        @Override
                        protected void onSuccess(PayType payStatus) {
                            Log.i("xinxin", "支付宝支付方式：" + payStatus.getPay_do());
                            // ALIPAY_SDK uses pay_do: "alipay_aop" goes to payAlipayAop and
                            // "ali_wap" goes to web pay "w_ym". The hb type uses hb_pay_do:
                            // "ym_hb_aop" goes to payHbAliAop and "ym_hb_wap" goes to web pay
                            // "hb_w_ym". Values other than these start no payment.
                            if (payType.equals("ALIPAY_SDK")) {
                                if (payStatus.getPay_do().equals("alipay_aop")) {
                                    payAlipayAop();
                                } else if (payStatus.getPay_do().equals("ali_wap")) {
                                    startAliWebPay("w_ym");
                                }
                            } else {
                                //for  hb pay
                                if (payStatus.getHb_pay_do().equals("ym_hb_aop")) {
				payHbAliAop();
                                } else if (payStatus.getHb_pay_do().equals("ym_hb_wap")) {
                                    startAliWebPay("hb_w_ym");
                                }

                            }
                        }

                        @Override
                        protected void onError(int errCode, String errMsg) {
                            onPayFailed(errMsg);
                            PointUtils.reportPointEmpty("ali_switch_error",errMsg);
                        }
                    });
    }

    /**
     * Repeats the install check because the non-NoState path in payAlipay reaches this method
     * without one. The request has the same parameters as the WeChat H5 route except for op, and
     * payParams is read without a fallback.
     */
    private void startAliWebPay(String op) {
        if (!AppUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            requestQrCode("qr_ym");
            return;
        }
        HttpClient.getInstance().newPayRequest().addParam("op", op)
                .addParam("time", (System.currentTimeMillis()/1000) + "")
                .addParam("sign", SignUtils.sign(GlobalState.channel + System.currentTimeMillis() / 1000L))
                .addParam("os", "android")
                .addParam("gmi", GlobalState.appKey)
                .addParam("sti","")
                .addParam("oiM",payParams.getPrice()+"")
                .addParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID()+"")
                .addParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername()+"")
                .addParam("oi", payParams.getOrderID())
                .addParam("cpc",couponCode)
                .showLoading(true, getActivity())
                .build().execute(new JsonCallback<WebPlayJavaBean>(WebPlayJavaBean.class) {

            @Override
            protected void onSuccess(WebPlayJavaBean result) {
                Log.i("xinxin", "WebPlayJavaBean");
                Intent intent = new Intent(getActivity(), XxWebReActivity.class);
                intent.putExtra(payUrlKey, result.getData());
                startActivityForResult(intent, 123);
            }

            @Override
            protected void onError(int errcode, String result) {
                Log.i("xinxin", "WebPlayJavaBean onError");
                onPayFailed(result);
            }
        });
    }

    /**
     * Gets the payload for op "alipay_aop". On success it hides loading and passes the data and
     * order id to XxControlAllPay.startPay. An error goes through onPayFailed.
     */
    private void payAlipayAop() {
        HttpClient.getInstance().newPayRequest().setOp("alipay_aop")
                .putParam("time", (System.currentTimeMillis()/1000) + "")
                .putParam("sign", SignUtils.sign(GlobalState.channel + System.currentTimeMillis() / 1000L))
                .putParam("os", "android")
                .putParam("gmi", GlobalState.appKey)
                .putParam("sti","")
                .putParam("oiM",payParams.getPrice()+"")
                .putParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID()+"")
                .putParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername()+"")
                .putParam("oi", payParams.getOrderID())
                .putParam("cpc",couponCode)
                .showLoading(true, getActivity())
                .build().execute(new JsonCallback<AliPayParams>(AliPayParams.class) {

            @Override
            protected void onSuccess(AliPayParams result) {
                LoadingDialog.dismiss();
                XxControlAllPay pay = new XxControlAllPay(getActivity());
                pay.startPay(result.getData(), payParams.getOrderID());
            }

            @Override
            protected void onError(int errcode, String result) {
                onPayFailed(result);
                // The point report is wrapped so an exception there cannot escape the error
                // callback after onPayFailed has already run.
                try {
                    PointUtils.reportPointEmpty("alipay_aop_error",payParams.getOrderID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

       /*hb alipay with aop sdk**/
      private void payHbAliAop() {
         HttpClient.getInstance().newPayRequest().addParam("op", "hb_aop_ym")
                .addParam("gmi", GlobalState.appKey)
                .addParam("agi", AppUtils.getAgentId(getActivity()))
                .addParam("sti",AppUtils.getSiteId(getActivity()))
                .addParam("oiM",payParams.getPrice()+"")
                .addParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID()+"")
                .addParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername())
                .addParam("oi", payParams.getOrderID())
                .addParam("cpc",couponCode)
                .showLoading(true, getActivity())
                .build().execute(new JsonCallback<AliPayParams>(AliPayParams.class) {

            @Override
            protected void onSuccess(AliPayParams result) {
                LoadingDialog.dismiss();
                XxControlAllPay pay = new XxControlAllPay(getActivity());
                pay.startPay(result.getData(), payParams.getOrderID());
            }

            @Override
            protected void onError(int errcode, String result) {
                onPayFailed(result);
                try {
                    PointUtils.reportPointEmpty("alipay_aop_error",payParams.getOrderID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a payload for a QR code with op "qr_htm" (WeChat) or "qr_ym". It sends the same
     * agi/sti parameters as the hb request.
     */
    private void requestQrCode(final String op) {
        // When payPlatform is "4", a "qr_ym" request is replaced by a toast saying the app is not
        // installed, and no QR code or polling starts.
        if ("4".equals(payPlatform)&&op.equals("qr_ym")) {
            ToastUtil.show(getActivity(), "您的手机没有安装支付宝");
            return;
        }
        // Set before sending, so Payquery errors are ignored from this point while the QR code is
        // live.
        payRequested = true;
        HttpClient.getInstance().newPayRequest().addParam("op", op)
                .addParam("gmi", GlobalState.appKey)
                .addParam("agi", AppUtils.getAgentId(getActivity()))
                .addParam("sti",AppUtils.getSiteId(getActivity()))
                .addParam("oiM",payParams.getPrice()+"")
                .addParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID()+"")
                .addParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername())
                .addParam("oi", payParams.getOrderID())
                .addParam("cpc",couponCode)
                .showLoading(true, getActivity())
                .build().execute(new JsonCallback<WebPayUrlBean>(WebPayUrlBean.class) {

            @Override
            protected void onSuccess(WebPayUrlBean result) {
                // Empty data shows a retry toast and starts no polling.
                if (TextUtils.isEmpty(result.getData())) {
                    PointUtils.reportPointEmpty("qrcode_error","");
                    ToastUtil.show(getActivity(), "获取二维码失败，请重试");
                    return;
                }
                // The hint text follows the op: "qr_htm" gets the WeChat scan hint, and any other
                // op gets the zfb scan hint.
                if (op.equals("qr_htm")) {
                    qrHintView.setText("使用微信扫一扫，快速支付");
                } else {
                    qrHintView.setText("使用支付宝扫一扫，快速支付");
                }
                qrHintView.setVisibility(View.VISIBLE);
                qrImageView.setVisibility(View.VISIBLE);
                // The pay-type and coupon rows are hidden once the code is shown, so neither the
                // method nor the coupon can be changed for this QR code.
                payTypeLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                // The bitmap is drawn at 300 px. qrExpired is reset and polling starts only when a
                // bitmap was produced.
                Bitmap bitmap = QrCodeUtil.createQrBitmap(result.getData(), 300);
                if (bitmap != null) {
                    PointUtils.reportPointEmpty("qrcode_success","");
                    qrImageView.setImageBitmap(bitmap);
                    qrExpired = false;
                    startQrPolling();
                }
            }

            @Override
            protected void onError(int errcode, String result) {
                // Resetting this makes later Payquery errors count as failures again, because no
                // QR code is waiting.
                payRequested = false;
                ToastUtil.show(getActivity(), result);
            }
        });
    }



    private void startQrPolling() {
        // The timer runs for 2*60*1000 = 120000 ms and ticks every 5*1000 = 5000 ms, so the order
        // is queried without a loading dialog about every 5 s for two minutes. Any successful
        // query dismisses the sheet.
        qrTimer = new CountDownTimer(2 * 60 * 1000L, 5 * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryPayResult(false);
            }

            @Override
            public void onFinish() {
                // Expiry is set before the last query, so an error from that query is finally
                // treated as a failure.
                qrExpired = true;
                queryPayResult(false);
            }
        };
        qrTimer.start();
    }

    /**
     * Code 10 is taken as success: checkout is reported, code 10 is dispatched, a toast is shown
     * and the sheet closes. Any other code is not trusted; after 300 ms the server is asked with a
     * loading dialog, and its answer decides the outcome.
     */
    public void onEventMainThread(final PayResultEvent event) {
        Logger.logInfo("onEventMainThread - PayResultEvent=" + event.getPayCode());
        if (event.getPayCode() == 10) {
            this.reportCheckout(true);
            SdkCore.getInstance().dispatchError(10, "pay success");
            ToastUtil.show(getActivity(), "支付成功");
            dismissAllowingStateLoss();
        } else {
            //失败
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryPayResult(true);
                }
            }, 300L);//延时查询结果
        }
    }

    /**
     * Applies a chosen coupon. The shown price is the original price minus the coupon value, e.g.
     * 30.0 - 5.0 gives "25.0" with "-5.0" beside it. The code is stored for later pay requests.
     */
    public void onEventMainThread(final PayCouponEvent event) {
        if (event != null) {
            oldPriceView.setVisibility(View.VISIBLE);
            priceView.setText("" + (payParams.getPrice() - event.getPrice()));
            couponPriceView.setText("-" + event.getPrice());
            couponCode = event.getCode();

        }
    }

    /**
     * Ignores the request and result codes: any return to this fragment, such as from
     * XxWebReActivity, triggers a server query with loading shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("xinxin", "onActivityResult resultCode ==" + resultCode + "data =" + data);
        queryPayResult(true);
    }

    /**
     * Asks "Payquery" about the current order. showLoading is true for user-driven checks and
     * false for QR polling. Without an order id it returns before any request is sent.
     */
    private void queryPayResult(boolean showLoading) {
        if (activity != null && showLoading) {
            LoadingDialog.show(activity, "支付结果查询中", true);
        }
        if (payParams == null) {
            payParams = SdkFlowController.getInstance().getPayParams();
        }

        if (payParams == null || payParams.getOrderID() == null) {
            return;
        }

        // The sent time is in seconds, while the sign is computed from its own fresh reading of
        // the clock.
        final long timeStamp = System.currentTimeMillis() / 1000;
        HttpClient.getInstance().newUrlRequest()
                .setUrl(DomainConfig.getInstance().getFacePmUrl())
                .addParam("op", "Payquery")
                .addParam("sign", SignUtils.sign(GlobalState.channel + System.currentTimeMillis() / 1000L))
                .addParam("time", "" + timeStamp)
                .addParam("os", "android")
                .addParam("gmi", GlobalState.appKey)
                .addParam("oi", payParams.getOrderID())
                .build()
                .execute(new JsonCallback<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onSuccess(CommenHttpResult result) {

                        LoadingDialog.dismiss();
                        if (activity != null) {
                            ToastUtil.show(activity, result.getMsg());
                        }
                        SdkCore.getInstance().dispatchError(10, "pay success");
                        // When is_report is 1, the server's money value replaces the price before
                        // reportCheckout, so the reported amount is the server's.
                        if (result.getIs_report() == 1) {
                            payParams.setPrice(result.getTou_tiao_money());
                        }
                        reportCheckout(true);
                        if (result.getBps() == 1) {
                            // With bps 1 and a user whose bindPhone is not "1", a tip is shown on
                            // GlobalState.appContext, which must be an Activity for these casts.
                            // Its right button opens a forced phone-binding dialog.
                            if (SdkCore.getInstance().getUser() != null && !"1".equals(SdkCore.getInstance().getUser().getBindPhone())) {
                                DialogManager.getInstance().showTipDialog((Activity) GlobalState.appContext, "温馨提示", GlobalState.appContext.getString(XxUtils.addRInfo("string", "xinxin_bind_phone_hint")), true, false, true, new ClickCallback() {
                                    @Override
                                    public void onRightClick() {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isForce", true);
                                        DialogManager.getInstance().showBindingPhoneDialog((Activity) GlobalState.appContext, bundle);
                                    }

                                    @Override
                                    public void onLeftClick() {
                                    }
                                });
                            }
                        }
                        dismiss();
                    }

                    @Override
                    protected void onError(int errcode, String result) {
                        //二维码轮询期间忽略查询失败，超时后才按失败处理
                        if (qrExpired || !payRequested) {
                            onPayFailed(result);
                            PointUtils.reportPointEmpty("Payquery_failed","");
                        }
                    }
                });
    }

    /**
     * Undoes the EventBus registration from initView, clears loginInfoReady, and stops polling so
     * no query runs against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        LoginInfoPaths.loginInfoReady=false;
        if (qrTimer != null) {
            qrTimer.cancel();
            qrTimer = null;
        }
    }

    /**
     * Cancels polling again in case it is still set here; because onDestroyView sets it to null,
     * the second cancel does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qrTimer != null) {
            qrTimer.cancel();
            qrTimer = null;
        }
    }

    /**
     * Records the cancel point with the order id, dispatches code 33 "pay cancel" and closes the
     * sheet.
     */
    @Override
    public void onDisMiss() {
        PointUtils.reportPointEmpty("pay_dialog_cancel", payParams.getOrderID());
        SdkCore.getInstance().dispatchError(33, "pay cancel");
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onNotDismiss() {

    }

    /**
     * 上报支付失败或成功
     *
     * @param isSuccess true-成功 false-失败
     */
    public void reportCheckout(boolean isSuccess) {
        Log.i("xinxin", "setCheckout is " + isSuccess);
        // Falls back to the flow controller's params when none were passed. payChannel is written
        // into them, so the report carries the last button's channel, or an empty string if no pay
        // button was pressed.
        if (payParams == null) {
            Log.e("xinxin", "mPayParams is null");
            payParams = SdkFlowController.getInstance().getPayParams();
        }
        payParams.setPayChannel(payChannel);
        LogReportUtils.getInstance().onPay(payParams, isSuccess);
    }

    /**
     * Opens the leave-payment tip with this dialog as its callback and the order as an argument.
     * It is called from both the close button and the back key.
     */
    private void showPayTipsDialog() {
        PayTipDialog tipsDialog = new PayTipDialog(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payParams", payParams);
        tipsDialog.setArguments(bundle);
        if (!tipsDialog.isAdded() && !tipsDialog.isVisible() && !tipsDialog.isRemoving()
                && tipsDialog.getTag() == null) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(tipsDialog, "PayTipsDialog");
                fragmentTransaction.commitAllowingStateLoss();

        }
    }

    /**
     * Shows the failure tip with the order. It is reached from async callbacks, so it checks that
     * a fragment manager is still present before adding the tip.
     */
    private void showPayFailDialog() {
        PayFailTipDialog tipsDialog = new PayFailTipDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payParams", payParams);
        tipsDialog.setArguments(bundle);

        if (getFragmentManager() != null && !tipsDialog.isAdded() && !tipsDialog.isVisible() && !tipsDialog.isRemoving()
                && tipsDialog.getTag() == null) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(tipsDialog, "PayFailTipsDialog");
                fragmentTransaction.commitAllowingStateLoss();

        }
    }
}
