/*
 * Checks that HttpClient callbacks run on the main thread and that failure answers reach the right
 * hook. Every hook calls note, which appends to the shared got list and prefixes off-main when it
 * runs on another looper, so a threading mistake shows up as a mismatched string in the final
 * list. await polls the list's size, letting the requests run one stage at a time until the
 * expected count is reached. The backend is started once per class.
 */
package com.zennolio.gamesdk.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.testutil.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * This is an instance field, so each test starts with an empty list. Entries keep their
     * arrival order except where they are sorted.
     */
    private final List<String> got = new ArrayList<>();

    @BeforeClass
    public static void up() {
        TestUtil.startBackend();
    }

    private void note(String s) {
        // Looper.myLooper returns null on a thread without a looper, which also compares unequal
        // to the main looper and produces the prefix.
        got.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + s);
    }

    private void await(int n) throws Exception {
        // The list's contents become the failure message, showing what had arrived when the 10 s
        // wait ran out.
        assertTrue(got.toString(), TestUtil.waitFor(10000, () -> got.size() >= n));
    }

    private HttpClient.Builder login(String uname) {
        // Used only with unknown names, so the fixed pwd value never matters.
        return HttpClient.getInstance().newRequest().action("login").param("uname", uname).param("pwd", "x");
    }

    @Test
    public void answersReachTheCallersHooksOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 注销：请求期间显示 LoadingDialog，应答后关闭并回调 onNext
        LogoutHelper.requestLogout(activity, new UnLoginServiceCallback() {
            public void onNext() {
                note("logout");
            }

            public void onError(int code, String msg) {
                note("logout " + msg);
            }
        });
        // Taken right after requestLogout returns and before any answer arrives, the latest dialog
        // is the loading one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(1);
        // After the first callback has run, the dialog must already be closed.
        assertFalse(loading.isShowing());

        // 失败应答到只重写 onError 或只重写 onFailure 的回调，各一次
        login("nobody").build().execute(new JsonCallback<BaseData>(BaseData.class) {
            protected void onSuccess(BaseData data) {
                note("onSuccess");
            }

            protected void onError(int code, String msg) {
                note("onError " + code + " " + msg);
            }
        });
        await(2);
        login("nobody").build().enqueue(new JsonCallback2<BaseData>(BaseData.class) {
            protected void onSuccess(BaseData data) {
                note("onSuccess");
            }

            protected void onFailure(int code, String msg) {
                note("onFailure " + code + " " + msg);
            }
        });
        await(3);

        // GET 初始化请求；未绑定手机的新账号 checkBindPhones 得 -16，进 onSuccess
        HttpClient.getInstance().get().option("update", false).build().execute(new JsonCallback<BaseData>(BaseData.class) {
            protected void onSuccess(BaseData data) {
                note("init " + data.getRet());
            }
        });
        HttpClient.getInstance().newRequest().action("reg").param("uname", "http" + System.nanoTime()).param("pwd", "secret1").build()
                .execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                    protected void onSuccess(LoginReturn data) {
                        // The nested request carries the session id returned by reg, so it can
                        // only start after reg has succeeded.
                        HttpClient.getInstance().newRequest().action("checkBindPhones").param("phpsessid", data.getSessionid()).build()
                                .execute(new JsonCallback2<BaseData>(BaseData.class) {
                                    protected void onSuccess(BaseData bean) {
                                        note("checkBindPhones " + bean.getRet());
                                    }
                                });
                    }
                });
        await(5);
        // Sorting indexes 3 and 4 fixes the order of the two racing notes: "checkBindPhones -16"
        // sorts before "init 1" because 'c' precedes 'i'.
        got.subList(3, 5).sort(null);
        assertEquals(Arrays.asList("logout", "onError 0 账号不存在", "onFailure 0 账号不存在", "checkBindPhones -16", "init 1"), got);
    }
}
