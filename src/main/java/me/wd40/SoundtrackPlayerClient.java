package me.wd40;

import me.wd40.assets.AssetManager;
import me.wd40.assets.DownloadStatusManager;
import me.wd40.client.DownloadProgressScreen;
import me.wd40.client.KeyBindings;
import me.wd40.client.SoundtrackPlayerManager;
import me.wd40.client.SoundtrackPlayerScreen;
import me.wd40.config.ConfigManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side initializer for the Soundtrack Player mod.
 * Handles keybindings and UI integration.
 */
@Environment(EnvType.CLIENT)
public class SoundtrackPlayerClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundtrackPlayerClient");
    /**
     * Kept so enforcePauseState runs only when the open screen changes, not on every tick.
     */
    private class_437 lastScreen = null;
    /**
     * Written by the download callbacks and read by the tick handler; all key handling waits on
     * it.
     */
    private boolean assetsReady = false;
    private boolean assetCheckComplete = false;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Soundtrack Player mod");

        // Register keybindings
        KeyBindings.register();

        // Register shutdown hook for cleanup
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            LOGGER.info("Minecraft shutting down, cleaning up Soundtrack Player...");
            SoundtrackPlayerManager.getInstance().shutdown();
        }, "Soundtrack-Player-Shutdown"));

        // Check for assets on the first client tick
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            // The flag is set only after the check returns, so an exception leaves it false and
            // the check runs again on the next tick.
            if (!assetCheckComplete) {
                // Check assets on first tick
                checkAndDownloadAssets(client);
                assetCheckComplete = true;
            }
        });

        // Register tick event to handle keybindings
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Don't process keybindings if assets aren't ready
            if (!assetsReady) {
                // After a failed download the open key runs the check again, which shows the
                // download screen. Returning here also skips manager.tick(), so no playback
                // advances until assets are ready.
                while (KeyBindings.OPEN_MUSIC_PLAYER.method_1436()) {
                    if (DownloadStatusManager.getInstance().getStatus() == DownloadStatusManager.DownloadStatus.FAILED) {
                        checkAndDownloadAssets(client);
                    }
                }
                return;
            }

            SoundtrackPlayerManager manager = SoundtrackPlayerManager.getInstance();

            // Handle keybindings
            while (KeyBindings.OPEN_MUSIC_PLAYER.method_1436()) {
                openSoundtrackPlayer(client);
            }

            while (KeyBindings.PLAY_PAUSE.method_1436()) {
                manager.togglePlayPause();
                // The message is skipped when client.field_1724 is null or messages are turned
                // off; the action itself has already run.
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    String status = manager.isPlaying() ? "Playing" :
                                  manager.isPaused() ? "Paused" : "Stopped";
                    client.field_1724.method_7353(class_2561.method_43470("♪ " + status + ": " + manager.getCurrentTrackName()), true);
                }
            }

            while (KeyBindings.NEXT_TRACK.method_1436()) {
                manager.nextTrack();
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    client.field_1724.method_7353(class_2561.method_43470("♪ Next: " + manager.getCurrentTrackName()), true);
                }
            }

            while (KeyBindings.PREVIOUS_TRACK.method_1436()) {
                manager.previousTrack();
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    client.field_1724.method_7353(class_2561.method_43470("♪ Previous: " + manager.getCurrentTrackName()), true);
                }
            }

            while (KeyBindings.VOLUME_UP.method_1436()) {
                // Steps by VOLUME_INCREMENT with no bounds here; any limit is left to setVolume.
                // The message reads getVolume() back, so it shows the stored value cast to int,
                // e.g. 52.5 shows as 52.
                manager.setVolume(manager.getVolume() + Constants.VOLUME_INCREMENT);
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    client.field_1724.method_7353(class_2561.method_43470("♪ Volume: " + (int)manager.getVolume() + "%"), true);
                }
            }

            while (KeyBindings.VOLUME_DOWN.method_1436()) {
                manager.setVolume(manager.getVolume() - Constants.VOLUME_INCREMENT);
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    client.field_1724.method_7353(class_2561.method_43470("♪ Volume: " + (int)manager.getVolume() + "%"), true);
                }
            }

            while (KeyBindings.TOGGLE_SHUFFLE.method_1436()) {
                manager.toggleShuffle();
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    String status = manager.isShuffleEnabled() ? "ON" : "OFF";
                    client.field_1724.method_7353(class_2561.method_43470("♪ Shuffle: " + status), true);
                }
            }

            while (KeyBindings.CYCLE_LOOP.method_1436()) {
                manager.cycleLoopMode();
                if (client.field_1724 != null && shouldShowActionBarMessage()) {
                    // An underscore in the enum constant's name is shown as a space.
                    String mode = manager.getLoopMode().toString().replace("_", " ");
                    client.field_1724.method_7353(class_2561.method_43470("♪ Loop: " + mode), true);
                }
            }

            // Check if screen changed and enforce pause state
            class_437 currentScreen = client.field_1755;
            // Reference comparison: only a different screen object, including a change to or from
            // null, triggers this.
            if (currentScreen != lastScreen) {
                manager.enforcePauseState();
                lastScreen = currentScreen;
            }

            // Handle music playback tick
            manager.tick();
        });
    }

    /**
     * Open the soundtrack player screen.
     */
    private void openSoundtrackPlayer(class_310 client) {
        client.method_1507(new SoundtrackPlayerScreen());
    }

    /**
     * Check if assets need to be downloaded and show progress screen if needed.
     */
    private void checkAndDownloadAssets(class_310 client) {
        AssetManager assetManager = AssetManager.getInstance();
        DownloadStatusManager statusManager = DownloadStatusManager.getInstance();

        // This scans the disk, which is why it runs once rather than on every tick.
        if (assetManager.needsDownload()) {
            LOGGER.info("Assets not found, showing download screen");

            // Set initial status
            statusManager.setStatus(DownloadStatusManager.DownloadStatus.NOT_STARTED);
            statusManager.setStatusMessage("Assets need to be downloaded");

            // Show warning in chat
            if (client.field_1724 != null && shouldShowActionBarMessage()) {
                client.field_1724.method_7353(class_2561.method_43470("⚠ Downloading soundtrack (~250 MB). Game may crash - just restart if it does!"), false);
            }

            // Use client.execute to ensure we're on the main thread
            client.execute(() -> {
                // Show download progress screen
                DownloadProgressScreen downloadScreen = new DownloadProgressScreen(
                    // On complete
                    () -> {
                        LOGGER.info("Asset download completed successfully");
                        // Key handling starts on the next end-of-tick once this is true.
                        assetsReady = true;

                        // Show success message in chat
                        if (client.field_1724 != null && shouldShowActionBarMessage()) {
                            client.field_1724.method_7353(class_2561.method_43470("✓ Soundtrack downloaded! Please restart Minecraft for best stability."), false);
                        }

                        // Reload tracks from the newly downloaded assets
                        try {
                            SoundtrackPlayerManager manager = SoundtrackPlayerManager.getInstance();
                            // A reload failure is only logged; assetsReady stays true.
                            manager.reloadTracks();
                            LOGGER.info("Tracks reloaded successfully after asset download");
                        } catch (Exception e) {
                            LOGGER.error("Failed to reload tracks after download", e);
                        }
                    },
                    // On error
                    () -> {
                        LOGGER.error("Asset download failed");
                        // Keys stay ignored while this is false, except the open key, which
                        // runs the check again.
                        assetsReady = false;

                        // Show error message in chat
                        if (client.field_1724 != null && shouldShowActionBarMessage()) {
                            client.field_1724.method_7353(class_2561.method_43470("✗ Soundtrack download failed. Open player to retry."), false);
                        }
                    }
                );

                client.method_1507(downloadScreen);
            });
        } else {
            LOGGER.info("Assets found, ready to use");
            // Marks the shared status finished even though no download ran here, so readers of it
            // see a completed state.
            assetsReady = true;
            statusManager.setStatus(DownloadStatusManager.DownloadStatus.COMPLETED);
        }
    }

    /**
     * Check if action bar (chat) messages should be shown.
     */
    private boolean shouldShowActionBarMessage() {
        // Read on every call rather than cached in this class.
        return ConfigManager.getConfig().showActionBarMessages;
    }
}
