/*
 * Gives empty bodies to the IReport callbacks declared here. A concrete reporter can extend it and
 * override only the events it handles. Every body is a no-op that returns nothing and reads no
 * state. Calls it does not override are therefore ignored when a Reporters composite dispatches to
 * it.
 */
package com.zennolio.logreport.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.logreport.IReport;

import org.json.JSONObject;

/**
 * Abstract only to prevent direct instantiation; it declares no abstract methods, so an anonymous
 * subclass with no overrides compiles.
 */
public abstract class AbstractReporter implements IReport{
	@Override
	public void endSession() {}

	@Override
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {}

	@Override
	public void onAppCreate(Application appCom) {}

	@Override
	public void onSdkInit(Context context, Bundle params) {}

	/**
	 * Left empty like the others, although its braces are split across lines.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {}

	@Override
	public void onSaveState(Bundle outState) {}

	/**
	 * Receives both successful and failed payments; subclasses must check the result flag
	 * themselves.
	 */
	@Override
	public void onPay(XXPayParams params, boolean result) {}

	@Override
	public void reportUserExtraData(XXUserExtraData data) {}

	@Override
	public void onLogin(LoginReturn u) {}

	@Override
	public void onEvent(String event, JSONObject object) {}

	@Override
	public void simulatePay(String tag, boolean result) {}

	@Override
	public void onResume() {}

	/**
	 * Called separately from onLogin, so a registration does not also count as a login here.
	 */
	@Override
	public void onRegister(LoginReturn u) {
		
	}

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
