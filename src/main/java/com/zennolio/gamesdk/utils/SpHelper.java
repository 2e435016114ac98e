/*
 * Stores and reads values in the private "xinxinsdk.xml" preferences file, choosing the typed
 * accessor from each value's runtime type. All writes go through ApplyCompat. Lists are flattened
 * into a size key plus indexed keys, and objects can be stored as JSON text via JsonUtils. A
 * reader must pass a default of the same type the value was written with.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SpHelper {
    /**
     * Picks the typed putter from the value's class. Any other object is stored as its toString
     * text, so it reads back only as a String.
     */
    public static void putPref(Context context, String key, Object value) {
        // SharedPreferences -- 保存;
        SharedPreferences sp = context.getSharedPreferences("xinxinsdk.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);

        } else {
            editor.putString(key, value.toString());
        }
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * Preference key name used for the media site id.
     */
    public static String siteIdKey = "xx_media_site_id";

    /**
     * The default's type selects the getter, so it must match the stored type or SharedPreferences
     * throws ClassCastException. A default of any other type, including null, returns null.
     */
    public static Object getPref(Context context, String key, Object defaultValue) {
        // 读取某一条数据
        SharedPreferences sp = context.getSharedPreferences("xinxinsdk.xml", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    public static void putJsonPref(Context context, String key, Object info) {
        // SharedPreferences -- 保存
        SharedPreferences sp = context.getSharedPreferences("xinxinsdk.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(key, JsonUtils.toJson(info));
        ApplyCompat.applyOrCommit(editor);
    }

    public static Object getJsonPref(Context context, String key, Object info, Class<?> cls) {
        // SharedPreferences -- 读取
        SharedPreferences sp = context.getSharedPreferences("xinxinsdk.xml", Context.MODE_PRIVATE);
        // info is cast to String and used as the fallback JSON text when the key is missing, so it
        // must be a String or null.
        return JsonUtils.fromJson(sp.getString(key, (String) info), cls);
    }

    public static void removePref(Context context, String key) {
        // SharedPreferences -- 移除
        SharedPreferences sp = context.getSharedPreferences("xinxinsdk.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * Looks up Editor.apply once by reflection and uses it when present. It falls back to a
     * synchronous commit when the method is missing or the reflective call fails.
     */
    private static class ApplyCompat {

        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply"
                );
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply updates the in-memory values at once and writes them to disk in the
                    // background.
                    applyMethod.invoke(editor);
                    return;
                }
            }
            catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            } catch (IllegalArgumentException unused) {
                // fall through
            }
            editor.commit();
        }
    }

    /**
     * Stores a list as key+"size" plus key+index entries. For example, key "ids" with [a, b]
     * writes idssize=2, ids0=a and ids1=b. A null or empty list writes nothing, so any earlier
     * stored list stays readable.
     */
    public static void putStringList(Context context, String key, List<String> list) {
        if (null == list || list.size() == 0) {
            return;
        }
        SpHelper.putPref(context, key + "size", list.size());
        for (int i = 0; i < list.size(); i++) {
            SpHelper.putPref(context, key + i, list.get(i));
        }

    }

    /**
     * Reads the size with a default of 0, so a key that was never stored gives an empty list. A
     * missing element reads as "".
     */
    public static List getStringList(Context context, String key) {
        List<String> list = new ArrayList<>();
        int size = (int) SpHelper.getPref(context, key + "size", 0);
        for (int i = 0; i < size; i++) {
            list.add((String) SpHelper.getPref(context, key + i, ""));
        }
        return list;
    }

}
