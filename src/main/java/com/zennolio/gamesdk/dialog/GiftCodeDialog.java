/*
 * Shows a claimed gift code with a copy button and a close icon; copying puts the code on the
 * clipboard as plain text, toasts 复制成功！ and dismisses. The code is read back from the "code"
 * argument when the views are set up, so it survives re-creation. For "ui_gaoda", "ui_maoxian" and
 * "ui_mori" it also fills in gift name, usage and end date from the "gift_name", "usage" and
 * "e_date" arguments, which the code-only constructor does not supply.
 */
package com.zennolio.gamesdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;

public class GiftCodeDialog extends CompatDialogFragment implements View.OnClickListener {

    private TextView giftNameText;
    private TextView giftDescText;
    private TextView giftCodeText;
    private TextView endTimeText;
    private Button copyButton;
    private ImageView closeButton;
    /**
     * Set by the constructor and reread from the arguments in initView; the copy button copies
     * this value.
     */
    private String code;
    private String giftName = "";
    private String usage = "";

    /**
     * The framework uses this constructor when it recreates the fragment; the code then comes from
     * the arguments.
     */
    public GiftCodeDialog() {
    }

    /**
     * The code given here is also put into the arguments, so a recreated dialog shows it too. A
     * caller's later setArguments replaces that bundle.
     */
    public GiftCodeDialog(String code) {
        this.code = code;
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        setArguments(bundle);
    }

    @Override
    public void initView(View view) {
        closeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        giftCodeText = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_giftcode"));
        copyButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_getgiftcode_copy"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, after initView has set it, so the copied text
                // matches the one shown.
                Log.i("xinxin_getgiftcode_copy", "code=" + code);
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("kkk", code));
                ToastUtil.show(getActivity(), "复制成功！");
                dismiss();
            }
        });


        switch (GlobalState.uiStyle) {
            case "ui_gaoda"://高达
            case "ui_maoxian":
            case "ui_mori":
                endTimeText = view.findViewById(XxUtils.addRInfo("id", "xixnin_tv_end_time"));
                giftDescText = view.findViewById(XxUtils.addRInfo("id", "tv_gift_text"));
                giftNameText = view.findViewById(XxUtils.addRInfo("id", "xinxin_giftname_detail"));
                // These text views are looked up only for these styles, so in other styles they
                // stay null and are never touched.
                if (getArguments() != null) {
                    code = getArguments().getString("code");
                    giftName = getArguments().getString("gift_name");
                    usage = getArguments().getString("usage");
                    giftNameText.setText(giftName);
                    giftDescText.setText(usage);
                    endTimeText.setText(getArguments().getString("e_date"));
                }
                break;
            default:
                if (getArguments() != null)
                    code = getArguments().getString("code");
                break;
        }
        // Null when the dialog has no arguments, which the TextView shows as empty text.
        giftCodeText.setText(code);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_getgift_code";
    }
}
