/*
 * Small static helpers: a network check delegated to DeviceUtil, a null-or-empty test, and two
 * readers for files in the app's assets.
 */
package com.zennolio.game.sdk;

import android.content.Context;

import com.zennolio.gamesdk.toast.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 网络状态、空串判断和 assets 读取
 */
public class ConnectionChecker {

    public static boolean isConnected(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }

    /**
     * Only null and length 0 count as empty. A string of spaces is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * assets 中的 properties 文件，不存在时返回 null
     */
    public static Map<String, String> loadProperties(Context context, String assetName) {
        // Only an IOException, such as a missing asset or a read error, gives null. Otherwise the
        // result is a fresh map, which may be empty.
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            properties.load(in);
            Map<String, String> map = new HashMap<>();
            // Only keys whose key and value are both strings are copied, and the entries keep no
            // particular order.
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * assets 中文件的文本（UTF-8），不存在时返回 null
     */
    public static String readAsset(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until -1 and decodes the whole buffer once at the end, so a multi-byte
            // character split across reads still decodes correctly.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
