package me.wd40.assets;

/** SKELETON: to be completed. */
public class DownloadStatusManager {
    private static final DownloadStatusManager INSTANCE = new DownloadStatusManager();

    public enum DownloadStatus { NOT_STARTED, DOWNLOADING, COMPLETED, FAILED }

    public static DownloadStatusManager getInstance() { return INSTANCE; }
    public void setStatus(DownloadStatus status) { }
    public void setStatusMessage(String message) { }
    public void setTotalSizeMb(float totalSizeMb) { }
    public void setProgress(long current, long total) { }
    public void startDownload() { }
    public void markComplete() { }
    public void markFailed(String error) { }
}
