/*
 * Requests an Alipay or Huabei order string from the pay endpoint and hands it to XxControlAllPay.
 * pay and payHuabei send different parameter sets but share one callback, which starts payment on
 * success and passes the server message to PayCallback on failure.
 */
package com.zennolio.gamesdk.pay;

import android.app.Activity;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.AliPayParams;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.widget.view.XxControlAllPay;

/**
 * 支付宝 / 花呗 SDK 支付：向服务器取订单串后交给 XxControlAllPay；结果以 PayResultEvent 发出，
 * 取订单串失败时回调 onFail
 */
public class AliSdkPayDecorator {
    private PayCallback callback;

    public AliSdkPayDecorator(PayCallback callback) {
        this.callback = callback;
    }

    public void pay(Activity activity, XXPayParams payParams, String couponCode) {
        // Seconds since the epoch; the same value goes into the time parameter and into the signed
        // text.
        long time = System.currentTimeMillis() / 1000;
        // The sign is the MD5 of the channel followed by the time, so channel "ch" with time 1234
        // signs "ch1234". uri and urN are empty when no user is logged in.
        HttpClient.getInstance().newPayRequest().setOp("alipay_aop")
                .putParam("time", time + "")
                .putParam("sign", SignUtils.sign(GlobalState.channel + time))
                .putParam("os", "android")
                .putParam("gmi", GlobalState.appKey)
                .putParam("sti", "")
                .putParam("oiM", payParams.getPrice() + "")
                .putParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID() + "")
                .putParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername() + "")
                .putParam("oi", payParams.getOrderID())
                .putParam("cpc", couponCode)
                .showLoading(true, activity)
                .build().execute(createCallback(activity, payParams));
    }

    public void payHuabei(Activity activity, XXPayParams payParams, String couponCode) {
        // Unlike pay, this sends neither time nor sign and adds agi and sti from AppUtils; urN
        // takes the raw username, so a null name goes out empty because build maps null values to
        // "".
        HttpClient.getInstance().newPayRequest().addParam("op", "hb_aop_ym")
                .addParam("gmi", GlobalState.appKey)
                .addParam("agi", AppUtils.getAgentId(activity))
                .addParam("sti", AppUtils.getSiteId(activity))
                .addParam("oiM", payParams.getPrice() + "")
                .addParam("uri", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUserID() + "")
                .addParam("urN", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername())
                .addParam("oi", payParams.getOrderID())
                .addParam("cpc", couponCode)
                .showLoading(true, activity)
                .build().execute(createCallback(activity, payParams));
    }

    /**
     * The order id passed on comes from payParams, not from the reply.
     */
    private JsonCallback<AliPayParams> createCallback(final Activity activity, final XXPayParams payParams) {
        return new JsonCallback<AliPayParams>(AliPayParams.class) {
            @Override
            protected void onSuccess(AliPayParams result) {
                // Runs for ret 1 or -16; only the data string from the reply is handed on.
                new XxControlAllPay(activity).startPay(result.getData(), payParams.getOrderID());
            }

            @Override
            protected void onError(int code, String msg) {
                // Overriding onError bypasses onFailure and drops the code, so a network failure
                // arrives as "请求失败" and a parse failure as "数据异常".
                callback.onFail(msg);
            }
        };
    }
}
