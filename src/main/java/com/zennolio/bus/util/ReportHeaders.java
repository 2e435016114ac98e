/*
 * Builds each service URL from one host and the directory of a configured path.
 */
package com.zennolio.bus.util;

/**
 * 上报服务的主机和路径：心跳、事件、会话日志是同一目录下的接口，如 bdlogs.xx/sdk/heart、/sdk/event_trace、/sdk/up_log
 */
public class ReportHeaders {
    private final String host;
    private final String path;

    private ReportHeaders(String host, String path) {
        this.host = host;
        this.path = path;
    }

    public static ReportHeaders of(String host, String path) {
        return new ReportHeaders(host, path);
    }

    /**
     * @param name 接口名 heart / event_trace / up_log
     */
    public String url(String name) {
        // The path is cut back to its last slash. For example, "sdk/heart" gives "sdk/", then
        // "/sdk/", so url("up_log") returns host + "/sdk/up_log". A path with no slash gives "/".
        String dir = path == null ? "/" : path.substring(0, path.lastIndexOf('/') + 1);
        if (!dir.startsWith("/")) {
            dir = "/" + dir;
        }
        return (host.startsWith("http") ? host : "https://" + host) + dir + name;
    }
}
