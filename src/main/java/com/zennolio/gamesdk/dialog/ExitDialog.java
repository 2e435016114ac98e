/*
 * Exit confirmation dialog. The left button reports the exit to XxExitListener and dismisses; the
 * right button only dismisses. Both buttons send an analytics event. onStart sizes the window from
 * the screen width, using a smaller height ratio for the "ui_maoxian" style, and the layout itself
 * depends on GlobalState.uiStyle.
 */
package com.zennolio.gamesdk.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zennolio.gamesdk.callback.XxExitListener;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;

public class ExitDialog extends CompatDialogFragment {
    private TextView leftButton, rightButton;
    private XxExitListener exitListener;

    /**
     * The no-argument constructor leaves exitListener null. The left button then sends no event,
     * calls nothing and does not dismiss.
     */
    public ExitDialog() {
    }

    public ExitDialog(XxExitListener xxExitListener) {
        this.exitListener = xxExitListener;
    }

    @Override
    public String getLayoutName() {
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                return "slg_xinxin_dialog_exit";
            default:
                return "xinxin_dialog_exit";
        }
    }

    @Override
    public void initView(View contentView) {
        leftButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_dialog_lift"));
        rightButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_dialog_right"));
        leftButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitListener != null) {
                            LogReportUtils.getInstance().sendEvent("660");
                            // The listener is called with 54 before dismiss, so it runs while the
                            // dialog is still showing.
                            exitListener.exitSuccess(54);
                            dismiss();
                        }
                    }
                });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogReportUtils.getInstance().sendEvent("650");
                dismiss();
            }
        });
        logViewEvents(contentView, "640");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is applied in onStart after super. The null checks skip resizing when there is
        // no dialog or window.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Height ratio: 0.5 by default, 0.4 for "ui_maoxian".
            double rate = 0.5;
            switch (GlobalState.uiStyle) {
                case "ui_maoxian":
                    rate = 0.4;
                    break;
            }
            // Both branches size from the width. For example, a width of 1920 gives 1632 by 960,
            // or 1632 by 768 with ratio 0.4.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * rate));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * rate));
            }
        }
    }
}
