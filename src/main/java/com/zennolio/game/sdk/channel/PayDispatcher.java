/*
 * Forwards payment requests to a PayCallback plugin that ConfigLoader creates for plugin id 2.
 * When none is created it uses FallbackPayChannel, whose pay does nothing. init must be called
 * first, because before that pay returns silently.
 */
package com.zennolio.game.sdk.channel;

import android.util.Log;

import com.zennolio.game.sdk.ConfigLoader;
import com.zennolio.game.sdk.PayCallback;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.fallback.FallbackPayChannel;

/**
 * 支付转发器
 */
public class PayDispatcher {

    private static PayDispatcher instance;
    private PayCallback payChannel;

    private PayDispatcher() {

    }

    public static PayDispatcher getInstance() {
        if (instance == null) {
            instance = new PayDispatcher();
        }
        return instance;
    }

    public void init() {
        // A plugin of the wrong type throws ClassCastException at this cast.
        payChannel = (PayCallback) ConfigLoader.getInstance().createPlugin(2);
        if (payChannel == null) {
            payChannel = new FallbackPayChannel();
        }
    }

    public void pay(XXPayParams params) {
        if (payChannel == null) {
            return;
        }
        Log.i("xinxin", "第三方  pay ");
        payChannel.pay(params);
    }
}
