/*
 * Application-level hooks that SdkCore loads by class name from meta-data and drives from
 * XXApplication.
 */
package com.zennolio.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The interface of Application callbacks.
 */
public interface ApplicationListener {

    void onAppCreate();

    void onConfigChanged( Configuration newConfig);

    void onAttachBaseContext(Context base);
}
