/*
 * Game hooks for login, logout, exit, account switching and destruction, plus inherited string
 * validation.
 */
package com.zennolio.game.sdk;

public interface GameCallback extends StringChecker {

    void onLogin();

    void submitExtraData(XXUserExtraData params);

    void onLogout();

    void onExit();

    void onSwitchAccount();

    void onDestroy();
}
