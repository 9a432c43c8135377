/*
 * Holds one shared snapshot of a download's state: a status, a display message, an error text, the
 * pack's size in megabytes and a current/total progress pair. Every method locks the single
 * instance, so a reader never sees a half-written progress pair. startDownload, markComplete and
 * markFailed each change several fields in one locked step.
 */
package me.wd40.assets;

/**
 * The state of the soundtrack download, written by the download thread and SoundtrackPlayerClient and read by
 * the download screen on the client thread.
 */
public class DownloadStatusManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock and always returns this
     * same object.
     */
    private static final DownloadStatusManager INSTANCE = new DownloadStatusManager();

    public enum DownloadStatus { NOT_STARTED, DOWNLOADING, COMPLETED, FAILED }

    private DownloadStatus status = DownloadStatus.NOT_STARTED;
    private String statusMessage = "";
    private String errorMessage;
    private float totalSizeMb;
    private long currentProgress;
    private long totalProgress;

    public static DownloadStatusManager getInstance() { return INSTANCE; }

    public synchronized void setStatus(DownloadStatus status) { this.status = status; }
    public synchronized void setStatusMessage(String message) { this.statusMessage = message; }
    public synchronized void setTotalSizeMb(float totalSizeMb) { this.totalSizeMb = totalSizeMb; }

    public synchronized void setProgress(long current, long total) {
        this.currentProgress = current;
        this.totalProgress = total;
    }

    public synchronized void startDownload() {
        status = DownloadStatus.DOWNLOADING;
        statusMessage = "Starting download...";
        errorMessage = null;
        // The lock is reentrant, so this nested call is allowed. A total of 100 makes the percent
        // read 0 instead of the last download's value.
        setProgress(0, 100);
    }

    public synchronized void markComplete() {
        status = DownloadStatus.COMPLETED;
        statusMessage = "Download complete!";
        // errorMessage is left as it was; only startDownload clears it.
        setProgress(100, 100);
    }

    public synchronized void markFailed(String error) {
        status = DownloadStatus.FAILED;
        statusMessage = "Download failed";
        // Progress is not touched, so the bar stays where the download stopped.
        errorMessage = error;
    }

    public synchronized DownloadStatus getStatus() { return status; }
    public synchronized String getStatusMessage() { return statusMessage; }
    public synchronized String getErrorMessage() { return errorMessage; }
    public synchronized float getTotalSizeMb() { return totalSizeMb; }

    /** The progress as a whole percent, 0 before any is set. */
    public synchronized int getProgressPercent() {
        // Multiplies before dividing in long arithmetic so the integer result keeps its precision:
        // 3 of 8 gives 300 / 8 = 37. A current above total gives more than 100.
        return totalProgress > 0 ? (int) (currentProgress * 100 / totalProgress) : 0;
    }
}
