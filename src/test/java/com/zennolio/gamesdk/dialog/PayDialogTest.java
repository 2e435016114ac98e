/*
 * Exercises the payment dialog after a real login. openCashier installs the given packages,
 * pre-stores the agreement flag, records onPayResult codes, registers and logs in the user, then
 * calls pay and waits for XxPayDialog. Each test picks a payment route and checks the result code
 * through waitPayResult, which advances the main looper's fake clock, and checks the requests the
 * BackendStub received through lastRequest. Thread.sleep is used where the SDK's double-tap guards
 * follow the real clock rather than Robolectric's paused one.
 */
package com.zennolio.gamesdk.dialog;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.login;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.openLogin;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.startHost;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.text;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.view;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitGone;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.activity.XxWebReActivity;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** 收银台：XxAPI.pay → PayDialog；H5、扫码、支付宝 SDK 三条路，退出挽留和代金券，结果到 onPayResult。 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    private Activity activity;
    /**
     * Collects codes in arrival order; waitPayResult checks only the last one, so earlier codes do
     * not mask the final result.
     */
    private final List<Integer> payResults = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        LoginPaySteps.close();
    }

    /** 登录 uname 后下一个 price 元的单，返回收银台的根 view */
    private View openCashier(String uid, String uname, float price, String... installedApps) throws Exception {
        activity = startHost(uid);
        // Listed packages are registered with the shadow package manager; with no app installed,
        // the same wxpay button shows a QR code instead of opening the H5 page.
        for (String app : installedApps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        SpHelper.putPref(activity, "INSTALL_TREATY", "install");
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onInitResult(int code) {
            }

            public void onLoginResult(XxUser user, boolean success) {
            }

            public void onLogoutResult(int code) {
            }

            public void onPayResult(int code) {
                payResults.add(code);
            }

            public void onExitResult(boolean exit) {
            }
        });
        BackendStub.register(uname, "paypw123", null);
        login(openLogin(activity, "账号登录"), uname, "paypw123");
        XXPayParams params = new XXPayParams();
        params.setPrice(price);
        params.setServerId("1");
        params.setServerName("一区");
        params.setRoleId("r1");
        params.setRoleName("勇士");
        params.setProductId("p1");
        params.setProductName("元宝");
        params.setProductDesc("元宝礼包");
        params.setExtension("ext");
        // 登录后 1 秒内的支付被防连点丢掉（真实时钟）
        Thread.sleep(1100);
        XxAPI.getInstance().pay(activity, params);
        return waitDialog(activity, "XxPayDialog");
    }

    /** 主线程假时钟每次走 step，直到 onPayResult 收到 code */
    private void waitPayResult(int code, Duration step) throws InterruptedException {
        // Runs up to 30 rounds. Each round advances the paused main looper by step so that delayed
        // posts run, then gives background work 300 ms to deliver. A 5-second step thus covers at
        // most 150 seconds of fake time, while a 100 ms step covers only 3 seconds.
        for (int i = 0; i < 30 && !payResults.contains(code); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            TestUtil.waitFor(300, () -> payResults.contains(code));
        }
        // Asserts on the last code received and prints the whole list in the message; if no code
        // arrived at all, get(-1) throws instead of failing the assert.
        assertEquals("pay results " + payResults, Integer.valueOf(code), payResults.get(payResults.size() - 1));
    }

    private static Map<String, String> lastRequest(String name) {
        List<Map<String, String>> list = BackendStub.requests(name);
        // Returns the newest request with that name; it throws if the stub saw none, so callers
        // check isEmpty first or wait for a request.
        return list.get(list.size() - 1);
    }

    @Test
    public void wechatH5PageReturnQueriesTheUnpaidOrder() throws Exception {
        View cashier = openCashier("", "lp_pay_h5", 6, "com.tencent.mm");
        // A price of 6 shows as 6.0 because the price is passed as a float.
        assertEquals("6.0元", text(cashier, "xinxin_tv_price"));
        click(cashier, "xinxin_ll_wxpay");
        // peek waits without consuming the intent, so the get below takes that same intent.
        assertTrue(TestUtil.waitFor(10000, () -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(XxWebReActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("pay_url").contains("op=w_htm"));
        // 从支付页回来：查单，未支付 → 失败提示
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        // Returning with RESULT_CANCELED and no data leads to an order query; code 11 is expected
        // because the stub order was never paid.
        waitPayResult(11, Duration.ofMillis(100));
        View tip = waitDialog(activity, "PayFailTipsDialog");
        click(tip, "tv_ok");
        // The close log arrives only after the tip is dismissed, so both its presence and the
        // latest close_type_id are polled.
        assertTrue(TestUtil.waitFor(10000, () -> !BackendStub.requests("/mpsw/payCloseLog.php").isEmpty()
                && "6".equals(lastRequest("/mpsw/payCloseLog.php").get("close_type_id"))));
    }

    @Test
    public void qrCodePollingSeesTheOrderPaid() throws Exception {
        View cashier = openCashier("", "lp_pay_qr", 6);
        click(cashier, "xinxin_ll_wxpay");
        assertTrue(TestUtil.waitFor(10000, () -> view(cashier, "ll_qr_pay").getVisibility() == View.VISIBLE));
        assertNotNull(((ImageView) view(cashier, "iv_qr")).getDrawable());
        assertEquals("使用微信扫一扫，快速支付", text(cashier, "tv_qr_pay_text"));
        // Marks the order named by the oi field of the QR request as paid in the stub, so that the
        // dialog's next poll sees it paid.
        BackendStub.payOrder(lastRequest("qr_htm").get("oi"));
        // 5-second steps let the dialog's polling fire on the fake clock well within the 30
        // rounds.
        waitPayResult(10, Duration.ofSeconds(5));
        waitGone(activity, "XxPayDialog");
    }

    @Test
    public void alipaySdkPathAnswersUnpaid() throws Exception {
        View cashier = openCashier("", "lp_pay_ali", 6, "com.eg.android.AlipayGphone");
        click(cashier, "xinxin_ll_zfbpay");
        waitPayResult(11, Duration.ofMillis(500));
        // Exactly one request named alipay_aop reached the stub.
        assertEquals(1, BackendStub.requests("alipay_aop").size());
        waitDialog(activity, "PayFailTipsDialog");
    }

    @Test
    public void hostResultWithNoExtrasCountsAsCancel() throws Exception {
        View cashier = openCashier("", "lp_pay_noextras", 6);
        click(cashier, "xinxin_ll_wxpay");
        // 宿主转来的结果不带 extras
        XxAPI.getInstance().onActivityResult(1, Activity.RESULT_OK, new Intent());
        waitPayResult(33, Duration.ofMillis(100));
    }

    @Test
    public void closingAsksWhyAndCancels() throws Exception {
        View cashier = openCashier("", "lp_pay_close", 6);
        click(cashier, "xinxin_iv_close_dia");
        View survey = waitDialog(activity, "PayTipsDialog");
        // Choosing the no-recharge answer in the survey closes the cashier; its close log carries
        // close_type_id 3, unlike the 6 sent after the failure tip.
        click(survey, "tv_no_recharge");
        waitPayResult(33, Duration.ofMillis(100));
        waitGone(activity, "XxPayDialog");
        assertTrue(TestUtil.waitFor(10000, () -> !BackendStub.requests("/mpsw/payCloseLog.php").isEmpty()
                && "3".equals(lastRequest("/mpsw/payCloseLog.php").get("close_type_id"))));
    }

    @Test
    public void couponIsClaimedAndUsedForThePayment() throws Exception {
        // uid ui_xinxin is passed to SdkInitializer.init for this host, and the price of 100 is
        // above the coupon's 30 threshold.
        final View cashier = openCashier("ui_xinxin", "lp_pay_coupon", 100);
        click(cashier, "ll_coupon");
        View coupons = waitDialog(activity, "xxCouponDialog");
        DialogFragment couponDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("xxCouponDialog");
        // 两页的 view 重建（像从回退栈回来）后照常可用
        for (String tag : new String[]{"xxGiftBagFragment", "xxNumberCaseFrgment"}) {
            Fragment page = couponDialog.getChildFragmentManager().findFragmentByTag(tag);
            // Detach followed by attach destroys and rebuilds each page's view, so the lookups
            // below use views from a second onCreateView.
            couponDialog.getChildFragmentManager().beginTransaction().detach(page).commitNow();
            couponDialog.getChildFragmentManager().beginTransaction().attach(page).commitNow();
        }
        ((RadioButton) view(coupons, "xinxin_rb_select_case_number")).setChecked(true);
        // The page fragment's root view is the ListView itself, hence the cast.
        final ListView center = (ListView) couponDialog.getChildFragmentManager().findFragmentByTag("xxNumberCaseFrgment").getView();
        assertTrue(TestUtil.waitFor(10000, () -> center.getAdapter().getCount() > 0));
        // 领券中心第一张（6 元，满 30 可用）
        click(center.getAdapter().getView(0, null, center), "tv_coupon_use");
        waitToast("领取成功");
        ((RadioButton) view(coupons, "xinxin_rb_select_gift")).setChecked(true);
        final ListView mine = (ListView) couponDialog.getChildFragmentManager().findFragmentByTag("xxGiftBagFragment").getView();
        assertTrue(TestUtil.waitFor(10000, () -> mine.getAdapter().getCount() > 0));
        View row = mine.getAdapter().getView(0, null, mine);
        assertEquals("6元代金券", text(row, "tv_coupon_name"));
        click(row, "tv_coupon_use");
        waitGone(activity, "xxCouponDialog");
        // Once the coupon dialog closes, the cashier shows the 6-unit discount as -6.0.
        assertEquals("-6.0", text(cashier, "tv_coupon_price"));
        // 点太快的限制按真实时间 1.5 秒
        Thread.sleep(1600);
        click(cashier, "xinxin_ll_wxpay");
        // The wait matches urN to this account so that a qr_htm request from another user is not
        // read; cpc must then carry the claimed coupon's code.
        assertTrue(TestUtil.waitFor(10000, () -> !BackendStub.requests("qr_htm").isEmpty()
                && "lp_pay_coupon".equals(lastRequest("qr_htm").get("urN"))));
        assertEquals("CP1", lastRequest("qr_htm").get("cpc"));
    }
}
