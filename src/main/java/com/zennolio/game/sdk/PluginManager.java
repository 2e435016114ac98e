/*
 * Lazily creates one plugin adapter by reflection from a fixed class name and forwards Activity
 * and Intent events to it. If loading fails, plugin stays null and both dispatch methods return
 * without doing anything.
 */
package com.zennolio.game.sdk;

import android.app.Activity;
import android.content.Intent;

public class PluginManager {
    /**
     * Uses double-checked locking, and because instance is volatile, another thread cannot observe
     * a partly built manager.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    private PluginAdapter plugin;
    private static volatile PluginManager instance;

    public PluginManager() {
        super();
        try {
            Class<?> cls = Class.forName("com.a.b.c.b.ChannelPluginFactory");
            // Class.newInstance needs an accessible no-argument constructor. Its checked failures
            // are printed and leave plugin null.
            plugin = (PluginAdapter) cls.newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the activity is ready.
     */
    public void dispatchActivity(Activity activity) {
        if(plugin == null) return;
        plugin.onActivity(activity);
    }

    /**
     * Called when the activity receive a new Intent.
     */
    public void dispatchIntent(Intent intent) {
        if(plugin == null) return;
        plugin.onIntent(intent);
    }
}
