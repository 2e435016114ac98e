/*
 * Sends tracking points, each a type, a message and an order id, to the event-trace URL from
 * DomainConfig, without waiting for the answer.
 */
package com.zennolio.logreport;

import android.util.Log;

import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;

/**
 * 埋点
 */
public class PointUtils {

    /**
     * Returns at once: the request is queued, its outcome is only logged with the type, and any
     * exception while building or queueing it is caught and printed, so callers never see a
     * failure.
     */
    public static void reportPoint(final String type, final String orderid,final String msg) {
        try {
            HttpClient.getInstance().newBuilder().url(DomainConfig.getInstance().getBdlogsEventTraceUrl())
                    .addParam("type", type)
                    .addParam("msg", msg)
                    .addParam("orderid", orderid).
                    build()
                    .enqueue(new JsonCallback2<BaseData>(BaseData.class) {
                                @Override
                                protected void onSuccess(BaseData data) {
                                    Log.i("xinxin", "getBurialPonit success:" + type);
                                }

                                @Override
                                protected void onError(int code, String msg) {
                                    Log.e("xinxin", "getBurialPonit onError:" + type);
                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void reportPointEmpty(final String type, final String orderid) {

    }
}
