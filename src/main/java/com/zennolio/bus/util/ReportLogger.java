/*
 * Static logging switch and sink set by ReportManager.init. Until init, logging stays off.
 */
package com.zennolio.bus.util;

import android.util.Log;

import com.zennolio.bus.ReportManager;

/**
 * 上报库日志，打开时交给 ReportManager.LogListener
 */
public class ReportLogger {
    private static boolean enabled;
    private static ReportManager.LogListener listener;

    public static void init(boolean logEnabled, ReportManager.LogListener logListener) {
        enabled = logEnabled;
        listener = logListener;
    }

    /**
     * Messages are dropped when disabled. When enabled, they go to the listener, or to Logcat
     * under tag "ReportBus" if there is none.
     */
    public static void log(String msg) {
        if (!enabled) {
            return;
        }
        if (listener != null) {
            listener.onLog(msg);
        } else {
            Log.i("ReportBus", msg);
        }
    }
}
