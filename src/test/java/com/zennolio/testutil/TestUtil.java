/*
 * Keeps tests in one JVM independent while Robolectric's main looper is paused, where nothing
 * posted runs until a test idles it. waitFor is the shared loop: it alternates idling the looper
 * with short real sleeps. closeHost reuses it to drain in-flight OkHttp calls before tearing the
 * host down, and clearStaticState resets static fields by reflection. The backend and the static
 * reset are meant to be in place before any SDK call; closeHost comes last.
 */
package com.zennolio.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennolio.gamesdk.LoginManager;
import com.zennolio.gamesdk.floatwindow.FloatWindow;
import com.zennolio.gamesdk.http.HttpManager;
import com.zennolio.gamesdk.utils.ThrottleUtils;
import com.zennolio.stub.BackendStub;

import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * 测试公用：启动后端替身；清掉上个测试留下的静态状态；在暂停的 Robolectric 主线程 looper 上等网络应答；测试结束时关掉宿主。
 */
public class TestUtil {

    public static void startBackend() {
        BackendStub.start();
    }

    /**
     * 每个测试开始时清掉同一 JVM 里上一个测试留在静态变量里的状态：
     * 登录、支付的防连点（ThrottleUtils）的时间戳按真实时钟（System.currentTimeMillis）比较，会挡掉这个测试的第一次调用；
     * LoginManager 单例留着上一个宿主的登录框，框里的输入在宿主销毁时存下、下次打开时填回（上个测试的账号）。
     */
    public static void clearStaticState() {
        // Zero makes the last call look infinitely old against the real clock, so the first call
        // in this test is not throttled.
        ReflectionHelpers.setStaticField(ThrottleUtils.class, "lastCallTime", 0L);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ThrottleUtils.class, "callTimestamps")).clear();
        // With the singleton set to null, LoginManager has to create a new instance rather than
        // reuse the previous host's dialog and its saved input.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
    }

    /**
     * 测试结束时：等还在路上的请求回来、回调在主线程跑完，收掉浮窗（单例，计时器在后台线程），再关掉宿主（对话框随之销毁、
     * 注销 EventBus）。Robolectric 在测试之间清空主线程队列，但后台线程之后投递的任务会落进下一个测试。
     */
    public static void closeHost(ActivityController<?> host) throws InterruptedException {
        // A null client means no request was ever made, so there is nothing to wait for.
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpManager.class, "client");
        if (client != null) {
            final Dispatcher calls = client.dispatcher();
            assertTrue("requests finished", waitFor(20000, () -> {
                // The count is taken before idling and again after, because a callback run by
                // idle() can start a new request. Only zero on both sides ends the wait, with up
                // to 20000 ms allowed.
                boolean none = calls.runningCallsCount() + calls.queuedCallsCount() == 0;
                // 回调先投递到主线程，请求才算完成；跑完它们后也没有新请求才算结束
                shadowOf(Looper.getMainLooper()).idle();
                return none && calls.runningCallsCount() + calls.queuedCallsCount() == 0;
            }));
        }
        FloatWindow.getInstance().release();
        if (host != null) {
            // Drives the activity through pause, stop and destroy in lifecycle order, which
            // destroys its dialogs too.
            host.pause().stop().destroy();
        }
    }

    /**
     * 反复执行主线程已到期的任务并短暂休眠，直到 condition 成立或超时（真实时间）。
     * 主线程 looper 的时钟（SystemClock）是假时钟，所以按次数计时。
     */
    public static boolean waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // waited counts only the 10 ms sleeps, not the time spent idling and checking. For
        // example, with a timeout of 100 the condition is checked 11 times with 10 sleeps, the
        // last check at waited 100.
        for (long waited = 0; ; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited >= timeoutMs) {
                return false;
            }
            Thread.sleep(10);
        }
    }
}
