/*
 * Builds a set of every asset file path under one assets directory and answers URL lookups from
 * that set. init must run before preloadAssets, because index reaches the AssetManager through the
 * stored context. preloadAssets records dir and walks the tree recursively. getAssetStream then
 * matches ever shorter URL path suffixes against the set and opens the first hit. The set is
 * concurrent and the fields are volatile because indexing and lookups run on different threads.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * assets 下游戏资源的索引：preloadAssets 在工作线程建索引，WebView 的 IO 线程按 URL 取流
 */
public class AssectsCaches {

    private static final AssectsCaches instance = new AssectsCaches();

    private volatile Context context;
    private volatile String dir = "";
    /**
     * Holds full paths such as "game/res/a.png". Only leaves are stored, and nothing ever removes
     * an entry, so a second preloadAssets adds to the earlier entries.
     */
    private final Set<String> assets = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static AssectsCaches getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void preloadAssets(String dir) {
        // dir is set before indexing starts, so lookups made while the set is still filling
        // already use the new directory.
        this.dir = dir;
        index(dir);
        Log.i("xinxin", "preloadAssets " + dir + ": " + assets.size());
    }

    private void index(String path) {
        try {
            String[] names = context.getAssets().list(path);
            // list returns no names for a file or an empty directory, so that path is recorded as
            // a leaf.
            if (names == null || names.length == 0) {
                assets.add(path);
                return;
            }
            for (String name : names) {
                index(path + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * URL 路径（去掉前面若干段后）在 dir 下有同名文件时返回其流，否则 null
     */
    public InputStream getAssetStream(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        // Example with dir "game" and URL path "/game/res/a.png": it first checks
        // "game/game/res/a.png", then drops the first segment and checks "game/res/a.png", which
        // matches. The loop ends once no '/' is left.
        while (path.length() > 0) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (assets.contains(dir + "/" + path)) {
                try {
                    return context.getAssets().open(dir + "/" + path);
                } catch (IOException e) {
                    // An indexed file that fails to open ends the search with null; shorter
                    // suffixes are not tried.
                    return null;
                }
            }
            int slash = path.indexOf('/');
            path = slash < 0 ? "" : path.substring(slash);
        }
        return null;
    }
}
