/*
 * Starts the X5 kernel environment while a loading dialog is shown, and reports success or failure
 * through X5InitCallback. A 20-second TimeoutWatcher and the kernel's onViewInitFinished race to
 * finish. A shared one-element flag lets only the first of them dismiss the dialog and invoke the
 * callback.
 */
package com.zennolio.x5webview;

import android.app.Activity;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.webview.api.ActionCallback;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.x5webview.timer.TimeoutWatcher;

import java.util.HashMap;

public class X5Initializer {
  public static void init(final Activity activity, final X5InitCallback callback) {
    // 每次调用各自只回调一次（超时或内核结果先到者）
    final boolean[] initialized = {false};
    //初始化超过20秒，隐藏loading
    LoadingDialog.show(activity, activity.getString(XxUtils.addRInfo(activity, "string", "xinxin_loading")), false);
    final TimeoutWatcher initWatchdog = new TimeoutWatcher();
    // 20000 ms is the 20-second limit; a timeout counts as failure, and a later kernel result is
    // then ignored because the flag is already set.
    initWatchdog.start(activity, 20000l, new ActionCallback() {
      @Override public void call() {
        if(!initialized[0]){
          initialized[0] = true;
          Log.i("xinxin", "");
          LoadingDialog.dismissForActivity(activity);
          callback.onFailure();
        }
      }
    });

    //x5内核初始化接口
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
      @Override public void onViewInitFinished(boolean b) {
        if(!initialized[0]) {
          //x5內核初始化完成的回调
          //x5内核初始化完成，b为true，否则false
          initialized[0] = true;
          LoadingDialog.dismissForActivity(activity);
          if (b) {
            Log.i("xinxin", "x5內核初始化成功");
            callback.onSuccess();
          } else {
            Log.i("xinxin", "x5內核初始化不成功");
            callback.onFailure();
          }
        }
      }

      @Override public void onCoreInitFinished() {
        Log.i("xinxin", "X5 QbSdk onCoreInitFinished");
      }
    };

    QbSdk.setDownloadWithoutWifi(true);  //在移动流量条件下也支持下载内核

    HashMap<String, Object> map = new HashMap<>();
    map.put("use_speedy_classloader", true);
    map.put("use_dexloader_service", true);
    QbSdk.initTbsSettings(map);

    // The kernel is started with the application context, while the dialog and the timer use the
    // activity.
    QbSdk.initX5Environment(activity.getApplicationContext(), cb);
  }
}
