/*
 * Generic two-button message dialog. A caller stores the title, content, listeners and display
 * flags with setDialogData, and initView copies them into the views when the layout is built.
 * setDialogData must therefore be called before the view is created, because it only sets fields
 * and never touches views already shown. The layout is chosen from GlobalState.uiStyle.
 */
package com.zennolio.gamesdk.dialog;

import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;

public class CommonDialog extends CompatDialogFragment {
    private String title;
    private TextView titleView;
    private String content;
    /**
     * Defaults used when setDialogData is never called: the cancel button is shown and the content
     * is centred.
     */
    private boolean hideCancel = false;
    private boolean centerContent = true;
    private TextView contentView;
    private TextView cancelView, confirmView;
    private View.OnClickListener cancelListener, confirmListener;

    @Override
    public String getLayoutName() {
        // "ui_sanguo" picks the alternative layout. Every other style value uses the default one.
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                return "slg_xinxin_dialog_commom";
            default:
                return "xinxin_dialog_commom";
        }
    }

    @Override
    public void initView(View view) {
        titleView = (TextView) view.findViewById(XxUtils.addRInfo(getActivity(), "id", "xinxin_tv_dialog_title"));
        titleView.setText(title);
        contentView = (TextView) view.findViewById(XxUtils.addRInfo(getActivity(), "id", "xinxin_tv_dialog_content"));
        // Scrolling lets long content scroll inside the text view instead of being cut off.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(content);
        if (centerContent) {
            contentView.setGravity(Gravity.CENTER);
        } else {
            contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        cancelView = (TextView) view.findViewById(XxUtils.addRInfo(getActivity(), "id", "xinxin_tv_dialog_lift"));
        cancelView.setText("取消");
        // With a null listener this code attaches no handler, and neither button dismisses the
        // dialog itself. Closing is left to the listeners passed in.
        if (cancelListener != null) {
            cancelView.setOnClickListener(cancelListener);
        }
        confirmView = (TextView) view.findViewById(XxUtils.addRInfo(getActivity(), "id", "xinxin_tv_dialog_right"));
        confirmView.setText("确定");
        if (confirmListener != null) {
            confirmView.setOnClickListener(confirmListener);
        }
        // GONE removes the cancel button from the layout entirely, so only confirm remains.
        if (hideCancel) {
            cancelView.setVisibility(View.GONE);
        }
    }

    public void setDialogData(String title, String content, boolean hideCancel, View.OnClickListener cancelListener, View.OnClickListener confirmListener, boolean centerContent) {
        this.title = title;
        this.content = content;
        this.hideCancel = hideCancel;
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
        this.centerContent = centerContent;
    }
}
