/*
 * Shows one news article full-screen. initView reads the "id" argument and requests the article's
 * details with a loading indicator. The response fills the title, subtitle, time and HTML content,
 * and the close icon dismisses the dialog.
 */
package com.zennolio.slg.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.NewsDetailsBean;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.HtmlTextLoader;
import com.zennolio.gamesdk.utils.XxUtils;

public class NewsDetailDialog extends CompatDialogFragment implements View.OnClickListener {

    private TextView tvTopTitle;
    private TextView tvArticleTitle;
    private TextView tvArticleTitleSub;
    private TextView tvArticleTime;
    private TextView tvArticleContent;
    private ImageView ivClose;

    @Override
    public void initView(View v) {
        // Custom window animation for showing and hiding, applied before the views are looked up.
        getDialog().getWindow().setWindowAnimations(
                XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));

        tvTopTitle = (TextView) v.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        tvArticleTitle = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_title"));
        tvArticleTitleSub = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_title_sub"));
        tvArticleTime = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_time"));
        tvArticleContent = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_content"));

        tvTopTitle.setText("");
        ivClose = (ImageView) v.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        ivClose.setOnClickListener(this);
        // Without arguments there is no article to load, so the dialog closes right away.
        if (getArguments() != null) {
            loadArticleDetail(getArguments().getString("id"));
        } else {
            ToastUtil.show(activity, "");
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            dismiss();
        }
    }

    private void loadArticleDetail(String id) {
        // withLoading shows a loading indicator tied to the activity while the request runs.
        HttpClient.getInstance().newBuilder()
                .action("getArticleDetail")
                .param("id", id)
                .withLoading(true, activity)
                .build()
                .execute(new JsonCallback2<NewsDetailsBean>(NewsDetailsBean.class) {
                    @Override
                    protected void onFailure(int errCode, String msg) {
                        // Only a toast is shown on failure; the dialog stays open with empty
                        // fields.
                        ToastUtil.show(getActivity(), msg);
                    }

                    @Override
                    protected void onSuccess(NewsDetailsBean data) {
                        tvArticleTitle.setText(data.getData().getTitle());
                        // Concatenating an empty string turns the subtitle and time into text,
                        // whatever their type.
                        tvArticleTitleSub.setText(data.getData().getSubTitle() + "");
                        tvArticleTime.setText(data.getData().getTime() + "");
                        tvArticleContent.setText(data.getData().getContent());
                        // The plain text set just above is replaced by the HTML-rendered content.
                        HtmlTextLoader.setHtmlText(activity, tvArticleContent, data.getData().getContent());

                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both orientations give the same result: the window fills the screen.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                getDialog().getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_news_detail";
    }
}
