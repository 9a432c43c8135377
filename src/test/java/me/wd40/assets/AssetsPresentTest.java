package me.wd40.assets;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.wd40.TestGame;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** A later start: the pack is in the game folder, so no download screen opens and the keys work. */
class AssetsPresentTest {
    @Test
    void installedPackNeedsNoDownload() throws Exception {
        System.setProperty("soundtrack-player.manifestUrl", "http://127.0.0.1:9/manifest.json");
        TestGame.clean();
        TestGame.installPack("a", "b");
        class_310 client = TestGame.start();
        client.tick();
        assertNull(client.field_1755);
        TestGame.command("key K");
        assertTrue(TestGame.output().contains("[action bar]"), TestGame::output);
    }
}
