/*
 * Stand-in for the web-resource cache library "ren.yale.android.cachewebviewlib": MIME type of a URL
 * from the extension of its path.
 */
package ren.yale.android.cachewebviewlib.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeMapUtils {

    public static String getMimeTypeFromUrl(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(url));
    }

    /** "https://h/a/b.JS?v=1" -> "js"; "" when the path has none */
    public static String getExtension(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
