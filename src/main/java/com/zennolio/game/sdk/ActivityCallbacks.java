/*
 * Activity lifecycle and result callbacks. SdkCore's dispatch methods forward each matching
 * Activity event to every registered implementation in list order and pass the arguments through
 * unchanged.
 */
package com.zennolio.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The interface of Activity callbacks.
 */
public interface ActivityCallbacks {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onWindowFocusChanged(boolean hasFocus);

}
