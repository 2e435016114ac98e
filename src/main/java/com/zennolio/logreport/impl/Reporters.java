/*
 * Composite IReport that keeps an ordered list of reporters and forwards each callback to every
 * one of them in the order they were added. Each method is the same loop over one shared
 * ArrayList. If a reporter throws, the loop stops and later reporters miss that event. The list is
 * never cleared or pruned, so reporters live as long as this object.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class Reporters implements IReport{

	/**
	 * An unsynchronized ArrayList, so additions and dispatches are expected to happen on one
	 * thread.
	 */
	private ArrayList<IReport> reporters = new ArrayList<>();

	/**
	 * Package-private, so only classes in this package, such as AbstractReportSDK, can create the
	 * composite.
	 */
	Reporters() {}

	public void addReporter(IReport report){
		// Accepts null and duplicates. A null entry makes every later dispatch throw
		// NullPointerException when the loop reaches it.
		reporters.add(report);
	}
	
	@Override
	public void onAppCreate(Application appCom) {
		// The for-each iterator is fail-fast: a reporter that calls addReporter from inside a
		// callback causes a ConcurrentModificationException here. The same applies to every loop
		// below.
		for(IReport report:reporters){
			report.onAppCreate(appCom);
		}
	}

	@Override
	public void onSdkInit(Context context, Bundle params) {
		for(IReport report:reporters){
			report.onSdkInit(context, params);
		}
	}

	@Override
	public void onResume() {
		for(IReport report:reporters){
			report.onResume();
		}
	}

	@Override
	public void onPause() {
		for(IReport report:reporters){
			report.onPause();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		for(IReport report:reporters){
			report.onNewIntent(intent);
		}
	}
	@Override
	public void onStart() {
		for(IReport report:reporters){
			report.onStart();
		}
	}

	@Override
	public void onStop() {
		for(IReport report:reporters){
			report.onStop();
		}
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		for(IReport report:reporters){
			report.onConfigChanged(newConfig);
		}
	}

	@Override
	public void onSaveState(Bundle outState) {
		for(IReport report:reporters){
			report.onSaveState(outState);
		}
	}

	@Override
	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		for(IReport report:reporters){
			report.onPermissionResult(requestCode,permissions,grantResults);
		}
	}

	@Override
	public void onDestroy() {
		for(IReport report:reporters){
			report.onDestroy();
		}
	}

	@Override
	public void onRegister(LoginReturn u) {
		for(IReport report:reporters){
			report.onRegister(u);
		}
	}

	@Override
	public void onLogin(LoginReturn u) {
		for(IReport report:reporters){
			report.onLogin(u);
		}
	}

	@Override
	public void onPay(XXPayParams params, boolean result) {
		for(IReport report:reporters){
			report.onPay(params, result);
		}
	}

	@Override
	public void endSession() {
		// Called in list order, so the earliest-added reporter ends its session first.
		for(IReport report:reporters){
			report.endSession();
		}
	}

	@Override
	public void reportUserExtraData(XXUserExtraData data) {
		for(IReport report:reporters){
			report.reportUserExtraData(data);
		}
	}

	@Override
	public void simulatePay(String tag, boolean result) {
		for(IReport report:reporters){
			report.simulatePay(tag, result);
		}
	}

	@Override
	public void onEvent(String event, JSONObject object) {
		for(IReport report:reporters){
			report.onEvent(event,object);
		}
	}

	@Override
	public void onCustomEvent(String event, JSONObject object) {
		for(IReport report:reporters){
			report.onCustomEvent(event,object);
		}
	}
	
}
