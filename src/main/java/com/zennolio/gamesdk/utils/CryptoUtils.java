/*
 * Forwards the text to ParamEncoder.encode and returns its result unchanged.
 */
package com.zennolio.gamesdk.utils;

import com.zennolio.game.sdk.utils.ParamEncoder;

public class CryptoUtils {

    // URL-safe Base64, like ParamEncoder
    public static String encrypt(String text) {
        return ParamEncoder.encode(text);
    }
}
