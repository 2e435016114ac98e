/*
 * Detects a flip gesture with the accelerometer: the device turned face down and then face up
 * again within three seconds toggles a reversed flag, passes it to the registered OnFlipListener
 * and vibrates for 500 ms. Callers use the one shared instance. They call isSensorSupported first
 * to resolve the context, sensor manager and sensor, then registerSensor to start listening and
 * unregisterSensor to stop. A screen on/off receiver is registered and unregistered together with
 * the sensor listener, and flips seen while the screen is off are ignored.
 */
package com.zennolio.gamesdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;
import com.zennolio.gamesdk.toast.ToastUtil;

public class FlipSensor {

    private Sensor sensor;
    private SensorManager sensorManager;
    private static FlipSensor instance = new FlipSensor();
    public OnFlipListener listener;
    private ScreenStateReceiver screenReceiver;
    /**
     * Written by the screen receiver and read in the sensor callback; starts true so flips count
     * until a SCREEN_OFF broadcast arrives.
     */
    public volatile boolean screenOn = true;
    /**
     * -1 means waiting for face down; 0 means face down was seen at reverseStartTime and face up
     * is awaited.
     */
    public int reverseState = -1;
    public long reverseStartTime = 0;
    private Context context;
    /**
     * Flip state toggled on each accepted flip, cleared by unregisterSensor and settable through
     * setReversed.
     */
    private boolean reversed;

    public static FlipSensor getInstance() {
        return instance;
    }

    /**
     * 检查加速计传感器是否存在的
     */
    public boolean isSensorSupported(Context context) {
        if (context == null) {
            return false;
        }
        // The context is kept for the screen receiver and the vibrator service, so it is stored
        // even when the sensor was already resolved.
        this.context = context;
        // Sensor lookup happens once; later calls reuse the cached manager and sensor.
        if (null == sensor) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (null != sensorManager) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }

        if (sensor == null) {
            ToastUtil.show(context, "\u8bbe\u5907\u4e0d\u652f\u6301");
        }

        Log.i("xinxin", "isSupportSensor:" + (null != sensor));

        return null != sensor;
    }

    public void registerSensor(OnFlipListener flipListener) {
        Log.i("xinxin", "registerSensor");
        try {
            // With a listener already set, only the callback is swapped and nothing new is
            // registered. Otherwise registration needs isSensorSupported to have resolved the
            // manager and sensor, else nothing happens.
            if (null != listener) {
                listener = flipListener;
            } else {
                if (null != sensorManager && null != sensor) {
                    sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                    listener = flipListener;
                    registerScreenReceiver();
                }
            }
        } catch (Exception e) {
            Log.w("xinxin", "registerSensor meet exception");
        }

    }

    public void unregisterSensor() {
        Log.i("xinxin", "unRegisterSensor");
        if (null != sensorManager && null != sensor) {
            listener = null;
            reversed = false;
            sensorManager.unregisterListener(sensorListener, sensor);
            unregisterScreenReceiver();
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Gravity is about 9.81 m/s², so z at or below -9.8 means lying face down; timing
            // starts only from the idle state.
            if (event.values[2] <= -9.8f && reverseState < 0) {
                Log.d("xinxin", "Received onSensorChanged Message:" + event.values[2]);
                reverseState = 0;
                reverseStartTime = System.currentTimeMillis();
            } else if (event.values[2] >= 9.8f && reverseState == 0) {
                reverseState = -1;
                // Example: face down at 1000 ms and face up at 3500 ms gives 2500 ms and counts.
                // Face up at 4500 ms gives 3500 ms and is dropped, with the state already back to
                // idle.
                if (System.currentTimeMillis() - reverseStartTime > 3000) {
                    Log.i("xinxin", "Reverse time more than 3s.");
                    return;
                }
                Log.i("xinxin", "mSensorCallback onSensorChanged");
                // The flag toggles only when a listener is set and the screen is on, so the values
                // passed alternate across accepted flips.
                if (null != listener && screenOn) {
                    reversed = !reversed;
                    listener.onFlipped(reversed);
                    Log.i("xinxin", "mSensorCallback onReverseUp");
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                }
            }
        }
    };

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        screenReceiver = new ScreenStateReceiver();
        if (null != context) {
            context.registerReceiver(screenReceiver, filter);
        } else {
            Log.w("xinxin", "registerScreenOnReceiver failed, mContext is null");
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("xinxin", "ScreenOnReceiver");
            if (intent != null) {
                if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                    screenOn = true;
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    screenOn = false;
                }
            }
        }
    }

    private void unregisterScreenReceiver() {
        // An exception from unregistering a receiver that is not registered is logged and
        // swallowed; screenReceiver is cleared only on success.
        if (null != screenReceiver && null != context) {
            try {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            } catch (Exception e) {
                Log.w("xinxin", "mScreenOnReceiver not register, unregister failed");
            }
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public interface OnFlipListener {

        void onFlipped(boolean reversed);

    }

}
