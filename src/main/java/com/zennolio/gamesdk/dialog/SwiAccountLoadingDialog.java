/*
 * Shows a "logging in" screen for an account with a switch-account button, and reports a timeout
 * if nothing happens. A Timer fires every second on its own thread and posts to a main-thread
 * Handler, which lowers remainingMillis from 2000. Once the value drops below zero, the dialog
 * closes and calls timeOutLogin. Pressing the button stops the timer, calls swiAccount and closes.
 * onStart sizes the window by UI style and orientation.
 */
package com.zennolio.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.callback.XxSwiAccountCallBack;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.DisplayUtils;
import com.zennolio.gamesdk.utils.RiskCheckUtil;
import com.zennolio.gamesdk.utils.XxUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SwiAccountLoadingDialog extends CompatDialogFragment implements View.OnClickListener {
    private XxSwiAccountCallBack callBack;
    private String account;
    private TextView loadingText;
    private Button switchAccountButton;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * This is never reset, so one instance counts down only once.
     */
    private long remainingMillis = 2000;
    private LinearLayout topLayout;

    public void setData(XxSwiAccountCallBack callBack, String account) {
        this.callBack = callBack;
        this.account = account;
    }

    @Override
    public void initView(View view) {
        topLayout = view.findViewById(XxUtils.addRInfo("id", "ll_top"));
        LinearLayout.LayoutParams topLayoutLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        switch (GlobalState.uiStyle) {
            case "ui_mori":
            case "ui_maoxian":
            case "ui_gaoda":
                // These styles show no dimmed background behind the dialog.
                getDialog().getWindow().setDimAmount(0f);
                break;
            default:
                if (activity != null && DisplayUtils.getScreenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
                    if (RiskCheckUtil.isRiskEnvironment(activity)) {
                        // Margins are in pixels. For example, a risk level of 24 gives a top
                        // margin of 40 px.
                        topLayoutLayoutParams.topMargin = RiskCheckUtil.getRiskLevel(activity) + 16;
                    } else {
                        topLayoutLayoutParams.topMargin = 16;
                    }
                } else {
                    topLayoutLayoutParams.topMargin = 16;
                }
                break;
        }
        // The params are set back for every branch; for the three styles the layout's own margin
        // is kept.
        topLayout.setLayoutParams(topLayoutLayoutParams);
        switchAccountButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_swi_account"));
        switchAccountButton.setVisibility(View.VISIBLE);
        switchAccountButton.setOnClickListener(this);
        loadingText = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_loading_text"));
        loadingText.setText("亲爱的" + account + "，登陆中");
        startTimer();
    }

    @Override
    public void onClick(View v) {
        // Cancelling first stops further ticks from being scheduled, so timeOutLogin is not
        // reached after the user chose to switch.
        cancelTimer();
        if (callBack != null) {
            callBack.swiAccount();
        }
        dismiss();
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so it
     * must be created on a thread with a Looper, normally the main thread.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            remainingMillis = remainingMillis - 1000;
            Log.i("startTimer", "startTimer" + remainingMillis);
            // With ticks at 0, 1 and 2 seconds the value becomes 1000, 0 and -1000, so the timeout
            // fires on the third tick, about two seconds in.
            if (remainingMillis < 0) {
                cancelTimer();
                dismissAllowingStateLoss();
                if (callBack != null) {
                    callBack.timeOutLogin();
                }
            }
        }
    };

    public void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread; posting a message moves the
                // countdown and dismissal onto the Handler's thread.
                timeoutHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }


    /**
     * Both references are nulled, so repeated calls are harmless.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(metrics);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int w = 0;
            int h = 0;
            switch (GlobalState.uiStyle) {
                case "ui_mori":

                case "ui_maoxian":

                case "ui_gaoda":
                    w = metrics.widthPixels;
                    h = WindowManager.LayoutParams.MATCH_PARENT;
                    break;
                default:
                    // By default the window takes 80% of the width and the full height in pixels.
                    w = (int) (metrics.widthPixels * 0.8);
                    h = metrics.heightPixels;
                    break;
            }
            // Landscape overrides every style. For example, 2340×1080 gives a width of 1170 and a
            // height of 1080.
            if (metrics.widthPixels > metrics.heightPixels) {
                w = (int) (metrics.widthPixels * 0.5);
                h = metrics.heightPixels;
            }
            getDialog().getWindow().setLayout(w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_swiaccountloading";
    }
}
