/*
 * Collects device facts as strings or ints. CPU frequency and core count come from sysfs, memory
 * from ActivityManager, data-partition storage from StatFs, and screen, model, brand, OS and
 * carrier values from the platform. Every memory and storage byte count is divided by the shared
 * memUnit, so the unit of each size result depends on the OS version. The CPU and memory lookups
 * turn failures into an empty string or 0. The storage, screen and carrier methods do not catch
 * errors.
 */
package com.zennolio.gamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.regex.Pattern;

public class DeviceInfoUtil {

    /**
     * Divisor for byte counts: 1024 up to Android N and 1000 after it. For example, 4,000,000,000
     * bytes of RAM reports as 3906250 on N and as 4000000 on later versions.
     */
    private static final int memUnit = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? 1024 : 1000;

    /**
     * Accepts only names made of cpu plus exactly one digit. So cpu0 to cpu9 match, while cpufreq,
     * cpuidle and a two-digit cpu10 do not.
     */
    private static final FileFilter cpuFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    };

    /**
     * Runs cat on cpu0's maximum-frequency file and reads the output in 24-byte chunks. The sysfs
     * value is in kHz, so it is divided by 1000 and truncated: 1804800 becomes "1804". Any failure
     * to start the process, read the output or parse the number gives an empty string.
     */
    public static String getCpuMaxFreq() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder builder = new ProcessBuilder(args);
            Process process = builder.start();
            InputStream inputStream = process.getInputStream();
            byte[] re = new byte[24];
            while (inputStream.read(re) != -1) {
                result = result + new String(re);
            }
            inputStream.close();
            if (!TextUtils.isEmpty(result)) {
                double freq = Double.parseDouble(result);
                freq = freq / 1000;
                result = String.valueOf((int) freq);
            }
        } catch (Exception e) {
            result = "";
        }
        return result.trim();
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    /**
     * Counts the cpu0 to cpu9 entries under the sysfs cpu folder. If listFiles returns null or
     * throws, the exception is caught and 0 is returned.
     */
    public static int getCpuCount() {
        int count;
        try {
            File[] files = new File("/sys/devices/system/cpu/").listFiles(cpuFilter);
            count = files.length;
        } catch (Exception e) {
            count = 0;
        }
        return count;
    }

    /**
     * 获取设备总内存大小
     *
     * @param context 应用上下文对象context
     * @return 总内存大小
     */
    public static String getTotalMemory(Context context) {
        // Returns total RAM from MemoryInfo divided by memUnit, as a decimal string. If the
        // service is missing, mi keeps its zero defaults and the result is "0". Any exception
        // gives "".
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
            }
            return mi.totalMem / memUnit + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取当前可用内存大小
     *
     * @param context 应用上下文对象context
     * @return 当前内存大小
     */
    public static String getAvailMemory(Context context) {
        // Same lookup as getTotalMemory, but for the memory currently available. A missing service
        // yields "0" and an exception yields "".
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            if (am != null) {
                am.getMemoryInfo(mi);
            }
            return mi.availMem / memUnit + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取总存储
     */
    public static String getTotalStorage() {
        // Computes the size of the data partition as block count times block size, then divides by
        // memUnit. For example, 1,000,000 blocks of 4096 bytes give 4096000 on versions after N.
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize;
        long totalBlocks;
        totalBlocks = statFs.getBlockCount();
        blockSize = statFs.getBlockSize();
        // Both operands are long, so the byte product is computed in 64 bits and large partitions
        // do not wrap.
        long all = totalBlocks * blockSize;
        return String.valueOf(all / memUnit);
    }

    /**
     * 获取剩余存储
     */
    public static String getAvailStorage() {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        //获取分区中可用块的数量
        long blockSize;
        long availableBlocks;
        // The long variant exists from API 18 (JELLY_BEAN_MR2). Older versions fall back to the
        // int count.
        availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() : statFs.getAvailableBlocks();
        //获取分区中每个块的大小
        blockSize = statFs.getBlockSize();
        // This is the free space in bytes before the unit division, computed in long like the
        // total.
        long free = availableBlocks * blockSize;
        return String.valueOf(free / memUnit);
    }

    /**
     * 获取屏幕分辨率
     *
     * @param context
     */
    public static String getScreenResolution(Context context) {
        // Joins the current display metrics as width x height in pixels, for example "1080x2340".
        // The numbers follow the current orientation.
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        return width + "x" + height;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the same value as getBrand.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    // 运营商名
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

}
