/*
 * Wraps a Toast so that exceptions thrown from its internal message handler are swallowed. The
 * static block finds Toast's private mTN field and that object's mHandler field by reflection.
 * Each makeText call then swaps the handler for a ToastHandler, which forwards to the original
 * inside try/catch. If the reflection lookup fails, the fields stay null, hookToast does nothing,
 * and a plain Toast is returned.
 */
package com.zennolio.gamesdk.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * ToastCompat
 */
public class ToastCompat {
    
    private Toast toast;

    /**
     * Set once in the static initializer, and null if either field cannot be found.
     */
    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);

            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    private static void hookToast(Toast toast) {
        try {
            Object tnObject = tnField.get(toast);

            // The proxy's implicit Handler() constructor binds to the calling thread's Looper. On
            // a thread without one it throws, the catch ignores it, and the original handler stays
            // in place.
            Handler proxy = new ToastHandler((Handler) handlerField.get(tnObject));
            handlerField.set(tnObject, proxy);
        } catch (Exception e) {
        }
    }

    // 提供makeText
    public Toast makeText(Context context, CharSequence text, int duration) {
        // One Toast is kept per ToastCompat instance. Later calls only change its text, and the
        // hook is applied again on each call.
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
        }

        hookToast(toast);
        return toast;
    }

    private static class ToastHandler extends Handler {
        private Handler target;

        public ToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // For plain messages, super.dispatchMessage calls handleMessage, which forwards to
                // the original handler. An exception at either level is dropped, so the toast
                // simply does not show.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                target.handleMessage(msg);
            } catch (Exception e) {
            }
        }
    }
}
