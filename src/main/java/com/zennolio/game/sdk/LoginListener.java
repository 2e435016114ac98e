package com.zennolio.game.sdk;

import com.zennolio.game.sdk.verify.XxUser;

/**
 * The callback interface of user authentication.
 *
 */
public interface LoginListener {

    /**
     * Notifies the result of user's authentication.
     * @param user the user instance, or null on failure
     */
    void onAuthResult(XxUser user);

    /**
     * Notifies user's authentication action is failed.
     * @param code the error code
     * @param msg the error message
     */
    void onError(int code, String msg);

}
