/*
 * A started service that runs one APK download through ApkDownloader and relays its progress. Each
 * start re-registers a ContentObserver on the system downloads provider. Its polling sends
 * messages to a main-thread handler, which reads ApkDownloader's current DownloadProgress and
 * posts it on the default EventBus. The service stops itself when the listener reports finish or
 * progress reaches 100 percent.
 */
package com.zennolio.gamesdk.versionupdate.service;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.download.PollingObserver;
import com.zennolio.gamesdk.download.progress.DownloadProgress;
import com.zennolio.gamesdk.utils.ApkDownloader;
import de.greenrobot.event.EventBus;

public class XxDownLoadService extends Service{

    private PollingObserver downloadObserver;

    public XxDownLoadService(){

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system restarts the service, the intent can be null, and then nothing is
        // registered or downloaded.
        if (null != intent){
            registerObserver();
            String downloadUrl = intent.getStringExtra("downloadTaskId");
            String updateType = intent.getStringExtra("downloadTaskType");
            // The SdkCore application context is preferred for the download, with the service
            // itself as the fallback.
            ContextWrapper context = SdkCore.getInstance().getApplication();
            if (context == null){
                context = this;
            }
            ApkDownloader.getInstance().startDownload(context, downloadUrl, updateType, new ApkDownloader.DownloadListener() {
                @Override
                public void onRunning() {
                    // Polling begins only once ApkDownloader reports the download as running.
                    if (downloadObserver != null) {
                        downloadObserver.startPolling();
                    }
                }
                @Override
                public void onFinish() {
                    finishService();
                }
            });
        }

        // Service's default return value lets the system restart the service, which is why the
        // null-intent check above is needed.
        return super.onStartCommand(intent, flags, startId);
    }

    private void finishService(){
        if (downloadObserver != null) {
            downloadObserver.stopPolling();
        }
        unregisterObserver();
        stopSelf();
    }

    //取消监听下载
    private void unregisterObserver() {
        // Clearing the field makes repeat calls harmless, so finishService, registerObserver and
        // onDestroy can all call this.
        if (downloadObserver != null) {
            downloadObserver.stopPolling();
            getContentResolver().unregisterContentObserver(downloadObserver);
            downloadObserver = null;
        }
    }

    //注册监听下载
    private void registerObserver() {
        unregisterObserver();
        downloadObserver = new PollingObserver(handler);
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false,
                downloadObserver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1 triggers a progress read; other codes are ignored.
            if(msg.what==1){
                DownloadProgress downloadProgress = ApkDownloader.getInstance().getDownloadProgress();
                if(null!= downloadProgress){
                    EventBus.getDefault().post(downloadProgress);
                    // Reaching 100 percent ends the service even before onFinish fires.
                    if (downloadProgress.getPercent() == 100){
                        finishService();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        ApkDownloader.getInstance().unregisterReceiver();
    }
}
