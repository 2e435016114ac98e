/*
 * Saves a Bitmap as a PNG either as a plain file on storage or through MediaStore. saveScreenshot
 * picks the route. The file route goes getStorageDir, then getOrCreateFile, then compress, then a
 * media scan. The other route inserts a MediaStore row and streams the image into it. Both routes
 * name the image from a seconds timestamp and use a folder named after the app.
 */
package com.zennolio.gamesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.utils.permissions.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaveUtil {

    /**
     * 获取路径，没有就创建
     */
    public static File getOrCreateFile(Context context, String dirName, String fileName) throws IOException {
        // Builds the path as storage root, then dirName, then fileName. The folder chain is
        // created first and then an empty file, so the caller receives a File that already exists.
        // An IOException from createNewFile propagates to the caller.
        String path = getStorageDir(context) + "/" + dirName + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(path, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static String getStorageDir(Context context) {
        String path;
        // Uses the external storage root when it is mounted and the app cache dir otherwise. The
        // same dirName can therefore land in two different places depending on the mount state.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //优先存储到SD卡
            path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("swl", "recAudioPath1 = " + path);
        } else {
            path = context.getCacheDir().getPath();
            Log.i("swl", "recAudioPath2 = " + path);
        }
        return path;
    }

    //保存截图
    public static void saveScreenshot(Activity activity, Bitmap bitmap) {

        // The name is whole seconds since the epoch plus .png, so saves within the same second map
        // to the same file name.
        String fileName = (System.currentTimeMillis() / 1000) + ".png";
        // The direct file route is taken only when three things hold: the OS is Q or older, the
        // app targets below Q, and storage permission has not been denied. Every other case goes
        // through MediaStore.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !PermissionChecker.hasDeniedStoragePermissions()) {
            try {
                File f = getOrCreateFile(activity, AppUtils.getAppName(activity), fileName);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Asks the media scanner to index the new file so gallery apps can list it. No
                // completion callback is registered.
                MediaScannerConnection.scanFile(activity, new String[]{f.toString()}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            saveImageToMediaStore(activity, bitmap, fileName);
        }
    }


    /**
     * Inserts a MediaStore image row named fileName with the PNG MIME type, then streams the
     * compressed bitmap into the returned Uri. Returns true only when the insert, open, compress
     * and close all finish without an exception.
     */
    public static boolean saveImageToMediaStore(Context context, Bitmap bitmap, String fileName) {
        //设置保存参数到ContentValues中
        ContentValues contentValues = new ContentValues();
        //文件名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        //文件类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // RELATIVE_PATH is available from Q on and places the image under DCIM/<app name>. On
            // older versions MediaStore chooses the location.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + AppUtils.getAppName(context));
        }
        //兼容Android Q和以下版本
        Uri uri;
        OutputStream outputStream;
        boolean saved = false;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputStream = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            // Reached only after every step succeeds. Any exception from insert, open, compress or
            // close leaves saved false.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }
}
