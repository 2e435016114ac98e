/*
 * Starts an Alipay payment on a background thread and reports the outcome only as a PayResultEvent
 * on the default EventBus, so the true returned at once says nothing about success. Cancel and
 * failure results are also sent to PointUtils with the order id and the result text.
 */
package com.zennolio.gamesdk.widget.view;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

import java.util.Map;

public class XxMobileSecurePayer {

	public XxMobileSecurePayer() {
	}

	PayTask alipay = null;
	Activity mActivity = null;

	public boolean payWithAlipay(final String strOrderInfo, Activity activity, final String orderId) {
		mActivity = activity;
		alipay = new PayTask(mActivity);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// payV2 blocks until the Alipay flow ends, which is why this runs on its own
					// thread rather than the caller's.
					Map<String, String> map = alipay.payV2(strOrderInfo, true);
					XxPayResult result = new XxPayResult(map);
					String resultInfo = result.getResultInfo();
					String resultStatus = result.getResultStatus();
					// 9000: 支付成功, 6001: 用户取消
					if (TextUtils.equals(resultStatus, "9000")) {
						EventBus.getDefault().post(new PayResultEvent(10, "pay success"));
					} else if (TextUtils.equals(resultStatus, "6001")) {
						EventBus.getDefault().post(new PayResultEvent(33, "pay cancel"));
						PointUtils.reportPoint("alipay_cancel", orderId, resultInfo);
					} else {
						EventBus.getDefault().post(new PayResultEvent(11, "pay fail"));
						PointUtils.reportPoint("alipay_failed", orderId, resultInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from payV2 or from reading the result goes to the SdkCore
					// error dispatcher and the event bus, but no PointUtils report is sent.
					SdkCore.getInstance().dispatchError(11, "pay fail");
					EventBus.getDefault().post(new PayResultEvent(11, "pay fail"));
				}
			}

		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

		return true;
	}
}
