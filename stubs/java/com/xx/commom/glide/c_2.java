/*
 * Stand-in for the obfuscated image-loading library "com.xx.commom.glide" (a Glide build): its entry class.
 * c_2.a(Activity) / c_2.b(Context) = with(...), answering the small loader ImageLoader.
 */
package com.xx.commom.glide;

import android.app.Activity;
import android.content.Context;

public class c_2 {

    public static ImageLoader a(Activity activity) {
        return ImageLoader.with(activity);
    }

    public static ImageLoader b(Context context) {
        return ImageLoader.with(context);
    }
}
