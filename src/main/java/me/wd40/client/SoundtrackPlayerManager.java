package me.wd40.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import me.wd40.Constants;
import me.wd40.assets.AssetManager;
import me.wd40.assets.ManifestData;
import me.wd40.audio.CustomTrackScanner;
import me.wd40.audio.OggPlayer;
import me.wd40.audio.TrackInfo;
import me.wd40.audio.decoder.AudioDecoderFactory;
import me.wd40.config.ConfigManager;
import me.wd40.config.ModConfig;
import me.wd40.playlist.Playlist;

import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays the soundtrack: the manifest's tracks followed by the custom tracks, one at a time through a
 * single OggPlayer. Files are read and decoded on a background thread; tick() hands the result to
 * OpenAL on the client thread, which is the only thread that calls OpenAL (besides shutdown).
 */
public class SoundtrackPlayerManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundtrackPlayer/Manager");
    private static SoundtrackPlayerManager instance;

    /** OFF stops after the queue's last track, ALL_TRACKS wraps around, SINGLE_TRACK repeats the track. */
    public enum LoopMode { OFF, ALL_TRACKS, SINGLE_TRACK }

    /** A decode that finished off the client thread; audio is null when the file could not be decoded. */
    private record LoadResult(int generation, OggPlayer.DecodedAudio audio) { }

    private final OggPlayer player = new OggPlayer();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SoundtrackPlayer-Decoder");
        thread.setDaemon(true);
        return thread;
    });
    /** The decoded track waiting for the next tick, if any. */
    private final AtomicReference<LoadResult> loaded = new AtomicReference<>();
    private final Random random = new Random();

    private List<TrackInfo> tracks = new ArrayList<>();
    private int manifestTrackCount = 0;
    /** The playlist's track indices given to playPlaylist; null means the queue is all tracks. */
    private List<Integer> playlistQueue = null;
    private int currentTrackIndex = -1;
    /** Raised for every track started, so a decode that was overtaken is recognised and dropped. */
    private volatile int loadGeneration = 0;
    private boolean loading = false;
    /** What the user chose: true while the current track is meant to stay paused. */
    private boolean paused = false;
    /** True while a track was started and has not been stopped, so its end is noticed in tick(). */
    private boolean active = false;
    /** Tracks that failed to decode in a row, so a queue with none decodable stops instead of cycling. */
    private int failedLoads = 0;
    private long lastSkipTime = 0;
    private float volume;
    private boolean shuffle = false;
    private LoopMode loopMode = LoopMode.OFF;

    private SoundtrackPlayerManager() {
        volume = ConfigManager.getConfig().volume;
        reloadTracks();
    }

    public static synchronized SoundtrackPlayerManager getInstance() {
        if (instance == null) {
            instance = new SoundtrackPlayerManager();
        }
        return instance;
    }

    /**
     * Stops playback and releases the OpenAL source and buffer. Called by the shutdown hook.
     */
    public void shutdown() {
        decoder.shutdownNow();
        loadGeneration++;
        loading = false;
        active = false;
        paused = false;
        free(loaded.getAndSet(null));
        player.stop();
        player.cleanup();
        LOGGER.info("Playback stopped and released");
    }

    /**
     * Playing pauses, paused resumes, stopped plays the current track or else the first one.
     */
    public void togglePlayPause() {
        if (loading) {
            paused = !paused;
        } else if (paused) {
            player.resume();
            paused = false;
        } else if (player.isPlaying()) {
            player.pause();
            paused = true;
        } else if (!tracks.isEmpty()) {
            startTrack(isValidIndex(currentTrackIndex) ? currentTrackIndex : queue().get(0));
        }
    }

    /** True while a track plays, or is loading to be played. */
    public boolean isPlaying() {
        return loading ? !paused : player.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    /** True while the current track's file is being read and decoded. */
    public boolean isLoading() {
        return loading;
    }

    public String getCurrentTrackName() {
        return isValidIndex(currentTrackIndex) ? getTrackName(currentTrackIndex) : "None";
    }

    public void nextTrack() {
        if (skipAllowed()) {
            startTrack(nextIndex());
        }
    }

    public void previousTrack() {
        if (!skipAllowed()) {
            return;
        }
        List<Integer> queue = queue();
        int position = queue.indexOf(currentTrackIndex);
        startTrack(queue.get(position <= 0 ? queue.size() - 1 : position - 1));
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Sets the volume, kept within 0-100, on the player and in the saved config.
     */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(100f, volume));
        player.setVolume(this.volume / 100f);
        ModConfig config = ConfigManager.getConfig();
        config.volume = this.volume;
        ConfigManager.saveConfig(config);
    }

    public void toggleShuffle() {
        shuffle = !shuffle;
    }

    public boolean isShuffleEnabled() {
        return shuffle;
    }

    /** Steps off -> all -> one -> off. */
    public void cycleLoopMode() {
        loopMode = LoopMode.values()[(loopMode.ordinal() + 1) % LoopMode.values().length];
    }

    public LoopMode getLoopMode() {
        return loopMode;
    }

    /**
     * Makes the OpenAL source match what the user chose, so a screen change neither resumes a paused
     * track nor leaves a playing one paused.
     */
    public void enforcePauseState() {
        if (loading || !player.isLoaded()) {
            return;
        }
        if (paused) {
            player.pause();
        } else if (player.getState() == OggPlayer.PlaybackState.PAUSED) {
            player.resume();
        }
    }

    /**
     * Runs every client tick: plays a track whose decode has finished, and goes on by the loop mode
     * when the current track has ended. Never throws.
     */
    public void tick() {
        try {
            LoadResult result = loaded.getAndSet(null);
            if (result != null) {
                if (result.generation() == loadGeneration && loading) {
                    finishLoading(result.audio());
                } else {
                    free(result);
                }
            } else if (active && !loading && !paused && player.getState() == OggPlayer.PlaybackState.STOPPED) {
                onTrackEnded();
            }
        } catch (Exception e) {
            LOGGER.error("Playback tick failed", e);
        }
    }

    /**
     * Reads the manifest's tracks and the custom tracks again.
     */
    public void reloadTracks() {
        List<TrackInfo> manifestTracks = new ArrayList<>();
        AssetManager assets = AssetManager.getInstance();
        assets.clearCache();
        try {
            for (ManifestData.TrackEntry entry : assets.getManifest().getTracks()) {
                manifestTracks.add(new TrackInfo(entry.getPath(), entry.getName(), entry.getComposer(),
                        entry.getCategory(), entry.getSubcategory()));
            }
        } catch (Exception e) {
            LOGGER.warn("No manifest tracks: {}", e.getMessage());
        }
        tracks = manifestTracks;
        manifestTrackCount = manifestTracks.size();
        rescanCustomTracks();
    }

    /**
     * Reads the custom tracks folder again; they follow the manifest's tracks.
     */
    public void rescanCustomTracks() {
        List<TrackInfo> all = new ArrayList<>(tracks.subList(0, manifestTrackCount));
        all.addAll(CustomTrackScanner.scanCustomTracks(AssetManager.getInstance().getCustomTracksPath()));
        tracks = all;
        if (playlistQueue != null) {
            playlistQueue.removeIf(index -> !isValidIndex(index));
            playlistQueue = playlistQueue.isEmpty() ? null : playlistQueue;
        }
        LOGGER.info("{} tracks ({} custom)", all.size(), all.size() - manifestTrackCount);
    }

    public int getTotalTracks() {
        return tracks.size();
    }

    public String getTrackName(int index) {
        if (!isValidIndex(index)) {
            return "";
        }
        TrackInfo track = tracks.get(index);
        return track.getName() != null ? track.getName() : Path.of(track.getPath()).getFileName().toString();
    }

    public String getTrackComposer(int index) {
        if (!isValidIndex(index)) {
            return "";
        }
        String composer = tracks.get(index).getComposer();
        return composer != null ? composer : "Unknown";
    }

    /** -1 before anything plays. */
    public int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    public TrackInfo getTrackInfo(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * The track's known duration, else the loaded track's, else Constants.DEFAULT_TRACK_DURATION_SECONDS.
     */
    public float getTrackDuration(int index) {
        TrackInfo track = getTrackInfo(index);
        if (track != null && track.getDurationSeconds() > 0) {
            return track.getDurationSeconds();
        }
        if (index == currentTrackIndex && !loading && player.isLoaded()) {
            return player.getDuration();
        }
        return Constants.DEFAULT_TRACK_DURATION_SECONDS;
    }

    /**
     * Plays the track; the queue stays the playlist if it holds the track, else becomes all tracks.
     */
    public void playTrack(int index) {
        if (!isValidIndex(index)) {
            LOGGER.warn("No track at index {}", index);
            return;
        }
        if (playlistQueue != null && !playlistQueue.contains(index)) {
            playlistQueue = null;
        }
        startTrack(index);
    }

    /**
     * Makes the playlist the queue and plays its first track.
     */
    public void playPlaylist(Playlist playlist) {
        List<Integer> indices = new ArrayList<>(playlist.getTrackIndices());
        indices.removeIf(index -> !isValidIndex(index));
        if (indices.isEmpty()) {
            LOGGER.warn("Playlist {} has no tracks to play", playlist.getName());
            return;
        }
        playlistQueue = indices;
        startTrack(indices.get(0));
    }

    /** Seconds into the current track. */
    public float getPosition() {
        return loading ? 0f : player.getPosition();
    }

    /** The loaded track's length in seconds, 0 while none is loaded. */
    public float getDuration() {
        return !loading && player.isLoaded() ? player.getDuration() : 0f;
    }

    public void seek(float seconds) {
        if (!loading && player.isLoaded()) {
            player.setPosition(seconds);
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The indices the next and previous keys step through. */
    private List<Integer> queue() {
        if (playlistQueue != null) {
            return playlistQueue;
        }
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            all.add(i);
        }
        return all;
    }

    /** False, and nothing changes, for a skip within Constants.SKIP_DEBOUNCE_MS of the last or with no tracks. */
    private boolean skipAllowed() {
        long now = System.currentTimeMillis();
        if (tracks.isEmpty() || now - lastSkipTime < Constants.SKIP_DEBOUNCE_MS) {
            return false;
        }
        lastSkipTime = now;
        return true;
    }

    /** The queue's track after the current one, wrapping; with shuffle, a random other track. */
    private int nextIndex() {
        List<Integer> queue = queue();
        if (shuffle && queue.size() > 1) {
            int pick;
            do {
                pick = queue.get(random.nextInt(queue.size()));
            } while (pick == currentTrackIndex);
            return pick;
        }
        return queue.get((queue.indexOf(currentTrackIndex) + 1) % queue.size());
    }

    /**
     * Stops what plays and starts reading and decoding the track's file off the client thread.
     */
    private void startTrack(int index) {
        TrackInfo track = tracks.get(index);
        AssetManager assets = AssetManager.getInstance();
        Path file = (track.isCustomTrack() ? assets.getCustomTracksPath() : assets.getSongsPath()).resolve(track.getPath());
        player.stop();
        currentTrackIndex = index;
        paused = false;
        active = false;
        loading = true;
        int generation = ++loadGeneration;
        decoder.submit(() -> decode(file, generation));
        LOGGER.info("Loading track {}: {}", index, getTrackName(index));
    }

    /** Runs on the decoder thread. */
    private void decode(Path file, int generation) {
        if (generation != loadGeneration) {
            return;
        }
        OggPlayer.DecodedAudio audio = null;
        try {
            audio = AudioDecoderFactory.decode(new OggPlayer.PreparedAudio(Files.readAllBytes(file), file.getFileName().toString()));
        } catch (Exception e) {
            LOGGER.warn("Skipping {}: it could not be read or decoded ({})", file.getFileName(), e.getMessage());
        }
        free(loaded.getAndSet(new LoadResult(generation, audio)));
    }

    /** Hands the decoded audio to OpenAL and plays it, or goes on to the next track when it failed. */
    private void finishLoading(OggPlayer.DecodedAudio audio) {
        loading = false;
        if (audio == null) {
            if (++failedLoads >= queue().size()) {
                LOGGER.warn("No track of the queue could be decoded; playback stopped");
                failedLoads = 0;
                return;
            }
            startTrack(nextIndex());
            return;
        }
        failedLoads = 0;
        try {
            player.loadFromDecoded(audio);
        } finally {
            MemoryUtil.memFree(audio.pcmData);
        }
        player.setVolume(volume / 100f);
        player.play();
        active = true;
        if (paused) {
            player.pause();
        }
    }

    /** Goes on by the loop mode once the current track has played to its end. */
    private void onTrackEnded() {
        List<Integer> queue = queue();
        if (loopMode == LoopMode.SINGLE_TRACK) {
            player.play();
        } else if (loopMode == LoopMode.OFF && queue.indexOf(currentTrackIndex) == queue.size() - 1) {
            active = false;
            LOGGER.info("End of the queue reached");
        } else {
            startTrack(nextIndex());
        }
    }

    private static void free(LoadResult result) {
        if (result != null && result.audio() != null) {
            MemoryUtil.memFree(result.audio().pcmData);
        }
    }
}
