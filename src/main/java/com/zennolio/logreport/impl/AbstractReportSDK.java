/*
 * Gives an IReport implementation that fans every call out to a Reporters composite. Concrete
 * subclasses register reporters through addReporter. Each overridden callback then passes its
 * arguments unchanged to the composite, which calls each registered reporter in turn. Nothing is
 * filtered, buffered or transformed here. A reporter only receives the calls made after it has
 * been added.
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

public abstract class AbstractReportSDK implements IReport{

	/**
	 * Created when the object is built and never reassigned in this class. The null guards in the
	 * methods below therefore pass whenever a subclass has finished constructing.
	 */
	private Reporters reporters = new Reporters();
	/**
	 * Appends to the composite's list without checking for duplicates. A reporter added twice is
	 * called twice for each event.
	 */
	public void addReporter(IReport report){
		if(reporters!=null)reporters.addReporter(report);
	}
	
	@Override
	public void onAppCreate(Application appCom) {
		if(reporters!=null)reporters.onAppCreate(appCom);
	}

	@Override
	public void onSdkInit(Context context, Bundle params) {
		if(reporters!=null)reporters.onSdkInit(context, params);
	}

	@Override
	public void onResume() {
		if(reporters!=null)reporters.onResume();
	}

	@Override
	public void onPause() {
		if(reporters!=null)reporters.onPause();
	}

	@Override
	public void onStart() {
		if(reporters!=null)reporters.onStart();
	}

	@Override
	public void onStop() {
		if(reporters!=null)reporters.onStop();
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		if(reporters!=null)reporters.onConfigChanged(newConfig);
	}

	@Override
	public void onSaveState(Bundle outState) {
		if(reporters!=null)reporters.onSaveState(outState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		if(reporters!=null)reporters.onNewIntent(intent);
	}

	@Override
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if(reporters!=null)reporters.onPermissionResult(requestCode,permissions,grantResults);
	}

	@Override
	public void onDestroy() {
		if(reporters!=null)reporters.onDestroy();
	}

	@Override
	public void onRegister(LoginReturn u) {
		if(reporters!=null)reporters.onRegister(u);
	}

	@Override
	public void onLogin(LoginReturn u) {
		if(reporters!=null)reporters.onLogin(u);
	}

	/**
	 * The payment object and its result flag reach every reporter as the same references; no copy
	 * is made per reporter.
	 */
	@Override
	public void onPay(XXPayParams params, boolean result) {
		if(reporters!=null)reporters.onPay(params, result);
	}

	@Override
	public void reportUserExtraData(XXUserExtraData data) {
		if(reporters!=null)reporters.reportUserExtraData(data);
	}

	@Override
	public void endSession() {
		if(reporters!=null)reporters.endSession();
	}

	/**
	 * Like onPay, but identified only by a tag string, so reporters get no XXPayParams for this
	 * path.
	 */
	@Override
	public void simulatePay(String tag, boolean result) {
		if(reporters!=null)reporters.simulatePay(tag, result);
	}

	@Override
	public void onEvent(String event, JSONObject object) {
		if(reporters!=null)reporters.onEvent(event,object);
	}

	@Override
	public void onCustomEvent(String event, JSONObject object) {
		if(reporters!=null)reporters.onCustomEvent(event,object);
	}
	
}
