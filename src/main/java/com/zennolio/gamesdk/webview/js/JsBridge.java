/*
 * Exposes SDK functions to the game page's JavaScript and sends results back as calls to
 * JavaScript functions the page names. Each @JavascriptInterface method runs on the WebView's
 * bridge thread, not the UI thread. SDK calls that need the UI thread are moved there with
 * runOnUiThread. Replies are handed to WebViewHost.postTask, whose task loads
 * "javascript:callback('payload')" through loadGameUrl. A callback argument is the name of a page
 * function. The payload is placed inside single quotes, so the page always receives a string.
 */
package com.zennolio.gamesdk.webview.js;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.NetworkUtils;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.DeviceInfoUtil;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.webview.api.WebViewHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js实现
 */

public class JsBridge {

    /**
     * Only route back to the page: every reply is posted here and then loaded as a javascript:
     * URL.
     */
    private WebViewHost mWebview;
    /**
     * Used for UI-thread hops, toasts and device queries, and passed as the context to most SDK
     * calls.
     */
    Activity mActivity;
    /**
     * Holds the most recently parsed pay parameters. It is only written inside pay's UI-thread
     * task.
     */
    private JSONObject jsonObject;

    public JsBridge(Activity activity, WebViewHost mWebview) {
        this.mActivity = activity;
        this.mWebview = mWebview;
    }

    /**
     * Fire-and-forget: the logout runs on the UI thread and the page gets no callback.
     */
    @JavascriptInterface
    public void switchUser() {
        Log.i("xinxin", "game logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XxAPI.getInstance().logout(mActivity);
            }
        });
    }

    @JavascriptInterface
    public void getLoginToken(final String callback) {
        // A missing user and a missing token both become "", so the script always gets a string
        // literal. With no user, the script runs callback('').
        final String token = SdkCore.getInstance().getUser() != null ? SdkCore.getInstance().getUser().getToken() == null ? "" : SdkCore.getInstance().getUser().getToken() : "";
        // The reply is queued through the host rather than loaded directly from the bridge thread.
        mWebview.postTask(new Runnable() {

            @Override
            public void run() {
                Log.i("xinxin", "callback:" + callback);
                // For example, callback "onToken" with token "abc" runs javascript:onToken('abc').
                mWebview.loadGameUrl("javascript:" + callback + "('" + token + "')");
            }
        });

    }

    @JavascriptInterface
    public void getDeviceInfo(final String callback) {
        try {
            String mnos, brand = "", model = "", system = "";
            // Maps the network type code to a label. For example, 1 gives "wifi" and 3 gives "3g";
            // any code outside 0 to 4 gives "unknow".
            switch (NetworkUtils.getNetworkType(mActivity)) {
                case 0:
                    mnos = "no_net";
                    break;
                case 1:
                    mnos = "wifi";
                    break;
                case 2:
                    mnos = "2g";
                    break;
                case 3:
                    mnos = "3g";
                    break;
                case 4:
                    mnos = "4g";
                    break;
                default:
                    mnos = "unknow";
                    break;
            }
            // URL-encoding turns spaces into '+', so model "Pixel 7" is sent as "Pixel+7". If
            // encoding throws, the values not yet set stay at their "" defaults.
            try {
                model = URLEncoder.encode(DeviceInfoUtil.getModel(), "utf-8");
                brand = URLEncoder.encode(DeviceInfoUtil.getBrand(), "utf-8");
                system = URLEncoder.encode(DeviceInfoUtil.getSystemVersion(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("xinxin", "编码异常");
            }


            // HashMap keeps no key order, so the page must read fields by name and not by
            // position.
            Map<String, String> param = new HashMap<>();
            param.put("mnos", mnos);
            param.put("devicebrand", brand);//手机品牌
            param.put("model", model);//手机型号
            param.put("systemversion", system);//系统版本
            param.put("uuid", DeviceUtil.getDeviceInfo(GlobalState.appContext));
            param.put("oaid", GlobalState.oaid);//广告id
            param.put("resolution", DeviceInfoUtil.getScreenResolution(mActivity));
            // The JSON text is embedded as a quoted string argument, so the page must parse it
            // itself.
            final JSONObject deviceJson = new JSONObject(param);
            Log.i("xinxin1", "getDeviceInfo:" + callback + ":" + deviceJson.toString());

            mWebview.postTask(new Runnable() {

                @Override
                public void run() {
                    mWebview.loadGameUrl("javascript:" + callback + "('" + deviceJson.toString() + "')");
                }
            });

        } catch (Exception e) {
            // On any failure the page callback is never invoked, so the page receives no reply at
            // all.
            Log.e("xinxin1", "getDeviceInfo:" + e.getMessage());
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void pay(final String params) {
        Log.i("xinxin", "支付参数 , " + params);
        // Null or empty params get an immediate toast, and nothing is posted to the UI thread.
        if (!TextUtils.isEmpty(params)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XXPayParams payParams = new XXPayParams();
                    try {
                        // Every key below is required: getString throws JSONException when a key
                        // is missing, and the catch then skips the SDK pay call.
                        jsonObject = new JSONObject(params);
                        payParams.setServerId(jsonObject.getString("srvri"));
                        payParams.setServerName(jsonObject.getString("srvrN"));
                        payParams.setExtension(jsonObject.getString("ext"));
                        payParams.setProductId(jsonObject.getString("prdti"));
                        payParams.setProductName((jsonObject.getString("prdtN")));
                        payParams.setProductDesc(jsonObject.getString("prdtD"));
                        payParams.setRoleId(jsonObject.getString("rli"));
                        payParams.setRoleName(jsonObject.getString("rlN"));
                        // The price arrives as a string and is parsed to float. For example,
                        // "6.00" gives 6.0f, while "abc" throws a NumberFormatException that is
                        // caught below.
                        payParams.setPrice(Float.parseFloat("" + jsonObject.getString("oiM")));
                        //调用支付方法
                        Log.i("xinxin", "class xinAnd method pay , " + payParams.toString());

                        XxAPI.getInstance().pay((Activity) GlobalState.appContext, payParams);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("xinxin", "class xinAnd method pay , " + e.toString());
                        // Shows the exception text to the player, so a missing key appears by name
                        // in the toast.
                        ToastUtil.show(mActivity, "支付参数有误:" + e.toString());
                    }
                }
            });

        } else {
            ToastUtil.show(mActivity, "支付参数有误，请重新下单");
        }
    }


    @JavascriptInterface
    public void reportUserInfo(final String userinfo) {
        Log.i("xinxin", "userinfo = " + userinfo.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject userInfoJson = new JSONObject(userinfo);
                    // optString returns "" for absent keys, so missing fields never fail. Only
                    // malformed JSON reaches the catch.
                    String dataType = userInfoJson.optString("dataType");
                    String serverID = userInfoJson.optString("serverID");
                    String serverName = userInfoJson.optString("serverName");
                    String userId = userInfoJson.optString("userId");
                    String roleId = userInfoJson.optString("roleID");
                    String roleName = userInfoJson.optString("roleName");
                    String roleLevel = userInfoJson.optString("roleLevel");
                    String moneyNum = userInfoJson.optString("moneyNum");

                    String event_type = userInfoJson.optString("event_type");
                    String additional_parameters = userInfoJson.optString("additional_parameters");
                    String role_career = userInfoJson.optString("role_career");
                    String role_sex = userInfoJson.optString("role_sex");
                    String role_create_time = userInfoJson.optString("role_create_time");
                    String fight = userInfoJson.optString("fight");
                    String vip_level = userInfoJson.optString("vip_level");

                    // The report is cached only for a real role. An empty roleId or "0" skips the
                    // cache, but submitData below still runs in every case.
                    if (!TextUtils.isEmpty(roleId) && !"0".equals(roleId)) {
                        SpHelper.putPref(mActivity, "game_usr_info", userInfoJson);
                        Log.d("xinxin->webjs", userInfoJson.toString());
                    }
                    // The fifteen strings are passed by position, so their order must match
                    // submitData's parameter order.
                    XxAPI.getInstance().submitData(dataType, serverID, serverName, userId, roleId, roleName, roleLevel, moneyNum, event_type, additional_parameters, role_career, role_sex, role_create_time, fight, vip_level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Only "phone" and "realname" do anything. A null or any other type returns without ever
     * calling the page callback.
     */
    @JavascriptInterface
    public void forceVerify(final String type, final String callback) {
        Log.i("xinxin", "forceVerify:" + callback);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type != null) {
                    if (type.equals("phone")) {
                        // Bind results reach the page as {"phone":"1"} on success and
                        // {"phone":"0"} on error. The SDK's code and detail are ignored.
                        XxAPI.getInstance().bindPhone(mActivity, new BindPhoneCallBack() {
                            @Override
                            public void bindPhoneSucc(int code, String deteail) {
                                try {
                                    // Concatenation builds {"phone":"1"}, which is parsed and
                                    // reserialized before it is sent.
                                    JSONObject jsonObject = new JSONObject("{\"phone\":\"" + 1 + "\"}");
                                    loadJs(callback, jsonObject.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void bindPhoneError(int code, String deteail) {
                                try {
                                    JSONObject jsonObject = new JSONObject("{\"phone\":\"" + 0 + "\"}");
                                    loadJs(callback, jsonObject.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (type.equals("realname")) {
                        XxAPI.getInstance().forceVerify(mActivity, new AuthenticationCallBack() {


                            @Override
                            public void realNameAuthenticatSucc(int code, String deteail) {
                                // Unlike the phone branch, success forwards the SDK code itself.
                                // For example, code 200 sends {"realname":"200"}, while an error
                                // always sends "0".
                                String json = String.format("{\"realname\":\"%s\"}", code);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    Log.i("xinxin", "realNameAuthenticatSucc: " + jsonObject.toString());
                                    loadJs(callback, jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void realNameAuthenticatError(int code, String deteail) {
                                try {
                                    JSONObject jsonObject = new JSONObject("{\"realname\":\"" + 0 + "\"}");
                                    loadJs(callback, jsonObject.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });


    }


    /**
     * Shared reply path for forceVerify, using the same javascript:callback('payload') shape as
     * getLoginToken. The catch only covers exceptions thrown by postTask itself, not failures
     * inside the queued task.
     */
    private void loadJs(final String callback, final String jsonObject) {
        try {
            mWebview.postTask(new Runnable() {

                @Override
                public void run() {
                    mWebview.loadGameUrl("javascript:" + callback + "('" + jsonObject + "')");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
