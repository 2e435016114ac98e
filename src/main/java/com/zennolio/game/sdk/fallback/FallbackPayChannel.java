/*
 * No-op PayCallback used when no pay plugin exists: it reports every key as valid and ignores
 * payments.
 */
package com.zennolio.game.sdk.fallback;

import com.zennolio.game.sdk.PayCallback;
import com.zennolio.game.sdk.XXPayParams;

public class FallbackPayChannel implements PayCallback {
    @Override
    public boolean isValid(String key) {
        return true;
    }

    @Override
    public void pay(XXPayParams xxPayParams) {
    }
}
