/*
 * Coordinates the SDK's startup, login, payment, exit and logout flows for a host Activity, and
 * forwards the Activity's lifecycle callbacks to SdkCore and LogReportUtils. Startup runs as a
 * chain of asynchronous steps: init calls requestDomain, which cycles through candidate domains
 * until one answers or all fail. Then checkAgreement, checkVersionThenInit, initAfterPermission
 * and finishInit run in turn, and each step calls the next once its condition is met (agreement
 * accepted, OAID loaded, permissions granted). Results come back through sdkListener, which maps
 * SdkCore's numeric codes onto the host's XxSDKCallBack. Most branches depend on isXinxinChannel,
 * and state is shared through GlobalState statics and this singleton's fields.
 */
package com.zennolio.game.sdk.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.hardy.safeverify.SafeVerify;
import com.zennolio.game.sdk.ConnectionChecker;
import com.zennolio.game.sdk.LoginListener;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.channel.LoginDispatcher;
import com.zennolio.game.sdk.channel.PayDispatcher;
import com.zennolio.game.sdk.order.Order;
import com.zennolio.game.sdk.order.OrderManager;
import com.zennolio.game.sdk.utils.ParamEncoder;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.GameSdkHelper;
import com.zennolio.gamesdk.LoginManager;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.callback.AgreementCheckCallBack;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.dialog.AuthenticationDialog;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.dialog.NoticeDialog;
import com.zennolio.gamesdk.floatwindow.FloatWindow;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.cache.DomainStorage;
import com.zennolio.gamesdk.net.cache.RemoteLogger;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.ChackAccountUpgradeBean;
import com.zennolio.gamesdk.net.model.DomainConfigBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.model.PaySwtichBean;
import com.zennolio.gamesdk.net.model.ShowPopImgData;
import com.zennolio.gamesdk.net.model.WxPlatform;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.utils.ActivateReporter;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.LoginInfoPaths;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.MdidHelperThread;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.ThrottleUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;
import com.zennolio.gamesdk.utils.permissions.PermissionHelper;
import com.zennolio.gamesdk.utils.permissions.callback.PermissionCallback;
import com.zennolio.gamesdk.versionupdate.dialog.VersionUpdater;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 核心流程控制器。
 * <p>
 * 负责协调 SDK 初始化、权限申请、域名轮询、登录、支付、登出等流程。
 * 内部维护渠道信息、回调引用、请求状态等字段。
 */
public class SdkFlowController {

    /**
     * Single shared instance, created on the first getInstance call without synchronization.
     */
    private static SdkFlowController instance;
    private final String logTag = this.getClass().toString();
    /**
     * Host callback and the only target sdkListener forwards to; it is static and is assigned only
     * in init, so the listener's forwards assume init has run.
     */
    private static XxSDKCallBack sdkCallBack;
    private final int requestTimeout = 10 * 1000;
    private final String flagOff = "0";
    /**
     * Compared against GlobalState.deviceId and channelType in isXinxinChannel, and sent as the
     * "json" parameter in the login and pay requests.
     */
    private final String flagOn = "1";
    /**
     * Platform string from the login-type response in loginFlow, or "0" from loginWithCachedUser;
     * isXinxinChannel falls back to it only when the metadata and resource checks fail. It stays
     * empty until one of those runs.
     */
    private String channelType = "";
    private AuthenticationCallBack authCallBack;
    private BindPhoneCallBack bindPhoneCallBack;
    /**
     * Last parameters passed to pay or requestPayOrder, exposed through getPayParams.
     */
    private XXPayParams payParams;
    /**
     * Blocks a second order while one is pending: pay sets it before requestOrder, and each of the
     * three OrderCallback branches clears it.
     */
    private boolean orderInProgress = false;
    private boolean loginInProgress = false;
    private boolean initialized = false;
    /**
     * Registered with SdkCore in init, it turns codes dispatched through SdkCore into host
     * callbacks. The codes sent from this class are 1 from finishInit, 8 from logout, 10, 33 and
     * 11 from handlePayResult, and 34 from exit.
     */
    private LoginListener sdkListener = new LoginListener() {
        @Override
        public void onError(int code, String message) {
            Log.i("xinxin", "code : " + code + ",message : " + message);
            // On the Xinxin channel a pay code is dropped here once loginInfoLoaded is set.
            // Example: with the flag false, code 10 passes this check, reaches the pay case, which
            // sets the flag and forwards it; a later code 33 then returns here.
            if (isPayCallback(code)) {
                Log.e("xinxin", "isPayCallBack");
                return;
            }
            switch (code) {
                // Init results are passed through unchanged; finishInit dispatches 1 on the Xinxin
                // channel.
                case 1:
                case 2:
                    sdkCallBack.onInitResult(code);
                    break;
                // Logout turns off auto-login, removes the floating window, ends the log session
                // and clears the user before the host is told, so the host sees the cleared state.
                // The appContext check is needed because only saveGameMeta sets it.
                case 8:
                    if (GlobalState.appContext != null) {
                        SpHelper.putPref(GlobalState.appContext, "isautologin", false);
                    }
                    FloatWindow.getInstance().release();
                    LogReportUtils.getInstance().endSession();
                    clearUserInfo();
                    sdkCallBack.onLogoutResult(code);
                    break;
                case 10:
                case 11:
                case 33:
                    LoginInfoPaths.loginInfoLoaded = true;
                    sdkCallBack.onPayResult(code);
                    break;
                case 34:
                    try {
                        // Exceptions from the host's exit handler are caught here, so they do not
                        // propagate back into SdkCore's dispatch.
                        sdkCallBack.onExitResult(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("xinxin", "");
                    }
                    break;
            }
        }

        @Override
        public void onAuthResult(XxUser user) {
            // Login succeeded: the host is told first. On the Xinxin channel the account-upgrade
            // state is then fetched; otherwise the login config is loaded, which may attach the
            // floating window. The news popup follows on both paths. The cast relies on
            // saveGameMeta having stored an Activity in appContext.
            if (user != null && user.isSuc()) {
                sdkCallBack.onLoginResult(user, true);
                if (isXinxinChannel()) {
                    checkAccountUpgrade();
                } else {
                    loadLoginConfig((Activity) GlobalState.appContext);
                }
                showNewsPop();
            } else {
                // A null or failed user is reported as a failed login with no user object, and the
                // failure is traced remotely.
                sdkCallBack.onLoginResult(null, false);
                RemoteLogger.getInstance().logTrace(logTag, "onAuthResult(final XinxinUToken authResult) get Token fail !");
            }
        }
    };
    /**
     * Index into the deduplicated domain list used by requestDomain's error path. It only ever
     * increases and is never reset, so a later failure resumes from where the previous one
     * stopped.
     */
    private int domainIndex = 0;
    /**
     * Last successful domain response; it stays null when every domain request failed, which
     * reportSession checks.
     */
    private DomainConfigBean domainConfig;

    public XXPayParams getPayParams() {
        return payParams;
    }

    public static SdkFlowController getInstance() {
        if (instance == null) {
            instance = new SdkFlowController();
        }
        return instance;
    }

    /**
     * True only when all three hold: Xinxin channel, a pay code (10, 33 or 11), and
     * loginInfoLoaded already set.
     */
    private boolean isPayCallback(int code) {
        return isXinxinChannel() && (code == 10 || code == 33 || code == 11) && LoginInfoPaths.loginInfoLoaded;
    }

    /**
     * SDK 初始化入口。
     * <p>
     * 设置回调监听 → 注册 SDK 监听器 → 刷新日志开关 → 开始域名请求。
     *
     * @param activity        宿主 Activity
     * @param savedInstanceState Bundle 参数
     * @param callBack        初始化回调
     */
    public void init(final Activity activity, Bundle savedInstanceState, XxSDKCallBack callBack) {
        // The callback and listener are installed first because every later step reports through
        // them. The channel SDKs then receive the create event. The rest of startup continues from
        // requestDomain's network callbacks, so init returns before the SDK is ready.
        sdkCallBack = callBack;
        SdkCore.getInstance().addListener(sdkListener);
        setupSdk(savedInstanceState);
        Logger.refreshEnabled();
        requestDomain(activity, savedInstanceState);
    }

    private void checkVersionThenInit(final Activity activity, final Bundle savedInstanceState) {
        // On Android 10 and later, the OAID is loaded on a background thread and stored in
        // GlobalState.oaid before init continues. The continuation is posted back to the UI thread
        // because the next steps show dialogs and request permissions. If creating or starting the
        // thread throws, init continues without an OAID. Older versions skip the lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                new MdidHelperThread(activity, new MdidHelperThread.OaidCallback() {
                    @Override
                    public void onIdsLoaded(String oaid, String vaid, String aaid) {
                        GlobalState.oaid = oaid;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initAfterPermission(activity, savedInstanceState);
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                initAfterPermission(activity, savedInstanceState);
            }
        } else {
            initAfterPermission(activity, savedInstanceState);
        }
    }

    private void initAfterPermission(Activity activity, Bundle savedInstanceState) {
        // This must run first because it fills GlobalState.deviceId, appKey and appContext, which
        // isXinxinChannel and the later requests read.
        saveGameMeta(activity);
        Log.i("xinxin", "sdkversion: " + GlobalState.sdkVersion);
        // Permissions are requested only when all three conditions hold: the permission step is
        // not skipped for this activity, some required permission is still denied, and the
        // XINXIN_CHANNEL_NOT_PERMISSION metadata flag is false. Otherwise init finishes at once.
        if (!PermissionHelper.isSkipPermission(activity) && PermissionChecker.hasDeniedPermissions()
                && !XXHttpUtils.getBooleanFromMateData(activity, "XINXIN_CHANNEL_NOT_PERMISSION")) {
            requestInitPermissions(activity, savedInstanceState);
        } else {
            finishInit(activity, savedInstanceState);
        }
    }

    private void checkAgreement(final Activity activity, final Bundle savedInstanceState, DomainConfigBean config) {
        // The agreement dialog appears only when a config arrived, its gamenotice is 1 and the
        // INSTALL_TREATY preference is empty. A null config (every domain failed) skips the
        // dialog. When the dialog is shown, init continues only from agreeClick.
        if (config != null && config.getGamenotice() == 1 && TextUtils.isEmpty((CharSequence) SpHelper.getPref(activity, "INSTALL_TREATY", ""))) {
            DialogManager.getInstance().showAgreementDialog(activity, config.getGamedict(), new AgreementCheckCallBack() {
                @Override
                public void agreeClick() {
                    checkVersionThenInit(activity, savedInstanceState);
                }
            });
        } else {
            checkVersionThenInit(activity, savedInstanceState);
        }
    }

    private void finishInit(Activity activity, Bundle savedInstanceState) {
        // On the Xinxin channel, code 1 is dispatched, and sdkListener forwards it as
        // onInitResult(1). Other channels instead hand the activity to SdkCore, and no init result
        // is sent from here.
        if (isXinxinChannel()) {
            SdkCore.getInstance().dispatchError(1, "init success");
        } else {
            SdkCore.getInstance().setActivity(activity);
        }
        initSafeVerify(activity);
        ActivateReporter.getInstance().reportActivation(activity);
        ActivateReporter.getInstance().reportSimulator(activity);
        LogReportUtils.getInstance().onSdkInit(activity, savedInstanceState);
        VersionUpdater.getInstance().checkUpdate(activity);
        // Runs last and reads domainConfig, which requestDomain set before the chain reached this
        // point, or which stays null if every domain failed.
        reportSession();
    }

    private void requestDomain(final Activity activity, final Bundle savedInstanceState) {
        // With no connection, startup stops behind a dialog whose button ends the process.
        if (!ConnectionChecker.isConnected(activity)) {
            showErrorDialog(activity, "提示", "网络连接失败，请检查网络后重试");
            return;
        }
        // Every call, including the retries from the callbacks below, resets domain here from the
        // saved DOMAIN_ONLINE value or the first configured domain. The retries also set
        // backupDomain, which this step leaves untouched.
        String domainOnline = (String) SpHelper.getPref(activity, "DOMAIN_ONLINE", "");
        if (TextUtils.isEmpty(domainOnline)) {
            DomainConfig.getInstance().domain = DomainConfig.getInstance().getDomains().get(0);
        } else {
            DomainConfig.getInstance().domain = domainOnline;
        }
        HttpClient.getInstance().get().option("update", false).withLoading(true, activity, "").build().execute(new JsonCallback<DomainConfigBean>(DomainConfigBean.class) {
            @Override
            protected void onSuccess(DomainConfigBean result) {
                // Stored before branching so reportSession sees it when finishInit runs.
                domainConfig = result;
                if (result.getDomain_list() != null) {
                    // A domain_status of 1 lets startup proceed. Any other value saves the first
                    // returned domain as DOMAIN_ONLINE, so the step above picks it up, and the
                    // request is repeated. In both cases the list is then saved to both stores.
                    if (result.getDomain_status() == 1) {
                        checkAgreement(activity, savedInstanceState, result);
                    } else {
                        SpHelper.putPref(activity, "DOMAIN_ONLINE", result.getDomain_list().get(0));
                        DomainConfig.getInstance().domain = result.getDomain_list().get(0);
                        DomainConfig.getInstance().backupDomain = result.getDomain_list().get(0);
                        requestDomain(activity, savedInstanceState);
                    }
                    DomainStorage.saveDomains(activity, result.getDomain_list());
                    SpHelper.putStringList(activity, "DOMAIN_LIST", result.getDomain_list());
                } else {
                    // Without a domain list, startup proceeds with this config as it is.
                    checkAgreement(activity, savedInstanceState, result);
                }
                // These globals are set on every success, after the branch above has already moved
                // startup forward.
                GlobalState.mixedSdkUrl = result.getMixed_sdk_url();
                GlobalState.agreementChecked = result.getAgreement_checked();
                if (!TextUtils.isEmpty(result.getAgreement_url())) {
                    DomainConfig.userAgreementUrl = result.getAgreement_url();
                }
            }

            @Override
            protected void onError(int code, String msg) {
                // On failure, the cached list (preferences first, then DomainStorage) is appended
                // to the configured domains, and duplicates are removed in first-seen order.
                // Example: configured [A,B] plus cached [B,C] gives [A,B,C]. domainIndex then
                // steps 0→1 to B, and on the next failure 1→2 to C. The following failure finds
                // index 2 equal to size-1 and stops.
                if (SpHelper.getStringList(activity, "DOMAIN_LIST") != null && SpHelper.getStringList(activity, "DOMAIN_LIST").size() > 0) {
                    DomainConfig.getInstance().getDomains().addAll(SpHelper.getStringList(activity, "DOMAIN_LIST"));
                } else if (DomainStorage.loadDomains(activity) != null && DomainStorage.loadDomains(activity).size() > 0) {
                    DomainConfig.getInstance().getDomains().addAll(DomainStorage.loadDomains(activity));
                }
                ArrayList<String> list = DomainConfig.getInstance().getDomains();
                LinkedHashSet<String> set = new LinkedHashSet<>(list);
                ArrayList<String> listWithoutDuplicates = new ArrayList<>(set);
                if (listWithoutDuplicates.size() > 0 && domainIndex < listWithoutDuplicates.size() - 1) {
                    domainIndex++;
                    DomainConfig.getInstance().domain = listWithoutDuplicates.get(domainIndex);
                    DomainConfig.getInstance().backupDomain = listWithoutDuplicates.get(domainIndex);
                    requestDomain(activity, savedInstanceState);
                    Log.e("xinxin", "doMainUrls:" + listWithoutDuplicates.get(domainIndex));
                } else {
                    // Once every domain is exhausted, startup continues with no config, which
                    // skips the agreement dialog and makes reportSession return early.
                    checkAgreement(activity, savedInstanceState, null);
                }
            }
        });
    }

    private void reportSession() {
        // no domain config when every domain request failed
        if (domainConfig == null) {
            return;
        }
        try {
            // The heartbeat switch is true only when use_heart is 1. The time is multiplied by
            // 1000 as a long, so a heart_time of 30 is reported as 30000.
            boolean switchValue = domainConfig.getUse_heart() == 1;
            JSONObject object = new JSONObject();
            object.put("SDK_SESSION_SWITCH", switchValue);
            object.put("SDK_SESSION_TIME", domainConfig.getHeart_time() * 1000L);
            LogReportUtils.getInstance().onEvent("SDK_SESSION_SWITCH", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestInitPermissions(final Activity activity, final Bundle savedInstanceState) {
        // finishInit runs only from onGranted; this callback has no other branch, so startup goes
        // on only after the permissions are granted.
        XxAPI.getInstance().requestPermissions(activity, PermissionChecker.REQUIRED_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                finishInit(activity, savedInstanceState);
            }
        });
    }

    /**
     * Runs asynchronously: the verify result JSON is encoded by ParamEncoder, then URL-encoded as
     * UTF-8 into GlobalState.safeVerifyResult, which stays unset until onComplete fires. Failures
     * are only logged and never stop init.
     */
    private void initSafeVerify(Context context) {
        try {
            SafeVerify.check(context, new SafeVerify.VerifyCallback() {
                @Override
                public void onComplete(JSONObject result) {
                    Log.i("xinxin", "onComplete:" + result.toString());
                    String token = ParamEncoder.encode(result.toString());
                    try {
                        GlobalState.safeVerifyResult = URLEncoder.encode(token, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.logError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
    }

    /**
     * The only button finishes the activity and then ends the whole process with System.exit(0).
     */
    private void showErrorDialog(final Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                System.exit(0);
            }
        }).show();
    }

    /**
     * Called after a successful Xinxin login. The uid is the user ID turned into a string, and the
     * token is sent as phpsessid; both are empty when no user is set. Only the returned state is
     * kept, in GlobalState.accountUpgradeState, and errors are only logged.
     */
    protected void checkAccountUpgrade() {
        String phpSessid = "";
        String uid = "";
        if (SdkCore.getInstance().getUser() != null) {
            uid += SdkCore.getInstance().getUser().getUserID();
            if (!TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
                phpSessid = SdkCore.getInstance().getUser().getToken();
            }
        }
        HttpClient.getInstance().get().path("accountUp").param("type", "1").param("phpsessid", phpSessid).param("uid", uid).build().execute(new JsonCallback2<ChackAccountUpgradeBean>(ChackAccountUpgradeBean.class) {
            @Override
            protected void onError(int code, String msg) {
                Log.e("xinxin", "chackAccountUpgrade onError： " + msg);
            }

            @Override
            protected void onSuccess(ChackAccountUpgradeBean t) {
                GlobalState.accountUpgradeState = t.getState();
            }
        });
    }

    private void showNewsPop() {
        // Sends the device info and username, which is empty without a user. When the response's
        // show is 1, the notice opens either in the red-packet web activity with the notice script
        // or as a NoticeDialog on the URL. Both paths need appContext to be an Activity.
        HttpClient.getInstance().get().path("news").param("device_id", DeviceUtil.getDeviceInfo(SdkCore.getInstance().getActivity())).param("userName", SdkCore.getInstance().getUser() == null ? "" : SdkCore.getInstance().getUser().getUsername()).build().execute(new JsonCallback<ShowPopImgData>(ShowPopImgData.class) {
            @Override
            protected void onSuccess(ShowPopImgData t) {
                if (t.getShow() == 1) {
                    if (JsFunctionNames.isSanguoUiEnabled()) {
                        XxWebActivity_redpacket.start(GlobalState.appContext, GlobalState.mixedSdkUrl, JsFunctionNames.goNoticeJs);
                    } else {
                        new NoticeDialog().show(((Activity) GlobalState.appContext).getFragmentManager(), t.getUrl());
                    }
                }
            }
        });
    }

    private void saveGameMeta(Activity activity) {
        // Reads manifest metadata: appKey holds XINXIN_GAME_ID as a string, and channel holds
        // XINXIN_APP_KEY.
        GlobalState.appKey = "" + XXHttpUtils.getIntFromMateData(activity, "XINXIN_GAME_ID");
        GlobalState.channel = XXHttpUtils.getStringFromMateData(activity, "XINXIN_APP_KEY");
        GlobalState.appContext = activity;
        // A missing or zero XINXIN_CHANNELID becomes "67". Example: metadata 0 gives deviceId
        // "67", which isXinxinChannel treats as the Xinxin channel.
        GlobalState.deviceId = (XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID") == 0 ? 67 : XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID")) + "";
        // Clears any previous login result so loadLoginConfig sends an empty uname until a new
        // login fills it.
        GlobalState.loginResult = null;
        if (XxUtils.addRInfo(activity, "string", "XX_SDK_ENTER_BY_URL") > 0) {
            GlobalState.enterByUrl = true;
        }
        Logger.logInfo("" + GlobalState.appKey);
        // Only whether the key is set gets logged; its value is masked.
        Logger.logInfo("gAppKey " + (TextUtils.isEmpty(GlobalState.channel) ? "" : "******"));
        Logger.logInfo("gChannelId " + GlobalState.deviceId);
    }

    private void loginFlow(final Activity activity) {
        // The signature covers appKey, the current Unix seconds and deviceId, and the same seconds
        // value is sent as time. On success the returned platform is stored in channelType before
        // isXinxinChannel is re-checked, so a platform of "1" switches this login to the SDK's own
        // page. Any other platform uses the channel's LoginDispatcher.
        HttpClient.getInstance().post().url(DomainConfig.getInstance().getFaceLyZtUrl()).path("login").sign(SignUtils.sign(GlobalState.appKey + System.currentTimeMillis() / 1000 + GlobalState.deviceId)).time("" + System.currentTimeMillis() / 1000).withLoading(true, activity, "").param("json", flagOn).param("platform", GlobalState.deviceId).build().execute(new JsonCallback<WxPlatform>(WxPlatform.class) {
            @Override
            protected void onSuccess(WxPlatform loginType) {
                showNewsPop();
                channelType = loginType.getPlatform();
                if (isXinxinChannel()) {
                    openLoginPage(activity);
                } else {
                    LoginDispatcher.getInstance().login();
                }
            }

            @Override
            protected void onError(int code, String msg) {
                Log.e("xinxin", "getLoginType" + msg + "" + code);
                RemoteLogger.getInstance().logEvent(logTag, "getlogin type fail" + code + msg);
                // A failed login-type request only shows a tip dialog, and login does not
                // continue.
                showClickDialog(activity);
            }
        });
    }

    private void loadLoginConfig(final Activity activity) {
        // The caller passes appContext cast to Activity, which is null before saveGameMeta runs.
        if (activity == null) {
            return;
        }
        HttpClient.getInstance().get().path("loginInitConfig").param("uname", GlobalState.loginResult != null && GlobalState.loginResult.getUname() != null ? GlobalState.loginResult.getUname() : "").build().execute(new JsonCallback<LoginConfigBean>(LoginConfigBean.class) {
            @Override
            protected void onSuccess(LoginConfigBean t) {
                // When floatWindow is 1, the data is cached under INITLOGINDATA and the floating
                // window is released before it is attached, so a repeat login does not stack a
                // second window. Errors are ignored.
                if (t.getData().getFloatWindow() == 1) {
                    SpHelper.putPref(activity, "INITLOGINDATA", JsonUtils.toJson(t.getData()));
                    FloatWindow.getInstance().release();
                    FloatWindow.getInstance().attach(activity);
                }
            }

            @Override
            protected void onError(int code, String msg) {
            }
        });
    }

    private void showClickDialog(Activity activity) {
        // isDestroyed exists only from API 17, so the finishing and destroyed checks run only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity == null || activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        DialogManager.getInstance().showTipDialog(activity, "", "", true, false, true, new ClickCallback() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    public void setAuthenticationCallBack(AuthenticationCallBack authCallBack) {
        this.authCallBack = authCallBack;
    }

    /**
     * Forwards to the callback set by the latest authenticate or setAuthenticationCallBack call,
     * and does nothing when none was set. The bind-phone methods below work the same way.
     */
    public void onRealNameSuccess(int childCode, String msg) {
        if (authCallBack != null) {
            authCallBack.realNameAuthenticatSucc(childCode, msg);
        }
    }

    public void onRealNameError(int childCode, String msg) {
        if (authCallBack != null) {
            authCallBack.realNameAuthenticatError(childCode, msg);
        }
    }

    public void setBindPhoneCallBack(BindPhoneCallBack bindPhoneCallBack) {
        this.bindPhoneCallBack = bindPhoneCallBack;
    }

    public void onBindPhoneSuccess(int childCode, String msg) {
        if (bindPhoneCallBack != null) {
            bindPhoneCallBack.bindPhoneSucc(childCode, msg);
        }
    }

    public void onBindPhoneError(int childCode, String msg) {
        if (bindPhoneCallBack != null) {
            bindPhoneCallBack.bindPhoneError(childCode, msg);
        }
    }

    public void login(final Activity activity) {
        // A second call within 300 ms is ignored. The Xinxin channel goes straight to the SDK
        // login page; other channels first fetch the login type from the server.
        if (ThrottleUtils.isCalledWithin(300L)) {
            Log.e("xinxin", "多次点击，返回...................");
            return;
        }
        if (isXinxinChannel()) {
            loginWithCachedUser(activity);
        } else {
            loginFlow(activity);
        }
    }

    public void bindPhone(Activity activity, BindPhoneCallBack callBack) {
        // The callback is stored after the UI is opened, and the result comes back through
        // onBindPhoneSuccess or onBindPhoneError.
        if (isXinxinChannel()) {
            DialogManager.getInstance().showBindingPhoneDialog(activity, null);
        } else {
            LoginDispatcher.getInstance().bindPhone();
        }
        setBindPhoneCallBack(callBack);
    }

    public void authenticate(Activity activity, AuthenticationCallBack callBack) {
        if (isXinxinChannel()) {
            FragmentManager fm = activity.getFragmentManager();
            AuthenticationDialog dialog = new AuthenticationDialog();
            if (!dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving() && dialog.getTag() == null) {
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, instead of throwing.
                fm.beginTransaction().add(dialog, "XxAuthenticationDialog").commitAllowingStateLoss();
            }
        } else {
            LoginDispatcher.getInstance().verifyRealName();
        }
        setAuthenticationCallBack(callBack);
    }

    private void loginWithCachedUser(Activity activity) {
        showNewsPop();
        // The popup request starts before channelType is set to "0" and the SDK login page opens.
        channelType = "0";
        openLoginPage(activity);
    }

    private void openLoginPage(Activity activity) {
        LoginManager.getInstance().showLogin(activity, false, "");
    }

    public void pay(final Activity activity, final XXPayParams xxPayParams) {
        // A second call within 1000 ms is ignored, and a call while an order is pending only shows
        // a toast. The flow is requestOrder, then requestPayOrder with the order's ID, extension,
        // notify URL, discount and display data copied into the params.
        if (ThrottleUtils.isCalledWithin(1000L)) {
            Log.e("xinxin", "多次点击，返回...................");
            return;
        }
        Log.d("xinxin", "XXPayParams=sdkPay=" + xxPayParams.toString());
        if (orderInProgress) {
            ToastUtil.show(activity, "订单获取中，请勿重复下单");
            return;
        }
        payParams = xxPayParams;
        orderInProgress = true;
        OrderManager.getInstance().requestOrder(activity, xxPayParams, new OrderManager.OrderCallback() {
            @Override
            public void onSuccess(Order order) {
                orderInProgress = false;
                // On the Xinxin channel, an order flagged is_sm_pop shows the server's tip and
                // buttons and stops, so no payment is requested.
                if (order.getData().getIs_sm_pop() == 1 && isXinxinChannel()) {
                    DialogManager.getInstance().showTipsWithButtons(activity, order.getData().getSm_buttons(), order.getData().getSm_message());
                    return;
                }
                xxPayParams.setOrderID(order.getData().getOi());
                xxPayParams.setExtension(order.getData().getExtension());
                xxPayParams.setNtfUrl(order.getData().getNtfUrl());
                xxPayParams.setDiscount(order.getData().getDiscount());
                xxPayParams.setShowObj(order.getData().getShowObj());
                requestPayOrder(activity, xxPayParams);
                PointUtils.reportPointEmpty("get_oi_success", "");
            }

            @Override
            public void onError(final int code, final String msg) {
                orderInProgress = false;
                try {
                    // The toast is posted to the UI thread because the order callback's thread is
                    // not fixed here; a failure to post is only printed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(activity, "下单失败，请重试:" + msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPending(Order order) {
                // A pending order clears the guard and shows the same tip dialog as the success
                // path, or a toast on other channels.
                orderInProgress = false;
                if (order.getData().getIs_sm_pop() == 1 && isXinxinChannel()) {
                    DialogManager.getInstance().showTipsWithButtons(activity, order.getData().getSm_buttons(), order.getData().getSm_message());
                } else {
                    ToastUtil.show(activity, "");
                }
            }
        });
    }

    private void requestPayOrder(final Activity activity, final XXPayParams xxPayParams) {
        // The signature covers channel plus Unix seconds. The uname parameter dereferences
        // SdkCore's user, so a logged-in user is a precondition.
        payParams = xxPayParams;
        long time = System.currentTimeMillis() / 1000;
        String sign = SignUtils.sign(GlobalState.channel + time);
        HttpClient.getInstance().post().url(DomainConfig.getInstance().getFaceLyZtUrl()).withLoading(true, activity).path("pay").param("json", flagOn).param("appid", GlobalState.appKey).param("platform", GlobalState.deviceId).param("time", time + "").param("sign", sign).param("version", GlobalState.sdkVersion).param("agent_id", AppUtils.getAgentId(activity)).param("site_id", AppUtils.getSiteId(activity)).param("uname", SdkCore.getInstance().getUser().getUsername()).build().execute(new JsonCallback<PaySwtichBean>(PaySwtichBean.class) {
            @Override
            protected void onSuccess(PaySwtichBean t) {
                // The price cap is checked only after the server answers. Example: 10000.0 passes,
                // while 10000.5 shows the toast and no payment starts.
                if (xxPayParams.getPrice() > 10000.0F) {
                    ToastUtil.show(activity, "充值金额过大，请重新选择");
                    return;
                }
                // Only a non-Xinxin channel whose server platform is "0" pays through the
                // channel's PayDispatcher; every other case opens the SDK's pay dialog for that
                // platform.
                if (!isXinxinChannel() && "0".equals(t.getPlatform())) {
                    PayDispatcher.getInstance().pay(xxPayParams);
                } else {
                    payByPlatform(activity, xxPayParams, t.getPlatform());
                }
                PointUtils.reportPointEmpty("get_pay_success", "");
            }

            @Override
            protected void onError(int code, String msg) {
                ToastUtil.show(activity, msg);
                PointUtils.reportPointEmpty("get_pay_failed", "");
            }
        });
    }

    private void payByPlatform(Activity activity, XXPayParams payParams, String platform) {
        GameSdkHelper.getInstance().showPayDialog(activity, payParams, platform);
    }

    public void exit(final Activity activity) {
        Log.i("xinxin", "exit");
        // isExitSupported returns false on the Xinxin channel, so this branch always runs there
        // and dispatches 34, which the listener turns into onExitResult(true). Non-Xinxin channels
        // always go to LoginDispatcher.exit.
        if (isXinxinChannel() && !isExitSupported()) {
            Log.i("xinxin", "onResultExit");
            SdkCore.getInstance().dispatchError(34, "exit success");
            return;
        }
        Log.i("xinxin", "isSupportExit");
        LoginDispatcher.getInstance().exit();
    }

    public void logout(final Activity activity) {
        Log.i("xinxin", "logout");
        // Non-Xinxin channels hand logout to the channel SDK. The Xinxin channel asks the server
        // first, and on success code 8 makes sdkListener clear the session and notify the host.
        // The saved game_usr_info is then removed.
        if (!isXinxinChannel()) {
            LoginDispatcher.getInstance().logout();
            return;
        }
        LogoutHelper.requestLogout(activity, new UnLoginServiceCallback() {
            @Override
            public void onNext() {
                SdkCore.getInstance().dispatchError(8, "logout success");
                SpHelper.removePref(activity, "game_usr_info");
                clearUserInfo();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(activity, msg);
            }
        });
    }

    /**
     * Asks the channel SDK only off the Xinxin channel; on the Xinxin channel it is always false.
     */
    private boolean isExitSupported() {
        if (!isXinxinChannel()) {
            return LoginDispatcher.getInstance().isSupported("exit");
        }
        return false;
    }

    public void clearUserInfo() {
        // Fields are blanked on the user object before SdkCore drops it, so any reference to that
        // same object no longer carries the old token or IDs.
        if (SdkCore.getInstance().getUser() != null) {
            SdkCore.getInstance().getUser().setExtension(null);
            SdkCore.getInstance().getUser().setSdkUserID(null);
            SdkCore.getInstance().getUser().setSdkUsername(null);
            SdkCore.getInstance().getUser().setSuc(false);
            SdkCore.getInstance().getUser().setToken(null);
            SdkCore.getInstance().getUser().setUserID(0);
            SdkCore.getInstance().getUser().setUsername(null);
            SdkCore.getInstance().clearUser();
        }
    }

    private void handlePayResult(int requestCode, int resultCode, Intent data) {
        // A pay result is handled only when login info is ready, the channel is Xinxin and the
        // intent has data; otherwise it is left to SdkCore's own dispatch.
        if (!LoginInfoPaths.loginInfoReady) {
            return;
        }
        if (!isXinxinChannel()) {
            return;
        }
        if (data == null) {
            Log.i("xinxin", "data == null");
            return;
        }
        String errorMsg = "";
        String respCode = data.getStringExtra("resultCode");
        Log.i("xinxin", "requestCode : " + requestCode);
        Log.i("xinxin", "resultCode : " + resultCode);
        Log.i("xinxin", "respCode : " + respCode);
        // Falls back to the "pay_result" extra when "resultCode" is empty.
        if (TextUtils.isEmpty(respCode)) {
            respCode = data.getStringExtra("pay_result");
        }
        // Mapping: "success" gives 10, while "cancel", an empty value or the case-sensitive
        // "NOTPAY" gives 33, and "fail" gives 11. The other comparisons ignore case. Any other
        // non-empty value dispatches nothing. Example: pay_result "NOTPAY" with no resultCode
        // dispatches 33.
        if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            errorMsg = "";
            SdkCore.getInstance().dispatchError(10, "pay success");
        } else if ((!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("cancel")) || TextUtils.isEmpty(respCode) || respCode.equals("NOTPAY")) {
            errorMsg = "";
            SdkCore.getInstance().dispatchError(33, "pay cancel");
        } else if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("fail")) {
            errorMsg = "";
            SdkCore.getInstance().dispatchError(11, "pay fail");
        }
        // Posted for every result that passes the guards above, with an empty message.
        EventBus.getDefault().post(new PayResultEvent(10032, errorMsg));
    }

    public String getAppName(final Context context) {
        // Returns an empty string when the application has no app_name string resource.
        if (XxUtils.addRInfo(SdkCore.getInstance().getApplication(), "string", "app_name") > 0) {
            return context.getString(XxUtils.addRInfo("string", "app_name"));
        }
        return "";
    }

    public boolean isXinxinChannel() {
        // Fills deviceId from metadata the same way saveGameMeta does, so this also works before
        // init.
        if (TextUtils.isEmpty(GlobalState.deviceId)) {
            int channelId = XXHttpUtils.getIntFromMateData(SdkCore.getInstance().getApplication(), "XINXIN_CHANNELID");
            GlobalState.deviceId = Integer.toString(channelId == 0 ? 67 : channelId);
        }
        int useXinxinResId = XxUtils.addRInfo(SdkCore.getInstance().getApplication(), "string", "CHANNEL_SDK_USE_XINXIN");
        // True when deviceId is "1" or "67" or the CHANNEL_SDK_USE_XINXIN resource exists;
        // otherwise the result is whether channelType is "1". Example: deviceId "5" with no
        // resource gives false before login and true after loginFlow stores platform "1".
        return GlobalState.deviceId.equals(flagOn) || GlobalState.deviceId.equals("67") || useXinxinResId > 0 ? true : channelType.equals(flagOn);
    }

    public boolean isXinxinChannelNoState() {
        if (TextUtils.isEmpty(GlobalState.deviceId)) {
            int channelId = XXHttpUtils.getIntFromMateData(SdkCore.getInstance().getApplication(), "XINXIN_CHANNELID");
            GlobalState.deviceId = Integer.toString(channelId == 0 ? 67 : channelId);
        }
        int useXinxinResId = XxUtils.addRInfo(SdkCore.getInstance().getApplication(), "string", "CHANNEL_SDK_USE_XINXIN");
        // The same as isXinxinChannel but without the channelType fallback, so the login response
        // never changes its result.
        return GlobalState.deviceId.equals(flagOn) || GlobalState.deviceId.equals("67") || useXinxinResId > 0;
    }

    private void setupSdk(Bundle savedInstanceState) {
        SdkCore.getInstance().dispatchCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pay result is mapped first, and the result is then forwarded to SdkCore in every
        // case.
        handlePayResult(requestCode, resultCode, data);
        SdkCore.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        SdkCore.getInstance().dispatchResume();
        LogReportUtils.getInstance().onResume();
    }

    /**
     * Only logs; SdkCore and LogReportUtils receive their create step through init instead.
     */
    public void onCreate(Activity activity) {
        Log.i("xinxin", "LogReportSDK: onCreate");
    }

    public void onPause() {
        SdkCore.getInstance().dispatchPause();
        LogReportUtils.getInstance().onPause();
    }

    public void onStop() {
        SdkCore.getInstance().dispatchStop();
        LogReportUtils.getInstance().onStop();
    }

    public void onNewIntent(Intent intent) {
        SdkCore.getInstance().dispatchNewIntent(intent);
        LogReportUtils.getInstance().onNewIntent(intent);
    }

    public void onDestroy() {
        SdkCore.getInstance().dispatchDestroy();
        LogReportUtils.getInstance().onDestroy();
    }

    /**
     * Unlike most forwards here, restart and window-focus events go only to SdkCore, not to
     * LogReportUtils.
     */
    public void onRestart() {
        SdkCore.getInstance().dispatchRestart();
    }

    public void onStart() {
        SdkCore.getInstance().dispatchStart();
        LogReportUtils.getInstance().onStart();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkCore.getInstance().dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
        LogReportUtils.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SdkCore.getInstance().dispatchConfigChanged(newConfig);
        LogReportUtils.getInstance().onConfigChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        SdkCore.getInstance().dispatchSaveInstanceState(outState);
        LogReportUtils.getInstance().onSaveState(outState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SdkCore.getInstance().dispatchWindowFocusChanged(hasFocus);
    }
}
