/*
 * Singleton that holds the one application context the reporting classes read. It stays null until
 * init runs, and ReportManager.init calls init first.
 */
package com.zennolio.bus;

import android.content.Context;

/**
 * 上报库持有的 application context，由 ReportManager.init 设置
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    void init(Context context) {
        // Stores the application context instead of the caller's, so an Activity passed in is not
        // kept alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
