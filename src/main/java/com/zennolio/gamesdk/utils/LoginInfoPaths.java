/*
 * Holds the login info folder and logininfo.ini paths, computed from the external storage root
 * when the class loads, plus two mutable flags that start false and are not changed here.
 */
package com.zennolio.gamesdk.utils;

import android.os.Environment;

/**
 * 登录信息文件路径常量和状态标志
 */
public class LoginInfoPaths {
    /** logininfo 存储目录 */
    public static final String LOGIN_INFO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxin/logininfo";
    /** logininfo.ini 文件完整路径 */
    public static final String LOGIN_INFO_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xinxin/logininfo/logininfo.ini";
    public static boolean loginInfoLoaded = false;
    public static boolean loginInfoReady = false;
}
