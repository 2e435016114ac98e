/*
 * Robolectric tests for the Slg skin's gift bag, news and coupon dialogs opened from the floating
 * menu. Each test adds a dialog fragment through a transaction, waits for it with shown(), then
 * finds its tabs as child fragments by tag or by class. Every list tab uses a ListView with id
 * rlv_notice, so count and rowText work for gifts, coupons and articles alike. Paging is triggered
 * by pulling the private load listener out through reflection and calling it, with intercept
 * forcing a failure first.
 */
package com.zennolio.slg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.LoginPaySteps;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.slg.dialog.CouponDialog;
import com.zennolio.slg.dialog.GiftBagDialog;
import com.zennolio.slg.dialog.GiftCodeDialog;
import com.zennolio.slg.dialog.NewsDetailDialog;
import com.zennolio.slg.dialog.NewsDialog;
import com.zennolio.slg.fragment.NewsFragment;
import com.zennolio.slg.fragment.NoticeFragment;
import com.zennolio.slg.fragment.StrategyFragment;
import com.zennolio.slg.widget.LoadSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 三国皮肤浮窗菜单的礼包、新闻公告、代金券
 */
@RunWith(RobolectricTestRunner.class)
public class SlgContentTest extends SlgTestBase {

    /**
     * Reads the adapter count of the tab's rlv_notice list; it is called inside waitFor until the
     * data has arrived.
     */
    private static int count(Fragment list) {
        return ((ListView) view(list, "rlv_notice")).getAdapter().getCount();
    }

    /**
     * Gets the row view at a position through the base class's row helper and returns the text of
     * one TextView in it.
     */
    private static String rowText(Fragment list, int position, String id) {
        return ((TextView) view(row(list, position), id)).getText().toString();
    }

    /**
     * Returns the first child fragment of the requested class, or null if that tab has not been
     * created yet; the callers wait until it is non-null before counting.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment dialog, Class<T> type) {
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** 领取礼包后它进入“我的礼包”，查看礼包码并复制 */
    @Test
    public void claimGiftAndCopyCode() throws Exception {
        login("slg_gift11", "g11111", null);
        // commitAllowingStateLoss only schedules the add, so shown() has to wait for the dialog to
        // appear.
        activity.getFragmentManager().beginTransaction().add(new GiftBagDialog(), "xxGiftBagDialog").commitAllowingStateLoss();
        GiftBagDialog dialog = shown("xxGiftBagDialog");
        // Both tabs exist as child fragments at the same time, under these tags as spelled.
        Fragment gifts = shown(dialog.getChildFragmentManager(), "xxGiftBagFragment");
        Fragment mine = shown(dialog.getChildFragmentManager(), "xxNumberCaseFrgment");
        // The stub offers 3 gifts; claiming one moves it over, so the tabs go from 3 and 0 to 2
        // and 1.
        waitFor(() -> count(gifts) == 3);
        assertEquals("新手礼包", rowText(gifts, 0, "tv_t"));

        view(row(gifts, 0), "tv_get_code").performClick();
        waitFor(() -> count(gifts) == 2 && count(mine) == 1);
        // The adapter items are GiftDatas objects, so the claimed code is read straight from the
        // data and compared with both the code dialog and the clipboard.
        GiftDatas claimed = (GiftDatas) ((ListView) view(mine, "rlv_notice")).getAdapter().getItem(0);
        assertEquals("新手礼包", claimed.getName());
        view(row(mine, 0), "tv_get_code").performClick();
        GiftCodeDialog codeDialog = shown(dialog.getChildFragmentManager(), "XxGetGiftCodeDialog");
        assertEquals(claimed.getCode(), text(codeDialog, "xinxin_tv_giftcode"));
        click(codeDialog, "xinxin_getgiftcode_copy");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(claimed.getCode(), cm.getPrimaryClip().getItemAt(0).getText().toString());

        // 旋转或进程恢复时框架按类名和参数重建礼包码框
        GiftCodeDialog restored = (GiftCodeDialog) Fragment.instantiate(activity, GiftCodeDialog.class.getName(), codeDialog.getArguments());
        restored.show(dialog.getChildFragmentManager(), "restored");
        assertEquals(claimed.getCode(), text(shown(dialog.getChildFragmentManager(), "restored"), "xinxin_tv_giftcode"));
    }

    /** “我的礼包”的 view 重建（返回栈、翻页）后照常；领取还没返回就关掉礼包框 */
    @Test
    public void giftPagesRecreatedOrLeft() throws Exception {
        login("slg_gift23", "g23232", null);
        activity.getFragmentManager().beginTransaction().add(new GiftBagDialog(), "xxGiftBagDialog").commitAllowingStateLoss();
        GiftBagDialog dialog = shown("xxGiftBagDialog");
        FragmentManager fm = dialog.getChildFragmentManager();
        Fragment gifts = shown(fm, "xxGiftBagFragment");
        Fragment mine = shown(fm, "xxNumberCaseFrgment");
        waitFor(() -> count(gifts) == 3);
        // 返回栈或翻页时“我的礼包”的 view 再建一次
        fm.beginTransaction().detach(mine).commitNow();
        fm.beginTransaction().attach(mine).commitNow();
        // 领取还没返回就关掉礼包框
        view(row(gifts, 0), "tv_get_code").performClick();
        // The dialog is dismissed before the claim response arrives; the late response must still
        // end in the success toast after the dialog's views are gone.
        dialog.dismissAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        LoginPaySteps.waitToast("领取成功");
    }

    /** 三个标签（新闻、活动、攻略）各自的文章列表，点攻略进详情 */
    @Test
    public void newsTabsAndDetail() throws Exception {
        activity.getFragmentManager().beginTransaction().add(new NewsDialog(), "xxNewsDialog").commitAllowingStateLoss();
        NewsDialog dialog = shown("xxNewsDialog");
        // The first tab starts as the only child fragment and shows a first page of 10 articles.
        waitFor(() -> dialog.getChildFragmentManager().getFragments().size() == 1
                && count(dialog.getChildFragmentManager().getFragments().get(0)) == 10);
        assertEquals("新闻 101", rowText(dialog.getChildFragmentManager().getFragments().get(0), 0, "tv_t"));

        // Switching tabs adds another child fragment, so later tabs are found by class rather than
        // by index.
        click(dialog, "rb_activity");
        waitFor(() -> child(dialog, NewsFragment.class) != null && count(child(dialog, NewsFragment.class)) == 10);
        assertEquals("活动 201", rowText(child(dialog, NewsFragment.class), 0, "tv_t"));

        click(dialog, "rb_strategy");
        waitFor(() -> child(dialog, StrategyFragment.class) != null && count(child(dialog, StrategyFragment.class)) == 10);
        StrategyFragment strategy = child(dialog, StrategyFragment.class);
        assertEquals("攻略 301", rowText(strategy, 0, "tv_t"));
        view(row(strategy, 0), "ll_item").performClick();
        NewsDetailDialog detail = shown(dialog.getChildFragmentManager(), "xxNewsDetailDialog_slg");
        waitFor(() -> text(detail, "tv_title").equals("攻略 301"));
        assertEquals("游戏运营团队", text(detail, "tv_title_sub"));
        // The detail request must carry the id of the article that was tapped.
        assertEquals("301", lastRequest("getArticleDetail").get("id"));
    }

    /** 加载更多失败后再加载更多，请求的仍是失败的那一页 */
    @Test
    public void loadMoreAgainAfterFailure() throws Exception {
        activity.getFragmentManager().beginTransaction().add(new NewsDialog(), "xxNewsDialog").commitAllowingStateLoss();
        NewsDialog dialog = shown("xxNewsDialog");
        waitFor(() -> child(dialog, NoticeFragment.class) != null && count(child(dialog, NoticeFragment.class)) == 10);
        loadMoreAgainAfterFailure(child(dialog, NoticeFragment.class));
        click(dialog, "rb_activity");
        waitFor(() -> child(dialog, NewsFragment.class) != null && count(child(dialog, NewsFragment.class)) == 10);
        loadMoreAgainAfterFailure(child(dialog, NewsFragment.class));
    }

    private void loadMoreAgainAfterFailure(Fragment list) throws Exception {
        // The load-more listener is a private field of the refresh layout; it is read through
        // reflection so load-more can be triggered without scrolling.
        LoadSwipeRefreshLayout.OnLoadListener more = ReflectionHelpers.getField(view(list, "load_refresh_swipe"), "onLoadListener");
        // intercept with a null body makes getArticleList fail; the toast count is taken first so
        // an earlier "请求失败" toast cannot satisfy the wait.
        intercept("getArticleList", null);
        int toasts = ShadowToast.shownToastCount();
        more.onLoad();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the override so the retry reaches the stub normally.
        intercept(null, null);
        more.onLoad();
        // The retry counts as a success only when the list reaches 12 rows.
        waitFor(() -> count(list) == 12);
    }

    /** 浮窗进代金券，“领取”页领一张后它出现在“我的代金券” */
    @Test
    public void claimCoupon() throws Exception {
        // Here the tags map the other way round from the gift dialog: xxGiftBagFragment holds the
        // owned coupons and xxNumberCaseFrgment the claimable ones.
        activity.getFragmentManager().beginTransaction().add(new CouponDialog(), "xxCouponDialog").commitAllowingStateLoss();
        CouponDialog dialog = shown("xxCouponDialog");
        Fragment mine = shown(dialog.getChildFragmentManager(), "xxGiftBagFragment");
        Fragment claimable = shown(dialog.getChildFragmentManager(), "xxNumberCaseFrgment");
        // The stub offers 2 coupons across both tabs; before records how many were already owned.
        waitFor(() -> count(mine) + count(claimable) == 2);
        int before = count(mine);
        assertTrue("no coupon left to claim", count(claimable) > 0);
        // After switching tabs the test waits until the claimable tab is the visible one before
        // reading its rows.
        click(dialog, "rb_collected");
        waitFor(() -> claimable.isVisible() && !mine.isVisible());
        String title = rowText(claimable, 0, "tv_coupon_name");
        view(row(claimable, 0), "tv_coupon_use").performClick();
        // Claiming moves one coupon, so with before = 0 the tabs go from 0 and 2 to 1 and 1, which
        // keeps the total at 2 and gives claimable 1 - before.
        waitFor(() -> count(mine) == before + 1 && count(claimable) == 1 - before);
        boolean listed = false;
        // The order of rows in the owned tab is not fixed, so every row is scanned for the claimed
        // title.
        for (int i = 0; i < count(mine); i++) {
            listed |= title.equals(rowText(mine, i, "tv_coupon_name"));
        }
        assertTrue(title, listed);
    }
}
