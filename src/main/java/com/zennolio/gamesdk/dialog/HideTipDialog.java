/*
 * Offers to hide the floating window and re-show it when the device is flipped. "Hide" is honored
 * only when FlipSensor reports sensor support. In that case it hides the window, stores the
 * "HIDEFLOAT" preference and registers a flip listener that sets the window's hidden state on each
 * flip. "Cancel" removes that preference and unregisters the sensor. Both buttons close the
 * dialog.
 */
package com.zennolio.gamesdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.floatwindow.FloatWindow;
import com.zennolio.gamesdk.utils.FlipSensor;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.xx.commom.glide.c_2;
import com.xx.commom.glide.f_2;

public class HideTipDialog extends CompatDialogFragment {
    private TextView hideText;
    private TextView cancelText;
    private ImageView gifView;

    @Override
    public void initView(View view) {
        cancelText = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_dialog_cancel"));
        hideText = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_dialog_hide"));
        // The drawable resource named by XxUtils.addRInfo is loaded into this ImageView by the
        // chained call below.
        gifView = view.findViewById(XxUtils.addRInfo("id", "iv_tishi_gif"));
        ((f_2) c_2.a(activity)
                .a(Integer.valueOf(XxUtils.addRInfo("drawable", "xinxin_shoushi")))
                .a(com.xx.commom.glide.load.engine.j.d))
                .a(gifView);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling undoes any earlier hide setup: the stored flag is removed and the
                // flip listener unregistered.
                SpHelper.removePref(activity, "HIDEFLOAT");
                FlipSensor.getInstance().unregisterSensor();
                dismissAllowingStateLoss();
            }
        });
        hideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without sensor support nothing is hidden or stored, and the dialog simply
                // closes.
                if (FlipSensor.getInstance().isSensorSupported(activity)) {
                    FloatWindow.getInstance().setFloatHidden(true);
                    // This hides the window; reversed starts true, so the first flip event shows
                    // it again.
                    SpHelper.putPref(activity, "HIDEFLOAT", true);
                    FlipSensor.getInstance().setReversed(true);
                    FlipSensor.getInstance().registerSensor(new FlipSensor.OnFlipListener() {
                        @Override
                        public void onFlipped(boolean upside) {
                            // The window is hidden while upside is true and shown when it is
                            // false.
                            FloatWindow.getInstance().setFloatHidden(upside);
                        }
                    });
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_turn_hide_tip";
    }
}
