package com.zennolio.gamesdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** addRInfo finds the app's resources by name (how every layout, id and string is looked up); 0 when absent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XxUtilsTest {
    @Test
    public void addRInfoLooksUpByName() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.getInstance().init(app);
        assertEquals("Xinxin H5", app.getString(XxUtils.addRInfo("string", "app_name")));
        assertEquals(0, XxUtils.addRInfo(app, "id", "no_such_view"));
    }
}
