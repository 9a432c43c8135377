/*
 * Writes the saved-playlists file before the game starts, so the mod loads it at start-up. The
 * test then opens Playlists and selects the first sidebar entry.
 */
package me.wd40.client;

import static me.wd40.TestGame.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.wd40.TestGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new run (a fresh JVM) shows the playlists that PlaylistScreenTest sees saved. */
class PlaylistRestartTest {
    @BeforeAll
    static void startGame() throws Exception {
        TestGame.clean();
        TestGame.installPack("a", "b", "c");
        // Index 1 is the second track, so the opened playlist lists Tone B.
        Files.writeString(Files.createDirectories(TestGame.gameDir().resolve("config")).resolve("soundtrack-player-playlists.json"),
                "[{\"id\":\"1\",\"name\":\"Kept\",\"trackIndices\":[1]}]");
        TestGame.start();
    }

    @Test
    void playlistsSurviveARestart() {
        command("key M");
        click("Playlists");
        command("click 800 50");
        assertTrue(shows("♫ Kept (1)", "'Kept' - 1 tracks", "Tone B"));
    }
}
