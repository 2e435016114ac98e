/*
 * Keeps, for the whole process, the Application given to init. getContext returns null until init
 * runs, and XxUtils.addRInfo and RootDetector.isVirtualEnvironment read it.
 */
package com.zennolio.gamesdk.utils;

import android.app.Application;
import android.content.Context;

/**
 * 进程内的应用上下文
 */
public class ContextHolder {

    private static final ContextHolder instance = new ContextHolder();

    private volatile Context context;

    public static ContextHolder getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
    }

    public Context getContext() {
        return context;
    }
}
