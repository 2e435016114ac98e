package com.zennolio.game.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Both hooks do nothing by default, so a plugin overrides only the ones it needs. PluginManager
 * creates the subclass by reflection.
 */
public abstract class PluginAdapter extends PluginBase {

	/**
	 * This is called when the XXSDK is informed with Activity for plugin to consume.
	 * 
	 * @param activity the Activity handed to the XXSDK
	 * @see #onIntent(Intent)
	 */
	public void onActivity(Activity activity) {
	}

	/**
	 * This is called when the XXSDK is informed with Intent for plugin to consume.
	 * 
	 * @param intent the Intent handed to the XXSDK
	 * @see #onActivity(Activity)
	 */
	public void onIntent(Intent intent) {
	}
}
