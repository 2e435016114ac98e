/*
 * Checks ReportManager end to end against BackendStub, which is started once for the class. After
 * init with uploads on and heartbeat headers, a launch report and a session heartbeat reach the
 * backend, and ending the session sends an up_log with the same session id. Requests are matched
 * on the uname given to setUser, since other requests may be recorded too.
 */
package com.zennolio.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zennolio.bus.core.callback.ReportListener;
import com.zennolio.bus.util.ReportHeaders;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportManagerTest {

    @BeforeClass
    public static void up() {
        TestUtil.startBackend();
    }

    /**
     * Keeps overwriting found, so it returns the latest request on path with that uname, or null
     * if there is none.
     */
    private static Map<String, String> last(String path, String uname) {
        Map<String, String> found = null;
        for (Map<String, String> r : BackendStub.requests(path)) {
            found = uname.equals(r.get("uname")) ? r : found;
        }
        return found;
    }

    @Test
    public void launchEventsHeartbeatAndSessionEndReachBdlogs() throws Exception {
        BackendStub.register("bus_user", "pw123456", null);
        final List<String> hearts = new CopyOnWriteArrayList<>();
        ReportManager.init(RuntimeEnvironment.getApplication(), new ReportConfig.Builder().setUploadEnabled(true)
                .setHeaders(ReportHeaders.of("bdlogs.sdk-main.example", "/sdk/heart")).build(), null);
        // The appid this provider returns is expected on the event_trace request below.
        ReportManager.setParamProvider(new ParamProvider() {
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> p = new HashMap<>();
                p.put("appid", "1001");
                return p;
            }
        });
        ReportManager.setReportListener(new ReportListener() {
            @Override
            public void onHeartArrived(String json) {
                hearts.add(json);
            }

            @Override
            public void onInstruction(String instruction) {
            }
        });
        ReportManager.setUser("10001", "bus_user");
        ReportManager.reportLaunch("9");
        ReportManager.setSessionInterval(200);

        // 未实名账号的心跳应答要求弹防沉迷提示
        assertTrue(TestUtil.waitFor(5000, () -> !hearts.isEmpty()));
        assertTrue(hearts.get(0), hearts.get(0).contains("\"is_sm_pop\":1"));
        Map<String, String> launch = last("/sdk/event_trace", "bus_user");
        assertTrue(launch.get("events").contains("\"event\":\"launch\""));
        assertEquals("1001", launch.get("appid"));

        ReportManager.endSession();
        assertTrue(TestUtil.waitFor(5000, () -> last("/sdk/up_log", "bus_user") != null));
        // The matching session_id ties the end-of-session log to the launch's session.
        assertEquals(launch.get("session_id"), last("/sdk/up_log", "bus_user").get("session_id"));
        // Turned off at the end so that no more heartbeats run after this test.
        ReportManager.setSessionEnabled(false);
    }
}
