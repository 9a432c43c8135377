package me.wd40.config;

import me.wd40.Constants;

/**
 * The mod's settings, stored as JSON by ConfigManager.
 */
public class ModConfig {

    /** Whether key actions and downloads report in the action bar and chat */
    public boolean showActionBarMessages = true;

    /** The volume the player remembers, 0 to 100 */
    public float volume = Constants.DEFAULT_VOLUME;

    /**
     * Brings out-of-range values back into range.
     */
    public void validate() {
        volume = Math.max(0f, Math.min(100f, volume));
    }
}
