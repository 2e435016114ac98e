/*
 * Shows the account-and-password login dialog, fills it from saved or server-side login history,
 * and sends the login request. initViews first moves accounts from an old preference key into
 * LoginStore, then picks a history source: the local store or a "getuuid" request, depending on
 * the channel state and the is_yyb_guide string resource. That history is kept in loginInfoList,
 * which the account popup's adapter reads live, so row clicks and deletes reload the list and call
 * notifyDataSetChanged. A login that succeeds hands the result to LoginManager and closes the
 * dialog. An EventBus "close_login_dialog" event also closes it.
 */
package com.zennolio.slg.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.LoginManager;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.GetUuidBean;
import com.zennolio.gamesdk.net.model.LoginInfo;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.widget.CustomEditText;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.EventString;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginAccountDialog extends CompatDialogFragment implements View.OnClickListener {

    private View v;
    private ImageView ivDelPsd;
    private List<LoginInfo> loginInfoList;
    private AccountHistoryAdapter twAccountHistoryAdapter;
    private PopupWindow popupWindow;
    private CustomEditText etAccount;
    private CustomEditText etPsd;
    private ListView listView;
    private List<LoginInfo> savedAccounts;
    private LinearLayout llAccount;
    private ImageView imgSwitchPsd;
    private ImageView imgMore;
    private Button btnLogin;
    private TextView tvForget;
    private TextView tvRegisterAccount;
    private TextView tvRegisterPhone;
    private TextView tvRegisterQuick;
    private TextView tvAgreement;
    private CheckBox cbAgreement;
    /**
     * True while the history popup is shown as a drop-down. showAccountListPop toggles it, and
     * picking a row resets it to false.
     */
    private boolean popShow = false;
    private GetUuidBean getUuidBean;
    /**
     * False means the password is masked: the first tap on the eye icon reveals it, and each tap
     * flips this flag.
     */
    private boolean isHide;
    /**
     * Boxed flag that is auto-unboxed in the if tests; initViews sets it from an optional string
     * resource.
     */
    private Boolean is_yyb_guide = false;

    @Override
    public void initView(View v) {
        this.v = v;
        // Registered here so onEvent receives close requests; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sends event code "40" on every dismissal, including the dismissAllowingStateLoss calls
        // after login and on the close event.
        LogReportUtils.getInstance().sendEvent("40");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception while sizing is printed and ignored, so the dialog keeps its default size.
        try {
            setDialogKeyListener();
            // The back key is also consumed, so the dialog closes only through a successful login
            // or the close event.
            getDialog().setCanceledOnTouchOutside(false);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (getDialog() != null && getDialog().getWindow() != null) {
                // The shorter screen side sets both dimensions. For example, 1920x1080 landscape
                // gives 0.85*1080 = 918 wide and 0.9*1080 = 972 high, and 1080x1920 portrait gives
                // the same 918x972.
                if (dm.widthPixels > dm.heightPixels) {
                    getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), (int) (dm.heightPixels * 0.9));
                } else {
                    getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * 0.9));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDialogKeyListener() {
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key; other keys return false and get
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_login_account";
    }

    private void initViews() {
        // Must run before any history load, so that accounts migrated from the old key appear in
        // LoginStore.
        loadSavedAccounts();

        cbAgreement = (CheckBox) v.findViewById(XxUtils.addRInfo("id", "xinxin_cb_register_agreement"));
        // Only the value 0 unchecks the box; any other value leaves the layout's default state.
        if (GlobalState.agreementChecked == 0) {
            cbAgreement.setChecked(false);
        }

        etAccount = (CustomEditText) v.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"));
        etPsd = (CustomEditText) v.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        tvRegisterPhone = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_phone_register"));
        tvRegisterAccount = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_account_register"));
        tvRegisterQuick = (TextView) v.findViewById(XxUtils.addRInfo("id", "tv_register_quick"));
        tvRegisterAccount.setOnClickListener(this);
        tvRegisterPhone.setOnClickListener(this);
        tvRegisterQuick.setOnClickListener(this);

        tvAgreement = (TextView) v.findViewById(XxUtils.addRInfo("id", "tvAgreement"));
        // Opens the user agreement URL from DomainConfig in the common web activity.
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("xinxin", "url:" + DomainConfig.userAgreementUrl);
                Intent intent = new Intent(activity, XxCommonWebActivity.class);
                intent.putExtra("url", DomainConfig.userAgreementUrl);
                activity.startActivity(intent);
            }
        });
        llAccount = (LinearLayout) v.findViewById(XxUtils.addRInfo("id", "xinxin_linearlayout_account"));
        btnLogin = (Button) v.findViewById(XxUtils.addRInfo("id", "xinxin_btn_login_account"));
        imgSwitchPsd = (ImageView) v.findViewById(XxUtils.addRInfo("id", "xinxin_login_del_password"));
        imgMore = (ImageView) v.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_more"));
        tvForget = (TextView) v.findViewById(XxUtils.addRInfo("id", "xinxin_login_forget_password"));
        btnLogin.setOnClickListener(this);
        imgSwitchPsd.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        try {
            // optional string resource; stays false when missing or unreadable
            if (activity.getResources().getIdentifier("is_yyb_guide", "string", activity.getPackageName()) > 0) {
                is_yyb_guide = Boolean.valueOf(activity.getString(XxUtils.addRInfo("string", "is_yyb_guide")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            is_yyb_guide = false;
        }
        Log.i("xinxin", "is_yyb_guide:" + is_yyb_guide);
        // In the no-state channel, the local LoginStore is the history source unless is_yyb_guide
        // is true; every other case fetches history from the server.
        if (SdkFlowController.getInstance().isXinxinChannelNoState()) {
            if (is_yyb_guide) {
                getAccountList();
            } else {
                LoginInfo info = loadLastAccount();
                // An empty history leaves both fields blank; otherwise they are filled with
                // LoginStore's current login entry.
                if (loginInfoList == null || loginInfoList.size() == 0) {

                } else {
                    etAccount.setText(info.getU());
                    etPsd.setText(info.getP());
                }
            }
        } else {
            getAccountList();
        }
        PointUtils.reportPointEmpty("XxLoginByAccountView_show", "");
        logViewEvents(v, "30");
    }

    // moves accounts stored under the old preference key into the login store, then clears that key
    private void loadSavedAccounts() {
        savedAccounts = new ArrayList<LoginInfo>();
        // An empty or missing value means there is nothing to migrate, and the key is left
        // untouched.
        String info = XxUtils.getStringKeyForValue(activity, "tanwan_info");
        if (!TextUtils.isEmpty(info)) {
            savedAccounts = XxUtils.getLoginInfo(activity, info);
            if (savedAccounts != null && savedAccounts.size() > 0) {
                for (int i = 0; i < savedAccounts.size(); i++) {
                    Logger.logInfo(savedAccounts.get(i).getU());
                    //保存账号密码
                    LoginStore.saveLogin(activity, savedAccounts.get(i).getU(), savedAccounts.get(i).getP(), true);
                }
            }
            XxUtils.setSharePreferences(activity, "tanwan_info", null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // No request is sent until the agreement box is checked.
            if (!cbAgreement.isChecked()) {
                ToastUtil.show(activity, "请先同意协议");
                return;
            }
            LogReportUtils.getInstance().sendEvent("90");
            PointUtils.reportPointEmpty("Login_click", "");
            LoadingDialog.show(activity, "", true);
            final String uname = etAccount.getText().toString();
            final String psd = etPsd.getText().toString();
            // A password of exactly 32 characters is sent with type 2; any other length, for
            // example 8, is sent with type 1.
            int loginType = 1;
            if (psd.length() == 32) {
                loginType = 2;
            }
            HttpClient.getInstance().newBuilder()
                    .action("login")
                    .param("wx_app_id", SdkFlowController.getInstance().getAppName(activity))
                    .param("uname", uname)
                    .param("pwd", psd)
                    .param("type", loginType + "")
                    .build()
                    .execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onSuccess(LoginReturn data) {
                            // The result is stored globally and the auto-login, saved-password and
                            // logged-out prefs are written around the LoginManager call before the
                            // dialog closes.
                            GlobalState.loginResult = data;
                            SpHelper.putPref(activity, "isautologin", true);
                            SpHelper.putPref(activity, "savepsd", true);
                            LoginManager.getInstance().handleLoginResult(activity, uname, psd, true, data);
                            SpHelper.putPref(activity, "islogout", false);
                            // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                            // if the callback arrives after the activity has saved its state.
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onResponse(LoginReturn data) {
                            // When is_sm_pop is 1, the server's buttons and message are shown in a
                            // tips dialog.
                            if (data.getIs_sm_pop() == 1) {
                                DialogManager.getInstance().showTipsWithButtons(
                                        activity, data.getSm_buttons(), data.getSm_message()
                                );
                            }
                        }

                        @Override
                        protected void onFailure(int errCode, String msg) {
                            LoadingDialog.dismiss();
                            ToastUtil.show(activity, msg);
                        }

                        @Override
                        public void onError(int errCode, String msg) {
                            // Runs the base handling first, then stops if the activity is gone,
                            // because the tip dialog needs a live activity.
                            super.onError(errCode, msg);
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            String content = "亲爱的玩家，您好！登录异常，如有需要请联系客服\n错误码：" + errCode + "\n" + msg;
                            // The error code and message are appended to a fixed text; both button
                            // callbacks do nothing further.
                            DialogManager.getInstance().showTipDialog(activity, "", content, true, true, true, new ClickCallback() {
                                @Override
                                public void onLeftClick() {

                                }

                                @Override
                                public void onRightClick() {

                                }
                            });
                        }
                    });
        } else if (v == ivDelPsd) {
            etAccount.setText("");
            etPsd.setText("");
        } else if (v == imgMore) {
            showAccountListPop();
        } else if (v == tvForget) {
            LogReportUtils.getInstance().sendEvent("110");
            ForgetPsdDialog fragment = new ForgetPsdDialog();
            fragment.show(activity.getFragmentManager(), "twForgetPsdDialog");
        } else if (v == tvRegisterAccount) {
            AccountRegisterDialog xxRegisterAccountDialog = new AccountRegisterDialog();
            Bundle bundle = new Bundle();
            // The same register dialog is opened with position 0 here and position 1 from the
            // phone link.
            bundle.putInt("position", 0);
            xxRegisterAccountDialog.setArguments(bundle);
            xxRegisterAccountDialog.show(activity.getFragmentManager(), "XxRegisterAccountDialog_slg");
        } else if (v == tvRegisterPhone) {
            AccountRegisterDialog xxRegisterPhoneDialog = new AccountRegisterDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("position", 1);
            xxRegisterPhoneDialog.setArguments(bundle);
            xxRegisterPhoneDialog.show(activity.getFragmentManager(), "XxRegisterAccountDialog_slg");

        } else if (v == tvRegisterQuick) {
            RegisterQuickAccountDialog xxRegisterQuickDialog = new RegisterQuickAccountDialog();
            xxRegisterQuickDialog.show(activity.getFragmentManager(), "XxRegisterQuickDialog_slg");
        } else if (v == imgSwitchPsd) {
            if (!isHide) {
                //设置EditText文本为可见的
                etPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                imgSwitchPsd.setImageResource(XxUtils.addRInfo("drawable", "slg_xinxin_eye_open_icon"));
            } else {
                //设置EditText文本为隐藏的
                etPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgSwitchPsd.setImageResource(XxUtils.addRInfo("drawable", "slg_xinxin_eye_close_icon"));
            }
            isHide = !isHide;
        }
    }

    protected void showAccountListPop() {
        // Without history there is nothing to list, so no popup is created.
        if (loginInfoList == null || loginInfoList.size() < 1) {
            return;
        }
        if (popupWindow == null) {
            // The adapter and list view are built once and reused if the popup is ever recreated.
            if (twAccountHistoryAdapter == null) {
                twAccountHistoryAdapter = new AccountHistoryAdapter();
                listView = new ListView(activity);
                listView.setFooterDividersEnabled(true);
                listView.setHeaderDividersEnabled(true);
                View vFooter = new View(activity);
                View vHeader = new View(activity);
                // Empty header and footer views, with their dividers enabled, draw a divider above
                // the first row and below the last.
                listView.addHeaderView(vHeader);
                listView.addFooterView(vFooter);
                listView.setAdapter(twAccountHistoryAdapter);
            }
            // The popup matches the account row's width and is 3.5 rows tall; for example, a 100
            // px row gives 350 px.
            popupWindow = new PopupWindow(listView, llAccount.getWidth(), (int) (llAccount.getHeight() * 3.5));
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(llAccount);
            popShow = true;
        } else if (popShow) {
            popupWindow.dismiss();
            popShow = false;
        } else if (!popShow) {
            popupWindow.showAsDropDown(llAccount);
            popShow = true;
        }
    }

    private void getAccountList() {
        HttpClient.getInstance().newBuilder()
                .action("getuuid")
                .build()
                .execute(new JsonCallback<GetUuidBean>(GetUuidBean.class) {
                    @Override
                    protected void onSuccess(GetUuidBean data) {
                        getUuidBean = data;
                        // The list is reversed before the current-entry lookup unless is_yyb_guide
                        // is true, so the lookup and the popup see the same order.
                        if (!is_yyb_guide) {
                            Collections.reverse(getUuidBean.getData());
                        }

                        LoginInfo loginInfo = LoginStore.getCurrentLoginInfo(GlobalState.appContext, getUuidBean.getData());
                        loginInfoList = data.getData();
                        // With an empty list, the fields keep their current text.
                        if (loginInfoList == null || loginInfoList.size() == 0) {

                        } else {
                            etAccount.setText(loginInfo.getU());
                            etPsd.setText(loginInfo.getP());
                        }
                    }
                });
    }

    /**
     * EventBus delivery method; only the "close_login_dialog" tag acts, and it closes the dialog.
     */
    public void onEvent(EventString event) {

        if (event != null) {
            if ("close_login_dialog".equals(event.getTag())) {
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Reads the outer loginInfoList on every call, so replacing that list and calling
     * notifyDataSetChanged refreshes the rows.
     */
    class AccountHistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AccountHistoryAdapter() {
            super();
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // When the last account has been deleted, an open popup is closed as the list reports
            // zero rows.
            if (loginInfoList.size() == 0) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

            }
            return loginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Captured at bind time, so the click handlers below act on the account this row
            // showed.
            final String account = loginInfoList.get(position).getU();
            final String pwd = loginInfoList.get(position).getP();
            final boolean select = loginInfoList.get(position).isS();
            if (convertView == null) {
                convertView = inflater.inflate(
                        XxUtils.addRInfo("layout", "slg_xinxin_login_history_popup"), null);
                holder = new ViewHolder();
                holder.twAccount = (TextView) convertView
                        .findViewById(XxUtils.addRInfo("id", "xinxin_history_account"));
                holder.ivAccountSelect = (ImageView) convertView
                        .findViewById(XxUtils.addRInfo("id", "xinxin_account_is_select"));
                holder.ivDelAccount = (ImageView) convertView
                        .findViewById(XxUtils.addRInfo("id", "xinxin_iv_del_account"));
                holder.ivItemHead = (ImageView) convertView
                        .findViewById(XxUtils.addRInfo("id", "xinxin_iv_account"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // The row and its children are tagged with the position as their view id.
                convertView.setId(position);
                holder.setPositionId(position);
                holder.twAccount.setText(loginInfoList.get(position).getU());
                // The check mark shows only on the row whose account equals the text in the
                // account field.
                if (account.equals(etAccount.getText().toString())) {
                    holder.ivAccountSelect.setVisibility(View.VISIBLE);
                } else {
                    holder.ivAccountSelect.setVisibility(View.GONE);
                }
                holder.twAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        etAccount.setText(account);
                        etPsd.setText(pwd);
                        if (SdkFlowController.getInstance().isXinxinChannelNoState()) {
                            if (!is_yyb_guide) {
                                // Removing and then saving again stores this account anew;
                                // loadLastAccount then replaces loginInfoList before the refresh
                                // below.
                                LoginStore.removeAccount(account);
                                LoginStore.saveLogin(activity, account, pwd, true);
                                loadLastAccount();
                            }
                        }
                        popShow = false;
                        twAccountHistoryAdapter.notifyDataSetChanged();
                    }
                });
                // In yyb-guide mode, rows cannot be deleted.
                if (is_yyb_guide) {
                    holder.ivDelAccount.setVisibility(View.GONE);
                } else {
                    holder.ivDelAccount.setVisibility(View.VISIBLE);
                }
                holder.ivDelAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SdkFlowController.getInstance().isXinxinChannelNoState()) {
                            if (!is_yyb_guide) {
                                // Deletion reaches LoginStore only in the no-state channel without
                                // yyb-guide; otherwise only the fields are cleared.
                                LoginStore.removeAccount(account);
                                loadLastAccount();
                            }
                        }
                        // The trimmed field text is compared, so a trailing space still counts as
                        // a match.
                        if (account.equals(etAccount.getText().toString().trim())) {
                            etAccount.setText("");
                            etPsd.setText("");
                        }
                        AccountHistoryAdapter.this.notifyDataSetChanged();
                    }
                });
                if (holder.ivItemHead != null) {
                    // An entry with is_yyb equal to 1 gets its own icon; every other entry gets
                    // the default account icon.
                    if (1 == loginInfoList.get(position).getIs_yyb()) {
                        holder.ivItemHead.setImageResource(XxUtils.addRInfo("drawable", "xinxin_ic_account_yyb"));
                    } else {
                        holder.ivItemHead.setImageResource(XxUtils.addRInfo("drawable", "slg_xinxin_account_icon"));

                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView twAccount;
            ImageView ivAccountSelect;
            ImageView ivDelAccount;
            ImageView ivItemHead;

            void setPositionId(int position) {
                twAccount.setId(position);
                ivAccountSelect.setId(position);
                ivDelAccount.setId(position);
            }
        }
    }

    private LoginInfo loadLastAccount() {
        // Same as loadAccountsAndLast, with the found entry also logged.
        LoginInfo loginInfo = loadAccountsAndLast();
        Logger.logInfo("" + loginInfo);
        return loginInfo;
    }

    private LoginInfo loadAccountsAndLast() {
        // The current entry is looked up before the list is reversed, so the lookup sees the
        // stored order while the popup shows it reversed.
        loginInfoList = LoginStore.loadLoginInfos();
        LoginInfo loginInfo = LoginStore.getCurrentLoginInfo(GlobalState.appContext, loginInfoList);
        Collections.reverse(loginInfoList);
        return loginInfo;
    }
}
