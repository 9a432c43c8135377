/*
 * Starts a daemon thread that runs AssetDownloader.downloadSongs and, each frame, draws a centred
 * panel from DownloadStatusManager's fields: title, status message, size, a progress bar with its
 * percent and any error. The download thread never touches the screen directly. Its callbacks post
 * work through the client's execute, so button visibility and the caller's callbacks change on the
 * client thread. The started flag ties repeated inits to a single download. Retry calls
 * startDownload again, which resets the shared state before the new thread runs.
 */
package me.wd40.client;

import me.wd40.Constants;
import me.wd40.assets.AssetDownloader;
import me.wd40.assets.DownloadStatusManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Shown while the soundtrack pack downloads: runs AssetDownloader off the client thread and draws the state
 * that DownloadStatusManager holds. On success it closes and runs onComplete; on failure it runs onError and
 * stays open with the error, Retry and Close.
 */
@Environment(EnvType.CLIENT)
public class DownloadProgressScreen extends class_437 {
    /**
     * Both panelTop and the button row are derived from this height, so the buttons always sit
     * along the panel's bottom edge.
     */
    private static final int PANEL_HEIGHT = 150;
    private static final int COLOR_BACKGROUND = 0xC0101010;
    private static final int COLOR_RED = 0xFFFF5555;

    private final Runnable onComplete;
    private final Runnable onError;
    private final DownloadStatusManager statusManager = DownloadStatusManager.getInstance();
    /**
     * Lives on this instance, so it survives the init calls that rebuild the buttons.
     */
    private boolean started = false;

    private class_4185 retryButton;
    private class_4185 closeButton;

    public DownloadProgressScreen(Runnable onComplete, Runnable onError) {
        super(class_2561.method_43470("Downloading Soundtrack"));
        this.onComplete = onComplete;
        this.onError = onError;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The bottom of the panel minus the padding and one button height.
        int buttonY = panelTop() + PANEL_HEIGHT - Constants.PANEL_PADDING - Constants.BUTTON_HEIGHT;

        // Retry ends 5 pixels left of centre and Close starts 5 pixels right of it, leaving a
        // 10-pixel gap.
        this.retryButton = class_4185.method_46430(class_2561.method_43470("Retry"), button -> startDownload())
                .method_46434(this.field_22789 / 2 - Constants.BUTTON_WIDTH - 5, buttonY,
                        Constants.BUTTON_WIDTH, Constants.BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(retryButton);

        this.closeButton = class_4185.method_46430(class_2561.method_43470("Close"), button -> this.method_25419())
                .method_46434(this.field_22789 / 2 + 5, buttonY, Constants.BUTTON_WIDTH, Constants.BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(closeButton);

        // init runs again on every setScreen; the download starts only the first time.
        if (!started) {
            startDownload();
        } else {
            // The buttons were just rebuilt, so their visibility is set again from the shared
            // status. They show only after a failure.
            showFailureButtons(statusManager.getStatus() == DownloadStatusManager.DownloadStatus.FAILED);
        }
    }

    private void startDownload() {
        // Set before the thread starts, so an init that comes during the download does not start a
        // second one.
        started = true;
        showFailureButtons(false);
        // Set here too, so a retry no longer reads as failed before the download thread runs.
        statusManager.startDownload();
        // Captured here so the callbacks, which run on the download thread, can post their work
        // back to the client.
        class_310 client = this.field_22787;
        Thread download = new Thread(() -> new AssetDownloader().downloadSongs(new AssetDownloader.ProgressCallback() {
            @Override
            public void onProgress(long current, long total, String message) {
                // The downloader also writes DownloadStatusManager, which render reads.
            }

            @Override
            public void onComplete() {
                client.execute(() -> {
                    // Closes only if this screen is still the current one, so a screen the user
                    // has moved to stays open. onComplete runs in either case.
                    if (client.field_1755 == DownloadProgressScreen.this) {
                        client.method_1507(null);
                    }
                    onComplete.run();
                });
            }

            @Override
            public void onError(String error) {
                client.execute(() -> {
                    // Runs on the client thread, so the buttons' visibility never changes in the
                    // middle of a render.
                    showFailureButtons(true);
                    onError.run();
                });
            }
        }), "Soundtrack-Download");
        // A daemon thread, so an unfinished download does not keep the process alive at exit.
        download.setDaemon(true);
        download.start();
    }

    private void showFailureButtons(boolean failed) {
        retryButton.field_22764 = failed;
        closeButton.field_22764 = failed;
    }

    private int panelTop() {
        // Centres the panel vertically: a height of 250 gives a top of 50.
        return (this.field_22790 - PANEL_HEIGHT) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND);
        int left = (this.field_22789 - Constants.PANEL_WIDTH) / 2;
        int top = panelTop();
        int centerX = this.field_22789 / 2;
        context.method_25294(left - 1, top - 1, left + Constants.PANEL_WIDTH + 1, top + PANEL_HEIGHT + 1,
                Constants.COLOR_PANEL_BORDER);
        context.method_25294(left, top, left + Constants.PANEL_WIDTH, top + PANEL_HEIGHT, Constants.COLOR_PANEL_BG);

        int y = top + Constants.PANEL_PADDING;
        context.method_25300(this.field_22793, this.field_22785.method_10851(), centerX, y, Constants.COLOR_WHITE);
        y += 18;
        context.method_25300(this.field_22793, statusManager.getStatusMessage(), centerX, y, Constants.COLOR_GRAY);
        y += 14;
        // The size line appears only once a size is known. y still advances, so the bar's position
        // does not shift when it appears.
        if (statusManager.getTotalSizeMb() > 0) {
            context.method_25300(this.field_22793, String.format("Total size: %.2f MB", statusManager.getTotalSizeMb()),
                    centerX, y, Constants.COLOR_DARK_GRAY);
        }
        y += 16;

        // Progress bar and percent
        int barLeft = left + Constants.PANEL_PADDING;
        int barWidth = Constants.PANEL_WIDTH - Constants.PANEL_PADDING * 2;
        // Clamped because the percent exceeds 100 when current is above total, which would draw
        // the bar past its track.
        int percent = Math.max(0, Math.min(100, statusManager.getProgressPercent()));
        context.method_25294(barLeft, y, barLeft + barWidth, y + Constants.PROGRESS_BAR_HEIGHT, Constants.COLOR_PANEL_BORDER);
        // Fill width is barWidth * percent / 100: a 200-pixel bar at 37% fills 74 pixels.
        // Multiplying first keeps the integer precision.
        context.method_25294(barLeft, y, barLeft + barWidth * percent / 100, y + Constants.PROGRESS_BAR_HEIGHT,
                Constants.COLOR_GREEN);
        y += Constants.PROGRESS_BAR_HEIGHT + 6;
        context.method_25300(this.field_22793, percent + "%", centerX, y, Constants.COLOR_WHITE);

        // Some failures, such as a refused connection, carry no message.
        if (statusManager.getStatus() == DownloadStatusManager.DownloadStatus.FAILED
                && statusManager.getErrorMessage() != null) {
            context.method_25300(this.field_22793, "Error: " + statusManager.getErrorMessage(), centerX, y + 14, COLOR_RED);
        }

        // Called last, so the buttons draw on top of the panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
