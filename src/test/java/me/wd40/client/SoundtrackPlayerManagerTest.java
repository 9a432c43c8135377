/*
 * Starts the game once in this JVM and drives the single SoundtrackPlayerManager through its keys
 * and methods, with the helpers waiting on playback state by ticking. All tests share that
 * manager, so state carries over from one test to the next. Only the first and last tests carry
 * @Order, and the rest run between them in an order JUnit chooses. Each test therefore starts the
 * track it needs and turns shuffle and loop back off when it is done.
 */
package me.wd40.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import me.wd40.TestGame;
import me.wd40.playlist.Playlist;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Plays the three 1 s tones of a test pack through the keys and the manager, with OpenAL's null output. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundtrackPlayerManagerTest {
    private static SoundtrackPlayerManager manager;

    @BeforeAll
    static void start() throws Exception {
        TestGame.clean();
        TestGame.installPack("a", "b", "c");
        TestGame.start();
        TestGame.command("wait 0");
        manager = SoundtrackPlayerManager.getInstance();
    }

    private static void key(String name) {
        TestGame.command("key " + name);
    }

    private static void play(int index) throws Exception {
        manager.playTrack(index);
        awaitPlaying();
    }

    private static void awaitPlaying() throws Exception {
        assertTrue(TestGame.tickUntil(() -> manager.isPlaying() && !manager.isLoading(), 3000));
    }

    /**
     * Ticks for 300 ms with a condition that never holds, so the full span passes, then requires
     * the same position. The closing K press leaves the track playing for the caller.
     */
    private static void assertStaysPaused() throws Exception {
        float position = manager.getPosition();
        TestGame.tickUntil(() -> false, 300);
        assertTrue(manager.isPaused() && !manager.isPlaying());
        assertEquals(position, manager.getPosition());
        key("K");
        assertTrue(manager.isPlaying());
    }

    /** Lets the skip debounce pass. */
    private static void pastDebounce() throws Exception {
        TestGame.tickUntil(() -> false, 350);
    }

    @Test
    @Order(1)
    void playPauseNextPreviousByKeys() throws Exception {
        // -1 means nothing has played yet, and the first K then starts track 0, Tone A.
        assertEquals(-1, manager.getCurrentTrackIndex());
        key("K");
        awaitPlaying();
        assertTrue(TestGame.output().contains("[action bar] ♪ Playing: Tone A"));
        key("K");
        assertStaysPaused();
        assertTrue(TestGame.output().contains("♪ Paused: Tone A"));
        key("N");
        key("N");
        assertEquals(1, manager.getCurrentTrackIndex(), "a second press within the debounce is ignored");
        pastDebounce();
        // J from 1 reaches 0. The second J, after another debounce, wraps back to 2, Tone C, even
        // though loop is off.
        key("J");
        pastDebounce();
        key("J");
        assertTrue(TestGame.output().contains("♪ Previous: Tone C"));
        awaitPlaying();
        assertEquals(2, manager.getCurrentTrackIndex());
    }

    @Test
    void shuffleOnPicksAnotherTrackAtRandom() throws Exception {
        key("H");
        assertTrue(manager.isShuffleEnabled() && TestGame.output().contains("♪ Shuffle: ON"));
        Set<Integer> steps = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            int before = manager.getCurrentTrackIndex();
            pastDebounce();
            manager.nextTrack();
            assertNotEquals(before, manager.getCurrentTrackIndex());
            // Forward distance modulo 3: before 2 and after 0 gives (0 - 2 + 3) % 3 = 1. Because
            // the index always changes, each step is 1 or 2.
            steps.add((manager.getCurrentTrackIndex() - Math.max(before, 0) + 3) % 3);
        }
        assertEquals(2, steps.size(), "shuffle steps both forwards and backwards");
        // Shuffle is switched off again for the tests that follow.
        key("H");
        assertFalse(manager.isShuffleEnabled());
    }

    @Test
    void loopModesAtTheEndOfATrack() throws Exception {
        // Track 2 is the last one. With loop off, playback ends on it and the index stays 2.
        play(2);
        assertTrue(TestGame.tickUntil(() -> !manager.isPlaying(), 2500), "loop off stops after the last track");
        TestGame.tickUntil(() -> false, 300);
        assertEquals(2, manager.getCurrentTrackIndex());
        assertFalse(manager.isPlaying() || manager.isLoading());

        // R steps through OFF, ALL TRACKS and SINGLE TRACK and then back to OFF, as the next
        // outputs show.
        key("R");
        assertTrue(TestGame.output().contains("♪ Loop: ALL TRACKS"));
        play(2);
        assertTrue(TestGame.tickUntil(() -> manager.getCurrentTrackIndex() == 0 && manager.isPlaying(), 2500), "wraps");

        key("R");
        assertTrue(TestGame.output().contains("♪ Loop: SINGLE TRACK"));
        assertTrue(TestGame.tickUntil(() -> manager.getPosition() > 0.8f, 2000));
        // Going past 0.8 and then below 0.5 while still on track 0 means the 1 s track restarted.
        assertTrue(TestGame.tickUntil(() -> manager.getPosition() < 0.5f && manager.isPlaying(), 1000), "repeats");
        assertEquals(0, manager.getCurrentTrackIndex());
        key("R");
        assertEquals(SoundtrackPlayerManager.LoopMode.OFF, manager.getLoopMode());
    }

    @Test
    void volumeStopsAt0And100AndIsSaved() throws Exception {
        Path config = TestGame.gameDir().resolve("config/soundtrack-player.json");
        // From the default of 50, ten presses of 5 reach 100 and the eleventh checks the cap.
        // Below, twenty presses reach 0 and one more checks the floor.
        for (int i = 0; i < 11; i++) {
            key("EQUAL");
        }
        assertTrue(TestGame.output().contains("♪ Volume: 100%") && !TestGame.output().contains("105%"));
        // The saved file holds the new value by the time the press returns.
        assertTrue(Files.readString(config).contains("\"volume\": 100.0"));
        for (int i = 0; i < 21; i++) {
            key("MINUS");
        }
        assertEquals(0f, manager.getVolume());
        assertTrue(Files.readString(config).contains("\"volume\": 0.0"));
    }

    @Test
    void playlistIsTheQueueUntilATrackOutsideItPlays() throws Exception {
        // The playlist's order is 2 then 0: playback starts at 2, next gives 0, and the next wraps
        // to 2. After playTrack(1), which is outside the playlist, next follows the full list to
        // 2.
        Playlist playlist = new Playlist("Two");
        playlist.addTrack(2);
        playlist.addTrack(0);
        manager.playPlaylist(playlist);
        assertEquals(2, manager.getCurrentTrackIndex());
        pastDebounce();
        manager.nextTrack();
        pastDebounce();
        manager.nextTrack();
        assertEquals(2, manager.getCurrentTrackIndex(), "wraps within the playlist");
        manager.playTrack(1);
        pastDebounce();
        manager.nextTrack();
        assertEquals(2, manager.getCurrentTrackIndex());
    }

    @Test
    void pausedTrackStaysPausedAcrossAScreen() throws Exception {
        play(0);
        key("K");
        key("M");
        assertNotNull(class_310.method_1551().field_1755);
        key("ESCAPE");
        // Opening a screen with M and leaving it with ESCAPE must not resume the paused track.
        assertStaysPaused();
    }

    @Test
    void undecodableTrackIsSkippedAndAQueueOfNoneStops() throws Exception {
        Path file = TestGame.gameDir().resolve("soundtrack-player/songs/exported_songs/tone-b.ogg");
        byte[] good = Files.readAllBytes(file);
        // Three bytes that are not audio replace tone-b.ogg. Playing track 1 then skips to 2, and
        // a playlist holding only track 1 has nothing to skip to, so it stops.
        Files.write(file, new byte[] {1, 2, 3});
        try {
            play(1);
            assertEquals(2, manager.getCurrentTrackIndex());
            Playlist broken = new Playlist("Broken");
            broken.addTrack(1);
            manager.playPlaylist(broken);
            TestGame.tickUntil(() -> !manager.isLoading(), 2000);
            TestGame.tickUntil(() -> false, 200);
            assertFalse(manager.isPlaying() || manager.isLoading());
        } finally {
            // The file is restored even when an assertion fails, because later tests play Tone B.
            Files.write(file, good);
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void shutdownReleasesPlayback() throws Exception {
        // Runs last, because afterwards the manager holds no track.
        play(0);
        manager.shutdown();
        assertFalse(manager.isPlaying());
        assertEquals(0f, manager.getDuration(), "the player holds no track");
    }
}
