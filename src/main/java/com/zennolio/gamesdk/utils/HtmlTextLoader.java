/*
 * Shows HTML in a TextView in two passes. The first pass sets the text right away without images.
 * A background thread then parses the same HTML again with an ImageGetter that downloads each
 * image over HTTP and scales it to the screen width. It posts the finished text back on the UI
 * thread. ImageTagHandler wraps an image span in a ClickableImageSpan whose click only logs the
 * URL, and LinkMovementMethod lets spans in the TextView receive clicks.
 */
package com.zennolio.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.xml.sax.XMLReader;

public class HtmlTextLoader {

    /**
     * Blocks until the image is read, so it must run off the main thread; here it is only reached
     * from the worker thread through the ImageGetter. Any exception yields null, and the
     * connection is disconnected in every case.
     */
    private static Drawable downloadImage(String imgUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                return Drawable.createFromStream(is, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Returns without change when the HTML is empty or the activity or view is null. The lock only
     * covers the first pass and starting the thread; downloads and parsing run outside it.
     */
    public static void setHtmlText(final Activity activity, final TextView textView, final String html) {
        if (TextUtils.isEmpty(html) || activity == null || textView == null){
            return;
        }
        synchronized (HtmlTextLoader.class) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(html));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Html.ImageGetter imageGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable image = downloadImage(source);
                            if (image != null) {
                                int width = image.getIntrinsicWidth();//获取图片的宽
                                int height = image.getIntrinsicHeight();//获取图片高度
                                // Portrait images are scaled so their height equals the screen
                                // width, and landscape images so their width does. For example, on
                                // a 1080-wide screen, 400x800 gets ratio 1.35 and becomes
                                // 540x1080, while 800x400 becomes 1080x540. Square images and zero
                                // sizes keep their intrinsic bounds.
                                if (width < height && height > 0) {//宽小于高，说明是竖屏的，按照高设置显示比
                                    float ratio = ((float) DisplayUtils.getScreenWidth(activity)) / height; //以屏幕宽度除以图片高度得到缩放比
                                    width = (int) (width * ratio);  //重新设置图片宽度
                                    height = (int) (height * ratio); //重新设置图片高度
                                } else if (width > height && width > 0) { //宽大于高说明是横屏的，按照宽设置显示比
                                    float ratio = ((float) DisplayUtils.getScreenWidth(activity)) / width; //以屏幕宽度除以图片宽度得到缩放比
                                    width = (int) (width * ratio);  //重新设置图片宽度
                                    height = (int) (height * ratio); //重新设置图片高度
                                }
                                image.setBounds(0, 0, width, height);
                            } else if (image == null) {
                                // A null return means no drawable is supplied for that source.
                                return null;
                            }

                            return image;
                        }

                    };

                    final CharSequence charSequence = Html.fromHtml(html, imageGetter,
                            new ImageTagHandler(activity));

                    // TextView must be changed on the UI thread, so the parsed text is posted
                    // through the activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(charSequence);
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Stores the application context rather than the activity passed in.
     */
    private static class ImageTagHandler implements Html.TagHandler {

        private Context appContext;

        public ImageTagHandler(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
                int len = output.length();
                // When called for an img tag, it takes the ImageSpan on the last character of the
                // output so far. It then lays a ClickableImageSpan with the same source over that
                // character.
                ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
                String imgURL = images[0].getSource();
                output.setSpan(new ClickableImageSpan(appContext, imgURL), len - 1, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private class ClickableImageSpan extends ClickableSpan {
            private Context context;
            private String url;

            public ClickableImageSpan(Context context, String url) {
                this.context = context;
                this.url = url;
            }

            @Override
            public void onClick(View widget) {
                // Clicking only logs the image address; nothing is opened.
                Log.e("xinxin", "点击图片的地址" + url);
            }
        }


    }

}
