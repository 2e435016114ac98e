/*
 * Shared base for the SDK dialogs: it styles the dialog window, inflates the subclass layout by
 * name and hands it to initView. onStart then sizes the window from the shorter screen side,
 * GlobalState.uiStyle and the dialog's type. show and dismiss switch to state-loss-allowed commits
 * once the fragment manager has saved its state, so the dialogs can open or close at any point in
 * the lifecycle. logViewEvents reports analytics events the first time a view is laid out while
 * the dialog is visible.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class CompatDialogFragment extends DialogFragment {
	/**
	 * Set in onAttach and used for every resource lookup, so it is null until the fragment is
	 * attached.
	 */
	public Activity activity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public abstract String getLayoutName();

	public abstract void initView(View view);

	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// With no dialog, only inflation and initView run.
		if(this.getDialog() != null) {
			Window window = this.getDialog().getWindow();
			if(window != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					window.setWindowAnimations(XxUtils.addRInfo(this.activity, "style", "xinxin_sec_dialog_animations"));
				}

				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// Requested before DialogFragment sets this view as the dialog's content in
			// onActivityCreated, because the platform rejects feature requests made after content
			// is added.
			this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		View view = inflater.inflate(XxUtils.addRInfo(this.activity, "layout", this.getLayoutName()), container);
		this.initView(view);
		return view;
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Turning off showsDialog makes DialogFragment skip attaching the view to a dialog that
		// doesn't exist.
		if(this.getDialog() == null) {
			this.setShowsDialog(false);
		}

		// Exceptions from the superclass are printed and swallowed, so the fragment keeps running.
		try {
			super.onActivityCreated(savedInstanceState);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void onStart() {
		super.onStart();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if(this.getDialog() != null && this.getDialog().getWindow() != null) {
			// Size is based on the shorter screen side
			double shortSide;
			if(metrics.widthPixels > metrics.heightPixels) {
				shortSide = metrics.heightPixels;
			}
			else {
				shortSide = metrics.widthPixels;
			}

			// Default is a square of 85% of the short side, e.g. 918x918 on a 1080x1920 screen;
			// ui_maoxian gives 1026x864, and ui_gaoda keeps 918 wide with a wrapping height.
			double width = shortSide * 0.85D;
			String uid = GlobalState.uiStyle;
			int styleIndex = -1;
			// The switch matches the string's hash and then confirms it with equals, so any other
			// style falls to the default case.
			switch(uid.hashCode()) {
				case 873694222:
					if(uid.equals("ui_maoxian")) {
						styleIndex = 0;
					}
					break;
				case -733123417:
					if(uid.equals("ui_gaoda")) {
						styleIndex = 1;
					}
					break;
			}
			double height;
			switch(styleIndex) {
				case 0:
					width = shortSide * 0.95D;
					height = shortSide * 0.8D;
					break;
				case 1:
					// WRAP_CONTENT is the integer -2, and storing it in a double then casting back
					// keeps it exact.
					height = WindowManager.LayoutParams.WRAP_CONTENT;
					break;
				default:
					height = width;
					break;
			}

			double realHeight;
			// These pay and tip dialogs always wrap their height, whatever the style.
			if(this instanceof PayDialog || this instanceof PayFailTipDialog || this instanceof PayTipDialog || this instanceof HideTipDialog) {
				realHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			else {
				realHeight = height;
			}
			// The casts truncate, e.g. 1080 * 0.85 = 918.0 gives 918.
			this.getDialog().getWindow().setLayout((int) width, (int) realHeight);
		}
	}

	public void show(FragmentManager manager, String tag) {
		if(this.isStateSaved(manager)) {
			// After state is saved, a normal show would fail its commit, so the dialog is added
			// with state loss allowed.
			manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		}
		else {
			super.show(manager, tag);
		}

	}

	public void dismiss() {
		// A null fragment manager counts as saved, so a detached dialog takes the state-loss path.
		if(this.isStateSaved(this.getFragmentManager())) {
			super.dismissAllowingStateLoss();
		}
		else {
			super.dismiss();
		}

	}

	private boolean isStateSaved(FragmentManager fm) {
		if(fm == null) {
			return true;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return fm.isStateSaved();
		}
		else {
			// Before API 26 the saved-state flag is only reachable by reflection
			boolean stateSaved = true;
			try {
				Field field = fm.getClass().getDeclaredField("mStateSaved");
				field.setAccessible(true);
				stateSaved = field.getBoolean(fm);
			}
			catch(NoSuchFieldException e) {
				e.printStackTrace();
			}
			catch(IllegalAccessException e) {
				e.printStackTrace();
			}
			return stateSaved;
		}
	}

	protected void logViewEvents(View view, String... eventNames) {
		// Each call adds its own listener; the events are sent on the first global layout seen
		// while the dialog is visible.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutLogListener(view, eventNames));
	}

	protected void logViewEvents(View view, JSONObject params, boolean isMulti, String eventName) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutLogListener(view, params, isMulti, eventName));
	}

	private class LayoutLogListener implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Checked only on the pre-API-16 branch; the newer branch removes the listener instead.
		 */
		boolean logged;
		View view;
		String[] eventNames;
		JSONObject eventParams;
		boolean useEventParams;

		LayoutLogListener(View view, String... eventNames) {
			this.view = view;
			this.eventNames = eventNames;
		}

		LayoutLogListener(View view, JSONObject eventParams, boolean useEventParams, String... eventNames) {
			this.view = view;
			this.eventNames = eventNames;
			this.eventParams = eventParams;
			this.useEventParams = useEventParams;
		}

		public void onGlobalLayout() {
			// Layouts that happen before the dialog is visible send nothing and leave the listener
			// in place.
			if(!CompatDialogFragment.this.isVisible()) {
				return;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				for(String eventName : this.eventNames) {
					// With no params, a plain sendEvent is used. Otherwise useEventParams picks
					// onCustomEvent (what sendEvent calls) over onEvent.
					if(this.eventParams != null) {
						if(this.useEventParams) {
							LogReportUtils.getInstance().onCustomEvent(eventName, this.eventParams);
						}
						else {
							LogReportUtils.getInstance().onEvent(eventName, this.eventParams);
						}
					}
					else {
						LogReportUtils.getInstance().sendEvent(eventName);
					}
				}
				if(this.view != null) {
					// Removing the listener after the first report means each name is sent once
					// per logViewEvents call.
					this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
			else if(!this.logged) {
				// The listener cannot be removed here, so log only once
				for(String eventName : this.eventNames) {
					if(this.eventParams != null) {
						if(this.useEventParams) {
							LogReportUtils.getInstance().onCustomEvent(eventName, this.eventParams);
						}
						else {
							LogReportUtils.getInstance().onEvent(eventName, this.eventParams);
						}
					}
					else {
						LogReportUtils.getInstance().sendEvent(eventName);
					}
				}
			}

			this.logged = true;
		}
	}
}
