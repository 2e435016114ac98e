/*
 * Runs account login for the SDK on Android. It picks a login or register dialog from the global
 * UI style, replays stored credentials through a timed wait dialog, and sends login requests to
 * the server. Every successful login ends in handleLoginResult, which closes dialogs and saves the
 * credentials. It then passes the result either as a JSON string to the third-party login call or
 * directly to the SDK core, shows follow-up prompts, fetches the login config and attaches the
 * float window. The singleton keeps one login DialogFragment and one register dialog across calls.
 * GlobalState.loginResult must be set before handleLoginResult runs, because the config request
 * and the final popup check read it.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.dialog.LoginDialog;
import com.zennolio.gamesdk.dialog.QuickRegisterDialog;
import com.zennolio.gamesdk.dialog.SwiAccountLoadingDialog;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.callback.XxSwiAccountCallBack;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.floatwindow.FloatWindow;
import com.zennolio.gamesdk.net.cache.RemoteLogger;
import com.zennolio.gamesdk.net.common.CommonParams;
import com.zennolio.gamesdk.net.http.HttpCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.maoxian.dialog.MaoxianLoginDialog;
import com.zennolio.mori.dialog.MoriLoginDialog;
import com.zennolio.slg.dialog.LoginAccountDialog;
import com.zennolio.slg.dialog.RegisterQuickAccountDialog;
import com.zennolio.slg.dialog.RegisterSuccessDialog;

import org.json.JSONObject;

/**
 * Lazy singleton whose dialog fields last as long as the instance; the instance is only assigned
 * in getInstance and is never cleared here.
 */
public class LoginManager {

    private static LoginManager instance;
    /**
     * Shared login dialog, created by whichever style branch needs it first and then reused, so
     * its concrete type is fixed by that first branch; handleLoginResult dismisses it after a
     * login.
     */
    private DialogFragment dialogFragment;
    private boolean showDialog = true;

    // 切换账号页面注册和登录
    private RegisterQuickAccountDialog registerDialog;

    private static RemoteLogger connector;

    private LoginManager() {
        connector = new RemoteLogger();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Completion path for a successful login. The steps run in order: hide the loading UI, persist
     * the credentials, forward the result, show follow-up prompts, then request the login config,
     * whose success or failure both attach the float window.
     */
    public void handleLoginResult(Activity activity, String username, String password, boolean isAutoLogin, LoginReturn loginResult) {
        LoadingDialog.dismiss();
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        // Saving is skipped when either value is null or empty, because TextUtils.isEmpty treats
        // null as empty; isAutoLogin is stored with the pair.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            LoginStore.saveLogin(activity, username, password, isAutoLogin);
        }
        // There are two delivery paths. When the channel check is false, the result is flattened
        // by buildLoginJson and passed to requestThirdLogin as a string. Otherwise the LoginReturn
        // object goes to the SDK core unchanged, and the phone-binding and next-step extras below
        // apply.
        if (!SdkFlowController.getInstance().isXinxinChannel()) {
            JSONObject object = buildLoginJson(activity, loginResult);
            SdkCore.getInstance().requestThirdLogin(object.toString());
        } else {
            SdkCore.getInstance().onTanwanLoginResult(loginResult);
            // 未绑定手机时提示绑定
            if (loginResult != null && loginResult.getBps() == 1 && !"1".equals(loginResult.getBindPhone())) {
                // The prompt appears only when getBps() is 1 and getBindPhone() is not the string
                // "1"; for example, bps 1 with bindPhone "0" or null prompts. Only the right
                // button acts: it opens the phone-binding dialog with isForce true on
                // GlobalState.appContext, cast to Activity.
                ClickCallback callback = new ClickCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isForce", true);
                        DialogManager.getInstance().showBindingPhoneDialog((Activity) GlobalState.appContext, bundle);
                    }
                };
                // The message is looked up by resource name through XxUtils.addRInfo rather than
                // through a generated R constant.
                DialogManager.getInstance().showTipDialog(activity, "温馨提示", activity.getString(XxUtils.addRInfo("string", "xinxin_bind_phone_hint")), true, false, true, callback);
            }

            // Runs only with the sanguo UI enabled and a non-empty next step. Each known step
            // opens the web activity at GlobalState.mixedSdkUrl with a different JS function name;
            // unknown step values do nothing.
            if (JsFunctionNames.isSanguoUiEnabled() && !TextUtils.isEmpty(loginResult.getNext_step())) {
                switch (loginResult.getNext_step()) {
                    case "red_packet":
                        XxWebActivity_redpacket.start(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goRedEnvelopesJs);
                        break;
                    case "announcement":
                        XxWebActivity_redpacket.start(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goNoticeJs);
                        break;
                    case "gift_bag":
                        XxWebActivity_redpacket.start(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goGiftBagJs);
                        break;
                }
            }
        }

        //获取登录配置
        requestLoginConfig(new JsonCallback<LoginConfigBean>(LoginConfigBean.class) {

            // Caches the config data as JSON under INITLOGINDATA. The global IMEI list is replaced
            // only when the server sent a non-empty array, so an empty or missing array keeps the
            // previous list. Exceptions inside the try are printed rather than thrown.
            @Override
            protected void onSuccess(LoginConfigBean configBean) {
                SpHelper.putPref(activity, "INITLOGINDATA", JsonUtils.toJson(configBean.getData()));
                FloatWindow.getInstance().attach(activity);
                try {
                    if (configBean.getData().getInternalImeis() != null && configBean.getData().getInternalImeis().length > 0) {
                        GlobalState.imeiList = configBean.getData().getInternalImeis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the float window is still attached, so it appears whatever the config
            // outcome is. The IMEI list is set to null.
            @Override
            protected void onFailure(int errorCode, String message) {
                FloatWindow.getInstance().attach(activity);
                Log.e("xinxin", "获取配置失败：" + message);
                GlobalState.imeiList = null;
            }
        });

        // Reads the global result, not the loginResult parameter, so it relies on callers storing
        // the result in GlobalState.loginResult first, as both login requests in this class do.
        // The popup needs getSm_s().getLogin() == 1 and getIs_sm_pop() == 1.
        if (GlobalState.loginResult != null && GlobalState.loginResult.getSm_s() != null && GlobalState.loginResult.getSm_s().getLogin() == 1 && GlobalState.loginResult.getIs_sm_pop() == 1) {
            DialogManager.getInstance().showTipsWithButtons(GlobalState.appContext, GlobalState.loginResult.getSm_buttons(), GlobalState.loginResult.getSm_message());
        }
    }

    /**
     * Maps the server result to the flat key set sent to requestThirdLogin. uuid is the device
     * info string, agent_id and site_id come from AppUtils, and platflag is always "1". If a put
     * throws, the exception is printed and the partly filled object is returned without the later
     * keys.
     */
    private JSONObject buildLoginJson(Activity activity, LoginReturn loginResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("openid", loginResult.getUname());
            object.put("sessionid", loginResult.getSessionid());
            object.put("uid", loginResult.getUid());
            object.put("uuid", DeviceUtil.getDeviceInfo(activity));
            object.put("agent_id", AppUtils.getAgentId(activity));
            object.put("site_id", AppUtils.getSiteId(activity));
            object.put("platflag", "1");
            object.put("bindPhone", loginResult.getBindPhone());
            object.put("adult", loginResult.getAdult());
            Logger.logInfo("loginresult uid is " + loginResult.getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Logs in with explicit credentials and a session id, optionally shows the account and
     * password dialog, then finishes through handleLoginResult. The showDialog parameter hides the
     * field of the same name, and only the parameter is read.
     */
    public void startAutoLogin(final Context context, final String username, final String password, final String phpsessid, final boolean showDialog) {
        try {
            // Sets the shared channel request parameter to the device info before the request is
            // built.
            setChannel(context);
            // A 32-character password sends type 2 and any other length sends type 1. A null
            // password throws here and lands in the outer catch, so no request is sent.
            int type = password.length() == 32 ? 2 : 1;
            HttpClient.getInstance().newRequest().action("login").param("wx_app_id", SdkFlowController.getInstance().getAppName(context)).param("uname", username).param("pwd", password).param("phpsessid", phpsessid).param("type",
                    type + "").build().execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onSuccess(LoginReturn loginResult) {
                    // Stored globally before handleLoginResult runs, because that method reads it
                    // for the config request's user name and the final popup check.
                    GlobalState.loginResult = loginResult;
                    if (showDialog) {
                        // The dialog goes onto GlobalState.appContext cast to Activity, not onto
                        // the passed context. The commit allows state loss, so it can be added
                        // after the activity saved its state.
                        FragmentTransaction fragmentTransaction = ((Activity) GlobalState.appContext).getFragmentManager().beginTransaction();
                        String uiType = GlobalState.uiStyle;
                        // ui_sanguo shows RegisterSuccessDialog and every other style shows
                        // QuickRegisterDialog. Both get the username and password under
                        // QuickRegisterDialog's keys and the tag SignDialog.
                        switch (uiType) {
                            case "ui_sanguo":
                                RegisterSuccessDialog successDialog = new RegisterSuccessDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString(QuickRegisterDialog.ACCOUNT_KEY, username);
                                bundle.putString(QuickRegisterDialog.PSD_KEY, password);
                                successDialog.setArguments(bundle);
                                fragmentTransaction.add(successDialog, "SignDialog");
                                fragmentTransaction.commitAllowingStateLoss();
                                break;
                            default:
                                QuickRegisterDialog accountDialog = new QuickRegisterDialog();
                                Bundle args = new Bundle();
                                args.putString(QuickRegisterDialog.ACCOUNT_KEY, username);
                                args.putString(QuickRegisterDialog.PSD_KEY, password);
                                accountDialog.setArguments(args);
                                fragmentTransaction.add(accountDialog, "SignDialog");

                                fragmentTransaction.commitAllowingStateLoss();
                                break;
                        }
                    }
                    // The remember-password flag defaults to true when savepsd was never written,
                    // and it is passed to handleLoginResult as isAutoLogin.
                    boolean isSavePsd = (boolean) SpHelper.getPref(GlobalState.appContext, "savepsd", true);//是否保存密码
                    LoginManager.this.handleLoginResult((Activity) GlobalState.appContext, username, password, isSavePsd, loginResult);
                }

                @Override
                protected void onFailure(int errorCode, String message) {
                    Log.e("xinxin", "startAutoLogin:"+message);
                    LoadingDialog.dismiss();
                    // A failure whose message equals the generic request-failed text stays silent.
                    // Any other message is toasted after the loading dialog is dismissed.
                    if("请求失败".equals(message)){
                        return;
                    }
                    ToastUtil.show(GlobalState.appContext, message);
                }

                @Override
                public void showSmPopup(LoginReturn loginResult) {
                    if (loginResult.getIs_sm_pop() == 1) {
                        DialogManager.getInstance().showTipsWithButtons(GlobalState.appContext, loginResult.getSm_buttons(), loginResult.getSm_message());
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building or sending the request and only logs them; the
            // caller gets no failure signal.
            e.printStackTrace();
            Log.e("xinxin", "startAutoLogin error:" + e.getMessage());
        }
    }

    /**
     * Entry point for the login UI, and the float window is released first. With isautologin
     * enabled (it defaults to true) and both an account and a password stored, the timed wait
     * dialog is shown. Otherwise a style-specific login dialog is shown.
     */
    public void showLogin(final Activity activity, final boolean showDialog, String ui) {
        FloatWindow.getInstance().release();
        //自动登录
        if ((boolean) SpHelper.getPref(activity, "isautologin", true) &&
                !TextUtils.isEmpty(XxUtils.getStringKeyForValue(activity, "xinxin_account")) &&
                !TextUtils.isEmpty(XxUtils.getStringKeyForValue(activity, "xinxin_password"))) {
            showSwitchAccount(activity);
        } else {
            FragmentManager fragmentManager = activity.getFragmentManager();
            String uiType = GlobalState.uiStyle;
            // Each non-sanguo style reuses dialogFragment. It is added only when it is not already
            // added, visible, removing or tagged, so repeat calls don't stack a second copy under
            // the logindialog tag.
            switch (uiType) {
                case "ui_mori":
                    if (dialogFragment == null) {
                        dialogFragment = new MoriLoginDialog();
                    }
                    if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                        fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
                    }
                    break;
                case "ui_maoxian":
                    if (dialogFragment == null) {
                        dialogFragment = new MaoxianLoginDialog();
                    }
                    if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                        fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
                    }
                    break;
                case "ui_sanguo":
                    // The sanguo style chooses between the saved-account login dialog and quick
                    // registration.
                    showRegisterOrLogin(activity);
                    break;
                default:
                    if (dialogFragment == null) {
                        dialogFragment = new LoginDialog();
                    }
                    if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                        fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
                    }
                    break;
            }
        }

    }

    /**
     * 自动登录等待页面，超时后自动登录，或切换账号进入登录页面
     */
    private void showSwitchAccount(Activity activity) {
        // A new wait dialog is made on each call. Its callback either replays the stored
        // credentials when the wait times out or opens the normal login UI when the user switches
        // account.
        SwiAccountLoadingDialog accountDialog = new SwiAccountLoadingDialog();
        XxSwiAccountCallBack swiAccountCallBack = new XxSwiAccountCallBack() {
            @Override
            public void timeOutLogin() {
                // Credentials are read again when the timeout fires, so values changed while the
                // dialog was open are the ones sent.
                final String account = XxUtils.getStringKeyForValue(activity, "xinxin_account");
                final String password = XxUtils.getStringKeyForValue(activity, "xinxin_password");
                // Same type rule as startAutoLogin: 32 characters gives 2, any other length gives
                // 1. No phpsessid is sent on this path.
                int type = password.length() == 32 ? 2 : 1;
                HttpClient.getInstance().newRequest().action("login").param("wx_app_id", SdkFlowController.getInstance().getAppName(activity)).param("uname", account).param("pwd", password).param("type", type + "").build().execute(new JsonCallback<LoginReturn>(LoginReturn.class) {

                    @Override
                    protected void onSuccess(LoginReturn loginResult) {
                        GlobalState.loginResult = loginResult;
                        // isAutoLogin is passed as true, and islogout is set to false only after
                        // handleLoginResult returns.
                        LoginManager.getInstance().handleLoginResult(activity, account, password, true, loginResult);
                        SpHelper.putPref(activity, "islogout", false);
                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {
                        Log.i("xinxin", "initAutoLogin:" + message);
                        LoadingDialog.dismiss();
                        // A failed replay calls the XxAPI logout before showing the server
                        // message.
                        XxAPI.getInstance().logout(activity);
                        ToastUtil.show(activity, message);
                    }

                    @Override
                    public void showSmPopup(LoginReturn loginResult) {
                        if (loginResult.getIs_sm_pop() == 1) {
                            DialogManager.getInstance().showTipsWithButtons(GlobalState.appContext, loginResult.getSm_buttons(), loginResult.getSm_message());
                        }
                    }
                });
            }

            @Override
            public void swiAccount() {
                // Releases the float window again, then picks the dialog exactly as showLogin does
                // when auto login does not apply.
                FloatWindow.getInstance().release();

                FragmentManager fragmentManager = activity.getFragmentManager();
                String uiType = GlobalState.uiStyle;
                switch (uiType) {
                    case "ui_mori":
                        if (dialogFragment == null) {
                            dialogFragment = new MoriLoginDialog();
                        }
                        if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                            fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
                        }
                        break;
                    case "ui_maoxian":
                        if (dialogFragment == null) {
                            dialogFragment = new MaoxianLoginDialog();
                        }
                        if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                            fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
                        }
                        break;
                    case "ui_sanguo":
                        showRegisterOrLogin(activity);
                        break;
                    default:
                        if (dialogFragment == null) {
                            dialogFragment = new LoginDialog();
                        }
                        if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                            fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
                        }
                        break;
                }
            }
        };

        // The stored account is handed to the dialog together with the callback before the dialog
        // is added.
        accountDialog.setData(swiAccountCallBack, XxUtils.getStringKeyForValue(activity, "xinxin_account"));

        // The dialog was just created, so this guard passes. The dialog is tagged with the
        // activity's simple class name rather than logindialog.
        if (!accountDialog.isAdded() && !accountDialog.isVisible() && !accountDialog.isRemoving() && accountDialog.getTag() == null) {
            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
            fragmentTransaction.add(accountDialog, activity.getClass().getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Overwrites the shared channel value in CommonParams with the device info string;
     * startAutoLogin calls this before each request.
     */
    public void setChannel(Context context) {
        CommonParams.getInstance().channel = DeviceUtil.getDeviceInfo(context);
    }

    /**
     * 切换账号中注册和登录页面进入
     */
    private void showRegisterOrLogin(Activity activity) {
        // The flag becomes true only when an is_yyb_guide string resource exists and equals
        // "true", ignoring case, as Boolean.valueOf requires. A missing resource or a lookup error
        // leaves it false.
        boolean hideLoginButton = false;
        try {
            int yybGuideRes = activity.getResources().getIdentifier("is_yyb_guide", "string", activity.getPackageName());
            if (yybGuideRes > 0) {
                hideLoginButton = Boolean.valueOf(activity.getString(XxUtils.addRInfo("string", "is_yyb_guide")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("xinxin", "is_yyb_guide:" + hideLoginButton);

        // The saved-account dialog appears when the flag is set or at least one saved login
        // exists; otherwise the quick register dialog appears. loadLoginInfos is called twice,
        // once for the null check and once for the size.
        if (hideLoginButton || (LoginStore.loadLoginInfos() != null && LoginStore.loadLoginInfos().size() > 0)) {
            if (dialogFragment == null) {
                dialogFragment = new LoginAccountDialog();
            }
            FragmentManager fragmentManager = activity.getFragmentManager();
            if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving() && dialogFragment.getTag() == null) {
                fragmentManager.beginTransaction().add(dialogFragment, "logindialog").commitAllowingStateLoss();
            }
        } else {
            // registerDialog is kept apart from dialogFragment and tagged registerdialog, so the
            // dismiss in handleLoginResult does not close it.
            if (registerDialog == null) {
                registerDialog = new RegisterQuickAccountDialog();
            }
            FragmentManager fragmentManager = activity.getFragmentManager();
            if (!registerDialog.isAdded() && !registerDialog.isVisible() && !registerDialog.isRemoving() && registerDialog.getTag() == null) {
                fragmentManager.beginTransaction().add(registerDialog, "registerdialog").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sends uname from the global result, or an empty string when there is no result or no user
     * name, so the request still goes out before any login has been stored.
     */
    private void requestLoginConfig(HttpCallback callback) {
        HttpClient.getInstance().newRequest().action("loginInitConfig").param("uname", GlobalState.loginResult != null && GlobalState.loginResult.getUname() != null ? GlobalState.loginResult.getUname() : "").build().execute(callback);
    }



}
