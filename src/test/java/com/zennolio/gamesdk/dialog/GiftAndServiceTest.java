/*
 * Drives the float-window menu into the gift bag and customer-service dialogs after
 * AccountSteps.loggedIn. Gift tests go through openGiftBag, which waits for three gifts, and
 * through inGiftBag, which finds sub-dialogs in the gift bag's child fragment manager. Both
 * helpers read the activity field, which each test sets and which recreate replaces. Intents and
 * clipboard contents are checked through Robolectric shadows, and tearDown closes the host.
 */
package com.zennolio.gamesdk.dialog;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.text;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.view;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.testutil.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 浮窗菜单的礼包（领取、复制、我的礼包码、需实名的提示）和客服（服务器给的各渠道）。 */
@RunWith(RobolectricTestRunner.class)
public class GiftAndServiceTest {
    /**
     * Set by each test from loggedIn and reassigned after recreate, because the helpers look up
     * fragments and the clipboard through it.
     */
    private Activity activity;

    @After
    public void tearDown() throws Exception {
        LoginPaySteps.close();
    }

    private String clipboard() {
        // Reads the text of the first item in the primary clip; call it only after a copy action,
        // since with nothing copied getPrimaryClip gives no clip to read.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** 礼包页里的子对话框 */
    private View inGiftBag(final String tag) throws InterruptedException {
        // Gift sub-dialogs are children of xxGiftBagDialog rather than of the activity's fragment
        // manager, so waitDialog cannot find them.
        final FragmentManager fm = activity.getFragmentManager().findFragmentByTag("xxGiftBagDialog").getChildFragmentManager();
        // Both the fragment and its view must exist; a fragment that has been added but not yet
        // created still returns a null view.
        assertTrue(tag, TestUtil.waitFor(10000, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null));
        return fm.findFragmentByTag(tag).getView();
    }

    /** 浮窗菜单打开礼包页，等三个礼包列出来 */
    private View openGiftBag() throws InterruptedException {
        click(AccountSteps.openMenu().getContentView(), "xinxin_rbtn_float_gif");
        View bag = waitDialog(activity, "xxGiftBagDialog");
        final ListView gifts = (ListView) view(bag, "xinxin_lv_gift_bag");
        // The list fills asynchronously from the backend stub; the tests later index rows 0, 1 and
        // 2, so exactly three are awaited.
        assertTrue(TestUtil.waitFor(10000, () -> gifts.getAdapter().getCount() == 3));
        return bag;
    }

    @Test
    public void claimGiftCopyCodeAndSeeMyCodes() throws Exception {
        activity = AccountSteps.loggedIn("", "ac_gift", "13900003001");
        View bag = openGiftBag();
        final ListView gifts = (ListView) view(bag, "xinxin_lv_gift_bag");
        gifts.performItemClick(null, 0, 0);
        assertEquals("新手礼包", text(inGiftBag("xxGiftContentDialog"), "xinxin_tv_gift_name_detail"));

        // A fresh row built by getView(0, null, gifts) provides the claim button of the first
        // gift; the wait below reads its label again from a newly built row.
        click(gifts.getAdapter().getView(0, null, gifts), "xinxin_btn_getgift");
        View codeDialog = inGiftBag("xxGetGiftCodeDialog");
        String code = text(codeDialog, "xinxin_tv_giftcode");
        // The stub's codes for the first gift carry the GIFT1- prefix.
        assertTrue(code, code.startsWith("GIFT1-"));
        click(codeDialog, "xinxin_getgiftcode_copy");
        assertEquals(code, clipboard());
        // The button label changes only after the list data updates, so it is polled rather than
        // asserted once.
        assertTrue(TestUtil.waitFor(10000, () -> "已领取".equals(text(gifts.getAdapter().getView(0, null, gifts), "xinxin_btn_getgift"))));

        // 我的礼包码：领取后收到 GiftDatas 重新加载，只列领过的
        click(bag, "xinxin_rb_select_case_number");
        final ListView mine = (ListView) view(bag, "xinxin_lv_number_case");
        // Exactly one code is expected, because this account has claimed only the first gift.
        assertTrue(TestUtil.waitFor(10000, () -> mine.getAdapter().getCount() == 1));
        assertEquals(code, text(mine.getAdapter().getView(0, null, mine), "xinxin_tv_gift_code"));

        // 实名礼包：服务器的提示（ret 2）→ 去实名
        click(gifts.getAdapter().getView(2, null, gifts), "xinxin_btn_getgift");
        click(waitDialog(activity, "showTipDialog"), "xinxin_tv_dialog_right");
        waitDialog(activity, "xxAuthenticationDialog");
    }

    @Test
    public void claimAnsweredAfterTheBagClosesAndCodeKeptOnRecreate() throws Exception {
        activity = AccountSteps.loggedIn("", "ac_gift2", "13900003002");
        View bag = openGiftBag();
        ListView gifts = (ListView) view(bag, "xinxin_lv_gift_bag");
        // 领取的应答回来（关掉它的加载框）前关掉礼包页
        click(gifts.getAdapter().getView(0, null, gifts), "xinxin_btn_getgift");
        // Captured before the close so that the wait below watches this exact loading dialog, not
        // whichever dialog happens to be latest later.
        final Dialog loading = ShadowDialog.getLatestDialog();
        click(bag, "xinxin_iv_close_dia");
        // 关闭在主线程队列里任何已到的应答之前完成
        activity.getFragmentManager().executePendingTransactions();
        // Passes only if the late claim response still dismisses the loading dialog after the gift
        // bag that opened it is gone.
        assertTrue(TestUtil.waitFor(10000, () -> !loading.isShowing()));

        // 礼包码对话框开着时宿主重建，码还在
        ListView again = (ListView) view(openGiftBag(), "xinxin_lv_gift_bag");
        // Row 1 is a different gift from the one claimed before the bag was closed.
        click(again.getAdapter().getView(1, null, again), "xinxin_btn_getgift");
        String code = text(inGiftBag("xxGetGiftCodeDialog"), "xinxin_tv_giftcode");
        // The activity field must be replaced after recreate because inGiftBag looks up fragments
        // on it; the code read afterwards must match the one read before.
        activity = LoginPaySteps.recreate();
        assertEquals(code, text(inGiftBag("xxGetGiftCodeDialog"), "xinxin_tv_giftcode"));
    }

    @Test
    public void customerServiceShowsAndOpensTheServersChannels() throws Exception {
        activity = AccountSteps.loggedIn("", "ac_kf", "13900004001");
        click(AccountSteps.openMenu().getContentView(), "xinxin_tv_customer_service");
        final View kf = waitDialog(activity, "XxContactCustomerServicesDialog");
        // The phone row turning visible marks the service info as arrived from the server, and
        // only then are the other rows checked.
        assertTrue(TestUtil.waitFor(10000, () -> view(kf, "xinxin_tv_call_phone").getVisibility() == View.VISIBLE));
        for (String row : new String[]{"xinxin_tv_add_qq", "xinxin_tvcontact_online", "xinxin_tv_add_qq_group", "xinxin_tv_add_wx_gzh"}) {
            assertEquals(row, View.VISIBLE, view(kf, row).getVisibility());
        }
        // Each channel is clicked and its started intent consumed in turn, so every
        // getNextStartedActivity call reads the intent of the click just before it.
        click(kf, "xinxin_tv_call_phone");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-8000", dial.getDataString());
        click(kf, "xinxin_tvcontact_online");
        Intent online = shadowOf(activity).getNextStartedActivity();
        assertEquals(XxCommonWebActivity.class.getName(), online.getComponent().getClassName());
        assertTrue(online.getStringExtra("url").endsWith("/html/kf.html"));
        assertEquals("620", online.getStringExtra("action"));
        click(kf, "xinxin_tv_add_qq_group");
        // 按 pyq_url 打开
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("card_type=group"));
        click(kf, "xinxin_tv_add_wx_gzh");
        // The public-account row copies the account name to the clipboard before showing a tip; no
        // app package is installed in this host, so confirming the tip ends in the not-installed
        // toast.
        assertEquals("xinxin_kefu", clipboard());
        click(waitDialog(activity, "showTipDialog"), "xinxin_tv_dialog_right");
        waitToast("您的手机没有安装微信");
    }
}
