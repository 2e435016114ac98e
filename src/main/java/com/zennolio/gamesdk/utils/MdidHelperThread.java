/*
 * Fetches the OAID, VAID and AAID identifiers from the MDID SDK on its own HandlerThread and
 * delivers them once through OaidCallback. After start(), the looper setup posts a start message.
 * That message queues a 100 ms polling tick and calls getDeviceIds. The SDK answers through
 * OnSupport; if it has not answered within about two seconds, the tick calls OnSupport itself
 * without a supplier. OnSupport stops the handler, quits the thread and clears the listener, so
 * the callback fires at most once, with either the ids or three empty strings.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.zennolio.gamesdk.net.session.GlobalState;

public class MdidHelperThread extends HandlerThread implements IIdentifierListener {

    /**
     * Receives the three ids, or three empty strings when none were obtained.
     */
    public static interface OaidCallback {
        void onIdsLoaded(String oaid, String vaid, String aaid);
    }

    private Context context;

    /**
     * Each tick adds stepMs until elapsedMs exceeds timeoutMs.
     */
    private final long timeoutMs = 2000;
    private long elapsedMs = 0;
    private long stepMs = 100;
    /**
     * Set when initialisation begins and used only to log elapsed times.
     */
    private long startTime = 0;
    /**
     * Created on this thread's looper in onLooperPrepared and nulled by stopHandler. That null is
     * what makes scheduleMessage stop posting.
     */
    private Handler handler;
    private OaidCallback listener;

    public MdidHelperThread(Context context, OaidCallback listener) {
        super("MDID_THREAD");
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Logger.logInfo("MDIDHelper thread onLooperPrepared");
        // The guard means the handler and the start message are set up only once for this thread.
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch(msg.what) {
                        case 256:
                            // the loop
                            elapsedMs += stepMs;
                            // The comparison is strictly greater, so with 100 ms steps the timeout
                            // fires on the 21st tick, when elapsedMs reaches 2100.
                            if (elapsedMs > timeoutMs){
                                OnSupport(true, null);
                            } else {
                                scheduleMessage(256, stepMs);
                            }
                            break;
                        case 257:
                            // start loop
                            scheduleMessage(256,stepMs);
                            // The first tick is queued before initialisation starts. Both run on
                            // this looper, so ticks are handled only after getDeviceIds has
                            // returned.
                            getDeviceIds(context);
                            break;
                        default:
                            break;
                    }
                }
            };
            scheduleMessage(257, 0);
        }
    }

    /**
     * Posts an empty message after delayMs. Once stopHandler has nulled the handler, nothing more
     * is posted.
     */
    private void scheduleMessage(int what, long delayMs){
        try {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(what, delayMs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears pending ticks, drops the handler and quits the looper. Because of the null check,
     * repeated calls do nothing.
     */
    private void stopHandler(){
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Logger.logInfo("MDIDHelper thread quit");
        }
    }

    /**
     * Records the start time and initialises the SDK with this object as listener. The listed
     * return codes are treated as an immediate no-ids answer. Any other code leaves the answer to
     * the SDK callback or the timeout.
     */
    public void getDeviceIds(Context context) {
        Logger.logInfo("MDIDHelper getDeviceIds");
        startTime = System.currentTimeMillis();
        int iRet;
        // Android P and above use MdidSdkHelper.InitSdk; older versions use an MdidSdk instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            iRet = initMdidHelper(context);
        } else {
            iRet = initMdidSdk(context);
        }
        long initOffset = System.currentTimeMillis() - startTime;
        Logger.logInfo("MDIDHelper return value: " + String.valueOf(iRet) + ", init offset :" + initOffset);
        // these init results mean no ids will be delivered
        if (iRet == MdidSdk.NOT_SUPPORTED) {
            OnSupport(false, null);
        } else if (iRet == 1008613) {
            OnSupport(false, null);
        } else if (iRet == 1008611) {
            OnSupport(false, null);
        } else if (iRet == 1008615) {
            OnSupport(false, null);
        }
    }

    private int initMdidHelper(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int initMdidSdk(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public synchronized void OnSupport(boolean isSupport, IdSupplier supplier) {
        stopHandler();
        String oaid = "";
        String vaid = "";
        String aaid = "";
        if(isSupport && supplier != null) {
            oaid = supplier.getOAID();
            vaid = supplier.getVAID();
            aaid = supplier.getAAID();
            GlobalState.oaid = oaid;
            Logger.logInfo("MDIDHelper oaid: " + oaid);
            if (listener != null) {
                listener.onIdsLoaded(oaid, vaid, aaid);
                Logger.logInfo("MDIDHelper search offset: " + String.valueOf(System.currentTimeMillis() - startTime));
            }
            listener = null;
        } else {
            if (listener != null) {
                listener.onIdsLoaded(oaid, vaid, aaid);
            }
            listener = null;
        }
    }
}
