/*
 * Static constants shared across the mod: the manifest location, folder and file names, timing,
 * buffer sizes, playback defaults, and panel sizes and colors, with a private constructor so it is
 * never instantiated. MANIFEST_URL reads its system property once, when the class is first
 * initialized, so the property must be set before any code touches Constants.
 */
package me.wd40;

/**
 * Shared constants for the Soundtrack Player mod.
 */
public class Constants {
    // Network
    /** The system property soundtrack-player.manifestUrl points it elsewhere, e.g. at a server on this machine. */
    public static final String MANIFEST_URL = System.getProperty("soundtrack-player.manifestUrl",
            "https://raw.githubusercontent.com/example-user/soundtrack-player-assets/main/manifest.json");

    // Files and Directories
    public static final String MANIFEST_FILENAME = "manifest.json";
    /**
     * Resolved under the asset path, giving <game dir>/soundtrack-player/songs/exported_songs;
     * AssetManager counts assets as present only when this folder holds at least one entry.
     */
    public static final String SONGS_FOLDER = "exported_songs";
    /**
     * Resolved directly under ASSET_FOLDER, beside the songs folder rather than inside it, so
     * deleting downloaded assets leaves custom tracks in place.
     */
    public static final String CUSTOM_TRACKS_FOLDER = "custom";
    public static final String ASSET_FOLDER = "soundtrack-player";
    public static final String CONFIG_DIR = "config";
    public static final String CONFIG_FILE = "soundtrack-player.json";

    // Timing
    public static final long SKIP_DEBOUNCE_MS = 300;
    public static final long LOADING_ANIMATION_INTERVAL_MS = 300;

    // Buffers
    public static final int FILE_BUFFER_SIZE = 8192;
    public static final int OGG_SYNC_BUFFER_SIZE = 4096;

    // Track and Playback
    public static final float DEFAULT_TRACK_DURATION_SECONDS = 180f;
    public static final float DEFAULT_VOLUME = 50f;
    /**
     * Added or subtracted once per volume key press with no clamping at the call site, so any
     * range limit rests with setVolume.
     */
    public static final int VOLUME_INCREMENT = 5;

    // UI Dimensions
    public static final int PANEL_WIDTH = 400;
    public static final int PANEL_HEIGHT = 280;
    public static final int PANEL_PADDING = 15;
    public static final int PROGRESS_BAR_HEIGHT = 6;
    public static final int BUTTON_WIDTH = 80;
    public static final int BUTTON_HEIGHT = 22;

    // UI Colors
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_GRAY = 0xFFAAAAAA;
    public static final int COLOR_DARK_GRAY = 0xFF808080;
    public static final int COLOR_GREEN = 0xFF55FF55;
    public static final int COLOR_YELLOW = 0xFFFFFF55;
    public static final int COLOR_ORANGE = 0xFFFFAA00;
    public static final int COLOR_PANEL_BG = 0xE0202020;
    public static final int COLOR_PANEL_BORDER = 0xFF404040;

    private Constants() {
        // Prevent instantiation
    }
}
