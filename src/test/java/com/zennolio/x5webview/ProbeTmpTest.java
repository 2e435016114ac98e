package com.zennolio.x5webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] res = {null};
        X5Initializer.init(a, new X5InitCallback() {
            public void onSuccess() { res[0] = "success"; }
            public void onFailure() { res[0] = "failure"; }
        });
        System.out.println("PROBE dialog: " + ShadowDialog.getLatestDialog());
        for (int i = 0; i < 300 && res[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (res[0] != null) System.out.println("PROBE at " + i + " " + res[0]);
        }
        System.out.println("PROBE result " + res[0] + " showing " + ShadowDialog.getLatestDialog().isShowing());
    }
}
