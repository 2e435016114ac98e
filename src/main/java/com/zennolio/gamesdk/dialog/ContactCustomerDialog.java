/*
 * Shows customer-service contact options fetched with the "kf" HTTP action. A loading animation
 * plays while the request runs. On success, each option row is shown only if its server field is
 * non-empty and not "0". The fetched bean is kept in serviceBean, and each option's click handler
 * reads it again. The handlers open a dialer, a URL, an in-SDK web page or a group link, or copy
 * an account name to the clipboard and offer to open the messaging app. The call and add rows send
 * a second analytics event when the system reports an activity that can handle their intent.
 */
package com.zennolio.gamesdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.http.HttpCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.model.CustomeServiceBean;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;

import java.util.List;

public class ContactCustomerDialog extends CompatDialogFragment implements View.OnClickListener {

    /**
     * Until bindServiceInfo runs, these option rows keep the visibility the layout gives them.
     */
    private TextView callPhoneView, addQqView, contactOnlineView, addQqGroupView, addWxGzhView;
    private ImageView contactIcon, closeButton;
    private TextView contactText;
    private LinearLayout contactLayout;
    private AnimationDrawable loadingAnim;
    /**
     * Set in bindServiceInfo once the "kf" request succeeds; it is null before then. The option
     * click handlers read their links and numbers from it.
     */
    private CustomeServiceBean serviceBean;

    @Override
    public void initView(View contentView) {
        closeButton = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        callPhoneView = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_call_phone"));
        callPhoneView.setOnClickListener(this);
        addQqView = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_add_qq"));
        addQqView.setOnClickListener(this);
        contactOnlineView = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tvcontact_online"));
        contactOnlineView.setOnClickListener(this);
        addQqGroupView = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_add_qq_group"));
        addQqGroupView.setOnClickListener(this);
        addWxGzhView = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_add_wx_gzh"));
        addWxGzhView.setOnClickListener(this);
        /**
         * loading
         */
        contactLayout = (LinearLayout) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_ll_contact_customer"));
        // The loading area doubles as the error area: on failure it stays visible with the
        // message, and on success it is hidden.
        contactLayout.setVisibility(View.VISIBLE);
        contactIcon = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_contact_customer"));
        contactText = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_contact_customer"));
        // The animation drawable is looked up by resource name and attached to the icon. It only
        // plays once start is called.
        loadingAnim = (AnimationDrawable) getResources().getDrawable(XxUtils.addRInfo("drawable", "xinxin_pay_wait_anim"));
        contactIcon.setImageDrawable(loadingAnim);
        loadingAnim.start();
        loadServiceInfo();
        logViewEvents(contentView, "540");
    }

    private void loadServiceInfo() {
        HttpClient.getInstance().newRequest().action("kf").build()
                .execute(new HttpCallback<CustomeServiceBean>(CustomeServiceBean.class) {
            @Override
            protected void onFailure(int errorCode, String errorMessage) {
                Log.e("xinxin", "kf onError： " + errorMessage);
                ToastUtil.show(getActivity(), errorMessage);
                // On failure the animation stops, and the message appears both as a toast and in
                // the loading area in place of the loading text.
                loadingAnim.stop();
                contactText.setText(errorMessage);
                contactLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccess(CustomeServiceBean result) {
                loadingAnim.stop();
                contactLayout.setVisibility(View.GONE);
                bindServiceInfo(result);
            }
        });
    }

    /**
     * Every row follows the same rule: hidden when its field is null, empty or exactly "0", and
     * visible otherwise. For example, getKft2 returning "0" hides the call row, while "12345"
     * shows it.
     */
    private void bindServiceInfo(CustomeServiceBean customeServiceBean) {
        serviceBean = customeServiceBean;
        // Which field drives which row: getPyqUrl the group row, getKfq2 the add row, getKft2 the
        // call row, getContactURL2 the online row, and getGamePlayer the copy row.
        if (TextUtils.isEmpty(customeServiceBean.getData().getPyqUrl()) || customeServiceBean.getData().getPyqUrl().equals("0")) {
            addQqGroupView.setVisibility(View.GONE);
        } else {
            addQqGroupView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(customeServiceBean.getData().getKfq2()) || customeServiceBean.getData().getKfq2().equals("0")) {
            addQqView.setVisibility(View.GONE);
        } else {
            addQqView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(customeServiceBean.getData().getKft2()) || customeServiceBean.getData().getKft2().equals("0")) {
            callPhoneView.setVisibility(View.GONE);
        } else {
            callPhoneView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(customeServiceBean.getData().getContactURL2()) || customeServiceBean.getData().getContactURL2().equals("0")) {
            contactOnlineView.setVisibility(View.GONE);
        } else {
            contactOnlineView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(customeServiceBean.getData().getGamePlayer()) || customeServiceBean.getData().getGamePlayer().equals("0")) {
            addWxGzhView.setVisibility(View.GONE);
        } else {
            addWxGzhView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == callPhoneView) {
            LogReportUtils.getInstance().sendEvent("550");
            try {
                // ACTION_DIAL opens the dialer with the number filled in instead of placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceBean.getData().getKft2()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The activity query runs after startActivity. Event "560" is therefore sent only
                // when the launch did not throw and at least one handler matches.
                List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager
                        .MATCH_ALL);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    LogReportUtils.getInstance().sendEvent("560");
                }
            } catch (Exception e) {
                // Any exception from the launch, such as no activity for the dial intent, ends
                // here with a toast.
                e.printStackTrace();
                Log.e("xinxin", "Intent.ACTION_DIAL:  " + e.getMessage().toString());
                ToastUtil.show(activity, "该设备暂不支持电话功能");
            }
        } else if (v == addQqView) {
            //加好友
            LogReportUtils.getInstance().sendEvent("570");
            // The row's visibility depends on getKfq2, but the link opened here comes from
            // getKfqUrl.
            String url = serviceBean.getData().getKfqUrl();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager
                        .MATCH_ALL);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    LogReportUtils.getInstance().sendEvent("580");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(activity, "未安装手Q或安装的版本不支持");
            }
        } else if (v == contactOnlineView) {
            //在线客服
            LogReportUtils.getInstance().sendEvent("610");
            // Online support opens in the SDK's own web activity, with the URL and "620" passed as
            // the "action" extra.
            Intent intent = new Intent(activity, XxCommonWebActivity.class);
            activity.startActivity(intent.putExtra("url", serviceBean.getData().getContactURL2()).putExtra("action", "620"));
        } else if (v == addQqGroupView) {
            //加QQ群
            LogReportUtils.getInstance().sendEvent("590");
            joinQqGroup();
        } else if (v == closeButton) {
            dismissAllowingStateLoss();
        } else if (v == addWxGzhView) {
            copyWechatAccount();
        }
    }

    private void copyWechatAccount() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData myClip = ClipData.newPlainText("gzh", serviceBean.getData().getGamePlayer());
        cm.setPrimaryClip(myClip);
        DialogManager.getInstance().showTipDialog(activity, "温馨提示", "微信公众号已复制到剪切板，请打开微信添加好友，点击“公众号”粘贴搜索", false, true, true, new ClickCallback() {
            @Override
            public void onRightClick() {
                openWechat();
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    private void openWechat() {
        // The package-name check comes first, so a missing app gets its own toast instead of the
        // generic failure toast.
        if (!AppUtils.isAppInstalled(activity, "com.tencent.mm")) {
            ToastUtil.show(activity, "您的手机没有安装微信");
            return;
        }
        try {
            // A bare scheme URI just launches the app. A launch failure falls through to the
            // catch.
            Uri uri = Uri.parse("weixin://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(activity, "打开微信失败，请手动打开微信添加");
        }
    }

    /**
     * Opens the QQ group link from the customer service info.
     */
    private void joinQqGroup() {
        // The intent carries only data and no action. Any launch failure shows the same toast as
        // the add row.
        Intent intent = new Intent();
        intent.setData(Uri.parse(serviceBean.getData().getPyqUrl()));
        try {
            startActivity(intent);
            // The logged key is read from the same service bean only after the launch succeeds.
            Log.e("xinxin", "initQqGroup:  " + serviceBean.getData().getPyqKey());
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Log.e("xinxin", "initQqGroup Exception:  " + e.getMessage().toString());
            ToastUtil.show(activity, "未安装手Q或安装的版本不支持");
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_contact_customer";
    }
}
