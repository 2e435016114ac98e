/*
 * Central singleton that holds SDK state and fans events out to listeners. During Application
 * startup, attachContext loads configuration and builds ApplicationListener objects from
 * meta-data. init then sets up the crash handler and other services and calls onAppCreate on those
 * listeners; both methods do nothing outside the main process. setActivity stores the game
 * Activity and starts the login and pay dispatchers. Login results from requestThirdLogin and
 * onTanwanLoginResult converge in notifyAuthResult, which stores a successful user and informs
 * every LoginListener.
 */
package com.zennolio.game.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.channel.LoginDispatcher;
import com.zennolio.game.sdk.channel.PayDispatcher;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.callback.LoginForResultListern;
import com.zennolio.gamesdk.callback.XxTwiceLoginCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.model.ThridLoginBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.ContextHolder;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.utils.permissions.PermissionManager;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.logreport.LogReportUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SdkCore {
    private static SdkCore instance;

    private Activity activity;
    public Application application;
    /**
     * Set from a successful user in notifyAuthResult. clearUser does not reset it.
     */
    private String sdkUserId = null;
    /*
     * 代表XXUser对象，里面有我方平台服务器返回的用户session以及用户的uid
     */
    private XxUser user = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the developer properties loaded in attachContext. It stays null before that call or in
     * a non-main process.
     */
    public ConfigMap config;
    private Bundle metaData;


    private List<LoginListener> listeners = new ArrayList<LoginListener>();
    private List<ActivityCallbacks> pluginListeners = new ArrayList<ActivityCallbacks>(1);

    /**
     * Rebuilt on each attachContext call. The proxy listeners from meta-data come first, followed
     * by the game application listener.
     */
    private List<ApplicationListener> applicationListeners = new ArrayList<ApplicationListener>(2);
    /**
     * Each of these callbacks is null-checked before use, so an unset one is skipped without
     * error.
     */
    private SuccessCallback successListener;
    private LoginForResultListern loginListener;
    private XxTwiceLoginCallback twiceLoginCallback;

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    private SdkCore() {
    }

    /**
     * Duplicates are detected with contains (equals) and null is ignored, so registering the same
     * listener twice still notifies it only once.
     */
    public void addListener(LoginListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public Application getApplication() {
        return application;
    }

    public XxUser getUser() {
        return user;
    }

    /**
     * Only the user is dropped; sdkUserId and GlobalState.loginResult keep their values.
     */
    public void clearUser() {
        this.user = null;
    }

    public void init(Application application) {
        // In secondary processes the method returns early and nothing below runs. Otherwise,
        // permissions, the crash handler, log reporting and the context holder are set up before
        // the listeners' onAppCreate, so listeners see those services ready.
        if (!isMainProcess(application)) return;
        this.application = application;
        PermissionManager.init(application);

        CrashHandler.getInstance().init(application);

        LogReportUtils.getInstance().onAppCreate(application);

        // 初始化系统上下文环境
        ContextHolder.getInstance().init(application);

        for (ApplicationListener listener : applicationListeners) {
            listener.onAppCreate();
        }
    }

    public void attachContext(Application application, Context base) {
        if (!isMainProcess(application)) return;
        // Clearing first stops listeners from an earlier call from being kept and added a second
        // time.
        applicationListeners.clear();
        try {
            ConfigLoader.getInstance().loadPluginConfig(base);
        } catch (FileNotFoundException e) {
            Log.w("xinxin", "fail to load xinxin_plugin_config.xml");
        }
        config = ConfigLoader.getInstance().loadDeveloperConfig(base);
        // getMetaData never returns null, so metaData can be queried directly.
        metaData = ConfigLoader.getInstance().getMetaData(base);

        if (metaData.containsKey("XINXIN_APPLICATION_PROXY_NAME")) {
            String proxyApplicationNames = metaData.getString("XINXIN_APPLICATION_PROXY_NAME");
            Log.i("xinxin", "proxyApplicationNames : " + proxyApplicationNames);
            // The value is a comma-separated list of class names, and empty entries are skipped.
            // For example, ".Foo,,com.x.Bar" loads com.a.b.c.b.Foo and then com.x.Bar.
            String names[] = proxyApplicationNames.split(",");
            for (String name : names) {
                if (TextUtils.isEmpty(name)) continue;
                Log.d("xinxin", "add a new application listener:" + name);
                ApplicationListener listener = loadListener(application, name);
                if (listener != null) {
                    applicationListeners.add(listener);
                }
            }
        }

        if (metaData.containsKey("TW_Game_Application")) {
            String gameApplication = metaData.getString("TW_Game_Application");
            // The game listener is appended after the proxy listeners, so it receives each
            // application callback last.
            ApplicationListener gameListener = loadListener(application, gameApplication);
            if (gameListener != null) {
                Log.e("xinxin", "add a game application listener:" + gameApplication);
                applicationListeners.add(gameListener);
            }
        }

        // This runs with the base context right after loading, which is before
        // XXApplication.onCreate calls init and onAppCreate.
        for (ApplicationListener listener : applicationListeners) {
            listener.onAttachBaseContext(base);
        }
    }

    public void dispatchConfigChangedForApp(Application application, Configuration configuration) {
        for (ApplicationListener listener : applicationListeners) {
            listener.onConfigChanged(configuration);
        }
    }

    /**
     * The process counts as main only when an entry in the running-process list matches this pid
     * and its name equals the package name. Any other process returns false.
     */
    private boolean isMainProcess(Application application) {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private ApplicationListener loadListener(Application application, String name) {
        if (name == null || ConnectionChecker.isEmpty(name)) return null;
        // A name that starts with a dot is resolved against the fixed prefix com.a.b.c.b, so
        // ".App" becomes "com.a.b.c.b.App". Class-loading and construction failures are printed
        // and return null.
        if (name.startsWith(".")) {
            name = "com.a.b.c.b" + name;
        }
        try {
            Class<?> cls = Class.forName(name);
            return (ApplicationListener) cls.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        try {
            // The dispatchers start after the field is set, so they and ConfigLoader.createPlugin
            // can read the Activity through getActivity. Any exception from them is printed and
            // ignored.
            LoginDispatcher.getInstance().init();
            PayDispatcher.getInstance().init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Forwards the error to each LoginListener in registration order.
     */
    public void dispatchError(int errorCode, String errorMsg) {
        for (LoginListener listener : listeners) {
            listener.onError(errorCode, errorMsg);
        }
    }

    /**
     * Shows a loading dialog, then posts an extLogin request with deviceId as mtype, the current
     * session id and the given extension. GlobalState.appContext must be the Activity set by
     * SdkInitializer.init; if the cast or the dialog fails, the exception is printed and the
     * request is still sent.
     */
    public void requestThirdLogin(String extension) {
        try {
            LoadingDialog.show((Activity) GlobalState.appContext,
                    GlobalState.appContext.getString(XxUtils.addRInfo("string", "xinxin_serverentering")), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty until a login result has been stored, for example right after
        // SdkInitializer.init resets loginResult.
        String phpSessid = "";
        if (GlobalState.loginResult != null) {
            phpSessid = GlobalState.loginResult.getSessionid();
        }
        Log.e("xinxin", " xxsdk onLoginResult=" + extension);
        HttpClient.getInstance()
                .post()
                .setAction("extLogin")
                .addParam("mtype", GlobalState.deviceId)
                .addParam("phpsessid", phpSessid)
                .addParam("extension", extension)
                .build()
                .execute(new JsonCallback2<ThridLoginBean>(ThridLoginBean.class) {
            @Override
            protected void onFailure(int code, String msg) {
                // On failure the dialog is dismissed, the message is shown, and the retry and
                // result callbacks are notified if set. LoginListeners are not called on this
                // path.
                LoadingDialog.dismiss();
                Log.e("xinxin", " onLoginResult=" + msg);
                ToastUtil.show(GlobalState.appContext, msg);
                if (twiceLoginCallback != null) {
                    twiceLoginCallback.onAuthFail();
                }
                if (loginListener != null) {
                    loginListener.onError(code, msg);
                }
            }

            @Override
            protected void onSuccess(ThridLoginBean thridLoginBean) {
                // This assigns the outer user field before notifyAuthResult runs, so getUser
                // returns this user even when isSuc is false. Integer.parseInt throws if the user
                // id is not numeric.
                user = new XxUser(Integer.parseInt(thridLoginBean.getUserID()), thridLoginBean.getThirdUserID(),
                        thridLoginBean.getUsername(), thridLoginBean.getThirdUsername(), thridLoginBean.getToken(),
                        thridLoginBean.getExtension(), true, thridLoginBean.getBindPhone(),
                        thridLoginBean.getAdult());
                Log.e("xinxin", " xxsdk XxUser=" + user.toString());
                LoginReturn loginReturn = new LoginReturn();
                loginReturn.setUid(thridLoginBean.getUserID());
                loginReturn.setRet(thridLoginBean.getRet());
                loginReturn.setUname(thridLoginBean.getUsername());
                // loginResult is replaced only when SdkFlowController reports isXinxinChannel as
                // false; otherwise the earlier result, and the phpsessid taken from it, stay in
                // place.
                if (!SdkFlowController.getInstance().isXinxinChannel()) {
                    GlobalState.loginResult = loginReturn;
                }

                // The register event is reported only when deviceId equals "56", while the login
                // event is reported on every success.
                if ("56".equals(GlobalState.deviceId)) {
                    Log.i("xinxin", "start gdt-register");
                    LogReportUtils.getInstance().onRegister(loginReturn);
                }
                LogReportUtils.getInstance().onLogin(loginReturn);
                notifyAuthResult(user);
                if (successListener != null) {
                    // Reads the user back through the singleton; because user was assigned above,
                    // this passes that user's isSuc flag.
                    successListener.onSuccess(SdkCore.getInstance().getUser().isSuc());
                }
            }
        });
    }

    public void onTanwanLoginResult(LoginReturn lr) {
        LoadingDialog.show((Activity) GlobalState.appContext,
                GlobalState.appContext.getString(XxUtils.addRInfo("string", "xinxin_serverentering")), true);
        // This local variable shadows the field. If parsing the uid or any other step throws, it
        // stays null, and the finally block still reports it, so the dialog closes and listeners
        // receive null as a failure.
        XxUser user = null;
        try {
            LogReportUtils.getInstance().onLogin(lr);
            user = new XxUser(Integer.valueOf(lr.getUid()), lr.getUname(),
                    lr.getSessionid(), true, lr.getBindPhone(), lr.getAdult());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("xinxin", " onTanwanLoginResult=" + e.toString());
        } finally {
            notifyAuthResult(user);
        }
    }


    /*
     * 通知登陆结果
     */
    private void notifyAuthResult(XxUser user) {
        // The dialog is dismissed on every outcome, because both login paths show it before
        // calling here.
        LoadingDialog.dismiss();
        Logger.logError("xxsdk onAuthResult=" + user);

        // 登陆成功的情况下
        if (user != null && user.isSuc()) {
            if (loginListener != null) {
                loginListener.onSucceed(user);
            }
            this.sdkUserId = user.getSdkUserID();
            this.user = user;
        }

        for (LoginListener listener : listeners) {
            listener.onAuthResult(user);
        }

    }


    public void dispatchActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        Log.d("xinxin", "resultCode ====" + resultCode);

        // This and each dispatch method below forward the event unchanged to every
        // ActivityCallbacks in registration order.
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onCreate(savedInstanceState);
            }
        }
    }

    public void dispatchResume() {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onResume();
            }
        }
    }

    public void dispatchPause() {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onPause();
            }
        }
    }

    public void dispatchStop() {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onStop();
            }
        }
    }

    public void dispatchNewIntent(Intent intent) {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onNewIntent(intent);
            }
        }
    }

    public void dispatchDestroy() {
        if (this.pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onDestroy();
            }
        }
    }

    public void dispatchRestart() {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onRestart();
            }
        }
    }

    public void dispatchConfigChanged(Configuration newConfig) {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onConfigurationChanged(newConfig);
            }
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onSaveInstanceState(outState);
            }
        }
    }

    public void dispatchStart() {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onStart();
            }
        }
    }

    public void dispatchWindowFocusChanged(boolean hasFocus) {
        if (pluginListeners != null) {
            for (ActivityCallbacks listener : pluginListeners) {
                listener.onWindowFocusChanged(hasFocus);
            }
        }
    }


    /**
     * Receives the isSuc flag of the stored user after a successful third-party login.
     */
    public interface SuccessCallback {
        void onSuccess(boolean isSuc);
    }
}
