/*
 * Stand-in for the image-loading library "com.xx.commom.glide": f_2 is its request builder.
 * a(int) = placeholder (also kept when the load fails), a(j) = disk-cache strategy, g() = a no-arg option
 * (both change nothing here), a(ImageView) / into(ImageView) and a(f) start the load.
 * A URL is fetched on a background thread (HttpURLConnection) and decoded with BitmapFactory; a drawable
 * resource is taken from the resources. The image is set on the main thread.
 */
package com.xx.commom.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.xx.commom.glide.e.a.f;
import com.xx.commom.glide.load.engine.j;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class f_2 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // 列表里 ImageView 会复用：只把最后一次请求的图片设上去（只在主线程读写）
    private static final Map<ImageView, f_2> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final Object model;
    private int placeholder;

    f_2(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public f_2 a(int resId) {
        placeholder = resId;
        return this;
    }

    /**
     * Nothing is ever cached, so each load downloads the URL again, unlike Glide with its memory
     * and disk caches.
     */
    public f_2 a(j strategy) {
        return this;
    }

    public f_2 g() {
        return this;
    }

    public void a(ImageView view) {
        CURRENT.put(view, this);
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        start(view, null);
    }

    public void into(ImageView view) {
        a(view);
    }

    public void a(f<Drawable> target) {
        start(null, target);
    }

    private void start(final ImageView view, final f<Drawable> target) {
        if (model instanceof Integer) {
            deliver(view, target, context.getResources().getDrawable((Integer) model));
            return;
        }
        final String url = (String) model;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                // A failed load is dropped silently, and a target gets no failure callback, unlike
                // a Glide Target.
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(view, target, new BitmapDrawable(context.getResources(), bitmap));
                    }
                });
            }
        }).start();
    }

    private void deliver(ImageView view, f<Drawable> target, Drawable drawable) {
        if (view == null) {
            target.a(drawable, null);
        } else if (CURRENT.get(view) == this) {
            CURRENT.remove(view);
            view.setImageDrawable(drawable);
        }
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("xinxin", "image load failed: " + conn.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // Decodes the image at full size, whereas Glide by default downsamples to the
                // target's size.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.i("xinxin", "image load failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
