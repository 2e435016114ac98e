/*
 * Shows short toasts through one static Toast that is reused across all calls. On Android 7.x (API
 * 24 and 25) it is created through ToastCompat, and otherwise with Toast.makeText. Later calls
 * only change its text, so the context from the first call stays with the Toast.
 */
package com.zennolio.gamesdk.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	private static void showToast(Context context, String text) {
		try {
			if (context == null) return;

			// The context is cast to Activity. Any other type throws at the cast, the catch below
			// swallows it, and nothing is shown; a finishing Activity is skipped as well.
			if (((Activity) context).isFinishing()) return;

			if (toast == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // android 7
					toast = new ToastCompat().makeText(context, text, Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				}
			} else {
				toast.setText(text);
			}

			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
