/*
 * Shows a newly registered account and password taken from the fragment arguments. After five
 * seconds, or on a click, it snapshots its own view, saves the snapshot through ImageSaveUtil and
 * dismisses. Three UI styles drive the delay with a CountDownTimer that counts down on the enter
 * button; every other style uses a Handler-posted Runnable. onDismiss and onDestroy both cancel
 * whichever closer is pending, so it cannot fire after the dialog is gone.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.ImageSaveUtil;
import com.zennolio.gamesdk.utils.XxUtils;

public class QuickRegisterDialog extends CompatDialogFragment implements View.OnClickListener {

    /**
     * Callers put the account and password into the arguments Bundle under these keys.
     */
    public static String ACCOUNT_KEY = "account";
    public static String PSD_KEY = "psd";
    private String account;
    private String psd;
    private Runnable closeRunnable;
    private Handler handler;
    private ImageView closeButton;
    private View rootView;
    private CountDownTimer countDownTimer;
    private Button enterButton;
    private TextView accountView;
    private TextView passwordView;

    @Override
    public void initView(View view) {

        // Without arguments both values stay null, and the two TextViews show empty text.
        Bundle args = getArguments();
        if (args != null) {
            account = args.getString(ACCOUNT_KEY);
            psd = args.getString(PSD_KEY);
        }
        rootView = view;
        accountView = view.findViewById(XxUtils.addRInfo("id", "xinxin_account_hint"));
        accountView.setText(account);
        passwordView = view.findViewById(XxUtils.addRInfo("id", "xinxin_psd_hint"));
        passwordView.setText(psd);
        closeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        // A switch on a String throws if GlobalState.uiStyle is null, so it must be set before
        // this dialog is shown.
        switch (GlobalState.uiStyle) {
            case "ui_mori":
            case "ui_maoxian":
            case "ui_gaoda":
                enterButton = view.findViewById(XxUtils.addRInfo("id", "btn_go"));
                enterButton.setOnClickListener(this);
                startCountDown();
                break;
            default:
                closeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If appContext is not an Activity, the cast throws. The catch absorbs
                            // it, and the dialog still dismisses below.
                            view.setDrawingCacheEnabled(true);
                            view.buildDrawingCache();
                            Bitmap drawingCache = view.getDrawingCache();
                            ImageSaveUtil.saveScreenshot((Activity) GlobalState.appContext, drawingCache);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissAllowingStateLoss();
                    }
                };
                handler = new Handler();
                // Other styles close automatically after 5000 ms with no countdown shown.
                handler.postDelayed(closeRunnable, 5000L);
                break;
        }
    }

    private void startCountDown() {
        countDownTimer = new CountDownTimer(5000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4980 ms remaining shows as 4.
                enterButton.setText("进入游戏(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {

                try {
                    rootView.setDrawingCacheEnabled(true);
                    rootView.buildDrawingCache();
                    Bitmap drawingCache = rootView.getDrawingCache();
                    ImageSaveUtil.saveScreenshot((Activity) GlobalState.appContext, drawingCache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissAllowingStateLoss();
            }
        }.start();
    }

    /**
     * Both the close and the enter button route here, so either one saves the snapshot before
     * dismissing.
     */
    @Override
    public void onClick(View v) {

        try {
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap drawingCache = rootView.getDrawingCache();
            ImageSaveUtil.saveScreenshot((Activity) GlobalState.appContext, drawingCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // onDismiss covers normal closing and this covers teardown without dismissal. Both null
        // checks make a second cleanup a no-op.
        super.onDestroy();
        try {
            if (handler != null && closeRunnable != null) {
                handler.removeCallbacks(closeRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the runnable and nulling the timer stops a pending auto-close from trying to
        // dismiss a second time.
        if (handler != null && closeRunnable != null) {
            handler.removeCallbacks(closeRunnable);
        }
        if (countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_register_quick";
    }

}
