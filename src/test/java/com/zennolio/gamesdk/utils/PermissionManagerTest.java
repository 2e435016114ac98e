/*
 * Runs PermissionManager.request for two permissions and answers the system's permission request
 * by hand. answer issues the request and idles the main looper. It then takes the intent
 * Robolectric recorded as a startActivityForResult and feeds back a result intent with one code
 * per permission. A final idle lets the listener run. The listener stores whatever array it
 * receives in granted or denied, and each test checks which one was filled.
 */
package com.zennolio.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zennolio.gamesdk.utils.permissions.PermissionManager;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionRequest;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionState;
import com.zennolio.gamesdk.utils.permissions.listener.PermissionResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** request() goes through the tracked activity and sorts the system's answer into granted / denied (+rationale). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {
    /**
     * Order matters: the results passed to answer line up with these permissions by index.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity activity;
    private PermissionState[] granted;
    private PermissionState[] denied;

    @Before
    public void setUp() {
        // init runs before the activity is built, so the activity built next is the one request
        // goes through.
        PermissionManager.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void answer(int... results) {
        PermissionManager.getInstance().request(PermissionRequest.from(PERMS), new PermissionResultListener() {
            @Override
            public void onAllGranted(PermissionState[] states) {
                granted = states;
            }

            @Override
            public void onDenied(PermissionState[] states) {
                denied = states;
            }
        });
        // The looper is idled first so any posted work that starts the request has run before the
        // recorded intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // RESULT_OK with the names and results extras mirrors what the system returns for a
        // permission request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // A second idle lets the sorted result reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allGranted() {
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // When every permission is granted, both states arrive in onAllGranted and onDenied is
        // never called.
        assertEquals(2, granted.length);
        assertNull(denied);
    }

    @Test
    public void deniedOnceAsksForRationale() {
        // Rationale is set only for the second permission, the one that gets denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[1], true);
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNull(granted);
        // Only the denied permission is reported, and it carries the rationale flag.
        assertEquals(1, denied.length);
        assertTrue(denied[0].shouldShowRationale());
    }

    @Test
    public void deniedForeverHasNoRationale() {
        // With no rationale set, both denials report shouldShowRationale as false.
        answer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertEquals(2, denied.length);
        assertFalse(denied[0].shouldShowRationale());
    }
}
