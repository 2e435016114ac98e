/*
 * Stand-in for the web-resource cache library "ren.yale.android.cachewebviewlib": which file extensions are cached.
 * A global list of static file types, plus the extensions added to / removed from one config.
 */
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CacheExtensionConfig {

    private static final Set<String> GLOBAL = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "eot", "mp3", "ogg", "wav", "m4a", "mp4"));

    private final Set<String> added = new HashSet<>();
    private final Set<String> removed = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        added.add(extension);
        removed.remove(extension);
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        removed.add(extension);
        added.remove(extension);
        return this;
    }

    public static void removeGlobalExtension(String extension) {
        synchronized (GLOBAL) {
            GLOBAL.remove(extension);
        }
    }

    public boolean canCache(String extension) {
        if (removed.contains(extension)) {
            return false;
        }
        synchronized (GLOBAL) {
            return added.contains(extension) || GLOBAL.contains(extension);
        }
    }
}
