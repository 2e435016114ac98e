/*
 * Plain holder with no accessors; toString shows app_name and app_version, leaving out the package
 * name and the boolean flag.
 */
package com.zennolio.gamesdk.net.model;

public class AppInfo {
    private String app_name;
    private String app_version;

    private String packagename;// 应用包名

    private boolean isUserApp;// 区分系统应用程序/用户应用程序

    @Override
    public String toString() {
        return "app_name : " + app_name + ", app_version : " + app_version;
    }
}
