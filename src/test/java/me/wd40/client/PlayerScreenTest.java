/*
 * Starts the game in this JVM with three packs and works the player screen through its buttons by
 * label, checking both the drawn text and the manager's state after each click. The single test
 * runs its steps in sequence: playback, seeking, skipping, shuffle, loop, volume, the trip to
 * Playlists and back, and closing.
 */
package me.wd40.client;

import static me.wd40.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import me.wd40.TestGame;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlayerScreenTest {
    @BeforeAll
    static void startGame() throws Exception {
        TestGame.clean();
        TestGame.installPack("a", "b", "c");
        TestGame.start();
    }

    @Test
    void playerScreenDrivesTheManager() throws Exception {
        SoundtrackPlayerManager manager = SoundtrackPlayerManager.getInstance();
        command("key M");
        assertFalse(screen().method_25421());
        assertTrue(shows("#FFAAAAAA Stopped", "Volume: 50%"));
        click("Play");
        assertTrue(shows("#FFFFAA00 Loading"));
        assertTrue(tickUntil(() -> shows("#FF55FF55 Playing", "Tone A", "Composer A", "Track 1 of 3"), 3000));
        click("Pause");
        assertTrue(manager.isPaused() && shows("#FFFFFF55 Paused") && widget("Play").getMessage().method_10851().equals("Play"));

        // The bar runs from x 295 to 665 at y 228 to 234: a click at 90% seeks to 90% of the track
        command("click 628 230");
        // With a duration of 1, the expected position is 0.9, give or take 0.05.
        assertEquals(0.9f * manager.getDuration(), manager.getPosition(), 0.05f);

        click("Next >");
        assertTrue(tickUntil(() -> shows("Tone B", "Track 2 of 3"), 3000));
        // Waits out the 350 ms skip debounce that the manager test also allows, so Prev is not
        // ignored.
        Thread.sleep(350);
        click("< Prev");
        assertTrue(shows("Track 1 of 3"));
        click("Shuffle");
        assertTrue(manager.isShuffleEnabled() && widget("Shuffle: ON") != null);
        click("Loop");
        assertTrue(manager.getLoopMode() == SoundtrackPlayerManager.LoopMode.ALL_TRACKS && widget("Loop: ALL TRACKS") != null);
        click("Vol +");
        // Each volume click moves 5 points, from 50 to 55 and back.
        assertTrue(manager.getVolume() == 55f && shows("Volume: 55%"));
        click("Vol -");
        assertTrue(manager.getVolume() == 50f && shows("Volume: 50%"));

        // Kept so the test can check that Back to Player returns the same screen object, not a new
        // one.
        class_437 player = screen();
        click("Playlists");
        assertInstanceOf(PlaylistScreen.class, screen());
        click("Back to Player");
        assertSame(player, screen());

        // Close and Escape return to the game, where the keys work again
        click("Close");
        assertNull(screen());
        command("key K");
        // With no screen open, K reaches the mod, which posts an action-bar note.
        assertTrue(TestGame.output().contains("[action bar] ♪"));
        command("key M");
        command("key ESCAPE");
        assertNull(screen());
        command("key M");
        assertInstanceOf(SoundtrackPlayerScreen.class, screen());
    }
}
