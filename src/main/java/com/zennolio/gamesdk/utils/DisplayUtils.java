/*
 * Reads orientation and screen width from the current resources. getScreenOrientation and
 * getOrientation return the same Configuration value, and width is the display-metrics pixel width
 * taken from XxUtils.
 */
package com.zennolio.gamesdk.utils;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {

    // Configuration.ORIENTATION_PORTRAIT (1) / ORIENTATION_LANDSCAPE (2)
    public static int getScreenOrientation(Activity activity) {
        return getOrientation(activity);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Activity activity) {
        return XxUtils.getScreenWidth(activity);
    }
}
