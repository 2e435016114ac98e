/*
 * Concrete reporter whose overrides all have empty bodies. Added to a Reporters composite, it
 * accepts each dispatched call and does nothing with it. The methods it does not override,
 * onPermissionResult and onNewIntent, fall back to AbstractReporter's bodies, which are also
 * empty.
 */
package com.zennolio.logreport.impl;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;

import org.json.JSONObject;

/**
 * Can be instantiated directly because AbstractReporter has no abstract methods left to implement.
 */
public class XXReporter extends AbstractReporter {
	@Override
	public void endSession() {}

	@Override
	public void onAppCreate(Application appCom) {}

	@Override
	public void onSdkInit(Context context, Bundle params) {}

	@Override
	public void onConfigChanged(Configuration newConfig) {}

	@Override
	public void onSaveState(Bundle outState) {}

	/**
	 * Ignores the result flag too, so successful and failed payments are treated the same.
	 */
	@Override
	public void onPay(XXPayParams params, boolean result) {}

	@Override
	public void reportUserExtraData(XXUserExtraData data) {}

	/**
	 * Empty like the rest, although its braces are split across lines.
	 */
	@Override
	public void onLogin(LoginReturn u) {
		
	}

	@Override
	public void onEvent(String event, JSONObject object) {}

	/**
	 * The tag and result are accepted and dropped.
	 */
	@Override
	public void simulatePay(String tag, boolean result) {}

	@Override
	public void onResume() {}

	@Override
	public void onRegister(LoginReturn u) {}

	@Override
	public void onCustomEvent(String event, JSONObject object) {}

	@Override
	public void onPause() {}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {}

	@Override
	public void onDestroy() {}
}
