/*
 * Starts the game with a config that hides action-bar messages and asks for volume 250. It checks
 * that the volume is clamped to 100 and that keys still act without printing messages. It then
 * writes an empty file and a malformed one and checks that reloadConfig rewrites each with
 * defaults.
 */
package me.wd40.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.wd40.TestGame;
import me.wd40.client.SoundtrackPlayerManager;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {

    @Test
    void messagesOffStillRunsTheActionsAnOutOfRangeVolumeIsClampedAndABrokenFileIsReplaced() throws Exception {
        TestGame.clean();
        TestGame.installPack("a");
        Path file = Files.createDirectories(TestGame.gameDir().resolve("config")).resolve("soundtrack-player.json");
        Files.writeString(file, "{\"showActionBarMessages\": false, \"volume\": 250}");
        TestGame.start();
        TestGame.command("wait 0");
        SoundtrackPlayerManager manager = SoundtrackPlayerManager.getInstance();
        assertEquals(100f, manager.getVolume());

        // Cleared so that output from start-up cannot hide a message the keys print.
        TestGame.clearOutput();
        TestGame.command("key MINUS");
        TestGame.command("key H");
        TestGame.command("key K");
        // One MINUS step of 5 from the clamped 100.
        assertEquals(95f, manager.getVolume());
        assertTrue(manager.isShuffleEnabled());
        assertTrue(TestGame.tickUntil(manager::isPlaying, 3000));
        assertFalse(TestGame.output().contains("[action bar]"), TestGame.output());

        for (String broken : new String[] {"", "not json {"}) {
            Files.writeString(file, broken);
            ConfigManager.reloadConfig();
            // The rewritten file, parsed by Gson, must hold the defaults: messages on and volume
            // 50.
            ModConfig defaults = new com.google.gson.Gson().fromJson(Files.readString(file), ModConfig.class);
            assertTrue(defaults.showActionBarMessages);
            assertEquals(50f, defaults.volume);
        }
    }
}
