/*
 * Shows a gift code with the dates it is given out, and can copy the code to the clipboard. The
 * code and the two dates travel in the fragment arguments, and initView reads them into fields and
 * displays them. The copy button puts the code on the clipboard, shows a toast and closes the
 * dialog.
 */
package com.zennolio.slg.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;

public class GiftCodeDialog extends CompatDialogFragment implements View.OnClickListener {

    private TextView closeView;
    private TextView codeView, dateView, copyButton;
    /**
     * The empty-string defaults are what is shown when the dialog is built without arguments.
     */
    private String code = "", startDate = "", endDate = "";

    /**
     * Fragments are recreated through a no-argument constructor. Values set by the other
     * constructor survive this because they live in the arguments.
     */
    public GiftCodeDialog() {
    }

    /**
     * These values are kept in the arguments, so a restored dialog has them too, and are put on
     * screen in initView.
     */
    public GiftCodeDialog(String code, String startDate, String endDate){
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("s_date", startDate);
        args.putString("e_date", endDate);
        setArguments(args);
    }

    @Override
    public void initView(View view) {
        closeView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeView.setOnClickListener(this);
        codeView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_giftcode"));
        dateView = (TextView) view.findViewById(XxUtils.addRInfo("id", "tv_data"));
        // Without arguments the empty defaults stay, so the code view is blank and the date line
        // shows only its label and the dash.
        if (getArguments() != null) {
            code = getArguments().getString("code");
            startDate = getArguments().getString("s_date");
            endDate = getArguments().getString("e_date");
        }
        codeView.setText(code);
        dateView.setText("发放日期：" + startDate + " - " + endDate);
        copyButton = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_getgiftcode_copy"));
        // Copies the code field, which already holds the value from the arguments by the time this
        // can be clicked.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("xinxin_getgiftcode_copy", "code=" + code);
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("kkk", code);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtil.show(getActivity(),"复制成功！");
                // The dialog closes after every copy, so a second copy means opening it again.
                dismiss();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_getgift_code";
    }

    /**
     * Only closeView is registered with this listener, so any call means close.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                // The width is half the screen in landscape and 80% in portrait, truncated to an
                // int. For example, 1920x1080 gives 960 px and 1080x1920 gives 864 px, and the
                // height wraps the content.
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

}
