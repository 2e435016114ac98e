/*
 * Follows the hybrid page from XxAPI.bindPhone to the RedPacketJsBridge exposed by the page's
 * WebView, then calls the bridge methods directly as the page's script would. Results from
 * callbacks and from the PayCouponEvent subscriber collect as strings in the results list.
 * tearDown resets the static GlobalState.enterByUrl flag, unregisters from EventBus and closes the
 * session, so state set here does not carry into later tests.
 */
package com.zennolio.gamesdk.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.dialog.AccountSteps;
import com.zennolio.gamesdk.dialog.LoginPaySteps;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.webbridge.RedPacketJsBridge;
import com.zennolio.mobile.eventbus.PayCouponEvent;
import com.zennolio.testutil.TestUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** 混合 SDK 页：三国皮肤调试模式下 XxAPI.bindPhone 打开它；页面经 JS 桥取参数、回报绑定/实名、领券、切换账号。 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketPageTest {
    private final List<String> results = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        GlobalState.enterByUrl = false;
        EventBus.getDefault().unregister(this);
        LoginPaySteps.close();
    }

    /**
     * EventBus finds this subscriber by its onEvent name once register(this) has run. It records
     * the coupon's code and price as text.
     */
    public void onEvent(PayCouponEvent event) {
        results.add("coupon " + event.getCode() + " " + event.getPrice());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        Activity activity = AccountSteps.loggedIn("ui_sanguo", "ac_mixed", null);
        // 混合 SDK 页地址来自初始化的域名配置
        assertTrue(TestUtil.waitFor(10000, () -> !GlobalState.mixedSdkUrl.isEmpty()));
        // With enterByUrl set, bindPhone must start XxWebActivity_redpacket, as the next assertion
        // checks.
        GlobalState.enterByUrl = true;
        XxAPI.getInstance().bindPhone(activity, new BindPhoneCallBack() {
            public void bindPhoneSucc(int code, String msg) {
                results.add("bind " + code);
            }

            public void bindPhoneError(int code, String msg) {
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(XxWebActivity_redpacket.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records startActivity, so the page is built by hand from the recorded
        // intent.
        Activity page = Robolectric.buildActivity(XxWebActivity_redpacket.class, intent).setup().get();
        // The WebView is expected to be the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(GlobalState.mixedSdkUrl, shadowOf(web).getLastLoadedUrl());
        // The bridge is fetched under the name it was registered with and is then called directly.
        RedPacketJsBridge bridge = (RedPacketJsBridge) shadowOf(web).getJavascriptInterface("xinAnd");

        // getAllParam and getUserData return JSON strings, and the values come from the session
        // set up above.
        assertEquals("1001", new JSONObject(bridge.getAllParam()).getString("appid"));
        assertEquals("ac_mixed", new JSONObject(bridge.getUserData()).getString("user_name"));
        assertEquals("https://face." + com.zennolio.gamesdk.net.cache.DomainConfig.getInstance().domain, bridge.getDomain());
        // A reported successful bind must call bindPhoneSucc with code 1 and also store the phone
        // in GlobalState.loginResult.
        bridge.getBindPhone(true, "13900005001");
        assertTrue(results.contains("bind 1"));
        assertEquals("13900005001", GlobalState.loginResult.getPhone());

        // forceVerify supplies the callback that the bridge's getAuthentication call is expected
        // to answer.
        XxAPI.getInstance().forceVerify(activity, new AuthenticationCallBack() {
            public void realNameAuthenticatSucc(int code, String msg) {
                results.add("realname " + code);
            }

            public void realNameAuthenticatError(int code, String msg) {
            }
        });
        // A successful verification with adult flag 1 must call back with code 1 and set the login
        // result's adult field.
        bridge.getAuthentication(true, 1, "张三", "11010119900307001X");
        assertTrue(results.contains("realname 1"));
        assertEquals(1, GlobalState.loginResult.getAdult());
        // 姓名和身份证号不进系统日志
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("张三") || log.msg.contains("11010119900307001X")));

        // The subscriber is registered only now, so it sees only the coupon event.
        EventBus.getDefault().register(this);
        bridge.getCashCoupon("CP1", 6f);
        assertTrue(results.contains("coupon CP1 6.0"));
        // Choosing a coupon also finishes the page.
        assertTrue(page.isFinishing());

        // switchUser logs out, and code 8 appearing in AccountSteps.logouts confirms it.
        bridge.switchUser();
        assertTrue(TestUtil.waitFor(10000, () -> AccountSteps.logouts.contains(8)));
    }
}
