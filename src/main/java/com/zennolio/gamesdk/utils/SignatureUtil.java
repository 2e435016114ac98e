/*
 * Hashes the first signing certificate of the running package with the chosen algorithm and
 * returns the digest as hex through SignUtils. The three public pairs are aliases: each reaches
 * digest and differs only in the algorithm name it passes.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zennolio.gamesdk.net.utils.SignUtils;

/**
 * 应用签名证书的摘要（hex），取不到时为 ""
 */
public class SignatureUtil {

    public static String getMD5(Context context) {
        return digest(context, "MD5");
    }

    public static String getSHA1(Context context) {
        return digest(context, "SHA-1");
    }

    public static String getSHA256(Context context) {
        return digest(context, "SHA-256");
    }

    public static String getSignatureMd5(Context context) {
        return getMD5(context);
    }

    public static String getSignatureSha1(Context context) {
        return getSHA1(context);
    }

    public static String getSignatureSha256(Context context) {
        return getSHA256(context);
    }

    private static String digest(Context context, String algorithm) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only index 0 is hashed, so additional certificates never change the result.
            return SignUtils.hex(SignUtils.digest(algorithm, signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package gives the same result as having no
            // signature, so callers cannot tell the two cases apart.
            return "";
        }
    }
}
