/*
 * Robolectric tests that drive the H5 game host from launch to play: splash to launcher, launcher
 * to game activity, the agreement and login dialogs, the WebView that loads the game URL, the
 * JavaScript bridge registered as "xinAnd", the back-key exit prompt and the backgrounds that
 * follow the orientation. setUp starts the backend, clears static state and grants every
 * permission the manifest asks for, so each test begins from the same process state. openGame must
 * run before page or login, because it fills controller and game, which both of them read;
 * tearDown hands controller to TestUtil.closeHost.
 */
package com.zennolio.mobile;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.text;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.view;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.webview.js.JsBridge;
import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.mobile.activity.XinxinH5InitActivity;
import com.zennolio.sdk.XXSplashActivity;
import com.zennolio.testutil.TestUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * 启动链、游戏页（登录后加载游戏地址）、页面的 JS 接口、返回键退出、横竖屏切换
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Set by openGame or by the launcher test and handed to tearDown; the splash test never builds
     * the game activity, so there it stays null when closeHost receives it.
     */
    private ActivityController<XinxinH5GameActivity> controller;
    /**
     * The game activity whose decor view page() searches; it is assigned together with controller.
     */
    private XinxinH5GameActivity game;

    @Before
    public void setUp() throws Exception {
        TestUtil.startBackend();
        // Runs before each test so that a user or dialog left in static state by an earlier test
        // cannot change this test's flow.
        TestUtil.clearStaticState();
        // Reads the full requestedPermissions list from the app's own package with GET_PERMISSIONS
        // and grants all of it, so no runtime permission request interrupts the launch or login
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.zennolio.mobile", PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** 宿主结束 Activity（登录框等单例对话框随之摘下，下个测试能再打开） */
    @After
    public void tearDown() throws Exception {
        TestUtil.closeHost(controller);
    }

    /**
     * Looks a view up by its resource id name in the game window; it needs game to be set, so it
     * is only usable after openGame or an explicit build.
     */
    private View page(String id) {
        return view(game.getWindow().getDecorView(), id);
    }

    /** 游戏页：同意协议后等到登录框 */
    private View openGame(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so the agreement dialog can
        // already be waited for; a null intent gives a plain launch.
        controller = Robolectric.buildActivity(XinxinH5GameActivity.class, intent).setup();
        game = controller.get();
        // The agreement has to be accepted first, and only then does the login dialog appear,
        // which is what the next line waits for.
        click(waitDialog(game, "XxAgreementDialog"), "xinxin_agreement_tv_agree");
        return waitDialog(game, "logindialog");
    }

    /** 登录框里一键注册并登录（已存过账号时是账号页，填好了上次的账号；注册页等服务器给出账号），等到游戏地址加载 */
    private WebView login(final View loginDialog) throws Exception {
        // The account field is filled either from a saved account or when the server returns a
        // generated one; clicking before that would submit an empty account.
        assertTrue(TestUtil.waitFor(10000, () -> !text(loginDialog, "xinxin_account_login_account").isEmpty()));
        // The register-page button exists only on the register page; when it is null the dialog is
        // the account page, and that page's login button is clicked instead.
        View register = view(loginDialog, "xinxin_account_login_reg");
        (register != null ? register : view(loginDialog, "xinxin_btn_login_account")).performClick();
        final WebView web = (WebView) page("xx_game_webview");
        // The WebView loads its first URL only after login succeeds, so a non-null last URL marks
        // a completed login.
        assertTrue(TestUtil.waitFor(10000, () -> shadowOf(web).getLastLoadedUrl() != null));
        return web;
    }

    @Test
    public void launcherRunsSplashAndX5SetupIntoTheGameWithTheLoginDialog() throws Exception {
        // Building the launcher starts its splash sequence, whose third splash view is visible at
        // first.
        final Activity init = Robolectric.buildActivity(XinxinH5InitActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(init.getWindow().getDecorView(), "xx_splash_third").getVisibility());
        // The main looper advances only when idled, so 2500 ms of looper time is pushed forward to
        // get past the splash to the ready page and its loading dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, view(init.getWindow().getDecorView(), "xx_homepage_readypage").getVisibility());
        // The most recent dialog is taken to be the loading dialog, and its message text is
        // checked to confirm that.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在加载，请稍候…", ((TextView) view(loading.getWindow().getDecorView(), "tv_loadview_msg")).getText().toString());
        // X5 的结果（这里是失败）或 20 s 超时后都进游戏页
        assertTrue(TestUtil.waitFor(10000, () -> {
            // Each poll pushes the looper clock 200 ms forward, so the launcher's 20 s timeout can
            // elapse in looper time while waitFor is still polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return init.isFinishing();
        }));
        assertFalse(loading.isShowing());
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(XinxinH5GameActivity.class.getName(), next.getComponent().getClassName());
        // 同一进程里再开启动页（如重建）：X5 设置同样在结果或 20 s 超时后进游戏页
        final Activity again = Robolectric.buildActivity(XinxinH5InitActivity.class).setup().get();
        // 22.5 s of looper time covers the 2.5 s splash plus the whole 20 s timeout, so the second
        // launcher must finish even if the web engine setup never reports back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500 + 20000));
        assertTrue(again.isFinishing());

        controller = Robolectric.buildActivity(XinxinH5GameActivity.class, next).setup();
        game = controller.get();
        // A tap on the ready page before the SDK has finished initialising only shows the
        // "initialising" toast; the agreement and login dialogs follow afterwards.
        page("xx_homepage_readypage").performClick();
        waitToast("正在初始化，请稍后");
        click(waitDialog(game, "XxAgreementDialog"), "xinxin_agreement_tv_agree");
        waitDialog(game, "logindialog");
    }

    @Test
    public void loginLoadsTheGameUrlAndThePageReplacesTheReadyPage() throws Exception {
        WebView web = login(openGame(null));
        XxUser user = SdkCore.getInstance().getUser();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://face.sdk-h5.example/h5InGame/?appid="));
        // The surrounding "&" separators pin each value exactly, so a token that only begins with
        // the expected session id fails the check.
        assertTrue(url, url.contains("&uname=" + user.getUsername() + "&uid=" + user.getUserID() + "&sessionid=" + user.getToken() + "&"));
        // The WebView stays invisible while the page loads, leaving the ready page in view.
        assertEquals(View.INVISIBLE, web.getVisibility());
        // 网页加载完：web view 换下准备页
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page("xx_homepage_readypage").getVisibility());
    }

    @Test
    public void pageCallsThroughTheBridgeAreAnswered() throws Exception {
        final WebView web = login(openGame(null));
        // The bridge object registered under "xinAnd" is fetched from the shadow and called
        // directly, the way page script would call it.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("xinAnd");
        String token = SdkCore.getInstance().getUser().getToken();

        // The bridge answers by loading a javascript: URL that names the given callback; the
        // answer arrives asynchronously, hence the wait on the last loaded URL.
        bridge.getLoginToken("onToken");
        assertTrue(TestUtil.waitFor(5000, () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onToken(")));
        assertEquals("javascript:onToken('" + token + "')", shadowOf(web).getLastLoadedUrl());

        bridge.getDeviceInfo("onDevice");
        assertTrue(TestUtil.waitFor(5000, () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onDevice(")));
        String answer = shadowOf(web).getLastLoadedUrl();
        // Strips the prefix "javascript:onDevice('" and the trailing two characters "')" so that
        // only the JSON argument is left to parse.
        JSONObject device = new JSONObject(answer.substring("javascript:onDevice('".length(), answer.length() - 2));
        assertEquals("", device.getString("oaid"));
        // Robolectric's default screen is 320x470, and that is the value reported as resolution.
        assertEquals("320x470", device.getString("resolution"));

        bridge.reportUserInfo("{\"dataType\":\"3\",\"serverID\":\"1\",\"serverName\":\"一区\",\"roleID\":\"r1\",\"roleName\":\"勇士\",\"roleLevel\":\"1\"}");
        // The reported role data ends up in the "game_usr_info" preference; the poll waits until
        // the role id r1 shows up there.
        assertTrue(TestUtil.waitFor(5000, () -> String.valueOf(SpHelper.getPref(game, "game_usr_info", "")).contains("r1")));

        bridge.pay("");
        waitToast("支付参数有误，请重新下单");
        // Here the "oiM" field is empty, so number parsing fails and the toast carries the
        // exception text.
        bridge.pay("{\"srvri\":\"1\",\"srvrN\":\"一区\",\"ext\":\"ext\",\"prdti\":\"p60\",\"prdtN\":\"60元宝\",\"prdtD\":\"60元宝\",\"rli\":\"r1\",\"rlN\":\"勇士\",\"oiM\":\"\"}");
        waitToast("支付参数有误:java.lang.NumberFormatException: empty String");
        // 登录后 1 秒内的支付被防连点丢掉（真实时钟）
        Thread.sleep(1100);
        bridge.pay("{\"srvri\":\"1\",\"srvrN\":\"一区\",\"ext\":\"ext\",\"prdti\":\"p60\",\"prdtN\":\"60元宝\",\"prdtD\":\"60元宝\",\"rli\":\"r1\",\"rlN\":\"勇士\",\"oiM\":\"6\"}");
        waitDialog(game, "XxPayDialog");

        // 支付后 300 ms 内注销后的重新登录被丢掉
        Thread.sleep(400);
        // switchUser logs the user out: the user becomes null, the ready page covers the game
        // again and the login dialog reopens.
        bridge.switchUser();
        assertTrue(TestUtil.waitFor(10000, () -> SdkCore.getInstance().getUser() == null));
        assertEquals(View.VISIBLE, page("xx_homepage_readypage").getVisibility());
        waitDialog(game, "logindialog");
    }

    @Test
    public void backKeyAsksBeforeLeavingTheGame() throws Exception {
        openGame(null);
        // A true return means the activity handled the back key itself, so the default finish does
        // not happen.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        // The exit prompt is the latest AlertDialog; its neutral button is the one labelled to
        // leave the game.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏?", shadowOf(exit).getTitle().toString());
        assertEquals("退出游戏", exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The positive button only dismisses the prompt, and the game activity keeps running.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void rotationSwapsTheBackgrounds() throws Exception {
        openGame(null);
        // Changing the qualifiers and then calling configurationChange delivers the rotation to
        // the running activity; the colours are compared as ARGB ints.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(0xFF2C5C3E, ((GradientDrawable) page("xx_homepage_readypage").getBackground()).getColor().getDefaultColor());
        assertEquals(0xFF2C5C3E, ((GradientDrawable) page("xx_game_webview").getBackground()).getColor().getDefaultColor());
        // Back in portrait only the ready page background is checked again.
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(0xFF1F3A5C, ((GradientDrawable) page("xx_homepage_readypage").getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void splashFadesInThenOpensTheLauncher() throws Exception {
        final Activity splash = Robolectric.buildActivity(XXSplashActivity.class).setup().get();
        // The fade-in runs on looper time, so each poll advances it by 100 ms until the splash
        // finishes.
        assertTrue(TestUtil.waitFor(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        }));
        assertEquals(XinxinH5InitActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
