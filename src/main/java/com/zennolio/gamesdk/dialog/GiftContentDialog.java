/*
 * Shows the details of one gift in a dialog. The GiftDatas given to the constructor is read in
 * initView, which receives the content view and fills icon, name, remaining count, end date,
 * content and usage. Only the close image is wired to onClick.
 */
package com.zennolio.gamesdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.defineview.XxRoundCornerImageView;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.utils.XxUtils;
import com.xx.commom.glide.c_2;

/**
 * Description:礼包详情窗口
 */

public class GiftContentDialog extends CompatDialogFragment implements View.OnClickListener {
    /**
     * Set only by the constructor and must be non-null by the time initView runs.
     */
    private GiftDatas gift;
    private XxRoundCornerImageView gameIcon;
    private TextView nameText;
    private TextView surplusText;
    private TextView deadlineText;
    private TextView lookCodeText;
    private TextView contentText;
    private TextView getGiftText;
    private ImageView closeImage;

    public GiftContentDialog(GiftDatas gift) {
        this.gift = gift;
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_gift_content";
    }

    @Override
    public void initView(View contentView) {
        gameIcon = ((XxRoundCornerImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_gift_gameicon_detail")));
        c_2.a(activity).a(gift.getImg()).a(gameIcon);

        nameText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_gift_name_detail"));
        nameText.setText(gift.getName());

        surplusText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_gift_surplus_detail"));
        // Appending an empty string turns the count into text. If getNum returns a number, this
        // keeps it away from the setText(int) overload, which treats its argument as a resource
        // id.
        surplusText.setText(gift.getNum() + "");

        deadlineText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_gift_deadline_detail"));
        deadlineText.setText(gift.getEDate());

        lookCodeText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_lookforgamecode"));

        contentText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_gift_content_detail"));
        contentText.setText(gift.getContent());

        getGiftText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_gift_getgift_detail"));
        getGiftText.setText(gift.getUsage());

        closeImage = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only closeImage is registered with this listener, and clicking it dismisses the dialog.
        if (v == closeImage) {
            dismiss();
        }
    }
}
