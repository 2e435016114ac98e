/*
 * Exposes Java methods to a WebView page through Android's JavaScript interface. The page can read
 * device, app and login data as JSON strings, and it reports the outcome of phone binding,
 * real-name checks, coupon choices and WeChat binding. Those reports update the shared GlobalState
 * login record and the SDK flow controller, and they may finish the hosting activity. The isForce
 * flag set at construction and the isSuccess flag set by the last bind or auth report decide
 * whether closing is allowed and whether a failure forces a logout. Server replies reach the page
 * by loading a javascript: URL that calls a method on xxWapMixedSDK.
 */
package com.zennolio.gamesdk.redpacket.webbridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.bean.UserData;
import com.zennolio.gamesdk.redpacket.bean.WxAuthRespBean;
import com.zennolio.gamesdk.utils.DeviceInfoUtil;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.SignatureUtil;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.mobile.eventbus.PayCouponEvent;
import de.greenrobot.event.EventBus;
import com.zennolio.thirdlogin.OauthAPICallback;
import com.zennolio.thirdlogin.OauthApi;

import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * js 交互类
 */
public class RedPacketJsBridge {
    private static final String TAG = "xinxin";
    /**
     * Starts true, so a forced page can still be closed before any bind or auth result arrives;
     * getBindPhone and getAuthentication overwrite it with the latest reported outcome.
     */
    private boolean isSuccess = true;
    private WebView mWebview;
    Activity mActivity;
    //是否强制绑定或者实名认证，如果是则返回时就调用登出退出到登录界面，并且清除用户信息
    private boolean isForce = false;

    /**
     * When isForce is true, a failed or cancelled bind or auth logs the user out, and closeWebView
     * is refused after a failure.
     */
    public RedPacketJsBridge(Activity activity, WebView webView, boolean isForce) {
        mActivity = activity;
        mWebview = webView;
        this.isForce = isForce;
    }

    /**
     * Asks LogoutHelper to log out. Only in its onNext callback are the game notified, the stored
     * user info cleared and the activity closed; on error the message is toasted and the page
     * stays open.
     */
    private void logout() {

        LogoutHelper.requestLogout(mActivity, new UnLoginServiceCallback() {
            @Override
            public void onNext() {
                //这里执行游戏的退出登录操作
                SdkCore.getInstance().dispatchError(8, "logout success");
                //同时清除所有用户信息
                SdkFlowController.getInstance().clearUserInfo();

                // Closing the hosting activity ends this page too, and it happens only after a
                // successful logout.
                mActivity.finish();

            }

            @Override
            public void onError(int errorCode, String errorData) {
                ToastUtil.show(mActivity, errorData);
            }
        });
    }

    @JavascriptInterface
    public void switchUser() {
        Log.i(TAG, "game logout");
        logout();
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.i(TAG, "closeWebView");
        // A page that is not forced always closes. A forced page closes only while the last
        // reported result is success or no result has arrived yet, so after a failure it ignores
        // the request.
        if (isSuccess || !isForce) {
            mActivity.finish();
        }
    }

    //get，同步返回全部参数的json
    @JavascriptInterface
    public String getAllParam() {
        // Returned synchronously to JavaScript; the page receives an empty string if building the
        // parameter JSON threw.
        return initParams();
    }

    //get，同步返回用户数据的json
    @JavascriptInterface
    public String getUserData() {
        // Starts from the bean stored under XINXIN_REDPACKET_USERDATA, or a blank one, so its
        // other fields pass through unchanged; the login fields set below always overwrite what
        // was stored.
        UserData userData = (UserData) SpHelper.getJsonPref(mActivity, "XINXIN_REDPACKET_USERDATA", null, UserData.class);
        if (userData == null) {
            userData = new UserData();
        }
        // These defaults apply when no one is logged in, so the JSON then carries empty strings
        // and bind_wx 0 instead of any stored values.
        String userId = "";
        String sessionId = "";
        String userName = "";
        String phone = "";
        String trueName = "";
        String cardId = "";
        int bind_wx=0;
        if (GlobalState.loginResult != null) {
            // Appending an empty string turns the uid into a String.
            userId = GlobalState.loginResult.getUid() + "";
            sessionId = GlobalState.loginResult.getSessionid();
            userName = GlobalState.loginResult.getUname();
            phone = GlobalState.loginResult.getPhone();
            trueName = GlobalState.loginResult.getTrue_name();
            cardId = GlobalState.loginResult.getId_card();
            bind_wx = GlobalState.loginResult.getBind_wechat();
        }

        // The app id comes from the host app's string resource XX_WX_APPID, looked up through
        // XxUtils.addRInfo, not from the login record.
        String wxAppId=mActivity.getString(XxUtils.addRInfo("string", "XX_WX_APPID"));
        userData.setWx_app_id(wxAppId);
        userData.setUser_id(userId);
        userData.setSession_id(sessionId);
        userData.setUser_name(userName);
        userData.setPhone(phone);
        userData.setReal_name(trueName);
        userData.setCard_id(cardId);
        userData.setBind_wx(bind_wx);
        Log.i(TAG, "getUserData");
        return JsonUtils.toJson(userData);

    }

    @JavascriptInterface
    public void bindWeChat(String s) {
        // The argument s is only logged; the WeChat request goes out through OauthApi with a
        // callback that overrides nothing.
        Log.i(TAG, "bindWeChat: " + s);
        OauthApi.getInstance().sendReqToWx(mActivity, new OauthAPICallback() {
        });
    }

    /**
     * Sends the WeChat auth code to the partner authorize callback URL with bind_wx=1. It then
     * calls the page function callBackName with no arguments whether the request succeeds or
     * fails, so the page has to read the new state itself, for example through getUserData.
     */
    private void initBaseResp(final String code, final String callBackName) {
        // JavaScript interface calls arrive on a WebView background thread, so the request and its
        // loading indicator tied to the activity are started from the UI thread instead.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().newRequest().url(DomainConfig.getInstance().getPartnerAuthorizeCallbackUrl())
                        .addParam("source","partner")
                        .addParam("wx_app_id", mActivity.getString(XxUtils.addRInfo("string", "XX_WX_APPID")))
                        .addParam("bind_wx","1")
                        .showLoading(true, mActivity)
                        .addBodyParam("code", code)
                        .build()

                        .execute(new JsonCallback<WxAuthRespBean>(WxAuthRespBean.class) {
                            @Override
                            protected void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "onError: " + errorCode + "::" + errorMessage);
                                ToastUtil.show(mActivity, errorMessage);
                                if (mWebview != null) {
                                    // WebView methods must run on the WebView's own thread, so
                                    // loadUrl is posted rather than called straight from the
                                    // network callback.
                                    mWebview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebview.loadUrl("javascript:xxWapMixedSDK." + callBackName + "()");
                                        }
                                    });
                                }
                            }

                            @Override
                            protected void onSuccess(WxAuthRespBean wxAuthRespBean) {
                                Log.i(TAG, "bindWeChat: " + callBackName);
                                // Only the in-memory login record is flagged; after success
                                // getUserData reports bind_wx as 1 from it.
                                if (GlobalState.loginResult != null) {
                                    GlobalState.loginResult.setBind_wechat(1);
                                }
                                if (mWebview != null) {
                                    mWebview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mWebview.loadUrl("javascript:xxWapMixedSDK." + callBackName + "()");
                                        }
                                    });
                                }
                            }
                        });
            }

        });
    }

    //参数1: cash_coupon_id(兑换码)，String
//参数2: 折扣券金额，float
    @JavascriptInterface
    public void getCashCoupon(String couponCode, float price) {
        Log.i(TAG, "getCashCoupon: " + couponCode + " mobile_phone：" + price);
        // The coupon code and amount go to EventBus subscribers as a PayCouponEvent, and then the
        // page closes regardless of isForce.
        EventBus.getDefault().post(new PayCouponEvent(price, couponCode));
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    //参数1:是否绑定成功
//参数2: 绑定手机号
    @JavascriptInterface
    public void getBindPhone(boolean success, String mobile_phone) {
        // Stored first so that a later closeWebView uses this outcome.
        this.isSuccess = success;
        Log.i(TAG, "getBindPhone: " + success + " mobile_phone：" + mobile_phone);
        if (success) {
            //更新用户绑定手机信息
            if (GlobalState.loginResult != null) {
                // getUserData reads this login record, so the new phone number shows up on its
                // next call.
                GlobalState.loginResult.setBindPhone("1");//绑定手机状态更新
                GlobalState.loginResult.setPhone(mobile_phone);
            }
            if (SdkCore.getInstance().getUser() != null) {
                // The SdkCore user is a separate record and gets only the bound flag, not the
                // number.
                SdkCore.getInstance().getUser().setBindPhone("1");
            }
            SdkFlowController.getInstance().onBindPhoneSuccess(1, "绑定成功");
        } else {//绑定取消或者失败时逻辑处理
            if (!success && isForce) {//如果是强制绑定，则不绑定就退出登录
                // A failed or cancelled bind on a page that is not forced changes nothing beyond
                // isSuccess.
                logout();
            }
        }
    }

    @JavascriptInterface
    public String getDomain() {
        // Rebuilt from DomainConfig's domain field on every call, as a face subdomain over https,
        // so a change to the domain takes effect at once.
        return "https://face." + DomainConfig.getInstance().domain;
    }

    //参数1:是否实名认证成功
//参数2: 是否成年，int
//参数3: 真实姓名: true_name
//参数4: 身份证号 :id_card
    @JavascriptInterface
    public void getAuthentication(boolean success, int adult, String true_name, String id_card) {
        this.isSuccess = success;
        Log.i(TAG, "getAuthentication: " + success + " adult：" + adult);
        //更新用户实名信息
        if (success && GlobalState.loginResult != null) {
            // The adult flag, name and id number are stored and the flow controller notified only
            // when success is reported and a login record exists. A success with no login record
            // changes nothing.
            GlobalState.loginResult.setAdult(adult);//是否成年
            GlobalState.loginResult.setTrue_name(true_name);
            GlobalState.loginResult.setId_card(id_card);
            SdkFlowController.getInstance().onRealNameSuccess(adult, "认证成功");
        } else if (!success && isForce) {//如果是强制实名，则不更新资料就退出登录
            // A failure on a page that is not forced leaves the user logged in and the page open.
            logout();
        }
    }


    private void loadJs(String methodName, String params) {
    }

    private String initParams() {
        // IdentityHashMap matches keys by reference; every key here is a distinct literal, so each
        // put adds its own entry and JSONObject receives all of them.
        Map<String, String> params = new IdentityHashMap<>(); //类似map，但允许重复
        JSONObject json = null;
        try {
            String gameAppId = GlobalState.appKey;
            // Falls back to the application context when no activity is held, so package name,
            // signatures and device data can still be read.
            Context context = mActivity != null ? mActivity : SdkCore.getInstance().getApplication().getApplicationContext();
            params.put("placeid", AppUtils.getPlaceId(context));
            params.put("agent_id", AppUtils.getAgentId(context));
            params.put("version", AppUtils.getVersionName(context));
            params.put("versionCode", AppUtils.getVersionCode(context) + "");
            params.put("game_version_code", AppUtils.getVersionCode(context) + "");
            // Several values are sent under two key spellings, such as sdkversion and sdk_version,
            // so a page reading either name gets the same value.
            params.put("sdkversion", GlobalState.sdkVersion);
            params.put("sdk_version", GlobalState.sdkVersion);
            params.put("sdkversionCode", "357");
            params.put("sdk_version_code", "357");
            params.put("appid", gameAppId);
            params.put("os", "android");
            params.put("devicebrand", DeviceInfoUtil.getDeviceBrand());
            params.put("model", DeviceInfoUtil.getModel());
            params.put("systemversion", DeviceInfoUtil.getSystemVersion());
            params.put("mnos", DeviceInfoUtil.getNetworkOperator(context) + "");
            params.put("mtype", GlobalState.deviceId);
            params.put("signatureMD5", SignatureUtil.getMD5(context));
            params.put("signatureSHA1", SignatureUtil.getSHA1(context));
            params.put("signatureSHA256", SignatureUtil.getSHA256(context));
            params.put("oaid", GlobalState.oaid);
            params.put("pkg", context.getPackageName());
            params.put("uuid", DeviceUtil.getDeviceInfo(context));
            params.put("memory", DeviceInfoUtil.getTotalMemory(context));//总内存
            params.put("remain_memory", DeviceInfoUtil.getAvailMemory(context));//可用内存
            params.put("cpu_name", DeviceInfoUtil.getHardware());//CPU名称
            params.put("cpu_max_frequency", DeviceInfoUtil.getCpuMaxFreq());//最高频率
            params.put("cpu_count", DeviceInfoUtil.getCpuCount()+"");//CPU核数
            params.put("disk_size", DeviceInfoUtil.getTotalStorage());//硬盘总内存
            params.put("remain_disk_size", DeviceInfoUtil.getAvailStorage());//硬盘可用内存
            params.put("resolution", DeviceInfoUtil.getScreenResolution(context));//屏幕分辨率

            // Built only after every value has been collected; an exception in any getter above
            // skips this step and leaves json null.
            json = new JSONObject(params);
            Log.i(TAG, "initParams: " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page therefore gets either the whole parameter set or an empty string, never a
        // partial object.
        return json == null ? "" : json.toString();
    }

}
