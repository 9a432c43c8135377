/*
 * Checks the first start in an empty game folder: the download screen opens, reports bytes and a
 * percent while the transfer is held halfway, and on completion unpacks the four tracks, removes
 * the temporary zip, closes the screen and makes K start playback.
 */
package me.wd40.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import me.wd40.TestGame;
import me.wd40.client.DownloadProgressScreen;
import me.wd40.client.SoundtrackPlayerManager;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** First start in a fresh game folder with the stand-in pack served: the download screen fetches it. */
class DownloadTest {
    @Test
    void firstStartDownloadsThePackAndTurnsTheKeysOn() throws Exception {
        TestGame.clean();
        PackServer.start();
        // A latch with count 1 makes the server send half of songs.zip and then block, so the
        // progress shown stays fixed while it is checked.
        PackServer.gate = new CountDownLatch(1);
        class_310 client = TestGame.start();
        client.tick();
        assertInstanceOf(DownloadProgressScreen.class, client.field_1755);

        // Half the zip has arrived: the screen shows the bytes and a percent between the manifest's 5 and 100.
        assertTrue(TestGame.tickUntil(() -> client.lastRender().toString().contains("Downloading: "), 5000));
        // The pattern [1-9]\d% matches only a two-digit percent, from 10 to 99.
        assertTrue(client.lastRender().toString().matches(".* [1-9]\\d%.*"), client.lastRender()::toString);
        // Opening the latch sends the rest of the zip.
        PackServer.gate.countDown();

        assertTrue(TestGame.tickUntil(() -> TestGame.output().contains("[chat] ✓ Soundtrack downloaded!"), 5000));
        assertEquals(null, client.field_1755);
        Path songs = TestGame.gameDir().resolve("soundtrack-player/songs");
        assertFalse(Files.exists(songs.resolve("songs_temp.zip")));
        assertTrue(Files.exists(songs.resolve("manifest.json")));
        // tone-1 to tone-4 are the pack's four files, matching the track count checked next.
        for (int i = 1; i <= 4; i++) {
            assertTrue(Files.exists(songs.resolve("exported_songs/tone-" + i + ".ogg")));
        }

        assertEquals(4, SoundtrackPlayerManager.getInstance().getTotalTracks());
        TestGame.command("key K");
        assertTrue(TestGame.output().contains("[action bar] ♪ Playing: "), TestGame::output);
    }
}
