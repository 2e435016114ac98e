/*
 * Dialog that shows a notice web page in a WebView. The page URL arrives as the tag given to
 * show(), is kept in noticeUrl and is loaded when the view is set up. GlobalState.uiStyle picks
 * the layout, and for the "ui_maoxian" and "ui_mori" styles it also makes the WebView and page
 * background transparent and the text white. Links to any other URL open in XxCommonWebActivity
 * instead of inside the dialog.
 */
package com.zennolio.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;

public class NoticeDialog extends CompatDialogFragment {

    private ImageView closeButton;
    private WebView webView;
    private String noticeUrl;

    @Override
    public String getLayoutName() {
        // GlobalState.uiStyle must not be null: a switch on a null String throws NullPointerException.
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                return "slg_xinxin_dialog_notice_before_login";
            default:
                return "xinxin_dialog_notice_beforelogin";
        }
    }

    @Override
    public void initView(View rootView) {
        webView = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_webview_notice"));
        closeButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // These two styles draw the WebView without a background; onPageFinished then makes the
        // page body transparent as well.
        switch (GlobalState.uiStyle) {
            case "ui_maoxian":
            case "ui_mori":
                webView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }
        webView.setWebViewClient(new WebViewClient() {
            // Only the notice page itself loads here; other links open in a separate activity
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // The comparison is an exact string match, so the same page with a different query
                // string, for example noticeUrl plus "?p=2", opens in the separate activity.
                if (!url.equals(noticeUrl)) {
                    getActivity().startActivity(new Intent(getActivity(), XxCommonWebActivity.class).putExtra("url", url));
                } else {
                    view.loadUrl(url);
                }
                // Returning true in both branches means the WebView never loads a URL on its own;
                // this method does all loading.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The styling scripts run after every finished page load in this WebView,
                // including reloads of the notice page.
                switch (GlobalState.uiStyle) {
                    case "ui_maoxian":
                    case "ui_mori":
                        // Transparent page background and white text for these UI styles
                        try {
                            final String transparentBodyJs = "javascript:function getSub(){document.getElementsByTagName('body')[0].style.background='transparent'};getSub();";
                            final String whiteTextJs = "javascript:function getSub(){document.getElementsByTagName('body')[0].style.webkitTextFillColor='white'};getSub();";
                            // A javascript: URL runs its script in the page now shown; each of the
                            // two scripts defines its own getSub and calls it at once, so the
                            // second definition does not affect the first script.
                            webView.loadUrl(transparentBodyJs);
                            webView.loadUrl(whiteTextJs);
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // setSafeBrowsingEnabled exists only from API 26 (Android O), so older versions skip the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport, overview mode and the single-column layout fit the page to the dialog
        // width, with pinch zoom allowed but the on-screen zoom buttons hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        // noticeUrl is only set by show(), so it is null here if the dialog was shown any other
        // way.
        webView.loadUrl(noticeUrl);
    }

    // The tag passed to show() is the notice URL
    @Override
    public void show(FragmentManager manager, String url) {
        // The transaction started by super.show is committed later, so noticeUrl is assigned
        // before the fragment's view is built and initView can load it.
        super.show(manager, url);
        noticeUrl = url;
    }
}
