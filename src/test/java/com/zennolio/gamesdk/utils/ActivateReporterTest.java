/*
 * Calls both ActivateReporter reports twice against BackendStub and counts the requests carrying
 * this app's gid and token. Each round waits until both SP flags are written, so the second round
 * runs with the flags already set and must send nothing new.
 */
package com.zennolio.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zennolio.gamesdk.net.session.GlobalState;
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

/** 激活和模拟器上报各只发一次：应答后记下 SP 标记，之后不再发 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivateReporterTest {

    @BeforeClass
    public static void up() {
        TestUtil.startBackend();
    }

    private static int sent(String path, String key, String value) {
        int n = 0;
        for (Map<String, String> r : BackendStub.requests(path)) {
            // Only requests whose key matches the value are counted, so entries with other values
            // in BackendStub's log are ignored.
            n += value.equals(r.get(key)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void activationAndSimulatorAreReportedOnce() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GlobalState is filled by hand because no SDK init runs here. The awaited flag key ends
        // in the same 9101 as appKey.
        GlobalState.appContext = app;
        GlobalState.appKey = "9101";
        GlobalState.safeVerifyResult = "token9101";
        for (int i = 0; i < 2; i++) {
            ActivateReporter.getInstance().reportActivation(activity);
            ActivateReporter.getInstance().reportSimulator(activity);
            assertTrue(TestUtil.waitFor(5000, () -> "yes".equals(SpHelper.getPref(app, "xinxinflag9101", ""))
                    && "SIMULATOR".equals(SpHelper.getPref(app, "SIMULATOR", ""))));
        }
        // A fixed 300 ms pause gives any stray second request time to arrive before the counting
        // starts.
        TestUtil.waitFor(300, () -> false);
        // Exactly one of each is expected, not two.
        assertEquals(1, sent("/mpsw/tou_tiao_activation.php", "gid", "9101"));
        assertEquals(1, sent("/face/tj.php", "des_data", "token9101"));
    }
}
