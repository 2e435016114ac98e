/*
 * Drives the floating button through logged-in sessions built by AccountSteps and reads its state
 * from FloatWindow's singleton content view. The first test follows the button from login through
 * its idle collapse, the menu's entry visibility and the hide confirmation. The second test opens
 * the account center for a session started with the ui_mori argument and logs out. tearDown hands
 * cleanup to LoginPaySteps.close after every test.
 */
package com.zennolio.gamesdk.floatwindow;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.text;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.view;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.PopupWindow;

import com.zennolio.gamesdk.dialog.AccountSteps;
import com.zennolio.gamesdk.dialog.LoginPaySteps;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.testutil.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

/** 浮窗：登录后出现、约 3 秒后收起、点开菜单（按登录配置显示入口）；隐藏浮窗；森林皮肤的账号中心注销。 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @After
    public void tearDown() throws Exception {
        LoginPaySteps.close();
    }

    @Test
    public void floatButtonCollapsesOpensMenuAndHides() throws Exception {
        Activity activity = AccountSteps.loggedIn("", "ac_float", "13900001001");
        View button = AccountSteps.floatButton();
        // The red dot on the float button starts hidden right after this login.
        assertEquals(View.GONE, view(FloatWindow.getInstance().getContentView(), "xinxin_red_dot_float").getVisibility());
        // 空闲约 3 秒后换成收起的小按钮
        final Object small = activity.getDrawable(XxUtils.addRInfo("drawable", "xinxin_toolbar_normalbtn_left")).getConstantState();
        // Comparing ConstantState rather than Drawable instances matches the collapsed resource
        // even when getBackground returns a different Drawable object. The 6000 ms limit leaves
        // headroom over the idle delay.
        assertTrue(TestUtil.waitFor(6000, () -> small.equals(button.getBackground().getConstantState())));

        // openMenu must return a FloatMenuWindow that is already showing. Its content view holds
        // every entry checked below.
        PopupWindow menu = AccountSteps.openMenu();
        assertTrue(menu instanceof FloatMenuWindow && menu.isShowing());
        View items = menu.getContentView();
        // 登录配置（替身）：官网开、社区开、优惠券开、红包活动关、小红点关
        for (String shown : new String[]{"xinxin_tv_account", "xinxin_tv_customer_service", "xinxin_rbtn_float_gif",
                "xinxin_tv_official_website", "xinxin_rbtn_float_quanzi", "xinxin_rbtn_float_coupon", "xinxin_tv_float_hide"}) {
            // Passing the id as the assertion message names the entry that failed.
            assertEquals(shown, View.VISIBLE, view(items, shown).getVisibility());
        }
        // Entries switched off by the login configuration must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, view(items, "xinxin_tv_redpacket").getVisibility());
        assertEquals(View.GONE, view(items, "xinxin_red_dot").getVisibility());

        // 隐藏：有重力传感器时藏起浮窗，记下 HIDEFLOAT
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the click, so it is already present when the hide entry is
        // handled.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Clicking hide must close the menu before the XxTurnHideDialog prompt appears.
        click(items, "xinxin_tv_float_hide");
        assertFalse(menu.isShowing());
        View tip = waitDialog(activity, "XxTurnHideDialog");
        click(tip, "xinxin_tv_dialog_hide");
        waitGone(activity, "XxTurnHideDialog");
        // After confirming, the whole content view is GONE and the HIDEFLOAT preference reads
        // true.
        assertEquals(View.GONE, FloatWindow.getInstance().getContentView().getVisibility());
        assertEquals(true, SpHelper.getPref(activity, "HIDEFLOAT", false));
    }

    @Test
    public void moriAccountCenterLogsOut() throws Exception {
        // This session uses the ui_mori argument with its own account name and phone, so the
        // center's name field can be matched exactly.
        Activity activity = AccountSteps.loggedIn("ui_mori", "ac_mori", "13900001002");
        AccountSteps.floatButton().performClick();
        View center = waitDialog(activity, "XxUserCenterDialog");
        assertEquals("ac_mori", text(center, "xinxin_user_name"));
        // Only the UID: prefix and a leading 1 are checked, because the id is assigned by the
        // backend.
        assertTrue(text(center, "xinxin_user_id").startsWith("UID:1"));
        click(center, "xinxin_logout");
        // Logout is reported asynchronously. Code 8 appearing in AccountSteps.logouts is the
        // signal, waited for up to 10 seconds.
        assertTrue(TestUtil.waitFor(10000, () -> AccountSteps.logouts.contains(8)));
        waitGone(activity, "XxUserCenterDialog");
        assertFalse(FloatWindow.getInstance().isShowing());
        // Logging out must also clear isautologin. The default of true makes a missing preference
        // fail this assertion.
        assertEquals(false, SpHelper.getPref(activity, "isautologin", true));
    }
}
