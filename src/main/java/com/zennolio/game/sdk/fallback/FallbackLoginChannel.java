package com.zennolio.game.sdk.fallback;

import com.zennolio.game.sdk.GameCallback;
import com.zennolio.game.sdk.XXUserExtraData;

/**
 * Fallback when no login plugin is created: it accepts every key and ignores every call.
 */
public class FallbackLoginChannel implements GameCallback {
    @Override
    public boolean isValid(String key) {
        // Returns true for any argument, even null or empty.
        return true;
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void submitExtraData(XXUserExtraData params) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onSwitchAccount() {
    }

    @Override
    public void onDestroy() {
    }
}
