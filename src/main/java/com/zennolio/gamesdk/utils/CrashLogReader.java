/*
 * Finds a file named crash_log.ini in external storage, then either reads it whole into a string
 * or deletes it. Both public methods go through getCrashLogFile, which picks the folder. It
 * returns null when storage is not mounted, the app-specific folder is unavailable, or the file
 * does not exist.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zennolio.gamesdk.utils.permissions.PermissionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CrashLogReader {

    /**
     * Joins the lines without separators, so a file holding "a" and "b" on two lines gives "ab".
     * Returns null when the file is missing or reading fails, and logs the error.
     */
    public static String readCrashLog(Context context){
        File file=getCrashLogFile(context,false);
        if (file==null){
            return  null;
        }
        try (BufferedReader reader=new BufferedReader(new FileReader(file))) {
            String line;
            StringBuffer buffer=new StringBuffer();
            while ((line=reader.readLine())!=null){
                buffer.append(line);
            }
            return buffer.toString();
        }catch (Exception e){
            Logger.logError("crash_log.ini is exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Reuses the lookup with deletion turned on and ignores the returned file.
     */
    public static void deleteCrashLog(Context context){
        getCrashLogFile(context,true);
    }


    private static File getCrashLogFile(Context context,boolean deleteFile){
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File file;
        //仅在Android 10以下、targetSdk<29且存储权限未被拒绝时使用外部存储根目录，否则使用应用专属目录
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                && !PermissionChecker.hasDeniedStoragePermissions()) {
            String dataDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
            file = new File((dataDirPath + "/crash_log.ini"));

        } else {
            File filesDir = context.getExternalFilesDir("");
            if (filesDir == null) {
                return null;
            }
            String dataDirPath = filesDir.getPath();
            file = new File(dataDirPath + "/crash_log.ini");
        }

        // When deleting, the File is returned even though it no longer exists; when only reading,
        // a missing file gives null.
        if (deleteFile && file.exists()){
            file.delete();
        }else{
            if (!file.exists()){
                return null;
            }
        }
        return file;
    }

}
