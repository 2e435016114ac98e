/*
 * Shows the account and password passed in its arguments in a dialog that can't be cancelled by
 * back or an outside touch. Four seconds after initView, or when the close icon is tapped, it
 * renders the root view to a bitmap, passes it to ImageSaveUtil.saveScreenshot, and dismisses
 * itself. The pending timer is removed in onDismiss and onDestroy, so a manual close stops the
 * timed capture from running a second time.
 */
package com.zennolio.slg.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.ImageSaveUtil;
import com.zennolio.gamesdk.utils.XxUtils;

/**
 * 注册成功界面
 */

public class RegisterSuccessDialog extends CompatDialogFragment implements View.OnClickListener {

    /**
     * Callers must put both strings in the arguments under these keys.
     */
    public static String ARG_ACCOUNT = "account";
    public  static String ARG_PASSWORD = "psd";
    private TextView accountHint, passwordHint;
    private ImageView closeButton;

    /**
     * Left null when the arguments or a key are missing; TextView shows null as empty text.
     */
    private String account, password;

    /**
     * Both are created in initView; onDismiss and onDestroy use them to cancel the delayed
     * capture.
     */
    private Runnable dismissTask;
    private Handler handler;
    private View rootView;

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_register_success";
    }

    @Override
    public void initView(final View view) {
        try {
            // If either call throws, the exception is printed. If the first call throws,
            // setCancelable is skipped too.
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle args = getArguments();
        if (args != null) {
            account = args.getString(ARG_ACCOUNT);
            password = args.getString(ARG_PASSWORD);
        }

        // Kept so onClick can capture the same view that the timer captures.
        this.rootView = view;
        accountHint = view.findViewById(XxUtils.addRInfo("id", "xinxin_account_hint"));
        accountHint.setText(account);

        passwordHint = view.findViewById(XxUtils.addRInfo("id", "xinxin_psd_hint"));
        passwordHint.setText(password);
        closeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);

        // 4秒后保存界面截图并关闭
        dismissTask = new Runnable() {
            @Override
            public void run() {
                try {
                    view.setDrawingCacheEnabled(true);
                    view.buildDrawingCache();
                    Bitmap cache = view.getDrawingCache();
                    // The cast throws if GlobalState.appContext isn't an Activity. The catch
                    // absorbs this, so only the save is lost.
                    ImageSaveUtil.saveScreenshot((Activity) GlobalState.appContext,cache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the dialog closes even when the capture or save fails.
                dismissAllowingStateLoss();
            }
        };
        handler = new Handler();
        // new Handler() binds to the looper of the thread running initView; the task runs 4000 ms
        // later.
        handler.postDelayed(dismissTask, 4000);
    }

    /**
     * Only the close icon registers this listener. A tap saves the capture right away and then
     * dismisses, which also cancels the timer through onDismiss.
     */
    @Override
    public void onClick(View view) {
        try {
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();
            Bitmap cache = rootView.getDrawingCache();
            ImageSaveUtil.saveScreenshot((Activity) GlobalState.appContext,cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissAllowingStateLoss();
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // The catch covers a null handler when initView never ran.
            handler.removeCallbacks(dismissTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(handler != null){
            handler.removeCallbacks(dismissTask);
        }
    }
}
