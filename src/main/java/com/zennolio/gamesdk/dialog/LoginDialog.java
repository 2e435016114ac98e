/*
 * Login dialog that holds one content view at a time (account login, phone login or quick
 * registration) in a container, and switches between them through three tab labels. Each show
 * method replaces the title and rewrites the tab texts, and onClick chooses the next view from the
 * clicked tab's current text, so the labels act as the dialog's navigation state. initView
 * registers on the EventBus, wires the tabs and picks the first view. LoginEvent code 1 closes the
 * dialog and code 2 falls back to phone login. onStart blocks the back key and outside touches and
 * sizes the window.
 */
package com.zennolio.gamesdk.dialog;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.login.XxLoginByAccountView;
import com.zennolio.gamesdk.login.XxLoginByPhoneNunView;
import com.zennolio.gamesdk.login.XxRegisterQuickView;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.LoginEvent;
import de.greenrobot.event.EventBus;

public class LoginDialog extends CompatDialogFragment implements View.OnClickListener {

    private LinearLayout tabContainer;
    private TextView phoneLoginTab;
    private TextView accountLoginTab;
    private TextView registerTab;
    private TextView titleView;
    private final String smsLoginLabel = "短信登录";
    private final String phoneLoginLabel = "手机登录";

    @Override
    public void onStart() {
        super.onStart();
        // Any exception while configuring the window is only printed, leaving the dialog at its
        // default size and behaviour.
        try {
            setBackKeyListener();
            this.getDialog().setCanceledOnTouchOutside(false);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (getDialog() != null && getDialog().getWindow() != null) {
                // The width is 85% of the shorter screen side, with height wrapping the content,
                // so both orientations give the same width: 1920x1080 and 1080x1920 both yield
                // 1080 * 0.85 = 918 px.
                if (metrics.widthPixels > metrics.heightPixels) {
                    this.getDialog().getWindow().setLayout((int) (metrics.heightPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    this.getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The container is emptied before the label is examined, so the view added by the matching
        // branch replaces the previous one.
        tabContainer.removeAllViews();
        if (v == phoneLoginTab) {
            // Dispatch goes by label, not by which tab was clicked, so the same label does the
            // same thing on any tab.
            if (phoneLoginTab.getText().equals(phoneLoginLabel)) {
                LogReportUtils.getInstance().sendEvent("70");
                showPhoneLogin();
            } else if (phoneLoginTab.getText().equals("账号注册")) {
                showQuickRegister();
            } else if (phoneLoginTab.getText().equals("账号登录")) {
                LogReportUtils.getInstance().sendEvent("100");
                showAccountLogin();
            }
        } else if (v == accountLoginTab) {
            // The same three-way label dispatch as the phone tab, applied to this tab's current
            // text.
            if (accountLoginTab.getText().equals(phoneLoginLabel)) {
                LogReportUtils.getInstance().sendEvent("70");
                showPhoneLogin();
            } else if (accountLoginTab.getText().equals("账号注册")) {
                showQuickRegister();
            } else if (accountLoginTab.getText().equals("账号登录")) {
                LogReportUtils.getInstance().sendEvent("100");
                showAccountLogin();
            }
        } else if (v == registerTab) {
            if (registerTab.getText().equals(phoneLoginLabel)) {
                LogReportUtils.getInstance().sendEvent("70");
                showPhoneLogin();
            } else if (registerTab.getText().equals("账号注册")) {
                showQuickRegister();
            } else if (registerTab.getText().equals("账号登录")) {
                LogReportUtils.getInstance().sendEvent("100");
                showAccountLogin();
            }
        }
    }

    /**
     * Only the phone and register tabs are relabelled here, giving a way to switch to phone login
     * or to registration from the account view.
     */
    private void showAccountLogin() {
        phoneLoginTab.setText(phoneLoginLabel);
        titleView.setText("账号登录");
        phoneLoginTab.setText(phoneLoginLabel);
        registerTab.setText("账号注册");
        XxLoginByAccountView loginByAccountView = new XxLoginByAccountView(activity);
        logViewEvents(loginByAccountView, "30");
        tabContainer.addView(loginByAccountView, createLayoutParams());
    }

    /**
     * Chooses the first view: quick registration when the yyb guide flag is off and no saved
     * logins exist, account login otherwise.
     */
    private void initLoginView() {
        boolean isYybGuide = false;
        try {
            // getIdentifier returns 0 when the string resource is missing, so the id > 0 check
            // skips the lookup in that case and the flag stays false.
            int id = activity.getResources().getIdentifier("is_yyb_guide", "string", activity.getPackageName());
            if (id > 0) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // such as "1" or "yes", leaves the flag false.
                isYybGuide = Boolean.valueOf(activity.getString(XxUtils.addRInfo("string", "is_yyb_guide")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("xinxin", "is_yyb_guide:" + isYybGuide);
        // Without the yyb guide and without saved logins, start with quick registration
        if (!isYybGuide && (LoginStore.loadLoginInfos() == null || LoginStore.loadLoginInfos().size() <= 0)) {
            showQuickRegister();
            return;
        }
        showAccountLogin();
    }

    /**
     * No analytics event is sent here; the tab handlers send "70" before calling this.
     */
    private void showPhoneLogin() {
        XxLoginByPhoneNunView loginByPhoneNunView = new XxLoginByPhoneNunView(activity);
        titleView.setText(phoneLoginLabel);
        // From phone login the two tabs offer registration and account login, so every other view
        // stays reachable.
        phoneLoginTab.setText("账号注册");
        registerTab.setText("账号登录");
        LinearLayout.LayoutParams layoutParams = createLayoutParams();
        tabContainer.addView(loginByPhoneNunView, layoutParams);
    }

    private void showQuickRegister() {
        XxRegisterQuickView quickView = new XxRegisterQuickView(activity);
        logViewEvents(quickView, "20");
        // The registration view starts fetching an account from the network before it is attached
        // to the container.
        quickView.getAccountFromNet();
        titleView.setText("账号注册");
        phoneLoginTab.setText(phoneLoginLabel);
        registerTab.setText("账号登录");
        LinearLayout.LayoutParams layoutParams = createLayoutParams();
        tabContainer.addView(quickView, layoutParams);
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public String getLayoutName() {
        return "xinxin_login_child";
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Sends event "40" on every dismissal and ends the EventBus subscription; onDestroy
     * unregisters as well, so the subscription ends whichever of the two runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogReportUtils.getInstance().sendEvent("40");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers LoginEvent to this method on the main thread, which makes the
     * view changes here allowed.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            dismiss();
        } else if (event.getCode() == 2) {
            // For code 2 the phone login view is shown directly, without updating the title or the
            // tab labels the way showPhoneLogin does.
            ToastUtil.show(activity, "请确认SIM卡能正常使用并且短信权限已经打开");
            tabContainer.removeAllViews();
            XxLoginByPhoneNunView phoneLoginView = new XxLoginByPhoneNunView(activity);
            tabContainer.addView(phoneLoginView, createLayoutParams());
        }
    }

    @Override
    public void initView(View rootView) {
        // Registration happens as soon as the view is built, and is paired with the unregister
        // calls in onDismiss and onDestroy.
        EventBus.getDefault().register(this);
        tabContainer = (LinearLayout) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_linearlayout_logincontrol"));
        phoneLoginTab = (TextView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_phonelogin"));
        accountLoginTab = (TextView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_alreadyaccount"));
        registerTab = (TextView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_registeraccount"));
        titleView = (TextView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_title"));
        phoneLoginTab.setOnClickListener(this);
        accountLoginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        // Called last because it uses the container and tab fields assigned above.
        initLoginView();
    }

    // Swallows the back key so the dialog cannot be closed with it
    private void setBackKeyListener() {
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key; every other key returns false and
                    // keeps its default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
