/*
 * Installs a process-wide uncaught-exception handler. On a crash it logs the stack trace, stores
 * the crash time in preferences, gathers the app version and the Build fields, and writes them
 * with the trace to crash_log.ini on external storage. It then kills the process after a
 * three-second pause. init must run before any crash, because it stores the Context that every
 * later step reads and it records the previous default handler.
 */
package com.zennolio.game.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.zennolio.gamesdk.log.Logger;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // application context
    private Context context;
    // default handler
    private Thread.UncaughtExceptionHandler defaultHandler;
    // singleton
    private static CrashHandler instance = new CrashHandler();
    // device info
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * private constructor for singleton
     */
    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * init CrashHandler
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // This line must read the old handler before setDefaultUncaughtExceptionHandler(this)
        // runs; otherwise defaultHandler would refer to this object.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for every non-null throwable, so each real crash is logged
        // and saved here. The thread then sleeps 3000 ms, the process is killed, and exit status 1
        // is requested.
        if (handleException(ex) || defaultHandler == null) {
            // 自行处理异常
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Logger.error("CrashHandler", "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            // 交给系统默认的异常处理器处理
            if (thread.getName().equals("FinalizerWatchdogDaemon")
                    && ex instanceof TimeoutException) {
            } else {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * The order matters here: the crash time is stored and device info is collected before
     * saveCrashLog serializes deviceInfo into the file. A null throwable returns false with no
     * side effects.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);

        Logger.error("xinxin", "uncaughtException errorReport=" + sw.toString());

        SpHelper.putPref(context, "ERRORLOGTIME", System.currentTimeMillis()
                + "");

        // 收集app信息
        collectDeviceInfo(context);

        // 保存异常到文件
        saveCrashLog(ex);
        return true;
    }

    /**
     * Merges into the shared deviceInfo map, so a repeated call overwrites existing keys instead
     * of adding new ones. A null versionName is stored as the text "null".
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);

                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("CrashHandler", "an error occured when collect package info",
                    e);
        }

        // Reads every declared field of Build through reflection. Any per-field failure, such as
        // calling toString on a null value, is logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Logger.debug("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.error("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * The file body is one key=value line per deviceInfo entry, in HashMap iteration order. Then
     * comes the throwable's trace, followed by each cause's trace in chain order.
     */
    private String saveCrashLog(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        saveLog(sb.toString());
        return null;
    }

    public void saveLog(String log) {
        // Nothing is written unless external storage reports MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The app-specific external files directory is used when the device runs above Q, when the
        // app targets Q or higher, or when storage permission was denied. Only in the remaining
        // case does the log go to a folder named after the package at the external storage root.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || PermissionChecker.hasDeniedStoragePermissions()) {
            saveToExternalFiles(log, "crash_log.ini");
        } else {
            saveToExternalStorage(log, "crash_log.ini");
        }
    }

    private void saveToExternalFiles(String log, String fileName) {
        // getExternalFilesDir can return null when storage is unavailable, and in that case
        // nothing is written.
        File xxsdk = context.getExternalFilesDir("");
        if (xxsdk != null) {
            File logfile = new File(xxsdk.getPath() + "/" + fileName);
            writeLogFile(log, xxsdk, logfile);
        }
    }

    private void saveToExternalStorage(String log, String fileName) {
        String xxsdk = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
        File dire = new File(xxsdk);
        File logfile = new File(xxsdk + "/" + fileName);
        writeLogFile(log, dire, logfile);
    }

    private void writeLogFile(String log, File dire, File logfile) {
        if (!dire.exists()) {
            dire.mkdirs();
        }
        try {
            if (!logfile.exists()) {
                logfile.createNewFile();
            }
            com.zennolio.gamesdk.utils.Logger.logError("now to write err to sdcard");
            // FileOutputStream without append truncates the file, so each crash replaces the
            // previous log and only the latest one is kept.
            FileOutputStream fos = new FileOutputStream(logfile);
            try {
                fos.write(log.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
