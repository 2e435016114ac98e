/*
 * A full-screen customer service dialog that fetches contact details from the server and shows
 * only the channels the response fills in. initView binds the views, starts a waiting animation
 * and calls loadService. On success, loadService hands the response to showServiceInfo, which
 * keeps it in serviceBean and toggles each section. For each action button it handles, onClick
 * reads serviceBean to dial a number, open a link or web page, or copy text to the clipboard, and
 * reports numbered events through LogReportUtils.
 */
package com.zennolio.slg.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.CustomeServiceBean;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.SpannableTextUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;

import java.util.List;

public class ContactServiceDialog extends CompatDialogFragment implements View.OnClickListener {
    private TextView callPhoneView;
    private TextView qqView;
    private LinearLayout qqLayout;
    private LinearLayout phoneLayout;
    private TextView addQqButton;
    private TextView addCallButton;
    private TextView addGzhButton;
    private TextView onlineButton;
    private LinearLayout gzhLayout;
    private LinearLayout onlineLayout;
    private ImageView closeIcon;
    private TextView titleView;
    private LinearLayout contactLayout;
    private ImageView contactIcon;
    private TextView contactText;
    private AnimationDrawable waitAnim;
    /**
     * Set only in showServiceInfo after a successful load; the click handlers read their numbers
     * and links from it.
     */
    private CustomeServiceBean serviceBean;
    private LinearLayout qqGroupLayout;
    private TextView qqGroupButton;

    @Override
    public void initView(View rootView) {
        // The window animation style is looked up by resource name through XxUtils.addRInfo, as
        // are all the view ids below.
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
        titleView=rootView.findViewById(XxUtils.addRInfo("id","xinxin_tv_top_title_slg"));
        titleView.setText("客服");
        closeIcon=rootView.findViewById(XxUtils.addRInfo("id","xinxin_iv_close_dia"));
        closeIcon.setOnClickListener(this);
        callPhoneView=rootView.findViewById(XxUtils.addRInfo("id","xinxin_tv_call_phone"));
        addQqButton=rootView.findViewById(XxUtils.addRInfo("id","btn_add_qq"));
        addCallButton=rootView.findViewById(XxUtils.addRInfo("id","btn_add_call"));
        callPhoneView.setOnClickListener(this);
        addQqButton.setOnClickListener(this);
        addCallButton.setOnClickListener(this);
        qqView=rootView.findViewById(XxUtils.addRInfo("id","xinxin_tv_add_qq"));
        qqLayout=rootView.findViewById(XxUtils.addRInfo("id","ll_add_qq"));
        phoneLayout=rootView.findViewById(XxUtils.addRInfo("id","ll_call_phone"));
        qqView.setOnClickListener(this);
        gzhLayout=rootView.findViewById(XxUtils.addRInfo("id","ll_add_gzh"));
        addGzhButton=rootView.findViewById(XxUtils.addRInfo("id","btn_add_gzh"));
        addGzhButton.setOnClickListener(this);
        onlineLayout=rootView.findViewById(XxUtils.addRInfo("id","ll_service_online"));
        onlineButton=rootView.findViewById(XxUtils.addRInfo("id","btn_service_online"));
        onlineButton.setOnClickListener(this);
        contactLayout=rootView.findViewById(XxUtils.addRInfo("id","xinxin_ll_contact_customer"));
        // The contact area starts out visible, so the waiting animation, and on failure the error
        // message, are seen until a response arrives.
        contactLayout.setVisibility(View.VISIBLE);
        contactIcon=rootView.findViewById(XxUtils.addRInfo("id","xinxin_iv_contact_customer"));
        contactText=rootView.findViewById(XxUtils.addRInfo("id","xinxin_tv_contact_customer"));
        qqGroupLayout=rootView.findViewById(XxUtils.addRInfo("id","ll_add_qq_group"));
        qqGroupButton=rootView.findViewById(XxUtils.addRInfo("id","btn_add_qq_group"));
        qqGroupButton.setOnClickListener(this);

        // The drawable is cast to AnimationDrawable and started before the request, so it runs
        // while loadService waits; both callbacks stop it.
        waitAnim = (AnimationDrawable) getResources().getDrawable(XxUtils.addRInfo("drawable","xinxin_pay_wait_anim"));
        contactIcon.setImageDrawable(waitAnim);
        waitAnim.start();
        loadService();
        logViewEvents(rootView,"540");
    }

    private void loadService() {
        // Sends a request with the action kf and parses the body into CustomeServiceBean through
        // JsonCallback2.
        HttpClient.getInstance().newRequest().action("kf").build().execute(new JsonCallback2<CustomeServiceBean>(CustomeServiceBean.class) {

            @Override
            protected void onError(int err_code, String message) {
                // On failure the message is shown twice, as a toast and in the contact text, and
                // the contact area stays visible in place of the service sections.
                Log.e("xinxin","kf onError： "+message);
                ToastUtil.show(getActivity(),message);
                waitAnim.stop();
                contactText.setText(message);
                contactLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccess(CustomeServiceBean response) {
               // On success the waiting area is hidden and the sections are filled in from the
               // response.
               waitAnim.stop();
               contactLayout.setVisibility(View.GONE);
               showServiceInfo(response);
            }
        });
    }

    private void showServiceInfo(CustomeServiceBean response) {
        serviceBean=response;
        // Every section below follows one rule: it is hidden when its field is empty or the string
        // 0, and shown otherwise. For example, getKft2() returning 0 hides the phone row, while
        // any other non-empty value shows it with the hotline prefix followed by that value.
        if(TextUtils.isEmpty(response.getData().getPyqUrl())||response.getData().getPyqUrl().equals("0")){
            qqGroupLayout.setVisibility(View.GONE);
        }else {
            qqGroupLayout.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(response.getData().getKfq2())||response.getData().getKfq2().equals("0")){
            qqLayout.setVisibility(View.GONE);
        }else {
            qqLayout.setVisibility(View.VISIBLE);
            // The text shown here comes from getKfq2, while the add button later opens getKfqUrl,
            // so the two fields are read separately.
            qqView.setText(SpannableTextUtils.create("客服QQ公众号- ")
                    .append(response.getData().getKfq2()).foregroundColor(ContextCompat.getColor(activity, XxUtils.addRInfo("color", "xinxin_black"))).build());
        }
        if(TextUtils.isEmpty(response.getData().getKft2())||response.getData().getKft2().equals("0")){
            phoneLayout.setVisibility(View.GONE);
        }else {
            phoneLayout.setVisibility(View.VISIBLE);
            callPhoneView.setText(SpannableTextUtils.create("客服热线电话- ")
                    .append(response.getData().getKft2()).foregroundColor(ContextCompat.getColor(activity, XxUtils.addRInfo("color", "xinxin_black"))).build());
        }
        // For this section and the online one, the field only decides visibility; its value is
        // read again when the button is clicked.
        if(TextUtils.isEmpty(response.getData().getGamePlayer())||response.getData().getGamePlayer().equals("0")){
            gzhLayout.setVisibility(View.GONE);
        }else {
            gzhLayout.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(response.getData().getContactURL2())||response.getData().getContactURL2().equals("0")){
            onlineLayout.setVisibility(View.GONE);
        }else {
            onlineLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity against the bound fields, and a click from any view
        // not listed here does nothing.
        if (v == addCallButton) {
            // Event 550 is sent before the dial attempt. Event 560 follows only if startActivity
            // returned without throwing and queryIntentActivities finds at least one handler.
            LogReportUtils.getInstance().sendEvent("550");
            try {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+serviceBean.getData().getKft2()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                List<ResolveInfo> handlers = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (handlers != null && handlers.size() > 0) {
                    LogReportUtils.getInstance().sendEvent("560");
                }

            } catch (Exception e) {
                // Any exception from building or starting the intent, such as a device with no
                // dialer, ends here in a toast instead of a crash.
                e.printStackTrace();
                Log.e("xinxin", "Intent.ACTION_DIAL:  " + e.getMessage().toString());
                ToastUtil.show(activity,"该设备暂不支持电话功能");
            }
        } else if (v == addQqButton) {
            // This branch follows the dial pattern: 570 is sent before opening getKfqUrl with
            // ACTION_VIEW, and 580 only after a successful start with a resolvable handler.
            LogReportUtils.getInstance().sendEvent("570");
            String qqUrl = serviceBean.getData().getKfqUrl();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                startActivity(intent);
                List<ResolveInfo> handlers = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if(handlers !=null && handlers.size()>0) {
                    LogReportUtils.getInstance().sendEvent("580");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(activity,"未安装手Q或安装的版本不支持");
            }
        }else if(v==closeIcon){
            // dismissAllowingStateLoss lets the dialog close even after the host state has been
            // saved, where a plain dismiss would throw.
            dismissAllowingStateLoss();

        }else if(v==addGzhButton){
            copyOfficialAccount();
        }else if(v == onlineButton){
            LogReportUtils.getInstance().sendEvent("610");
            // Opens XxCommonWebActivity with the getContactURL2 link under the url extra and 620
            // under the action extra.
            activity.startActivity(new Intent(activity, XxCommonWebActivity.class).putExtra("url",serviceBean.getData().getContactURL2()).putExtra("action","620"));
        }else if(v==qqGroupButton){
            LogReportUtils.getInstance().sendEvent("590");
            joinQqGroup();
        }
    }

    /**
     * Copies the getGamePlayer value to the clipboard under the label gzh, then shows a tip dialog
     * whose right button calls openWechat and whose left button does nothing.
     */
    private void copyOfficialAccount() {
        //将公众号复制到剪贴板
        ClipboardManager cm = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("gzh", serviceBean.getData().getGamePlayer()));
        DialogManager.getInstance().showTipDialog(activity, "温馨提示", "微信公众号已复制到剪切板，请打开微信添加好友，点击“公众号”粘贴搜索", false, true, true, new ClickCallback() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                openWechat();
            }
        });
    }

    private void openWechat() {
        // The installed-package check comes first, so a missing app gets its own message instead
        // of falling into the generic failure toast.
        if (!AppUtils.isAppInstalled(activity, "com.tencent.mm")) {
            ToastUtil.show(activity,"您的手机没有安装微信");
            return;
        }
        try {
            Uri uri = Uri.parse("weixin://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(activity, "打开微信失败，请手动打开微信添加");
        }
    }
    private void joinQqGroup(){
        // The intent carries only the getPyqUrl data URI and no action, so the target is resolved
        // from that URI; getPyqKey is only logged after a successful start.
        Intent intent = new Intent();
        intent.setData(Uri.parse(serviceBean.getData().getPyqUrl()));
        try {
            startActivity(intent);
            Log.e("xinxin", "initQqGroup:  " + serviceBean.getData().getPyqKey());
        } catch (Exception e) {
            Log.e("xinxin", "initQqGroup Exception:  " + e.getMessage().toString());
            ToastUtil.show(activity,"未安装手Q或安装的版本不支持");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both orientation branches set MATCH_PARENT for width and height, so the dialog fills the
        // window either way.
        if (getDialog() !=null && getDialog().getWindow() != null) {
            if( dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }else {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_contact_customer";
    }
}
