package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;

import org.json.JSONObject;

/**
 * 上报接口
 */
public interface IReport {
    /**
     * @param application 应用
     */
    void onAppCreate(Application application);

    /**
     * @param context 上下文
     */
    void onSdkInit(Context context, Bundle args);

    void onResume();

    void onPause();

    /**
     * @param loginReturn 返回登录的用户信息
     */
    void onRegister(LoginReturn loginReturn);

    /**
     * @param loginReturn 调用登录时，返回登录的用户信息
     */
    void onLogin(LoginReturn loginReturn);

    /**
     * @param info      app提供的信息便于定位充值信息
     * @param completed 成功或者失败
     */
    void onPay(XXPayParams info, boolean completed);

    /**
     * 模拟上报充值
     */
    void simulatePay(String thirdOrder, boolean completed);

    /**
     * 上报事件
     *
     * @param event 具体事件
     * @param data  事件触发时的携带的业务数据
     */
    void onEvent(String event, JSONObject data);

    /**
     * 上报事件
     *
     * @param event 自定义事件名称
     * @param data  游戏数据
     */
    void onCustomEvent(String event, JSONObject data);

    void onNewIntent(Intent intent);

    /**
     * 监听生命周期接口
     */
    void onStart();

    void onDestroy();

    /**
     * @param requestCode  权限请求的识别码
     * @param permissions  申请的权限
     * @param grantResults 权限授予结果，PackageManager.PERMISSION_GRANTED表示授予权限，PackageManager.PERMISSION_DENIED表示拒绝。
     */
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 监听生命周期接口
     */
    void onStop();

    /**
     * 配置变化
     */
    void onConfigChanged(Configuration newConfig);

    /**
     * 存状态，保存到bundle里
     */
    void onSaveState(Bundle outState);

    /**
     * 上报角色数据
     */
    void reportUserExtraData(XXUserExtraData data);

    /**
     * 结束会话
     */
    void endSession();
}
