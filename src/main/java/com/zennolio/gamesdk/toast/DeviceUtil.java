/*
 * Reads device identifiers and network state. getDeviceInfo joins the Android ID and the telephony
 * device ID with a hyphen. The Android ID is cached in a public static field once it is non-empty.
 * The telephony ID is read only when READ_PHONE_STATE is granted and is empty otherwise.
 */
package com.zennolio.gamesdk.toast;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennolio.gamesdk.net.session.GlobalState;

public class DeviceUtil {

    /**
     * Cache for the Android ID, null until the first lookup. getDeviceInfo reassigns it on every
     * call through getAndroidId.
     */
    public static String androidId = null;

    public static String getDeviceInfo(Context context) {
        if (context == null) {
            // A null context falls back to the application context held in GlobalState.
            context = GlobalState.appContext;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String device_id = "";

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Any exception here, for example a SecurityException from getDeviceId, is caught
                // and leaves device_id empty.
                device_id = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        androidId = getAndroidId(context);

        StringBuilder builder = new StringBuilder();
        // An Android ID of "abc" without the phone permission gives "abc-". A null Android ID
        // appears as the text "null".
        builder.append(androidId).append("-").append(device_id);
        return builder.toString();
    }

    public static String getAndroidId(Context context) {
        // Null or empty both cause a fresh read, so an empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    public static String getImei(Context context) {
        // Unlike getDeviceInfo, a null context returns an empty string instead of falling back to
        // the application context.
        if (context == null) {
            return "";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String device_id = "";

        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                device_id = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return device_id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        // A network that is still connecting also counts as available.
        return ni != null && ni.isConnectedOrConnecting();
    }

}
