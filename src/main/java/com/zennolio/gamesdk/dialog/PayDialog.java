/*
 * Shows the payment sheet for one order and drives it from the user's choice of channel to a final
 * result. initView reads the XXPayParams and payPlatform arguments, fills in the price and title
 * texts, and wires up the channel rows; onClick sends each row to startWxPay or startAliPay. Those
 * paths either open a web pay URL in XxWebReActivity, hand off to AliSdkPayDecorator, or, when the
 * target app is missing, switch the sheet to a QR code that a timer polls. All outcomes converge
 * on queryPayResult, which is triggered by onActivityResult, by a PayResultEvent or by the timer.
 * Success dispatches to SdkCore and dismisses; failure goes through onPayFailed. The EventBus
 * registration made in initView is undone in onDestroyView, and a coupon picked in CouponDialog
 * comes back as a PayCouponEvent whose code is sent as "cpc" with every later pay request.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.CommenHttpResult;
import com.zennolio.gamesdk.net.model.NoticeBean;
import com.zennolio.gamesdk.net.model.WebPayUrlBean;
import com.zennolio.gamesdk.net.model.WebPlayJavaBean;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.pay.AliSdkPayDecorator;
import com.zennolio.gamesdk.pay.PayCallback;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.ConfigCache;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.LoginInfoPaths;
import com.zennolio.gamesdk.utils.QrCodeUtil;
import com.zennolio.gamesdk.utils.RootDetector;
import com.zennolio.gamesdk.utils.ThrottleUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.gamesdk.widget.view.PayType;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.PayCouponEvent;
import com.zennolio.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK支付界面
 */
public class PayDialog extends CompatDialogFragment implements View.OnClickListener, PayOptionCallback {
    /**
     * Holds the channel rows; hidden and replaced by qrPayLayout once a QR code is shown.
     */
    private LinearLayout normalPayLayout;
    private LinearLayout qrPayLayout;
    private TextView qrPriceText;
    private LinearLayout noticeLayout;
    private AnimationDrawable noticeAnimation;
    private TextView notifyText;
    private ImageView noticeIcon;
    private ImageView closeButton;
    private TextView serviceNameText;
    private TextView gameNameText;
    private TextView priceText;
    private TextView gameHintText;
    private TextView discountPriceText;
    private LinearLayout wxPayLayout;
    private LinearLayout zfbPayLayout;
    private LinearLayout hbPayLayout;
    private LinearLayout couponLayout;
    private TextView oldPriceText;
    private TextView couponPriceText;
    /**
     * The order taken from the arguments and read by almost every request; setCheckout reloads it
     * from SdkFlowController if it is null.
     */
    private XXPayParams payParams;
    /**
     * Copied from payParams in initView; requestWxWebPay and queryPayResult fall back to this and
     * orderId when payParams is null.
     */
    private float price;
    private String orderId;
    private ImageView qrImage;
    private LinearLayout selPayLayout;
    private TextView qrPayText;
    private LinearLayout payWayLayout;
    /**
     * Set to true when a QR request is sent and reset on that request's error; together with
     * qrExpired it decides whether a failed result query ends the payment.
     */
    private boolean qrRequested;
    /**
     * Turns true when the polling timer runs out, so the last query's error is treated as a
     * failure.
     */
    private boolean qrExpired;
    /**
     * Polling timer for the QR flow; cancelled and cleared in onDestroyView and onDestroy.
     */
    CountDownTimer qrTimer;
    /**
     * Intent extra key that carries the pay URL to XxWebReActivity; both web pay paths use it.
     */
    private final String payUrlKey = "pay_url";

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_pay";
    }

    /**
     * Cancel path: it logs a "pay_dialog_cancel" point with the order id and dispatches code 33
     * "pay cancel" to SdkCore. It then closes with state loss allowed, so it also works after the
     * host has saved its state.
     */
    @Override
    public void onDisMiss() {
        PointUtils.reportPointEmpty("pay_dialog_cancel", payParams.getOrderID());
        //用户取消支付
        SdkCore.getInstance().dispatchError(33, "pay cancel");
        dismissAllowingStateLoss();
    }

    /**
     * Nothing to do here; the sheet stays open as it is.
     */
    @Override
    public void onNotDismiss() {
    }

    @Override
    public void initView(View view) {
        // Resets the shared static flag each time the sheet is built.
        LoginInfoPaths.loginInfoLoaded = false;
        // A back press does not close the sheet; on key down it shows the exit tips dialog and
        // consumes the event. The menu key is swallowed completely, and every other key falls
        // through to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showPayTipsDialog();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
        // The arguments must carry "payParams". If the bundle is missing or the parameters are
        // null, an error toast is shown and the sheet is dismissed before any view is bound or
        // EventBus registration happens.
        Bundle bundle = getArguments();
        if (bundle != null) {
            payParams = (XXPayParams) bundle.getSerializable("payParams");
            if (payParams == null) {
                ToastUtil.show(getActivity(), "支付参数有误，请重新下单");
                dismissAllowingStateLoss();
                return;
            }
            // getString returns null when the key is absent, which replaces the field default "1".
            // The constant-first equals checks below then simply match nothing.
            payPlatform = bundle.getString("payPlatform");
            payParams = (XXPayParams) bundle.getSerializable("payParams");

            // Registration comes before any async request, so PayResultEvent and PayCouponEvent
            // can arrive while the sheet is open; onDestroyView unregisters.
            EventBus.getDefault().register(this);
            getDialog().setCanceledOnTouchOutside(false);

            normalPayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "ll_normal_pay"));
            qrPayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "ll_qr_pay"));
            qrPriceText = (TextView) view.findViewById(XxUtils.addRInfo("id", "tv_qr_price"));

            noticeLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_notify"));
            noticeLayout.setVisibility(View.GONE);
            notifyText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_notify"));
            noticeIcon = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_pay_notify"));
            // The animation is only attached to the icon later, in loadNotice, and only when
            // GlobalState.uiStyle is empty.
            noticeAnimation = (AnimationDrawable) getResources().getDrawable(XxUtils.addRInfo("drawable", "xinxin_pay_notify_anim"));
            // Called after noticeLayout, notifyText, noticeIcon and noticeAnimation are assigned,
            // because its async callback uses all four.
            loadNotice();

            closeButton = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
            closeButton.setOnClickListener(this);
            serviceNameText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_service_name"));
            serviceNameText.setOnClickListener(this);

            gameNameText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_game_name"));
            gameNameText.setVisibility(View.GONE);
            priceText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_price"));
            gameHintText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_game_hint"));

            wxPayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_wxpay"));
            wxPayLayout.setOnClickListener(this);
            zfbPayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_zfbpay"));
            zfbPayLayout.setOnClickListener(this);
            hbPayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "xinxin_ll_hbpay"));
            hbPayLayout.setOnClickListener(this);
            // The hb row appears only when ConfigCache reports getYmHb() == 1 and is hidden
            // otherwise.
            if (ConfigCache.getInstance().getYmHb() == 1) {
                hbPayLayout.setVisibility(View.VISIBLE);
            } else {
                hbPayLayout.setVisibility(View.GONE);
            }

            // payPlatform "2" hides the zfb row and "3" hides the wx row; any other value,
            // including null, keeps both.
            if ("2".equals(payPlatform)) {
                zfbPayLayout.setVisibility(View.GONE);
            }
            if ("3".equals(payPlatform)) {
                wxPayLayout.setVisibility(View.GONE);
            }
            // These snapshots are the fallbacks used when payParams is null.
            price = payParams.getPrice();
            orderId = payParams.getOrderID();
            // A server-provided showObj supplies the price, title and hint blocks as given.
            // Otherwise the texts are built locally: a price of 6.0 shows "6.0元", server "S1"
            // shows "【S1】- ", and the role name is revealed in gameNameText.
            if (payParams.getShowObj() != null) {
                qrPriceText.setText(payParams.getShowObj().getBody_block());
                priceText.setText(payParams.getShowObj().getBody_block());
                serviceNameText.setText(payParams.getShowObj().getTitle_block());
                gameHintText.setText(payParams.getShowObj().getDesc_block());
            } else {
                qrPriceText.setText(payParams.getPrice() + "元");
                priceText.setText(payParams.getPrice() + "元");
                serviceNameText.setText("【" + payParams.getServerName() + "】- ");
                gameHintText.setText(payParams.getProductDesc());
                gameNameText.setVisibility(View.VISIBLE);
                gameNameText.setText(payParams.getRoleName());
            }
            discountPriceText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_price_discount"));
            qrImage = (ImageView) view.findViewById(XxUtils.addRInfo("id", "iv_qr"));
            selPayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "ll_sel_pay"));
            qrPayText = (TextView) view.findViewById(XxUtils.addRInfo("id", "tv_qr_pay_text"));

            // The discount only applies if the layout has this view. When has_discount == 1, the
            // label is shown and priceText is replaced by the after-discount money, while
            // qrPriceText keeps its earlier text.
            if (discountPriceText != null) {
                DisCount disCount = payParams.getDiscount();
                if (disCount != null && disCount.getHas_discount() == 1) {//1：折扣
                    discountPriceText.setVisibility(View.VISIBLE);
                    discountPriceText.setText(disCount.getDiscount_label());
                    priceText.setText(disCount.getAfter_discount_money());
                } else {
                    discountPriceText.setVisibility(View.GONE);
                }
            }
            // ui_xinxin gets the coupon row only when the coupon config equals 1. ui_mori and
            // ui_maoxian look up the pay-way container that requestQrCode later hides. For any
            // other style, couponLayout and payWayLayout both stay null.
            switch (GlobalState.uiStyle) {
                case "ui_xinxin":
                    if (ConfigCache.getInstance().getCouponOpen() == 1) {
                        couponLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "ll_coupon"));
                        oldPriceText = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_old_price"));
                        couponPriceText = (TextView) view.findViewById(XxUtils.addRInfo("id", "tv_coupon_price"));
                        couponLayout.setVisibility(View.VISIBLE);
                        oldPriceText.getPaint().setAntiAlias(true);
                        // The old price is the full order price, drawn struck through next to the
                        // coupon amount.
                        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        oldPriceText.setText(payParams.getPrice() + "");
                        couponLayout.setOnClickListener(this);
                    }
                    break;
                case "ui_mori":
                case "ui_maoxian":
                    payWayLayout = (LinearLayout) view.findViewById(XxUtils.addRInfo("id", "mx_ll_pay_way"));
                    break;
            }
            // The open event is logged only on the path where the parameters were valid.
            reportPayOpen(view);
        } else {
            ToastUtil.show(getActivity(), "支付参数有误，请重新下单");
            dismissAllowingStateLoss();
        }
    }

    /**
     * Builds {"ornum": orderId} and logs it as view event "12"; a JSONException is only printed,
     * and the event is still sent.
     */
    private void reportPayOpen(View view) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ornum", payParams.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logViewEvents(view, jsonObject, true, "12");
    }

    /**
     * Sends event "13" with the order number and the given tag as "gameroleid": "rolet" comes from
     * the wx click and "roleo" from startAliPay.
     */
    private void reportRoleSelected(String roleType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ornum", payParams.getOrderID());
            jsonObject.put("gameroleid", roleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getInstance().onEvent("13", jsonObject);
    }

    /**
     * Fetches the scrolling notice with action "pmd". It sends the current user's id as "uname"
     * and token as "phpsessid", using empty strings when there is no user. Any exception is logged
     * and swallowed, so a failed notice never blocks payment.
     */
    private void loadNotice() {
        try {
            String uid = "";
            if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty("" + SdkCore.getInstance().getUser().getUserID())) {
                uid = "" + SdkCore.getInstance().getUser().getUserID();
            }
            String phpsessid = "";
            if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
                phpsessid = SdkCore.getInstance().getUser().getToken();
            }
            HttpClient.getInstance()
                    .noticeRequest()
                    .action("pmd")
                    .extraParam("uname", uid)
                    .extraParam("phpsessid", phpsessid)
                    .build()
                    .execute(new JsonCallback2<NoticeBean>(NoticeBean.class) {
                        @Override
                        protected void onSuccess(NoticeBean result) {
                            // Only the first notice item is shown. An empty list makes the bar
                            // INVISIBLE, which keeps its space, unlike the GONE set in initView.
                            if (result.getData().size() > 0) {
                                if (TextUtils.isEmpty(GlobalState.uiStyle)) {
                                    noticeIcon.setBackground(noticeAnimation);
                                    noticeAnimation.start();
                                }
                                noticeLayout.setVisibility(View.VISIBLE);
                                notifyText.setText(result.getData().get(0).getContent());
                                // The notice text is made focusable and given focus once content
                                // arrives.
                                notifyText.setFocusable(true);
                                notifyText.setFocusableInTouchMode(true);
                                notifyText.requestFocus();
                            } else {
                                noticeLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            // An error leaves the notice bar hidden as initView set it.
                            Log.e("GameSdk", "setNotifyPaomadeng onError： " + msg);
                        }
                    });
        } catch (Exception e) {
            Log.e("GameSdk", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only this exit clears the flag directly. The dismissAllowingStateLoss calls elsewhere do not
     * pass through this override, so onDestroyView clears the same flag for them.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        LoginInfoPaths.loginInfoReady = false;
    }

    @Override
    public void onClick(View v) {
        // Any click within 1500 ms of the previous throttled call is rejected with a toast before
        // the flag is set or anything runs.
        if (ThrottleUtils.isRepeatedCall(1500L)) {
            ToastUtil.show(activity, "点太快啦~");
            return;
        }
        LoginInfoPaths.loginInfoReady = true;
        // The checks are independent ifs, and a click matches at most one view.
        if (v == closeButton) {
            showPayTipsDialog();
        }

        if (v == wxPayLayout) {
            // payChannel is recorded before the pay attempt starts, because setCheckout writes it
            // into payParams for reporting on both success and failure.
            payChannel = "wx";
            startWxPay();
            reportRoleSelected("rolet");
        }

        if (v == zfbPayLayout) {
            payChannel = "zfb";
            startAliPay("ALIPAY_SDK");
        }

        if (v == hbPayLayout) {
            // The hb row is recorded as "zfb" too; it differs from the zfb row only by the payType
            // passed to startAliPay.
            payChannel = "zfb";
            startAliPay("ALIPAY_HB");
        }
        // Opens the coupon picker with isFromPay=true and the full order price, under tag
        // "xxCouponDialog". The chosen coupon returns as a PayCouponEvent, handled further down.
        if (couponLayout != null && v == couponLayout) {
            CouponDialog couponDialog = new CouponDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromPay", true);
            bundle.putFloat("payPrice", payParams.getPrice());
            couponDialog.setArguments(bundle);
            if (couponDialog.isAdded() || couponDialog.isVisible() || couponDialog.isRemoving() || couponDialog.getTag() != null) {
                return;
            }
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.add(couponDialog, "xxCouponDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The click point is reported before the 2000 ms throttle. Without the WeChat app the sheet
     * switches to a QR code with op "qr_htm"; otherwise the H5 pay URL is requested.
     */
    private void startWxPay() {
        PointUtils.reportPointEmpty("payDialog_click_wx", payParams.getOrderID());
        if (ThrottleUtils.isRepeatedCall(2000L)) {
            Log.e("GameSdk", "多次点击，返回...................");
            return;
        }

        if (!AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            requestQrCode("qr_htm");
            return;
        }

        requestWxWebPay();
    }

    //微信H5支付
    private void requestWxWebPay() {
        float money = payParams == null ? price : payParams.getPrice();
        String oi = payParams == null ? orderId : payParams.getOrderID();
        long time = System.currentTimeMillis() / 1000;
        HttpClient.getInstance().payRequest()
                .param("op", "w_htm")
                .param("time", time + "")
                .param("sign", SignUtils.sign(GlobalState.channel + time))
                .param("os", "android")
                .param("gmi", GlobalState.appKey)
                .param("sti", "")
                .param("oiM", money + "")
                .param("uri", (SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID() + ""))
                .param("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername() + "")
                .param("oi", oi)
                .param("cpc", couponCode)
                .withActivity(true, getActivity())
                .build()
                .execute(new JsonCallback<WebPlayJavaBean>(WebPlayJavaBean.class) {
                    @Override
                    protected void onSuccess(WebPlayJavaBean result) {
                        Intent intent = new Intent(getActivity(), XxWebReActivity.class);
                        intent.putExtra(payUrlKey, result.getData());
                        // Request code 123 opens the page; whatever it returns, onActivityResult
                        // runs a result query.
                        startActivityForResult(intent, 123);
                        PointUtils.reportPointEmpty("start_wx_success", "");
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Any error here ends the payment through onPayFailed, which also closes
                        // this sheet.
                        onPayFailed(msg);
                        Log.i("GameSdk", "WebPlayJavaBean onError:" + msg);
                        PointUtils.reportPointEmpty("start_wx_error", msg);
                    }
                });
    }

    /**
     * The order matters. The loading dialog is hidden and an unfinished checkout is reported
     * first. The fail tips are then added while this fragment is still attached, because
     * showPayFailTips needs getFragmentManager(). Only after code 11 "pay fail" is dispatched is
     * the sheet closed.
     */
    private void onPayFailed(String msg) {
        LoadingDialog.dismiss();
        setCheckout(false);
        if (activity != null) {
            ToastUtil.show(activity, msg);
        }
        showPayFailTips();
        SdkCore.getInstance().dispatchError(11, "pay fail");
        dismissAllowingStateLoss();
    }

    /**
     * 调用支付宝支付
     *
     * @param payType ALIPAY_SDK  ALIPAY_HB
     */
    private void startAliPay(final String payType) {
        // Rejects a second attempt within 2000 ms, then logs event "13" with tag "roleo".
        if (ThrottleUtils.isRepeatedCall(2000L)) {
            Log.e("GameSdk", "多次点击，返回...................");
            return;
        }
        reportRoleSelected("roleo");
        // When SdkFlowController says the channel is not in that state, the H5 op "w_ym" is used
        // for both payTypes, including hb.
        if (!SdkFlowController.getInstance().isXinxinChannelNoState()) {
            requestAliWebPay("w_ym");
            return;
        }
        // Without the Alipay app, the QR op "qr_ym" is used instead of the switch query.
        if (!AppUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            requestQrCode("qr_ym");
            return;
        }
        // 查询app支付切换状态
        HttpClient.getInstance()
                .urlRequest()
                .url(DomainConfig.getInstance().getFacePChangeUrl())
                .action("ali_switch")
                .withActivity(true, getActivity())
                .extraParam("json", "1")
                .build()
                .execute(new JsonCallback<PayType>(PayType.class) {

                    @Override
                    protected void onSuccess(PayType aliPayWay) {
                        // The server switch picks the route. For ALIPAY_SDK, "alipay_aop" uses the
                        // SDK decorator and "ali_wap" the H5 page; for any other payType,
                        // hb_pay_do "ym_hb_aop" or "ym_hb_wap" does the same. Any other switch
                        // value does nothing, and the sheet stays open.
                        Log.i("GameSdk", "支付宝支付方式：" + aliPayWay.getPay_do());
                        // The callback only forwards failures to onPayFailed.
                        PayCallback callback = createPayCallback();
                        if (payType.equals("ALIPAY_SDK")) {
                            if (aliPayWay.getPay_do().equals("alipay_aop")) {
                                new AliSdkPayDecorator(callback).pay(getActivity(), payParams, couponCode);
                            } else if (aliPayWay.getPay_do().equals("ali_wap")) {
                                requestAliWebPay("w_ym");
                            }
                        } else {
                            if (aliPayWay.getHb_pay_do().equals("ym_hb_aop")) {
                                new AliSdkPayDecorator(callback).payHuabei(getActivity(), payParams, couponCode);
                            } else if (aliPayWay.getHb_pay_do().equals("ym_hb_wap")) {
                                requestAliWebPay("hb_w_ym");
                            }
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // A failed switch query ends the payment, and the error is also logged as
                        // a point.
                        onPayFailed(msg);
                        PointUtils.reportPointEmpty("ali_switch_error", msg);
                    }
                });
    }

    //支付宝H5支付,或者支付宝花呗H5支付
    private void requestAliWebPay(String channel) {
        if (!AppUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            requestQrCode("qr_ym");
            return;
        }
        long time = System.currentTimeMillis() / 1000;
        // Sends the same signed parameter set as requestWxWebPay, with the given op ("w_ym" or
        // "hb_w_ym"). The coupon code is included, and the amount is the full order price from
        // payParams.
        HttpClient.getInstance().payRequest()
                .param("op", channel)
                .param("time", time + "")
                .param("sign", SignUtils.sign(GlobalState.channel + time))
                .param("os", "android")
                .param("gmi", GlobalState.appKey)
                .param("sti", "")
                .param("oiM", payParams.getPrice() + "")
                .param("uri", (SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID() + ""))
                .param("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername() + "")
                .param("oi", payParams.getOrderID())
                .param("cpc", couponCode)
                .withActivity(true, getActivity())
                .build()
                .execute(new JsonCallback<WebPlayJavaBean>(WebPlayJavaBean.class) {
                    @Override
                    protected void onSuccess(WebPlayJavaBean result) {
                        Log.i("GameSdk", "WebPlayJavaBean");
                        Intent intent = new Intent(getActivity(), XxWebReActivity.class);
                        intent.putExtra(payUrlKey, result.getData());
                        startActivityForResult(intent, 123);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.i("GameSdk", "WebPlayJavaBean onError");
                        onPayFailed(msg);
                    }
                });
    }

    /**
     * The parameter shadows the field; this.payPlatform is the launch argument. When that argument
     * is "4", an Alipay QR is refused with a toast and nothing is requested.
     */
    private void requestQrCode(String payPlatform) {
        if ("4".equals(this.payPlatform) && payPlatform.equals("qr_ym")) {
            ToastUtil.show(getActivity(), "您的手机没有安装支付宝");
            return;
        }
        // Set before the request, so that failed result queries made while the code is on screen
        // do not end the payment; onError resets it.
        qrRequested = true;
        HttpClient.getInstance().payRequest()
                .param("op", payPlatform)
                .param("gmi", GlobalState.appKey)
                .param("agi", AppUtils.getAgentId(getActivity()))
                .param("sti", AppUtils.getSiteId(getActivity()))
                .param("oiM", payParams.getPrice() + "")
                .param("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID() + "")
                .param("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername())
                .param("oi", payParams.getOrderID())
                .param("cpc", couponCode)
                .withActivity(true, getActivity())
                .build()
                .execute(new JsonCallback<WebPayUrlBean>(WebPayUrlBean.class) {

                    @Override
                    protected void onSuccess(WebPayUrlBean result) {
                        // Empty data leaves the normal channel rows in place and only shows a
                        // retry toast.
                        if (TextUtils.isEmpty(result.getData())) {
                            PointUtils.reportPointEmpty("qrcode_error", "");
                            ToastUtil.show(getActivity(), "获取二维码失败，请重试");
                            return;
                        }
                        switch (GlobalState.uiStyle) {
                            case "ui_mori":
                            case "ui_maoxian":
                                payWayLayout.setVisibility(View.GONE);
                                break;
                            case "ui_xinxin":
                                break;
                        }
                        // The hint text depends on the op: "qr_htm" gets the WeChat scan text and
                        // anything else the Alipay text.
                        if (payPlatform.equals("qr_htm")) {
                            qrPayText.setText("使用微信扫一扫，快速支付");

                        } else {
                            qrPayText.setText("使用支付宝扫一扫，快速支付");
                        }

                        qrPayLayout.setVisibility(View.VISIBLE);
                        normalPayLayout.setVisibility(View.GONE);
                        // The QR bitmap is 100 dp square. If creation returns null, the layouts
                        // have already been switched, but polling never starts.
                        int widthHeight = RootDetector.dp2px(getActivity(), 100);
                        Bitmap bitmap = QrCodeUtil.createQrBitmap(result.getData(), widthHeight);
                        if (bitmap != null) {
                            PointUtils.reportPointEmpty("qrcode_success", "");
                            qrImage.setImageBitmap(bitmap);
                            qrExpired = false;
                            startQrPolling();
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        qrRequested = false;
                        ToastUtil.show(getActivity(), msg);
                    }
                });
    }

    private void startQrPolling() {
        // Runs for 120000 ms with a 5000 ms interval, so about 24 silent queries are made before
        // onFinish. onFinish marks the code expired and sends one last query, whose error now ends
        // the payment. Any successful query dismisses the sheet, and teardown cancels the timer.
        qrTimer = new CountDownTimer(2 * 60 * 1000, 5 * 1000) { // 2分钟
            @Override
            public void onTick(long millisUntilFinished) {
                queryPayResult(false);
            }

            @Override
            public void onFinish() {
                qrExpired = true;
                queryPayResult(false);
            }
        };
        qrTimer.start();
    }

    /**
     * Code 10 is treated as paid: a finished checkout is reported, code 10 is dispatched and the
     * sheet closes. Any other code waits 300 ms on the main thread and then asks the server with
     * the loading dialog shown.
     */
    public void onEventMainThread(PayResultEvent event) {
        Logger.logInfo("onEventMainThread - PayResultEvent=" + event.getPayCode());
        if (event.getPayCode() == 10) {
            setCheckout(true);
            SdkCore.getInstance().dispatchError(10, "pay success");
            ToastUtil.show(getActivity(), "支付成功");
            dismissAllowingStateLoss();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryPayResult(true);
                }
            }, 300);
        }
    }

    /**
     * 优惠券选择事件
     */
    public void onEventMainThread(PayCouponEvent event) {
        if (event != null) {
            oldPriceText.setVisibility(View.VISIBLE);
            priceText.setText(payParams.getPrice() - event.getPrice() + "");
            qrPriceText.setText("金额：" + (payParams.getPrice() - event.getPrice()) + "元");
            couponPriceText.setText("-" + event.getPrice());
            couponCode = event.getCode();
        }
    }

    /**
     * The web pay page's result code is not trusted. A cancel or empty result also leads to a
     * server query, shown with the loading dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("GameSdk", "onActivityResult resultCode ==" + resultCode + "data =" + data);
        // 无论成功或失败，尝试查询支付结果
        queryPayResult(true);
    }

    /**
     * showLoading is true for user-facing checks and false for the QR timer's silent polling. The
     * query is signed like the pay requests and uses payParams' order id, or the snapshot orderId
     * if payParams is null.
     */
    private void queryPayResult(final boolean showLoading) {
        if (activity != null && showLoading) {
            LoadingDialog.show(activity, "支付结果查询中", true);
        }

        String oi = payParams == null ? orderId : payParams.getOrderID();
        long time = System.currentTimeMillis() / 1000;
        HttpClient.getInstance().urlRequest()
                .url(DomainConfig.getInstance().getFacePmUrl())
                .param("op", "Payquery")
                .param("sign", SignUtils.sign(GlobalState.channel + time))
                .param("time", time + "")
                .param("os", "android")
                .param("gmi", GlobalState.appKey)
                .param("oi", oi)
                .build()
                .execute(new JsonCallback<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onSuccess(CommenHttpResult result) {
                        // Any success response counts as paid: the loading dialog is hidden, the
                        // server message is toasted and code 10 is dispatched.
                        LoadingDialog.dismiss();
                        if (activity != null) {
                            ToastUtil.show(activity, result.getMsg());
                        }
                        SdkCore.getInstance().dispatchError(10, "pay success");

                        // When is_report == 1, the order price is overwritten with the server's
                        // tou_tiao_money before setCheckout, so the report carries that amount.
                        if (result.getIs_report() == 1) { // 需要上报透传上，把价格改成透传的
                            payParams.setPrice(result.getTou_tiao_money());
                        }
                        setCheckout(true);
                        // After payment, a phone binding prompt appears if the server asks for one
                        // (bps == 1), a user is logged in and their bindPhone is not "1". It casts
                        // GlobalState.appContext to Activity, so that context must be an Activity
                        // at this point.
                        if (result.getBps() == 1 && SdkCore.getInstance().getUser() != null && !"1".equals(SdkCore.getInstance().getUser().getBindPhone())) {//提示绑定手机号
                            DialogManager.getInstance().showTipDialog((Activity) GlobalState.appContext, "温馨提示",
                                    GlobalState.appContext.getString(XxUtils.addRInfo("string", "xinxin_bind_phone_hint")),
                                    true, false, true, new ClickCallback() {
                                        @Override
                                        public void onLeftClick() {
                                        }

                                        @Override
                                        public void onRightClick() {
                                            Bundle _bundle = new Bundle();
                                            _bundle.putBoolean("isForce", true);
                                            DialogManager.getInstance().showBindingPhoneDialog((Activity) GlobalState.appContext, _bundle);
                                        }
                                    });
                        }
                        // Closes through the dismiss override, which also clears the static flag.
                        PayDialog.this.dismiss();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        // Errors are ignored while a live QR code is being polled, since an unpaid
                        // order is expected there. Otherwise, or once the code has expired, the
                        // error ends the payment.
                        if (qrExpired || !qrRequested) {
                            onPayFailed(msg);
                            PointUtils.reportPointEmpty("Payquery_failed", "");
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the EventBus subscription made in initView. It also cancels the timer so no
        // ticks query the server after the view is gone.
        EventBus.getDefault().unregister(this);
        LoginInfoPaths.loginInfoReady = false;
        if (qrTimer != null) {
            qrTimer.cancel();
            qrTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the timer cancel for the case where the view was already destroyed; the null
        // check makes the second cancel a no-op.
        if (qrTimer != null) {
            qrTimer.cancel();
            qrTimer = null;
        }
    }

    /**
     * Stays empty until a channel row is clicked and is then copied into payParams by setCheckout.
     */
    private String payChannel = "";
    /**
     * Replaced in initView by the "payPlatform" argument.
     */
    private String payPlatform = "1";
    /**
     * Stays empty until a PayCouponEvent arrives.
     */
    private String couponCode = "";


    /**
     * Reports the checkout with isFinishCharge true on success and false from onPayFailed. A null
     * payParams is first reloaded from SdkFlowController, and the chosen channel is written in
     * before the report.
     */
    public void setCheckout(boolean isFinishCharge) {
        Log.i("GameSdk", "setCheckout is " + isFinishCharge);
        if (payParams == null) {
            Log.e("GameSdk", "mPayParams is null");
            payParams = SdkFlowController.getInstance().getPayParams();
        }
        payParams.setPayChannel(payChannel);
        LogReportUtils.getInstance().onPay(payParams, isFinishCharge);
    }

    /**
     * Only onFail is overridden, routing SDK failures into the common onPayFailed path.
     */
    private PayCallback createPayCallback() {
        return new PayCallback() {

            @Override
            public void onFail(String err) {
                onPayFailed(err);
            }
        };
    }

    /**
     * 展示支付退出提示类型弹窗
     */
    private void showPayTipsDialog() {
        // Passes this sheet, a PayOptionCallback, along with the order parameters, and adds the
        // dialog under tag "PayTipsDialog" with state loss allowed.
        PayTipDialog payTipDialog = new PayTipDialog(this);
        Bundle _bundle = new Bundle();
        _bundle.putSerializable("payParams", payParams);
        payTipDialog.setArguments(_bundle);
        if (payTipDialog.isAdded() || payTipDialog.isVisible() || payTipDialog.isRemoving() || payTipDialog.getTag() != null) {
            return;
        }
        getFragmentManager().beginTransaction().add(payTipDialog, "PayTipsDialog").commitAllowingStateLoss();
    }

    private void showPayFailTips() {
        PayFailTipDialog payFailTipDialog = new PayFailTipDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payParams", payParams);
        payFailTipDialog.setArguments(bundle);
        // Returns silently when the fragment manager is null, which is why onPayFailed calls this
        // before dismissing.
        if (getFragmentManager() == null || payFailTipDialog.isAdded() || payFailTipDialog.isVisible() || payFailTipDialog.isRemoving() || payFailTipDialog.getTag() != null) {
            return;
        }
        getFragmentManager().beginTransaction().add(payFailTipDialog, "PayFailTipsDialog").commitAllowingStateLoss();
    }
}
