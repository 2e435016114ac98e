/*
 * Asks the server whether the game needs an update and routes the answer. Nothing happens unless
 * the update flag is 1. Types 2 and 3 go straight to VersionUpdateDialog. Type 1 first starts a
 * background download and shows the prompt only when a file with the package's name is already in
 * the download folder. The Activity given to checkUpdate is kept in a field and reused by
 * handleUpdate and showUpdateDialog, so checkUpdate must run before either of them.
 */
package com.zennolio.gamesdk.versionupdate.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;
import com.zennolio.gamesdk.versionupdate.bean.VersionUpdateBean;
import com.zennolio.gamesdk.versionupdate.service.XxDownLoadService;

import java.io.File;

public class VersionUpdater {
    private static VersionUpdater instance;
    private Activity activity;
    //下载文件路径
    private File downloadDir;

    /**
     * Lazily creates one shared instance, taking the class lock only while the field is still
     * null.
     */
    public static VersionUpdater getInstance() {
        if (instance == null) {
            synchronized (VersionUpdater.class) {
                if (instance == null) {
                    instance = new VersionUpdater();
                }
            }
        }
        return instance;
    }

    public void checkUpdate(Activity activity) {
        this.activity = activity;
        HttpClient.getInstance().newRequest()
                .path("forcedUpdate")
                .build().execute(new JsonCallback2<VersionUpdateBean>(VersionUpdateBean.class) {
            @Override
            protected void onFailure(int code, String message) {
            }

            @Override
            protected void onSuccess(VersionUpdateBean o) {
                // An exception while reading the response, such as a missing data object, is
                // caught and printed, and no dialog appears.
                try {
                    if (o.getData().getUpdate() == 1) {
                        if (o.getData().getType() == 2 || o.getData().getType() == 3) {
                            showUpdateDialog(o);
                        } else if (o.getData().getType() == 1) {
                            //更新内容在文件下载成功后展示
                            handleUpdate(o);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载成功展示更新
     */
    public void handleUpdate(VersionUpdateBean o) {
        // The service is started before the URL and file checks below, so the download begins even
        // when those checks return early.
        Intent intent = new Intent(activity, XxDownLoadService.class);
        intent.putExtra("downloadTaskId",o.getData().getUrl());
        intent.putExtra("downloadTaskType", o.getData().getType() + "");
        activity.startService(intent);

        if (TextUtils.isEmpty(o.getData().getUrl())) {
            return;
        }

        String fileName = null;
        //自定义下载文件名，获取文件名
        try {
            // The name is the text after the last slash, so "a/b/game.apk" gives "game.apk". A URL
            // with no slash yields the whole URL, because lastIndexOf returns -1 and the substring
            // starts at 0.
            fileName = o.getData().getUrl().substring(o.getData().getUrl().lastIndexOf("/") + 1, o.getData().getUrl().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // The shared public folder is used only on Android 10 or older, for apps targeting below
        // 10, when storage permission is not denied. In every other case the app-specific external
        // Downloads folder is used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                && !PermissionChecker.hasDeniedStoragePermissions()) {
            // 外部存储访问
            downloadDir = Environment.getExternalStoragePublicDirectory("/XxDownload/");
        } else {
            // 应用内部访问
            downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }

        if (downloadDir == null) {
            return;
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        File[] files = downloadDir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // A matching file name counts as already downloaded. Switching the type to 2 makes the
            // dialog show with close and cancel available.
            if (fileName.equals(files[i].getName())) {
                o.getData().setType(2);
                showUpdateDialog(o);
                return;
            }
        }
    }

    /**
     * 更新弹窗
     *
     * @param o 版本更新对象
     */
    public void showUpdateDialog(VersionUpdateBean o) {
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        Bundle args = new Bundle();
        // Every value is stored as a string because VersionUpdateDialog compares them as text, so
        // a numeric type becomes "1", "2" or "3".
        args.putString("UpdateTip", o.getData().getText());
        args.putString("downloadPath", o.getData().getUrl());
        args.putString("UpdateType", o.getData().getType() + "");
        args.putString("downloadType", o.getData().getDown_type() + "");
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "versionUpdateDialog");
    }
}
