package com.zennolio.game.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes text as URL-safe Base64 on one line, with '-' and '_' instead of '+' and '/', and
 * padding is kept. A null text throws.
 */
public class ParamEncoder {

    // URL-safe Base64 of the UTF-8 text
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
