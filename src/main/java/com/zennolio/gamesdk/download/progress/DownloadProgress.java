/*
 * Holds one snapshot of a download's state, which DownloadDialog receives through EventBus.
 * DownloadDialog compares the status with DownloadManager.STATUS_SUCCESSFUL.
 */
package com.zennolio.gamesdk.download.progress;

public class DownloadProgress {
    private int status;
    private String fileName;
    private int percent;
    private long downloadedBytes;
    private long totalBytes;

    /**
     * This constructor leaves both byte counts at 0, so DownloadDialog shows sizes of 0.0 and 0
     * for events built this way. fileName is stored but has no getter here.
     */
    public DownloadProgress(String fileName, int percent, int status) {
        this.fileName = fileName;
        this.status = status;
        this.percent = percent;
    }

    public DownloadProgress(String fileName, int percent, int status, long downloadedBytes, long totalBytes) {
        this.fileName = fileName;
        this.status = status;
        this.percent = percent;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getPercent() {
        return this.percent;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
