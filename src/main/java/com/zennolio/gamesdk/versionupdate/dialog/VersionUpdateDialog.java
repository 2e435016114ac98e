/*
 * Shows the version-update prompt, configured only from the fragment arguments that
 * VersionUpdater.showUpdateDialog fills in. Confirm takes one of two routes chosen by
 * downloadType: "1" opens the URL in a browser through startDownload, and any other value calls
 * startDownloadService, which hands the URL to XxDownLoadService. UpdateType "3" makes the prompt
 * mandatory by hiding every exit except confirm.
 */
package com.zennolio.gamesdk.versionupdate.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.download.DownloadDialog;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.versionupdate.service.XxDownLoadService;

public class VersionUpdateDialog extends CompatDialogFragment{

    private TextView tvUpgradeTip, tvNote;
    private TextView tvConfirm, tvCancel;
    private ImageView ivClose;

    @Override
    public String getLayoutName() {
        // Layouts are picked by name, so only the "ui_sanguo" style gets its own layout, and every
        // other value, including an unknown one, falls back to the default.
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                return "slg_xinxin_dialog_versionupdate";
            default:
                return "xinxin_view_versionundate";
        }
    }

    @Override
    public void initView(View view) {
        // Back presses and outside touches never close this dialog, so only the buttons dismiss
        // it.
        setCancelable(false);
        tvUpgradeTip = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_version_upgrade"));
        tvNote = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_version_note"));
        tvNote.setVisibility(View.GONE);
        tvUpgradeTip.setText(getArguments().getString("UpdateTip"));
        try {
            // The browser fallback link is offered only on the service route. If downloadType is
            // missing, the call throws, the catch logs it and the note stays hidden.
            if (!getArguments().getString("downloadType").equals("1")) {
                String note = "注意:部分机型如无法下载,请点击此链接到浏览器下载";
                SpannableString noteText = new SpannableString(note);
                // The span runs from index 16 up to but not including 19, so only those three
                // characters of the note can be tapped. Editing the note text means moving these
                // indices too.
                noteText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(getArguments().getString("downloadPath"));
                        intent.setData(content_url);
                        activity.startActivity(intent);
                    }
                }, 16, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvNote.setText(noteText);
                // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the
                // note would not respond to touch.
                tvNote.setMovementMethod(LinkMovementMethod.getInstance());
                tvNote.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage());
            e.printStackTrace();
        }

        tvConfirm = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_confirm"));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getArguments().getString("downloadType").equals("1")) {
                        //重定向
                        startDownload();
                        // For a mandatory update the prompt stays open after the browser opens, so
                        // the user cannot go back to the game.
                        if (!getArguments().getString("UpdateType").equals("3")) {
                            dismissAllowingStateLoss();
                        }
                    } else {
                        startDownloadService();
                        // On the service route the prompt always closes, because progress is shown
                        // by the DownloadDialog instead.
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvCancel = view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_cancel"));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ivClose = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Hiding close and cancel, together with setCancelable(false), leaves confirm as the only
        // way out.
        if (getArguments().getString("UpdateType").equals("3")) {
            ivClose.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        }
    }

    private void startDownload() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(getArguments().getString("downloadPath"));
            intent.setData(content_url);
            activity.startActivity(intent);
            // Both callbacks are empty, so the tip dialog's buttons only close it.
            DialogManager.getInstance().showTipDialog(activity, "温馨提示", "游戏更新包已为您安排下载中，可在手机浏览器的下载管理或顶部状态栏中查看下载进度。下载完成后，点击安装包即可。", true,false,false, new ClickCallback() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDownloadService() {
        String updateType = getArguments().getString("UpdateType");
        // A null UpdateType skips the progress dialog, but the service is still started below.
        if (updateType != null && (updateType.equals("2") || updateType.equals("3"))){
            DownloadDialog downloadDialog = new DownloadDialog();
            downloadDialog.setHintText(getArguments().getString("UpdateTip"));
            if (!downloadDialog.isAdded() && !downloadDialog.isVisible() && !downloadDialog.isRemoving()) {
                getFragmentManager().beginTransaction().add(downloadDialog, "downLoadDialog").commitAllowingStateLoss();
            }
        }
        // These extra keys must match what XxDownLoadService.onStartCommand reads.
        Intent intent = new Intent(activity, XxDownLoadService.class);
        intent.putExtra("downloadTaskId",getArguments().getString("downloadPath"));
        intent.putExtra("downloadTaskType", getArguments().getString("UpdateType"));
        activity.startService(intent);
    }
}
