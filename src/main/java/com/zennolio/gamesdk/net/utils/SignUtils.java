/*
 * Hashes text to a lowercase hex string: sign encodes it as UTF-8, digest runs a MessageDigest
 * algorithm chosen by name, and hex prints each byte as two characters.
 */
package com.zennolio.gamesdk.net.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    // MD5 hex (lowercase) of the UTF-8 text
    public static String sign(String text) {
        return hex(digest("MD5", text.getBytes(Charset.forName("UTF-8"))));
    }

    public static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps negative bytes into 0..255, so the byte -1 prints as ff
            // instead of a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
