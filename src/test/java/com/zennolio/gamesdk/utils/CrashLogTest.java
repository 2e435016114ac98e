/*
 * Writes a crash log through CrashHandler, then runs LogReportUtils.onSdkInit and expects the log
 * to be uploaded to /sdk/up_log and the file to disappear. External storage is marked mounted
 * first. The previous default uncaught handler is restored right after init, so only
 * CrashHandler's file writing takes part in the test.
 */
package com.zennolio.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.zennolio.game.sdk.CrashHandler;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** CrashHandler 写下的 crash_log.ini 在下次初始化时上传到 up_log，成功后删掉 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogTest {

    @BeforeClass
    public static void up() {
        TestUtil.startBackend();
    }

    private static Map<String, String> upload(String text) {
        for (Map<String, String> r : BackendStub.requests("/sdk/up_log")) {
            // Returns the first upload whose msg contains the text, or null when none does.
            if (r.get("msg") != null && r.get("msg").contains(text)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void crashLogIsUploadedOnNextInitThenDeleted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saved before init replaces it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.getInstance().init(app);
        // 处理器会结束进程，测试里只留下它写文件的部分
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // saveLog is called directly with a marker line, giving a unique string to find in both
        // the file and the upload.
        CrashHandler.getInstance().saveLog("java.lang.IllegalStateException: crash-7731");
        assertTrue(CrashLogReader.readCrashLog(app).contains("crash-7731"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogReportUtils.getInstance().onSdkInit(activity, null);
        // readCrashLog returning null means the file is gone. The upload itself is checked next.
        assertTrue(TestUtil.waitFor(5000, () -> CrashLogReader.readCrashLog(app) == null));
        // Crash uploads must carry type 3. get throws a NullPointerException if no upload
        // contained the marker.
        assertEquals("3", upload("crash-7731").get("type"));
    }
}
