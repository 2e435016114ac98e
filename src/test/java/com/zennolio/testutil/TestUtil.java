package com.zennolio.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennolio.stub.BackendStub;

import java.util.function.BooleanSupplier;

/**
 * 测试公用：启动后端替身；在暂停的 Robolectric 主线程 looper 上等网络应答。
 */
public class TestUtil {

    public static void startBackend() {
        BackendStub.start();
    }

    /**
     * 反复执行主线程已到期的任务并短暂休眠，直到 condition 成立或超时（真实时间）。
     * Robolectric 下的 System.currentTimeMillis 是假时钟，所以按次数计时。
     */
    public static boolean waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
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
