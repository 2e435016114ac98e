/*
 * Shows a dialog that cannot be cancelled and tracks a download, then offers an install button
 * when the download is done. initView registers the fragment on the default EventBus. Each
 * DownloadProgress event then reaches onEventMainThread, which updates the bar, the percent text
 * and the size text. onDestroy removes the registration. setHintText has to be called before the
 * view is built, because initView copies hintText into the hint view only once. A click on the
 * confirm button passes control to ApkDownloader to install.
 */
package com.zennolio.gamesdk.download;

import android.app.DownloadManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.download.progress.DownloadProgress;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.ApkDownloader;
import com.zennolio.gamesdk.utils.XxUtils;
import de.greenrobot.event.EventBus;

public class DownloadDialog extends CompatDialogFragment implements View.OnClickListener {

    private String hintText;
    private TextView hintView;
    private TextView percentView;
    private TextView confirmButton;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;
    private TextView sizeView;

    @Override
    public String getLayoutName() {
        // The "ui_sanguo" style gets the slg-prefixed layout and every other style gets the
        // default one. Both layouts must contain each view id that initView looks up.
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                return "slg_xinxin_dialog_download";
            default:
                return "xinxin_dialog_download";
        }
    }

    @Override
    public void initView(View parent) {
        // This registration is paired with the unregister call in onDestroy. Without that pairing,
        // the bus would keep delivering events to a destroyed fragment.
        EventBus.getDefault().register(this);
        progressLayout = parent.findViewById(XxUtils.addRInfo("id", "xinxin_ll_progress"));
        progressBar = parent.findViewById(XxUtils.addRInfo("id", "xinxin_progress"));
        confirmButton = parent.findViewById(XxUtils.addRInfo("id", "xinxin_tv_confirm"));
        hintView = parent.findViewById(XxUtils.addRInfo("id", "xinxin_tv_hint"));
        percentView = parent.findViewById(XxUtils.addRInfo("id", "xinxin_tv_percent"));
        sizeView = parent.findViewById(XxUtils.addRInfo("id", "xinxin_zise"));
        hintView.setText(hintText);

        confirmButton.setOnClickListener(this);
        // Back presses and touches outside the dialog do not close it.
        setCancelable(false);
    }

    /**
     * EventBus runs methods named onEventMainThread on the UI thread, so views can be changed
     * directly here. The progressBar check skips events that arrive before initView has run.
     */
    public void onEventMainThread(DownloadProgress progress) {
        if (progressBar != null && progress != null) {
            progressBar.setProgress(progress.getPercent());
            percentView.setText(progress.getPercent() + "%");
            // Multiplying by 100, doing integer division by one MiB, then dividing by 100f gives
            // MiB cut to two decimals. For example, 1,572,864 bytes gives 157,286,400 / 1,048,576
            // = 150, which becomes 1.5.
            float downloadedSize = progress.getDownloadedBytes() * 100 / (1024 * 1024) / (float) 100;
            // The total is cut to whole MiB, so 5,500,000 bytes shows as 5. The clamp below stops
            // a reading such as 5.24 from showing as more than 5.
            int totalSize = (int) (progress.getTotalBytes() / (1024 * 1024));
            if (downloadedSize > totalSize) {
                downloadedSize = totalSize;
            }
            String sizeText = downloadedSize + "" + totalSize + "";
            sizeView.setText(sizeText);
            // Either signal of completion is enough: a successful status or 100 percent. Either
            // one swaps the progress area for the confirm button.
            if (progress.getStatus() == DownloadManager.STATUS_SUCCESSFUL || progress.getPercent() == 100) {
                progressLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only takes effect if called before initView, which reads the value once.
     */
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            ApkDownloader.getInstance().installApk();
        }
    }
}
