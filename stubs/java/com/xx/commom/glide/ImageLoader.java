/*
 * Stand-in for the image-loading library "com.xx.commom.glide": ImageLoader.with(context).load(url).into(view).
 * a(String) / a(Integer) are the obfuscated names of load(...) used through c_2.
 */
package com.xx.commom.glide;

import android.content.Context;

public class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /** 网络图片地址 */
    public f_2 load(String url) {
        return new f_2(context, url);
    }

    public f_2 a(String url) {
        return load(url);
    }

    /** drawable 资源 id */
    public f_2 a(Integer resId) {
        return new f_2(context, resId);
    }
}
