/*
 * Reports register, login, role-level and purchase events to AppLog, gated by a server rule.
 * onSdkInit reads the AppLog app id from a string resource; without one, appContext stays null and
 * appId empty, and the appId checks turn most report methods into no-ops. For user and pay events
 * the report-rule URL is asked first, and only an answer of ret 1 with a non-zero report value
 * fires the GameReportHelper event and, for most types, a success record through postReportRecord.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.utils.SignUtils;
import com.zennolio.gamesdk.utils.Logger;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.impl.AbstractReporter;

/**
 * 基于 AppLog 的上报实现
 */
public class LogReportSDK extends AbstractReporter {
    /**
     * Set only when onSdkInit finds an app id; onResume, onPause and simulatePay check it for
     * null, and initAppLog hands it to AppLog.init.
     */
    Context appContext;
    /**
     * Empty until onSdkInit reads the resource; the register, login, pay, role, user-event and
     * record methods all return early while it is empty.
     */
    String appId = "";
    /**
     * Taken from AppUtils in onSdkInit and given to InitConfig, so initAppLog depends on onSdkInit
     * having run.
     */
    private String siteId;
    @Override
    public void onAppCreate(Application application) {
        // A null or empty channel leaves the stored site id preference unchanged.
        String channel = HumeSDK.getChannel(application);
        Log.i("xinxin", "HumeSDK.getChannel:"+channel);
        if (!TextUtils.isEmpty(channel))
            SpHelper.putPref(application, SpHelper.siteIdKey, channel);
    }

    @Override
    public void onSdkInit(Context context, Bundle args) {
        // getIdentifier returns 0 when the resource does not exist, so the string is looked up
        // only when it is there.
        int id = context.getResources().getIdentifier("jrtt_appiid", "string",
                context.getPackageName());
        if (id > 0) {
            appId = context.getString(XxUtils.addRInfo(context,"string","jrtt_appiid"));
        } else {
            appId = "";
        }
        // Returning here leaves appContext null and initAppLog never runs, so AppLog is not
        // started.
        if (TextUtils.isEmpty(appId))
            return;
        appContext = context;
        siteId = AppUtils.getSiteId(context);
        Log.i("xinxin", "LogReportSDK :sitId="+siteId);

        initAppLog(appId);
    }


    /**
     * Package-private so LogReportAppIdCallback can call it with a server-supplied id; it reads
     * appContext and siteId, so it belongs after onSdkInit has set them. AppLog.onResume follows
     * init at once rather than waiting for the next onResume call.
     */
    void initAppLog(String jrttAppId) {
        Log.i("xinxin", "LogReportSDK :jrttAppId="+jrttAppId);
        InitConfig config = new InitConfig(jrttAppId, siteId);
        config.setUriConfig(0);
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable e) {
               Log.i("",""+ msg + (e == null ? "" : ", " + e.getMessage()));
            }
        });
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(appContext, config);
        AppLog.onResume(appContext);
        Log.i("xinxin","LogReportSDK: init succ");
    }

    @Override
    public void onResume() {
        // Skipped until onSdkInit has found an app id; onPause has the same guard.
        if(appContext != null)
        AppLog.onResume(appContext);
    }

    @Override
    public void onPause() {
        if(appContext != null)
        AppLog.onPause(appContext);
    }

    @Override
    public void onRegister(LoginReturn loginReturn) {

        if (TextUtils.isEmpty(appId))
            return;
        // Sent as type 1 with the user id as content; the server answer decides whether any
        // register event fires.
        reportUserEvent("1", loginReturn.getUid(), loginReturn.getUname());
        Log.i("xinxin", "LogReportSDK onRegisterReport");
    }

    @Override
    public void onLogin(LoginReturn loginReturn) {
        if (TextUtils.isEmpty(appId))
            return;
        if (loginReturn == null) return;
        Log.i("xinxin","LogReportSDK install_id:"+AppLog.getIid());
        Logger.logInfo("loginReturn.getIsNew()="+loginReturn.getIsNew()+" name:"+loginReturn.getUname());
        // Sent as type 2; the server answer may also ask for a register event.
        reportUserEvent("2", loginReturn.getUid(), loginReturn.getUname());
    }

    @Override
    public void onPay(final XXPayParams info, final boolean completed) {
        if (TextUtils.isEmpty(appId))
            return;
        String userName = "";
        // The user name comes from the SdkCore user if there is one, else from
        // GlobalState.loginResult, else stays empty.
        if (SdkCore.getInstance().getUser()!=null){
            userName = SdkCore.getInstance().getUser().getUsername();
        }else if (GlobalState.loginResult!=null){
            userName = GlobalState.loginResult.getUname();
        }
        final String payChannel =info.getPayChannel()==null?"payChannel":info.getPayChannel();
        Log.i("xinxin","pay----------onPayReport");
        // The content is JSON built by concatenation: a price of 6 and an order id A1 give
        // {"money":6,"order_id":"A1"}.
        HttpClient.getInstance().newBuilder().url(DomainConfig
                .getInstance().getAdnotifyReportRuleUrl()).addParam("game_id", GlobalState.appKey)
                .addParam("agent_id", AppUtils.getAgentId(GlobalState.appContext))
                .addParam("site_id", AppUtils.getSiteId(GlobalState.appContext))
                .addParam("type", "5")
                .addParam("user_name", userName)
                .addParam("from", "5")
                .addParam("content", "{\"money\":" + info.getPrice()+",\"order_id\":\""+info.getOrderID()+"\"}")
                .build()
                .enqueue(new JsonCallback2<ReportContrlBean>(ReportContrlBean.class) {
                    @Override
                    protected void onSuccess(ReportContrlBean data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                        if (data.getRet() == 1 && data.getData().getReport() != 0) {
                            try {
                                Log.i("xinxin","pay----------price:"+Double.valueOf(info.getPrice()).intValue());
                                // The amount sent is the server's ext money, not the local price;
                                // Integer.valueOf throws on a non-integer string, the catch
                                // swallows it, and the postReportRecord call below is then
                                // skipped.
                                GameReportHelper.onEventPurchase(info.getProductName(), info.getProductName(),
                                        info.getProductId(), info.getBuyNum(), payChannel, "", completed,
                                        Integer.valueOf(data.getData().getExt().getMoney()));
                                postReportRecord("5","{\"money\":"+info.getPrice()+",\"order_id\":\""+info.getOrderID()+"\"}");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void onError(int errno, String msg) {
                        Log.i("xinxin", "postXinxin msg:" + msg);
                    }
                });
    }

    @Override
    public void simulatePay (String thirdOrder, boolean completed) {
        Log.i("xinxin","onSimulatePayReport");
        if(appContext != null){
            Toast.makeText(appContext,"模拟上报成功",Toast.LENGTH_SHORT).show();
        }
        // No appId check here, so this fixed purchase (product id 111111, count 1, amount 1)
        // reaches GameReportHelper even without an app id; only postReportRecord returns early
        // then.
        GameReportHelper.onEventPurchase( "", "", "111111", 1, "payChannel", "", completed,
                1);
        postReportRecord("5","{\"money\":1,\"order_id\":\""+thirdOrder+"\"}");
    }

    @Override
    public void reportUserExtraData(XXUserExtraData data) {
        if (TextUtils.isEmpty(appId))
            return;
        String userName = "";
        if (SdkCore.getInstance().getUser()!=null){
            userName = SdkCore.getInstance().getUser().getUsername();
        }else if (GlobalState.loginResult!=null){
            userName = GlobalState.loginResult.getUname();
        }
        // Data type 2 becomes user event 3 with empty content, type 4 becomes event 4 with content
        // like {"role_level":30}; other types send nothing.
        if (data.getDataType() == 2) {
            reportUserEvent("3", "", userName);
        }

        if (data.getDataType() == 4) {
            reportUserEvent("4", "{\"role_level\":" + data.getRoleLevel() + "}", userName);
        }
    }

    /**
     * Asks the report-rule URL about one event type and, on a positive answer, fires the matching
     * event: type 1 fires register and records type 1; type 2 fires login and, when is_report_reg
     * is 1, also register with record 1; type 3 fires register only; type 4 fires register and
     * records type 4 with the same content. Errors are ignored.
     */
    private void reportUserEvent(final String type, final String content, String userName) {
        if (TextUtils.isEmpty(appId))
            return;
            HttpClient.getInstance().newBuilder().url(DomainConfig
                    .getInstance().getAdnotifyReportRuleUrl()).addParam("game_id", GlobalState.appKey)
                    .addParam("agent_id", AppUtils.getAgentId(GlobalState.appContext))
                    .addParam("site_id", AppUtils.getSiteId(GlobalState.appContext))
                    .addParam("type", type)
                    .addParam("content", content)
                    .addParam("user_name", userName).build().enqueue(new JsonCallback2<ReportContrlBean>(ReportContrlBean.class) {
                        @Override
                        protected void onSuccess(ReportContrlBean data) {
                            Log.i("xinxin", "postXinxin data:" + data.toString());
                            Log.i("xinxin", "postXinxin data.getData():" + data.getData().toString());
                            Log.i("xinxin", "postXinxin data.getData().getReport():" + data.getData().getReport());
                            if (data.getRet() == 1 && data.getData().getReport() != 0) {
                                if (type.equals("1")) {
                                    Log.i("xinxin", "" + data.toString());
                                    GameReportHelper.onEventRegister("XinxinRegister", true);
                                    postReportRecord("1","Register");
                                }

                                if (type.equals("2")) {
                                    if (data.getData().getIs_report_reg() == 1){
                                        Log.i("xinxin", "" + data.toString());
                                        GameReportHelper.onEventRegister("XinxinRegister", true);
                                        postReportRecord("1","Register");
                                    }
                                    Log.i("xinxin", "" + data.toString());
                                    GameReportHelper.onEventLogin("xinxinLogin", true);
                                }

                                if (type.equals("3")) {
                                    Log.i("xinxin", "" + data.toString());
                                    GameReportHelper.onEventRegister("XinxinRegister", true);
                                }
                                if (type.equals("4")) {
                                    Log.i("xinxin", "" + data.toString());
                                    GameReportHelper.onEventRegister("XinxinRegister", true);
                                    postReportRecord("4",content);
                                }
                            }
                        }

                        @Override
                        protected void onError(int errno, String msg) {
                        }
                    });

    }


    /**
     * 注册、角色等级与支付上报
     * @param type 1:注册  4:角色等级  5:支付
     * @param json
     */
    private void postReportRecord(String type, final String json){
        if (TextUtils.isEmpty(appId))
            return;
        // Whole seconds: 12345678 ms gives "12345"; this string is passed to SignUtils.sign and
        // also sent as time.
        String time = String.valueOf(System.currentTimeMillis()/1000);
        String sign = SignUtils.sign(time);
        String userName = "";
        // Unlike onPay, the user name here comes only from GlobalState.loginResult.
        if (GlobalState.loginResult!=null){
            userName = GlobalState.loginResult.getUname();
        }
        HttpClient.getInstance().newBuilder().url(DomainConfig
                .getInstance().getAdnotifySuccessLogUrl()).addParam("user_name",userName).addParam("content",json)
                .addParam("time",time).addParam("sign",sign).addParam("type",type).build().enqueue(new JsonCallback2<BaseData>(BaseData.class) {
                    @Override
                    protected void onSuccess(BaseData data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                    }

                    @Override
                    protected void onError(int errno, String msg) {
                        Log.i("xinxin", "postXinxin msg:" + msg);
                    }
                });
    }
}
