/*
 * Loads SDK configuration and builds plugin objects by reflection. getMetaData returns the
 * manifest meta-data Bundle, loadDeveloperConfig reads a properties asset into a ConfigMap, and
 * loadPluginConfig parses an XML asset into a type-to-name map held on the singleton.
 * SdkCore.attachContext calls these loaders during Application startup. createPlugin passes
 * SdkCore's current Activity to the plugin constructor, so SdkCore.setActivity should run first;
 * otherwise the constructor receives null.
 */
package com.zennolio.game.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.zennolio.gamesdk.net.cache.RemoteLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("UseSparseArrays")
public class ConfigLoader {

    private static ConfigLoader instance;
    /**
     * Class.toString() yields "class " followed by the fully qualified name, and this string is
     * used as the remote log tag.
     */
    private final String TAG = getClass().toString();

    /**
     * Maps plugin type to plugin name and is filled by loadPluginConfig. When a type repeats, the
     * last name read wins.
     */
    private Map<Integer, String> pluginNames = new HashMap<Integer, String>();

    /**
     * Get a instance of {@link ConfigLoader}
     *
     * @return a instance
     */
    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    private ConfigLoader() {
    }

    public Bundle getMetaData(Context context) {
        Bundle metaData = null;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                metaData = ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The method falls back to an empty Bundle when the package lookup fails or the app
        // declares no meta-data.
        if (metaData == null) {
            metaData = new Bundle();
        }
        return metaData;
    }

    public ConfigMap loadDeveloperConfig(Context context) {
        Map<String, String> map = ConnectionChecker.loadProperties(context, "xinxin_developer_config.properties");
        return new ConfigMap(map);
    }

    public Object createPlugin(int pluginType) {
        Class<?> cls = null;
        try {
            // Types 1 and 2 each select a fixed class name. Any other type leaves cls null, so the
            // constructor lookup below throws inside the second try and the method returns null.
            switch (pluginType) {
                case 1:
                    cls = Class.forName("com.a.b.c.b.a");
                    break;
                case 2:
                    cls = Class.forName("com.a.b.c.b.b");
                default:
                    break;
            }
        } catch (ClassNotFoundException e) {
            RemoteLogger.getInstance().logTrace(TAG,
                    ConfigLoader.this.getClass() + ".initPlugin(initPPlugin(int type))" + ":" + e.getMessage().toString());
            e.printStackTrace();
            return null;
        }

        try {
            // The target class needs a constructor that takes a single Activity. Any reflection
            // failure is printed and the method returns null.
            return cls.getDeclaredConstructor(Activity.class).newInstance(SdkCore.getInstance().getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * load plugin config from xinxin_plugin_config.xml.
     *
     * @param context the context
     */
    public void loadPluginConfig(Context context) throws FileNotFoundException {
        String content;
        content = ConnectionChecker.readAsset(context, "xinxin_plugin_config.xml");
        // When readAsset returns null, parsing is skipped and pluginNames is left unchanged.
        if (content == null) return;

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if ("plugin".equals(tag)) {
                            // Attributes are read by position, not by name: the first is the name
                            // and the second is the numeric type, so <plugin name="x" type="3"/>
                            // stores 3 -> "x". A non-numeric type throws NumberFormatException,
                            // which neither catch handles.
                            String name = parser.getAttributeValue(0);
                            int type = Integer.parseInt(parser.getAttributeValue(1));
                            this.pluginNames.put(type, name);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
