package me.wd40.client;

import me.wd40.audio.TrackInfo;
import me.wd40.playlist.Playlist;

/** SKELETON: to be completed. */
public class SoundtrackPlayerManager {
    private static SoundtrackPlayerManager instance;

    public enum LoopMode { OFF, ALL_TRACKS, SINGLE_TRACK }

    public static synchronized SoundtrackPlayerManager getInstance() {
        if (instance == null) {
            instance = new SoundtrackPlayerManager();
        }
        return instance;
    }

    public void shutdown() { }
    public void togglePlayPause() { }
    public boolean isPlaying() { return false; }
    public boolean isPaused() { return false; }
    public boolean isLoading() { return false; }
    public String getCurrentTrackName() { return "None"; }
    public void nextTrack() { }
    public void previousTrack() { }
    public float getVolume() { return 50f; }
    public void setVolume(float volume) { }
    public void toggleShuffle() { }
    public boolean isShuffleEnabled() { return false; }
    public void cycleLoopMode() { }
    public LoopMode getLoopMode() { return LoopMode.OFF; }
    public void enforcePauseState() { }
    public void tick() { }
    public void reloadTracks() { }
    public void rescanCustomTracks() { }
    public int getTotalTracks() { return 0; }
    public String getTrackName(int index) { return ""; }
    public String getTrackComposer(int index) { return ""; }
    public int getCurrentTrackIndex() { return -1; }
    public TrackInfo getTrackInfo(int index) { return null; }
    public float getTrackDuration(int index) { return 0f; }
    public void playTrack(int index) { }
    public void playPlaylist(Playlist playlist) { }
    public float getPosition() { return 0f; }
    public float getDuration() { return 0f; }
    public void seek(float seconds) { }
}
