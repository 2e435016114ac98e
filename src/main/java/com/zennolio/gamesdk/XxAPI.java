/*
 * Public SDK entry point for the game. It forwards init, login, logout, exit, verification, phone
 * binding, payment and Activity lifecycle events to SdkFlowController, and delegates login-state
 * queries to GameSdkHelper. It also uploads role data and requests runtime permissions. initSDK
 * must come first with a non-null activity. Role data has two paths: submitExtendData posts a
 * signed form to the server, while submitData converts string arguments into XXUserExtraData for
 * the channel or LogReportUtils and also calls DataReporter. Permission requests merge the SDK's
 * required set with caller extras and repeat on denial until granted or the process exits.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.game.sdk.PluginManager;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.channel.LoginDispatcher;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.callback.XxExitListener;
import com.zennolio.gamesdk.dialog.ExitDialog;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.report.DataReporter;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.utils.DeviceInfoUtil;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;
import com.zennolio.gamesdk.utils.permissions.PermissionManager;
import com.zennolio.gamesdk.utils.permissions.PermissionSystemUtils;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionRequest;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionState;
import com.zennolio.gamesdk.utils.permissions.callback.PermissionDoneCallback;
import com.zennolio.gamesdk.utils.permissions.callback.PermissionOkCallback;
import com.zennolio.gamesdk.utils.permissions.listener.PermissionResultListener;
import com.zennolio.logreport.LogReportUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * sdk入口类
 */
public class XxAPI {
    /** 竖屏 */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    /** 横屏 */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /** 自动横竖屏切换 */
    public static final int SCREEN_ORIENTATION_AUTO = 2;


    /**
     * Lazily created without synchronization, like the other singletons here.
     */
    private static XxAPI mInstance;
    // 渠道是否有多个启动 activity
    private boolean mIsMoreAct = false;
    //sdk版本号
    private final String mVersion = "v38.2.2";
    /**
     * Accumulates permissions across calls and is never cleared, so extras from an earlier
     * requestPermissions call are requested again later.
     */
    private Set<String> permsSet = new HashSet<>();

    private XxAPI() {
    }

    public static XxAPI getInstance() {

        if (mInstance == null) {
            mInstance = new XxAPI();
        }
        return mInstance;
    }

    /**
     * 初始化
     * @param act 游戏入口activity
     * @param bundle
     * @param callBack
     */
    public void initSDK(Activity act, Bundle bundle, XxSDKCallBack callBack) {
        // With a null activity nothing is initialized, and only an error is logged.
        if (act == null) {
            Log.e("xinxin", "initSDK:activity is null!");
            return;
        }
        SdkFlowController.getInstance().init(act, bundle, callBack);
    }

    /**
     * 登录
     * @param activity
     */
    public void login(Activity activity) {
        SdkFlowController.getInstance().login(activity);
    }

    /**
     * 注销
     * @param activity
     */
    public void logout(Activity activity) {
        SdkFlowController.getInstance().logout(activity);
    }

    /**
     * 退出
     * @param activity
     * @param listener
     */
    public void exit(final Activity activity, final XxExitListener listener) {

        //ExitDialog 退出界面
        new ExitDialog(listener).show(activity.getFragmentManager(), "退出确认");
    }

    /**
     * 退出
     * @param activity
     */
    public void exit(Activity activity) {
        // Unlike the two-argument overload, this shows no exit dialog and leaves exit handling to
        // SdkFlowController.
        SdkFlowController.getInstance().exit(activity);
    }

    /**
     * 实名认证
     * @param activity
     * @param callback
     */
    public void forceVerify(Activity activity, AuthenticationCallBack callback) {
        SdkFlowController.getInstance().authenticate(activity, callback);
    }

    /**
     * 绑定手机
     * @param activity
     * @param callback
     */
    public void bindPhone(Activity activity, BindPhoneCallBack callback) {
        SdkFlowController.getInstance().bindPhone(activity, callback);
    }

    /**
     * 上传角色信息
     * @param activity
     * @param extendData
     */
    public void submitExtendData(Activity activity, final XXUserExtraData extendData) {

        // Non-Xinxin channels also get the data through the login plugin. The server post below
        // runs for every channel.
        if (!SdkFlowController.getInstance().isXinxinChannel()) {
            LoginDispatcher.getInstance().submitExtraData(extendData);
        }

        // Seconds since the epoch; the same value is sent as time and included in the sign.
        long time = System.currentTimeMillis() / 1000;
        String imei = "";
        try {
            // If device info throws, imei stays the empty string and the upload still proceeds.
            imei = DeviceUtil.getDeviceInfo(GlobalState.appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // userid and uname fall back to the literal "nologin" without a user. The sign covers
        // appKey plus time, e.g. appKey "k" at time 1234 signs "k1234". execute gets no callback,
        // so the response is not checked.
        HttpClient.getInstance().post().url(DomainConfig.getInstance().getPosterUserInfoUrl())
                .addParam("appid", GlobalState.appKey)
                .addParam("mtype", GlobalState.deviceId)
                .addParam("agent_id", AppUtils.getAgentId(GlobalState.appContext))
                .addParam("site_id", AppUtils.getSiteId(GlobalState.appContext))
                .addParam("userid", SdkCore.getInstance().getUser() == null ? "nologin" : SdkCore.getInstance().getUser().getUserID() + "")
                .addParam("uname", SdkCore.getInstance().getUser() == null ? "nologin" : SdkCore.getInstance().getUser().getUsername() + "")
                .addParam("dataType", extendData.getDataType() + "")
                .addParam("serverID", extendData.getServerID())
                .addParam("serverName", extendData.getServerName())
                .addParam("roleID", extendData.getRoleID())
                .addParam("roleName", extendData.getRoleName())
                .addParam("roleLevel", extendData.getRoleLevel())
                .addParam("moneyNum", extendData.getMoneyNum())
                .addParam("time", "" + time)
                .addParam("sign", SignUtils.sign(GlobalState.appKey + time))
                .addParam("imei", imei)
                .addParam("model", DeviceInfoUtil.getModel())
                .build().execute();

        // 日志上报
        LogReportUtils.getInstance().reportUserExtraData(extendData);

    }

    /**
     * 支付渠道入口
     * @param activity
     * @param payParams
     */
    public void pay(Activity activity, final XXPayParams payParams) {
        SdkFlowController.getInstance().pay(activity, payParams);
    }

    /**
     * 返回登录用户账号
     * @param context
     * @return
     */
    public String getAccountName(Context context) {
        return GameSdkHelper.getInstance().getAccountName(context);
    }

    /**
     * 设置屏幕选项
     * @param orientation
     */
    public void setScreenOrientation(int orientation) {
        GameSdkHelper.getInstance().setScreenOrientation(orientation);
    }

    /**
     * 返回登录用户token
     * @param context
     * @return
     */
    public String getSessionId(Context context) {
        return GameSdkHelper.getInstance().getSessionId(context);
    }

    /**
     * 返回登录用户id
     * @return
     */
    public String getUid() {
        return GameSdkHelper.getInstance().getUid();
    }

    public void printVersion() {
        Log.i("version", mVersion);
    }


    /**
     * 多启动入口
     * 多启动初始化信息
     * @param activity
     */
    public void onLauncherCreate(Activity activity) {

        // Only channel ids 56 and 122 from the manifest metadata set mIsMoreAct. The flag is
        // recomputed on every call, and onLauncherNewIntent and onLauncherResume read whatever
        // value was last stored.
        if (XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID") == 56 || XXHttpUtils.getIntFromMateData(activity, "XINXIN_CHANNELID") == 122) {
            mIsMoreAct = true;
        } else {
            mIsMoreAct = false;
        }

        // The launcher activity is passed to PluginManager on every call, whatever the channel.
        PluginManager.getInstance().dispatchActivity(activity);

        if (mIsMoreAct) {

            return;
        }
    }

    public void onLauncherNewIntent(Intent intent) {

        // Intents are passed to PluginManager before the flag is checked, so dispatch happens for
        // every channel.
        PluginManager.getInstance().dispatchIntent(intent);

        if (mIsMoreAct) {
            return;
        }
    }

    public void onLauncherResume(Activity activity) {
        if (mIsMoreAct) {
            return;
        }

    }

    /**
     * 生命周期
     */
    public void onStart() {
        // This and each lifecycle method below forward their arguments unchanged to
        // SdkFlowController. The game has to call them from the matching Activity callbacks.
        SdkFlowController.getInstance().onStart();
    }

    public void onCreate(Activity activity) {
        SdkFlowController.getInstance().onCreate(activity);
    }

    public void onPause() {
        SdkFlowController.getInstance().onPause();
    }

    public void onResume() {
        SdkFlowController.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        SdkFlowController.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        SdkFlowController.getInstance().onStop();

    }

    public void onDestroy() {
        SdkFlowController.getInstance().onDestroy();
    }

    public void onRestart() {
        SdkFlowController.getInstance().onRestart();
    }

    /**
     * sdk配置项：横竖屏切换
     * @param newConfig
     */
    public void onConfigurationChanged(Configuration newConfig) {
        SdkFlowController.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        SdkFlowController.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SdkFlowController.getInstance().onActivityResult(requestCode, resultCode, intent);

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkFlowController.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SdkFlowController.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * 上传角色信息带参
     * @param dataType
     * @param serverId
     * @param serverName
     * @param userId
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param moneyNum
     * @param eventType
     * @param additionalParameters
     * @param profession
     * @param gender
     * @param roleCreateTime
     * @param power
     * @param vip
     */
    public void submitData(String dataType, String serverId, String serverName, String userId, String roleId, String roleName, String roleLevel, String moneyNum, String eventType, String additionalParameters, String profession, String gender, String roleCreateTime, String power, String vip) {
        int datatype = 0;
        try {
            // A null or non-numeric dataType leaves datatype at 0, e.g. "abc" gives 0. The
            // original string is still what DataReporter receives.
            datatype = Integer.valueOf(dataType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only logging happens in this block, so its failure does not affect the data built below.
        try {
            Log.i("xinxin", "datatype:" + datatype + " serverId:" + serverId + " ServerName:" + serverName
                    + " RoleID:" + roleId + " RoleName:" + roleName + " roleCreateTime:" + roleCreateTime
                    + " event_type:" + eventType + " additional_parameters:" + additionalParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XXUserExtraData extraData = new XXUserExtraData();

        extraData.setDataType(datatype);
        extraData.setServerID(serverId);
        extraData.setServerName(serverName);

        // One NumberFormatException skips every numeric setter after it. For example,
        // roleCreateTime "x" throws before userId, vip and power are set, and vip "" leaves power
        // unset. An empty roleCreateTime only skips its own setter.
        try {
            if (!TextUtils.isEmpty(roleCreateTime)) {
                extraData.setRoleCreateTime(Long.valueOf(roleCreateTime));
            }
            // A logged-in SdkCore user's id takes precedence over the userId argument, which is
            // used only without a user.
            extraData.setUserId(Integer.valueOf(SdkCore.getInstance().getUser() != null ? SdkCore.getInstance().getUser().getUserID() + "" : userId));
            extraData.setVip(Integer.valueOf(vip));
            extraData.setPower(Long.valueOf(power));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        extraData.setRoleID(roleId);
        extraData.setRoleName(roleName);
        extraData.setRoleLevel(roleLevel);
        extraData.setMoneyNum(moneyNum);
        extraData.setEventType(eventType);
        extraData.setAdditionalParameters(additionalParameters);
        extraData.setProfession(profession);
        extraData.setGender(gender);

        // Exactly one route is taken: the login plugin for non-Xinxin channels, LogReportUtils
        // otherwise. submitExtendData, by contrast, posts to the server for every channel.
        if (!SdkFlowController.getInstance().isXinxinChannel()) {
            LoginDispatcher.getInstance().submitExtraData(extraData);
        } else {
            LogReportUtils.getInstance().reportUserExtraData(extraData);
        }

        // 角色数据上报
        DataReporter.report(dataType, serverId, serverName, userId, roleId, roleName, roleLevel, moneyNum, eventType, additionalParameters, profession, gender, roleCreateTime, power, vip);
    }

    /**
     * 申请权限接口
     */

    private String[] initPerms ( String [] perms) {
        // The SDK's required permissions are always included. Caller extras are merged in, and the
        // set drops duplicates. The resulting array order follows HashSet iteration, not the input
        // order.
        permsSet.addAll(new HashSet<String>(Arrays.asList(PermissionChecker.REQUIRED_PERMISSIONS)));
        // 如果有其他的权限申请 添加到这里的
        if (perms != null && perms.length > 0) {
            permsSet.addAll(new HashSet<String>(Arrays.asList(perms)));
        }

        return permsSet.toArray(new String[permsSet.size()]);
    }


    /**
     * 请求必要权限的，应该在闪屏界面或者合规界面调用
     * @param context
     * @param perms 这里可以请求其他的权限，其他的权限和SDK的权限都能同时申请
     *              这个权限 请确保AndroidManifest.xml 中有对应的权限申请
     * @param callback
     */
    public void requestPermissions(final Activity context, String[] perms, final PermissionDoneCallback callback) {

        // On the old permission system nothing is requested, and the callback is told everything
        // is fine right away.
        if (PermissionSystemUtils.isOldPermissionSystem(context)) {
            Logger.logInfo("isOldPermissionSystem");
            if (callback != null) {
                callback.onOk();
            }
            return;
        }
        // PermissionDoneCallback is passed where a PermissionOkCallback is expected, so only onOk
        // is used on success.
        checkPermission(context, initPerms(perms), callback);
    }


    private void checkPermission(Activity activity, String[] perms, final PermissionOkCallback callback) {
        Logger.logInfo("start request permission");
        PermissionManager.getInstance().request(PermissionRequest.from(perms),new PermissionResultListener() {
                    @Override
                    public void onAllGranted(PermissionState[] permissionStates) {
                        // With a null callback, a full grant does nothing, not even the replay to
                        // SdkFlowController.
                        if (callback != null) {
                            Logger.logInfo("onAllPermissionOk");
                            // Replays the grant to SdkFlowController as request code 1 with the
                            // SDK's required permissions and three PERMISSION_GRANTED (0) results,
                            // then signals the game.
                            SdkFlowController.getInstance().onRequestPermissionsResult(1,PermissionChecker.REQUIRED_PERMISSIONS,new int[]{0,0,0});
                            callback.onOk();
                        }
                    }

                    @Override
                    public void onDenied(PermissionState[] permissionStates) {
                        // 权限被拒绝
                        if (permissionStates[0].shouldShowRationale()) {//被拒绝一次
                            // Only the first state's rationale flag picks the branch. Confirming
                            // re-runs checkPermission with the same permissions and callback, so
                            // the prompt repeats until everything is granted. Cancelling finishes
                            // the activity and ends the process.
                            showDialog(activity, "提示", "游戏运行需要一些必要的权限，请给予授权", false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    checkPermission(activity, perms, callback);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.finish();
                                    System.exit(0);
                                }
                            });
                        } else {
                            // isRefusedForever is true, so the dialog shows only the confirm
                            // button. It opens the app settings, then finishes the activity and
                            // exits the process.
                            showDialog(activity, "提示", "游戏所需权限被拒绝，请前往设置－>权限管理，打开后重新启动游戏", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    PermissionManager.getInstance().openSettings();
                                    activity.finish();
                                    System.exit(0);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.finish();
                                    System.exit(0);
                                }
                            });
                        }
                    }
                }
        );
    }


    /**
     * Builds a holo-light alert that cannot be cancelled, so the user must press a button. The
     * negative button is added only when isRefusedForever is false, which means the cancel
     * listener is attached only in that case.
     */
    private void showDialog(Activity act, String title, String msg, boolean isRefusedForever, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        if (!isRefusedForever) {
            builder.setNegativeButton("取消", cancelListener);
        }

        builder.setPositiveButton("确认", okListener);
        builder.show();
    }

}
