/*
 * Requests a payment order from the server. requestOrder combines the pay parameters, the current
 * SdkCore user, app and device identifiers from GlobalState and AppUtils, and a signed timestamp
 * into one parameter map. It sends the map to DomainConfig's pay URL while a loading dialog is
 * shown. The parsed Order, or an error, is relayed to the caller's OrderCallback. The singleton is
 * created lazily under a class-level lock.
 */
package com.zennolio.game.sdk.order;

import android.app.Activity;
import android.util.Log;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.cache.RemoteLogger;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderManager {
    /**
     * 获取订单结果回调
     */
    public  interface OrderCallback {
        /**
         * Each method mirrors the JsonCallback2 method of the same name and is called from
         * requestOrder's anonymous callback. onError also receives -1 when building the request
         * throws.
         */
        void onSuccess(Order order);

        void onPending(Order order);

        void onError(int errorCode, String message);
    }

    private static OrderManager instance;

    public static OrderManager getInstance() {
        if (instance == null) {
            synchronized (OrderManager.class) {
                if (instance == null) {
                    instance = new OrderManager();
                }
            }

        }
        return instance;
    }


    public void requestOrder(final Activity activity, XXPayParams params, final OrderCallback callback) {
        try {
            // A missing user is only logged here and does not stop the method. The first
            // getUser().getUserID() call below then fails and lands in the catch block.
            if (SdkCore.getInstance().getUser() == null) {
                Log.i("xinxin", "The user now not logined. the token is null");
            }
            Map<String, String> map = new HashMap<>();
            map.put("op", "get_oi");
            // Seconds since the epoch, read once so the sign below covers the same value.
            long time = System.currentTimeMillis() / 1000;
            map.put("time", time + "");
            // The signature covers the channel followed by the timestamp. For example, channel
            // "abc" at time 1234 signs "abc1234".
            map.put("sign", SignUtils.sign(GlobalState.channel + time));
            map.put("os", "android");
            map.put("gmi", GlobalState.appKey);
            map.put("agi", AppUtils.getAgentId(activity));
            map.put("sti", AppUtils.getSiteId(activity));
            map.put("oiM", params.getPrice() + "");
            // Appending "" stores a null user id or username as the text "null". The sdk user id
            // on the last entry is put in the map unconverted.
            map.put("uri", SdkCore.getInstance().getUser().getUserID() + "");
            map.put("urN", SdkCore.getInstance().getUser().getUsername() + "");
            map.put("rli", params.getRoleId());
            map.put("rlN", params.getRoleName());
            map.put("srvri", params.getServerId());
            map.put("srvrN", params.getServerName());
            map.put("ext", params.getExtension());
            map.put("prdti", params.getProductId());
            map.put("prdtN", params.getProductName());
            map.put("prdtD", params.getProductDesc());
            map.put("lyi", GlobalState.deviceId);
            map.put("lyUri", SdkCore.getInstance().getUser().getSdkUserID());

            // The map is sent as request parameters, and JsonCallback2 parses the response into an
            // Order before calling exactly one of the three overrides below.
            HttpClient.getInstance().url(DomainConfig.getInstance().getFacePmUrl()).params(map).showLoading(true, activity,"正在获取订单...").build()
                    .execute(new JsonCallback2<Order>(Order.class) {
                        @Override
                        protected void onSuccess(Order data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        protected void onError(int errorCode, String message) {
                            callback.onError(errorCode, message);
                            // The caller is notified first, then RemoteLogger records the code and
                            // message joined without a separator. For example, 500 and "x" give
                            // "...500x".
                            RemoteLogger.getInstance().logMessage("xinxin", "get order failed. the state is " + errorCode + message);
                        }

                        @Override
                        public void onPending(Order data) {
                            callback.onPending(data);
                        }
                    });

        }catch (Exception e){
            // Any exception while building or sending the request (e.g. no user logged in) is
            // printed and reported to the caller's onError.
            e.printStackTrace();
            callback.onError(-1, "请求失败");
        }



    }
}
