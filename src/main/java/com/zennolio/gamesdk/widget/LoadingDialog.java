/*
 * Shows a single app-wide loading spinner with a message. It is held in a static field so any
 * caller can dismiss it later. show returns null and opens nothing when the activity is null or
 * finishing, or when a dialog is already visible.
 */
package com.zennolio.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.utils.XxUtils;

public class LoadingDialog {

    private static Dialog dialog;

    public static Dialog show(Activity act, String msg, boolean canCancel) {
        if (act == null || act.isFinishing()) {
            // 界面消失，不再显示
            return null;
        }
        // A dialog that is still referenced but no longer showing gets replaced.
        if (dialog != null && dialog.isShowing()) {
            return null;
        }
        // dialog加载中View
        View view = LayoutInflater.from(act).inflate(XxUtils.addRInfo(act, "layout", "xinxin_dialog_loading"), null);
        TextView text = view.findViewById(XxUtils.addRInfo(act, "id", "tv_loadview_msg"));
        text.setText(msg);

        // 自定义Dialog
        dialog = new Dialog(act, XxUtils.addRInfo(act, "style", "tw_CustomDialog"));
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setContentView(view, param);
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        try {
            if (null != dialog) {
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissForActivity(Activity act) {
        try {
            // When the activity is null or finishing, the dialog is left alone and the static
            // reference is kept.
            if (null != dialog && act != null && !act.isFinishing()) {
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
