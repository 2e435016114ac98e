/*
 * Downloads a file, usually an APK, through the system DownloadManager and opens the package
 * installer when it completes. startDownload stores the context, listener and skip flag in the
 * singleton and picks a folder. It then reuses an already finished file, falls back to a browser
 * when the download provider is disabled, or avoids a duplicate task by querying the saved task
 * id. Otherwise it enqueues a new request and saves the new id in preferences. The broadcast
 * receiver it registers calls onDownloadComplete, which marks the file finished, installs it,
 * unregisters the receiver and notifies the listener. getDownloadProgress can be polled meanwhile.
 * All state lives in one instance, so a new startDownload replaces the previous listener and file
 * name.
 */
package com.zennolio.gamesdk.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.download.progress.DownloadProgress;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;
import de.greenrobot.event.EventBus;

import java.io.File;

public class ApkDownloader {

    /**
     * Volatile together with the second null check inside the lock ensures only one instance is
     * created and that other threads see it fully built.
     */
    private static volatile ApkDownloader instance;
    public static ApkDownloader getInstance(){
        if(instance==null){
            synchronized (ApkDownloader.class){
                if(instance==null){
                    instance=new ApkDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Tracks whether downloadReceiver is registered, so unregisterReceiver only unregisters once
     * per registration.
     */
    private boolean receiverRegistered =false;
    private DownloadListener listener;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Id of the last enqueued task; it is also saved under "downloadTaskId" so a later process can
     * query the same task.
     */
    private long downloadId;
    /**
     * The value "1" makes installApk return without opening the installer.
     */
    private String skipInstall;

    private String fileName;
    private File downloadDir;
    private String filePath;

    /**
     * Each validation failure calls listener.onFinish before returning; the browser fallback and
     * the exception path return without any listener callback.
     */
    public void startDownload(Context context, String url, String skipInstall, DownloadListener listener){
        this.context=context;
        this.listener=listener;
        this.skipInstall = skipInstall;
        if (TextUtils.isEmpty(url)){
            listener.onFinish();
            return;
        }
        try {
            // The name is the text after the last "/", so ".../game_v2.apk" gives "game_v2.apk",
            // and a URL ending in "/" gives "", which ends the call through onFinish.
            fileName= url.substring(url.lastIndexOf("/")+1,url.length());
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileName)){
            listener.onFinish();
            return;
        }

        // The same useAppDownloadDir choice is repeated for the request destination, in
        // onDownloadComplete and in installApk, so all of them point at the same folder.
        if (useAppDownloadDir()){
            downloadDir=this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }else{
            downloadDir = Environment.getExternalStoragePublicDirectory("/XxDownload/");
        }

        if(downloadDir == null){
            listener.onFinish();
            return;
        }

        if(!downloadDir.exists()){//文件夹不存在创建
            downloadDir.mkdirs();
        }

        // installApk only checks filePath for emptiness; the file it installs is rebuilt from the
        // folder choice and fileName.
        filePath = downloadDir.getPath()+ fileName;

        // The default id is 0. The finished marker key joins the file name and the id, so
        // "game.apk" with id 42 reads "game.apk42", which onDownloadComplete sets to true on
        // success.
        downloadId = (long) SpHelper.getPref(this.context, "downloadTaskId", new Long(0));
        boolean downloadFinished = (boolean) SpHelper.getPref(this.context, fileName + downloadId, false);

        // A file with the same name counts as finished only when the marker for the saved id is
        // true; otherwise a leftover partial file falls through to a new download.
        File[] fs = downloadDir.listFiles();
        if(fs!=null){
            for (int i = 0; i < fs.length; i++) {
                String name = fs[i].getName();
                if(fileName.equals(name)){//如果文件存在，说明之前下载已完成，直接安装
                    if(downloadFinished) {//文件存在并且下载完成标记才生效
                        installApk();
                        listener.onFinish();
                        return;
                    }
                }
            }
        }
        try {
            // The receiver is registered before the checks below, so it is also registered when
            // the browser fallback or the running-task check returns early.
            registerReceiver();
            //判断系统的DownloadManager 是否可用
            int downloadSettingState = this.context.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            // Any disabled state of the system downloads provider hands the URL to a browser
            // through ACTION_VIEW and stops here.
            if (downloadSettingState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || downloadSettingState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || downloadSettingState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {

                //下载管理可能被禁用了，直接打开浏览器下载
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri contentUrl = Uri.parse(url);
                intent.setData(contentUrl);
                this.context.startActivity(intent);

                return;
            }
            if (downloadManager == null) {
                downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            }

            //检查当前可能已在下载中
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // Pending, paused or running tasks for the saved id report onRunning and a toast
            // instead of a new task; a finished or failed task, or no matching row, goes on to
            // enqueue a new request.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_PENDING == status
                        || DownloadManager.STATUS_PAUSED == status
                        || DownloadManager.STATUS_RUNNING == status) {
                    cursor.close();
                    listener.onRunning();
                    ToastUtil.show(this.context,"后台正在下载中，无需重复下载");
                    return;
                }
            }
            cursor.close();

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            //每次下载都要新建下载任务
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // Shows the notification while downloading and keeps it after completion; the call
                // is made only on API levels above Honeycomb.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            File file;
            if (useAppDownloadDir()){
                file=new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),fileName);
            }else{
                file=new File(Environment.getExternalStoragePublicDirectory("/XxDownload/"),fileName);
            }
            Uri uri = Uri.fromFile(file);
            request.setDestinationUri(uri);
            //将下载请求放入队列
            downloadId = downloadManager.enqueue(request);
            // The new id replaces the saved one, so the next startDownload and the completion
            // check both look at this task.
            SpHelper.putPref(this.context, "downloadTaskId", downloadId);

        } catch (Exception e) {
            Log.e("xinxin", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads the byte counts of the task with downloadId and computes percent = downloaded * 100 /
     * total, e.g. 5,000,000 of 20,000,000 gives 25. The status in the result is always
     * STATUS_RUNNING, whatever the real state is. It returns null when there is no matching row or
     * a column lookup throws IllegalArgumentException. It uses the context stored by startDownload
     * to get the DownloadManager.
     */
    public DownloadProgress getDownloadProgress(){
        DownloadManager.Query query = new DownloadManager.Query();
        //通过downloadId查找
        query.setFilterById(downloadId);
        DownloadProgress progress = null;
        Cursor cursor = null;
        try {
            if(downloadManager==null){
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst() ) {
                int downloadBytesIndex =  cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);//已经下载的字节数
                long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//下载的全部总字节数
                long downloadBytes = cursor.getLong(downloadBytesIndex);//已经下载的字节数
                int percent = (int)((downloadBytes * 100) / totalBytes);
                Log.i("xinxin", "getDownloadPercent: ======>" + percent);
                progress = new DownloadProgress("", percent, DownloadManager.STATUS_RUNNING, downloadBytes,totalBytes);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("xinxin", "getDownloadPercentPoJo:"+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }


    /**
     * Does nothing unless the receiver was registered and a context exists, then clears the flag
     * so a second call is harmless.
     */
    public void unregisterReceiver(){
        if (receiverRegistered && context!=null){
            context.unregisterReceiver(downloadReceiver);
            receiverRegistered =false;
        }
    }

    public interface DownloadListener {
        void onFinish();

        void onRunning();
    }

    /**
     * Every ACTION_DOWNLOAD_COMPLETE broadcast, from any download, triggers a status check of the
     * task with the saved downloadId.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };

    private void registerReceiver() {
        if (context==null){
            return;
        }
        receiverRegistered=true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * On success it marks the file finished, renames it if needed, installs it, unregisters the
     * receiver and calls onFinish. On failure it shows a toast and calls onFinish but leaves the
     * receiver registered. Paused, pending and running states change nothing.
     */
    private void onDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://完成
                    SpHelper.putPref(context, fileName + downloadId, true);
                    // If a file named without the last four characters exists, such as "game" for
                    // "game.apk", it is renamed to the full name so installApk finds it.
                    if(fileName.contains(".apk")) {
                        String tempName = fileName.substring(0, fileName.length() - 4);
                        File file;
                        if (useAppDownloadDir()){
                            file=new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),tempName);
                        }else{
                            file=new File(Environment.getExternalStoragePublicDirectory("/XxDownload/"),tempName);
                        }
                        if(file.exists()) {
                            File apkFile = new File(file.getParentFile(), fileName);
                            file.renameTo(apkFile);
                        }

                    }
                    installApk();
                    unregisterReceiver();
                    if(listener !=null){
                        listener.onFinish();
                    }
                    break;
                case DownloadManager.STATUS_FAILED://失败
                    ToastUtil.show(context, "下载失败");
                    if(listener !=null){
                        listener.onFinish();
                    }
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Returns silently when skipInstall is "1" and shows a toast when filePath is empty or the
     * file is missing. On Android 7.0 and later it passes a FileProvider content URI, whose
     * authority (package name plus ".xinxin.fileProvider") must match a provider declared in the
     * manifest. On older versions it passes a plain file URI. After starting the installer it
     * posts a 100 percent STATUS_SUCCESSFUL DownloadProgress on the default EventBus.
     */
    public void installApk() {
        try {
            if(!TextUtils.isEmpty(skipInstall) && skipInstall.equals("1")) {
                //跳过安装
                return;
            }
            if (TextUtils.isEmpty(filePath)){
                ToastUtil.show(context, "APP安装文件不存在或已损坏");
                return;
            }
            File file;
            if (useAppDownloadDir()){
                file=new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),fileName);
            }else{
                file=new File(Environment.getExternalStoragePublicDirectory("/XxDownload/"),fileName);
            }
            if (!file.exists()){
                ToastUtil.show(context,"APP安装文件不存在或已损坏");
                return;
            }
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the stored context may be an application context rather
            // than an activity.
            intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0版本以上
                intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = AppUtils.getPackageName(context) + ".xinxin.fileProvider";
                Log.i("xinxin", "app package is: " + AppUtils.getPackageName(context));
                Uri contentUri = FileProvider.getUriForFile(context, authority, file);
                intentInstall.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intentInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intentInstall);

            DownloadProgress progress = new DownloadProgress("", 100,
                    DownloadManager.STATUS_SUCCESSFUL);
            EventBus.getDefault().post(progress);
        } catch (Exception e) {
            Log.e("xinxin", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True on devices above Android 10, for apps targeting API 29 or higher, or when storage
     * permissions were denied; only otherwise is the public "/XxDownload/" folder used.
     */
    private boolean useAppDownloadDir(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q
                || PermissionChecker.hasDeniedStoragePermissions();
    }


}
