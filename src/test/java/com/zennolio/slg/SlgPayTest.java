/*
 * Runs one payment end to end against the backend stub: it logs in through the login dialog,
 * claims a coupon with a direct request, opens the pay dialog with XxAPI.pay, picks that coupon in
 * the coupon dialog, and then pays by QR code. Results are read from three places: the codes that
 * the SdkCore listener in SlgTestBase collects, the pay dialog's text fields, and the parameters
 * the stub recorded. Two clocks are moved on purpose. A real sleep gets past the throttle, and
 * idleFor advances the paused main looper so the order polling comes due.
 */
package com.zennolio.slg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.model.CouponBean.DataBean.ListBean.ActiveBean;
import com.zennolio.slg.dialog.CouponDialog;
import com.zennolio.slg.dialog.PayDialog;
import com.zennolio.stub.BackendStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 三国皮肤的收银台（XxAPI.pay 打开 slg PayDialog）
 */
@RunWith(RobolectricTestRunner.class)
public class SlgPayTest extends SlgTestBase {

    /** 支付时用代金券，没装微信时扫码支付，轮询到已付款后回调 10 */
    @Test
    public void payWithCouponByQrCode() throws Exception {
        // Returns only once SdkCore holds a user, so the session exists before the requests below.
        login("slg_pay14", "p14141", null);
        // 这台设备先领到 6 元券（coupon_id 1）
        int claims = BackendStub.requests("receiveCoupon").size();
        // The claim goes straight through the SDK's HttpClient with no UI involved. The count
        // taken just before lets the next wait pass only on this new request, not on an earlier
        // one.
        HttpClient.getInstance().newRequest().action("receiveCoupon").param("coupon_id", "1").build().execute();
        waitFor(() -> BackendStub.requests("receiveCoupon").size() > claims);

        // 68 is the undiscounted price; after the 6-unit coupon the dialog must show 62.0.
        XXPayParams params = new XXPayParams();
        params.setServerId("1");
        params.setServerName("一区");
        params.setRoleId("r1");
        params.setRoleName("勇士");
        params.setProductId("p68");
        params.setProductName("680元宝");
        params.setProductDesc("680元宝");
        params.setExtension("ext");
        params.setPrice(68);
        // 登录后 1 秒内的支付被防连点丢掉（真实时钟）
        Thread.sleep(1100);
        XxAPI.getInstance().pay(activity, params);
        PayDialog pay = shown("XxPayDialog");
        // The notice text comes from a server reply, so waiting for it means the dialog has
        // received its first data before anything is clicked.
        waitFor(() -> text(pay, "xinxin_tv_notify").startsWith("充值公告"));

        click(pay, "ll_coupon_slg");
        CouponDialog coupons = shown("xxCouponDialog");
        // The coupon list sits in a child fragment of the coupon dialog, so it is looked up in the
        // dialog's child fragment manager, not the activity's.
        Fragment mine = shown(coupons.getChildFragmentManager(), "xxGiftBagFragment");
        ListView list = view(mine, "rlv_notice");
        // The adapter fills from a network reply, so the row count is polled until rows exist.
        waitFor(() -> list.getAdapter().getCount() > 0);
        int i = 0;
        // Finds the row by coupon code instead of assuming a position; the loop relies on CP1
        // being in the list.
        while (!"CP1".equals(((ActiveBean) list.getAdapter().getItem(i)).getCouponCode())) {
            i++;
        }
        // The row view is built straight from the adapter (see row). Its use button applies the
        // coupon and closes the coupon dialog, which the next wait checks.
        view(row(mine, i), "tv_coupon_use").performClick();
        waitFor(() -> !coupons.isAdded());
        // Worked example: 68 - 6 = 62.0 shown as the price, and the discount field shows -6.0.
        assertEquals("62.0", text(pay, "xinxin_tv_price"));
        assertEquals("-6.0", text(pay, "tv_coupon_price"));

        click(pay, "xinxin_ll_wxpay");
        waitFor(() -> view(pay, "iv_qr").getVisibility() == View.VISIBLE);
        // The QR page request must carry the chosen coupon's code in its cpc parameter.
        assertEquals("CP1", lastRequest("qr_htm").get("cpc"));
        // The order id is read back so the stub can later mark exactly this order as paid.
        String orderId = SdkFlowController.getInstance().getPayParams().getOrderID();

        // 未付款时轮询的失败不算支付失败
        int queries = BackendStub.requests("Payquery").size();
        // Moves the paused looper's fake clock 5 s ahead so a scheduled poll comes due. The
        // real-time wait that follows lets its network reply arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> BackendStub.requests("Payquery").size() > queries);
        // Runs the poll reply's callback. While the order is unpaid, the dialog must stay open and
        // no failure code 11 may have been dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isAdded());
        assertFalse(codes.contains(11));

        // Once the stub marks the order paid, the next poll after another 5 s of looper time sees
        // it. Success code 10 is then dispatched and the dialog closes.
        BackendStub.payOrder(orderId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> codes.contains(10));
        waitFor(() -> !pay.isAdded());
    }
}
