/*
 * Walks the update flow from VersionUpdater or VersionUpdateDialog to XxDownLoadService and on to
 * the installer intent, filling in the parts of Android that Robolectric leaves out.
 * startNextService builds XxDownLoadService from the next service intent recorded on the
 * application and keeps it in the service field. request finds the DownloadManager request by the
 * id stored under downloadTaskId. finishDownload acts as the system download: it writes the
 * fetched bytes to the request's destination, marks the request successful and broadcasts
 * completion. assertInstaller then checks the ACTION_VIEW intent the app starts.
 */
package com.zennolio.gamesdk.versionupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.utils.ContextHolder;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.versionupdate.dialog.VersionUpdateDialog;
import com.zennolio.gamesdk.versionupdate.dialog.VersionUpdater;
import com.zennolio.gamesdk.versionupdate.service.XxDownLoadService;
import com.zennolio.stub.BackendStub;
import com.zennolio.testutil.TestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** forcedUpdate → 下载（XxDownLoadService + ApkDownloader）→ 经 FileProvider 交给安装器 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionUpdateTest {
    private Application app;
    private Activity activity;
    /**
     * Holds the last service built by startNextService. The forced-update test reads its
     * downloadObserver by reflection.
     */
    private XxDownLoadService service;

    @BeforeClass
    public static void up() {
        TestUtil.startBackend();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SdkCore and ContextHolder both get the application before any update code runs.
        SdkCore.getInstance().application = app;
        ContextHolder.getInstance().init(app);
        // 设备上有外部存储和系统下载组件
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installed under the download provider's package name, so the package is present on the
        // shadow package manager.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // FileProvider 按 authority 记住各根目录，Robolectric 每个测试换一个外部存储目录
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void silentDownloadThenUpdateDialogThenInstaller() throws Exception {
        // type 1：静默下载，不装
        VersionUpdater.getInstance().checkUpdate(activity);
        // checkUpdate's answer arrives asynchronously. startNextService works as the wait
        // condition, returning true once a service intent exists and building the service as a
        // side effect.
        assertTrue(TestUtil.waitFor(5000, () -> startNextService()));
        finishDownload();
        // The type 1 silent download must not start an installer, so there is no next activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // 下次检查时安装包已在：弹 type 2 的更新框，可关
        VersionUpdater.getInstance().checkUpdate(activity);
        // fragment looks the dialog up by its tag, versionUpdateDialog.
        assertTrue(TestUtil.waitFor(5000, () -> fragment("versionUpdateDialog") != null));
        // Consumes any service start queued by this check, so the next call gets the one started
        // by the confirm click.
        startNextService();
        View dialog = fragment("versionUpdateDialog").getView();
        // The close icon is visible, so the type 2 dialog can be dismissed.
        assertEquals(View.VISIBLE, view(dialog, "xinxin_iv_close_dia").getVisibility());
        view(dialog, "xinxin_tv_confirm").performClick();
        TestUtil.waitFor(0, () -> true);
        assertNotNull(fragment("downLoadDialog"));
        startNextService();
        // No finishDownload is called here: the installer must start from the file that is already
        // downloaded.
        assertInstaller();
        // Once the installer has started, the download dialog's confirm button must be visible.
        assertEquals(View.VISIBLE, view(fragment("downLoadDialog").getView(), "xinxin_tv_confirm").getVisibility());
    }

    @Test
    public void forcedUpdateCannotBeClosedAndShowsProgress() throws Exception {
        // Built directly with type 3 arguments instead of coming from a backend answer.
        VersionUpdateDialog update = new VersionUpdateDialog();
        Bundle args = new Bundle();
        args.putString("UpdateTip", "必须更新");
        args.putString("downloadPath", "https://image.sdk-main.example/download/xinxin_forced.apk");
        args.putString("UpdateType", "3");
        args.putString("downloadType", "0");
        update.setArguments(args);
        update.show(activity.getFragmentManager(), "versionUpdateDialog");
        TestUtil.waitFor(0, () -> true);
        View dialog = update.getView();
        // Type 3 is forced: the dialog is not cancelable and shows neither close nor cancel.
        assertFalse(update.isCancelable());
        assertEquals(View.GONE, view(dialog, "xinxin_iv_close_dia").getVisibility());
        assertEquals(View.GONE, view(dialog, "xinxin_tv_cancel").getVisibility());

        view(dialog, "xinxin_tv_confirm").performClick();
        TestUtil.waitFor(0, () -> true);
        startNextService();
        final View download = fragment("downLoadDialog").getView();
        // In forced mode the download dialog is not cancelable either.
        assertFalse(fragment("downLoadDialog").isCancelable());
        // 系统下载到一半：观察者开始轮询，进度经 EventBus 到下载框
        byte[] apk = fetch(request().getUri());
        request().setTotalSize(apk.length);
        request().setBytesSoFar(apk.length / 2);
        request().setStatus(DownloadManager.STATUS_RUNNING);
        // Notifying the downloads URI signals a change, as the system would while a download runs.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        assertTrue(TestUtil.waitFor(5000, () -> "50%".equals(((TextView) view(download, "xinxin_tv_percent")).getText().toString())));
        // 下载完轮询的线程池关掉
        ScheduledExecutorService polling = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "downloadObserver"), "scheduler");
        finishDownload();
        assertInstaller();
        // The scheduler was captured before the download finished and must now be shut down.
        assertTrue(polling.isShutdown());
    }

    private boolean startNextService() {
        // Returns false when no service has been started yet, which lets it serve as a waitFor
        // condition.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        assertEquals(XxDownLoadService.class.getName(), intent.getComponent().getClassName());
        // Robolectric records startService without running the service, so it is created and
        // started here with start id 1.
        service = Robolectric.buildService(XxDownLoadService.class, intent).create().startCommand(0, 1).get();
        return true;
    }

    private ShadowDownloadManager.ShadowRequest request() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The cast to Long relies on downloadTaskId having been stored as a long.
        return shadowOf(dm.getRequest((Long) SpHelper.getPref(app, "downloadTaskId", 0L)));
    }

    // 系统下载服务的活：Robolectric 的 DownloadManager 只记下请求，这里从替身服务器取回文件、标完成、发广播
    private void finishDownload() throws Exception {
        // The file is fetched from the request's URI over a real connection.
        byte[] apk = fetch(request().getUri());
        // Writing to the request's destination path puts the apk where the app asked
        // DownloadManager to save it.
        try (FileOutputStream out = new FileOutputStream(new File(request().getDestination().getPath()))) {
            out.write(apk);
        }
        request().setTotalSize(apk.length);
        request().setBytesSoFar(apk.length);
        request().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast goes to any receiver registered on the application.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestUtil.waitFor(0, () -> true);
    }

    private void assertInstaller() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The content URI must use the app's own FileProvider authority and must grant read
        // permission, so the installer can open it.
        assertEquals(app.getPackageName() + ".xinxin.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private DialogFragment fragment(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static View view(View parent, String id) {
        // Ids are resolved by name through XxUtils.addRInfo.
        return parent.findViewById(XxUtils.addRInfo("id", id));
    }

    private static byte[] fetch(Uri uri) throws Exception {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The loop stops when read returns 0 or -1. With a non-empty buffer, read returns 0
            // only at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
