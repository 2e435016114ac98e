/*
 * Tracks the current Activity through lifecycle callbacks and uses it to host a RequestFragment
 * with no UI that asks the system for permissions. init must be called first: it stores the
 * Application for checks and the settings screen, and it registers the callbacks that keep
 * topActivity current. request gives the permissions and listener to a new fragment. The fragment
 * requests them in onCreate, and onRequestPermissionsResult sorts the answers and calls exactly
 * one listener method. checkPermissions and openSettings use only the Application.
 */
package com.zennolio.gamesdk.utils.permissions;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.zennolio.gamesdk.utils.permissions.bean.PermissionRequest;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionResult;
import com.zennolio.gamesdk.utils.permissions.bean.PermissionState;
import com.zennolio.gamesdk.utils.permissions.listener.PermissionResultListener;
import com.zennolio.gamesdk.utils.permissions.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：init 后跟踪最上层的 Activity，request 经它（一个无界面的 Fragment）向系统申请
 */
public class PermissionManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "PermissionManager";
    private static final PermissionManager instance = new PermissionManager();

    private Application application;
    /**
     * Set on create and on resume, and cleared only when that same activity is destroyed, so a
     * paused or stopped activity stays here.
     */
    private Activity topActivity;

    public static PermissionManager getInstance() {
        return instance;
    }

    public static void init(Application application) {
        instance.application = application;
        application.registerActivityLifecycleCallbacks(instance);
    }

    /**
     * Results come back in input order; an empty array gives an empty result.
     */
    public PermissionResult[] checkPermissions(String[] permissions) {
        PermissionResult[] results = new PermissionResult[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = new PermissionResult(ContextCompat.checkSelfPermission(application, permissions[i])
                    == PackageManager.PERMISSION_GRANTED);
        }
        return results;
    }

    public void request(PermissionRequest request, PermissionResultListener listener) {
        DebugLog.log(TAG, "request on " + topActivity);
        RequestFragment fragment = new RequestFragment();
        // The fields are assigned directly rather than through arguments, so a fragment the system
        // recreates has no permissions, and onCreate removes it.
        fragment.permissions = request.getPermissions();
        fragment.listener = listener;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state. The fragment's onCreate then starts the request.
        topActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", application.getPackageName(), null));
        // NEW_TASK is needed because the start comes from the Application, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * 发起申请并接收系统的结果
     */
    public static class RequestFragment extends Fragment {

        String[] permissions;
        PermissionResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // 被系统重建时没有申请在身
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Request code 1 is not checked when the result arrives.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            Activity activity = getActivity();
            // The fragment is removed before the listener runs, so it leaves the activity whatever
            // the listener does.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<PermissionState> all = new ArrayList<>();
            List<PermissionState> denied = new ArrayList<>();
            // The loop walks the requested array rather than perms, so every requested permission
            // yields exactly one state, in request order.
            for (int i = 0; i < permissions.length; i++) {
                // 申请被打断时结果为空，按被拒处理
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                PermissionState state = new PermissionState(granted,
                        !granted && activity.shouldShowRequestPermissionRationale(permissions[i]));
                all.add(state);
                if (!granted) {
                    denied.add(state);
                }
            }
            // Example: with three requested and one denied, onDenied gets that single state.
            // onAllGranted gets all of them.
            if (denied.isEmpty()) {
                listener.onAllGranted(all.toArray(new PermissionState[0]));
            } else {
                listener.onDenied(denied.toArray(new PermissionState[0]));
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Create and resume both update the field, so a request made during a new activity's
        // onCreate targets that activity.
        topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check means that destroying an older activity after a newer one has resumed
        // keeps the newer reference.
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
