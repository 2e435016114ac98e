/*
 * Gives each test a fresh host activity started as "ui_sanguo", with the saved login file and the
 * SDK preferences wiped beforehand. Every error code that SdkCore dispatches is collected in
 * codes. Helpers drive the UI by resource id names resolved through XxUtils.addRInfo. Every wait
 * goes through TestUtil.waitFor, which runs due main-looper tasks between checks, so callbacks
 * from network replies get to run. intercept swaps the SDK's static OkHttpClient and must be
 * undone, which closeHost does before closing the host.
 */
package com.zennolio.slg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.zennolio.game.sdk.LoginListener;
import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.dialog.LoginPaySteps;
import com.zennolio.gamesdk.http.HttpManager;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 三国皮肤（uid "ui_sanguo"）测试公用：宿主 activity、SDK 回调码、按 id 名找 view 和点击
 */
public abstract class SlgTestBase {

    /**
     * Reassigned before every test by startSanguo; helpers that take no FragmentManager look up
     * dialogs in this activity's.
     */
    protected Activity activity;
    /** SdkCore 分发的结果码（8 注销、10 支付成功、11 支付失败、33 取消支付） */
    protected final List<Integer> codes = new CopyOnWriteArrayList<>();
    /** intercept 换下的 SDK 的 OkHttpClient */
    private OkHttpClient network;

    @Before
    public void startSanguo() throws Exception {
        // Removes the file that LoginStore saves logins to, so accounts from an earlier test in
        // the same JVM are not offered.
        ReflectionHelpers.<File>getStaticField(LoginStore.class, "loginFile").delete();
        // 上一个测试存下的账号（SDK 的偏好文件）不带进来
        RuntimeEnvironment.getApplication().getSharedPreferences("xinxinsdk.xml", 0).edit().clear().commit();
        activity = LoginPaySteps.startHost("ui_sanguo");
        // Drops any user left in the SdkCore singleton by an earlier test, so the login wait in
        // login() only passes on this test's user.
        SdkCore.getInstance().clearUser();
        // Only onError is recorded, because payment and logout results arrive through it as codes;
        // auth results are ignored.
        SdkCore.getInstance().addListener(new LoginListener() {
            @Override
            public void onAuthResult(XxUser user) {
            }

            @Override
            public void onError(int code, String msg) {
                codes.add(code);
            }
        });
    }

    /** 关掉宿主，开着的弹窗随之销毁（取消 EventBus 订阅） */
    @After
    public void closeHost() throws Exception {
        // Puts the original client back before the host closes, so the next test never starts with
        // this test's interceptor. If intercept was never called, this only reads the current
        // client and sets it again.
        intercept(null, null);
        LoginPaySteps.close();
    }

    /** 账号在后端替身里注册好，存为本机登录过的账号，经 XxAPI.login 打开的登录框登录 */
    protected void login(String uname, String pwd, String phone) throws Exception {
        // The account must exist in the stub before it is saved locally and submitted from the
        // dialog.
        BackendStub.register(uname, pwd, phone);
        LoginStore.saveLogin(activity, uname, pwd, true);
        SpHelper.putPref(activity, "isautologin", false);
        XxAPI.getInstance().login(activity);
        // The login dialog is found by fragment tag; clicking its account button sends the saved
        // account, and the wait ends when SdkCore reports the user.
        Fragment dialog = shown("logindialog");
        click(dialog, "xinxin_btn_login_account");
        waitFor(() -> SdkCore.getInstance().getUser() != null);
    }

    /**
     * 之后 action 为 name 的请求不到后端替身：reply 为 null 时按断网失败，否则以 reply 作应答；name 为 null 时换回原来的网络
     */
    protected void intercept(String name, String reply) {
        // Captured only once, so every later call builds on the original client and interceptors
        // never stack.
        if (network == null) {
            network = ReflectionHelpers.getStaticField(HttpManager.class, "client");
        }
        // A null name restores the original client; otherwise a new client is built from the
        // original with one extra interceptor.
        ReflectionHelpers.setStaticField(HttpManager.class, "client", name == null ? network : network.newBuilder().addInterceptor(chain -> {
            // The body is copied into a buffer to read the form parameters. This is a plain
            // substring test, so a name that is a prefix of another action name also catches that
            // action.
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            if (!body.readUtf8().contains("action=" + name)) {
                return chain.proceed(chain.request());
            }
            // Throwing IOException makes OkHttp fail the call as if there were no network.
            if (reply == null) {
                throw new IOException("offline");
            }
            // Otherwise a 200 response with a JSON body equal to reply is made up, and the stub
            // never sees the request.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
        }).build());
    }

    /** 后端替身最近收到的一个名为 name 的请求的参数 */
    protected static Map<String, String> lastRequest(String name) {
        // The last entry is the newest. With no recorded request, get(-1) throws
        // IndexOutOfBoundsException and the test fails.
        List<Map<String, String>> all = BackendStub.requests(name);
        return all.get(all.size() - 1);
    }

    protected void waitFor(BooleanSupplier condition) throws Exception {
        // Fails the test unless the condition holds within 10000 ms of real sleep time.
        assertTrue(TestUtil.waitFor(10000, condition));
    }

    protected <T extends Fragment> T shown(String tag) throws Exception {
        return shown(activity.getFragmentManager(), tag);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T shown(FragmentManager fm, String tag) throws Exception {
        // Both checks are needed because a fragment can be found by tag before its view exists,
        // and every helper below reads through getView.
        waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return (T) fm.findFragmentByTag(tag);
    }

    protected static <T extends View> T view(View root, String id) {
        // Ids are given by name and resolved to resource ids at run time through XxUtils.addRInfo.
        return root.findViewById(XxUtils.addRInfo("id", id));
    }

    protected static <T extends View> T view(Fragment f, String id) {
        return view(f.getView(), id);
    }

    protected static String text(Fragment f, String id) {
        return LoginPaySteps.text(f.getView(), id);
    }

    protected static void type(Fragment f, String id, String text) {
        LoginPaySteps.type(f.getView(), id, text);
    }

    protected static void click(Fragment f, String id) {
        LoginPaySteps.click(f.getView(), id);
    }

    /** 列表第 position 行（由 adapter 直接生成） */
    protected static View row(Fragment f, int position) {
        // Always reads the list with id rlv_notice. A null convertView makes the adapter build a
        // fresh row view, so the clicks go to the listeners the adapter sets on it.
        ListView list = view(f, "rlv_notice");
        return list.getAdapter().getView(position, null, list);
    }
}
