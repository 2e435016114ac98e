/*
 * Shows a notice that back presses and outside touches cannot close. Its button opens the
 * phone-binding dialog through DialogManager and then closes this one; the close icon only closes
 * it. AccountUpgradeDialog and UserCenterDialog show it when the server answers with -16.
 */
package com.zennolio.gamesdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * 功能：账号升级提示
 *
 */

public class AccountUpgradeHintDialog extends CompatDialogFragment implements View.OnClickListener {
    private Button btnUpgrade;
    private ImageView ivClose;
    private TextView tvHint;

    @Override
    public void initView(View view) {
        btnUpgrade = (Button) view.findViewById(XxUtils.addRInfo("id", "xinxin_btn_upgrade_account"));
        btnUpgrade.setOnClickListener(this);
        ivClose = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        ivClose.setOnClickListener(this);
        tvHint = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_hint"));

        setCancelable(false);
        // Logs view events under code 220.
        logViewEvents(view, "220");
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpgrade) {  //绑定手机
            // Opens the binding dialog before this one is dismissed, passing the activity field
            // and null as the second argument.
            DialogManager.getInstance().showBindingPhoneDialog(activity, null);
            AccountUpgradeHintDialog.this.dismiss();
        } else if (v == ivClose) {
            AccountUpgradeHintDialog.this.dismiss();
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_account_upgrade_hint";
    }
}
