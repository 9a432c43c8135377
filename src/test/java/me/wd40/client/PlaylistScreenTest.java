package me.wd40.client;

import static me.wd40.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import me.wd40.TestGame;
import me.wd40.playlist.PlaylistManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PlaylistScreenTest {
    @BeforeAll
    static void startGame() throws Exception {
        TestGame.clean();
        TestGame.installPack("a", "b", "c");
        // 20 more tracks, so the list of 17 rows scrolls
        Path manifest = TestGame.gameDir().resolve("soundtrack-player/songs/manifest.json");
        Files.writeString(manifest, Files.readString(manifest).replace("]}", ",{\"path\":\"tone-a.ogg\",\"name\":\"Extra\"}".repeat(20) + "]}"));
        Files.writeString(Files.createDirectories(TestGame.gameDir().resolve("config")).resolve("soundtrack-player-playlists.json"), "garbage{");
        TestGame.start();
    }

    static void keys(String key, int times) {
        for (int i = 0; i < times; i++) {
            command("key " + key);
        }
    }

    @Test
    void playlistScreenJobs() throws Exception {
        SoundtrackPlayerManager manager = SoundtrackPlayerManager.getInstance();
        PlaylistManager playlists = PlaylistManager.getInstance();
        command("key M");
        click("Playlists");
        assertTrue(shows("Showing 23 of 23 tracks", "Tone A", "Composer B", "3:00"));
        command("scroll 100 200 -1");
        assertFalse(shows("Tone A"));
        command("scroll 100 200 1");

        // Rows start at y 70, 24 px each: a double-click on the second plays it
        command("click 100 100");
        command("click 100 100");
        assertTrue(TestGame.tickUntil(() -> shows("► Tone B", "0:01"), 3000));

        // Ctrl+F focuses the search field, so the typing reaches it
        command("key F ctrl");
        command("type composer B");
        assertTrue(shows("Showing 1 of 23 tracks"));
        keys("BACKSPACE", 10);
        command("type TONE");
        assertTrue(shows("Showing 3 of 23 tracks"));
        // Back from a cancelled dialog the search field is new and empty, and so is the search
        click("+ Create");
        command("key ESCAPE");
        assertTrue(shows("Showing 23 of 23 tracks"));

        click("+ Create");
        assertTrue(widget("Enter").describe().endsWith("\"My Playlist 1\""));
        keys("BACKSPACE", 13);
        command("key ENTER");
        assertInstanceOf(TextInputScreen.class, screen());
        command("type Road");
        command("key ENTER");
        assertTrue(shows("♪ ROAD ♪", "'Road' - 0 tracks"));
        click("All Tracks");
        assertTrue(shows("Showing 23 of 23 tracks"));

        // The menu opens at the right-click, 20 px a row: Play Now, a line, Road, a line, New Playlist
        command("click 100 82 1");
        assertTrue(shows("▶ Play Now", "  + Road", "New Playlist..."));
        command("click 150 130");
        assertTrue(playlists.getPlaylists().get(0).containsTrack(0) && shows("♪1"));
        command("move 637 78");
        assertTrue(shows("In playlists:"));
        command("click 100 82 1");
        assertTrue(shows("  ✓ Road"));
        command("click 150 130");
        assertFalse(playlists.getPlaylists().get(0).containsTrack(0));
        command("click 100 82 1");
        command("click 150 130");
        command("click 100 130 1");
        command("click 150 140");
        assertEquals(2, manager.getCurrentTrackIndex());
        command("click 100 82 1");
        command("click 150 170");
        assertTrue(widget("Enter").describe().endsWith("\"My Playlist 2\""));
        command("key ESCAPE");
        assertEquals(1, playlists.getPlaylists().size());

        // The sidebar's first playlist is at y 45: a click selects it, a second one renames it.
        // Scrolled down the full list, the short playlist still shows from its top.
        command("scroll 100 200 -1");
        command("click 800 50");
        assertTrue(shows("'Road' - 1 tracks", "Tone A"));
        command("click 800 50");
        keys("BACKSPACE", 4);
        command("type Drive");
        command("key ENTER");
        assertTrue(shows("♫ Drive (1)"));
        String json = Files.readString(TestGame.gameDir().resolve("config/soundtrack-player-playlists.json"));
        assertTrue(json.replaceAll("\\s", "").contains("\"name\":\"Drive\",\"trackIndices\":[0]"), json);
        // The unreadable file found at the start is kept beside it
        assertEquals("garbage{", Files.readString(TestGame.gameDir().resolve("config/soundtrack-player-playlists.json.bak")));

        command("click 100 82 1");
        command("key ESCAPE");
        assertTrue(!shows("Play Now") && shows("♪ DRIVE ♪"));
        command("key ESCAPE");
        assertTrue(shows("PLAYLISTS & SEARCH"));
        command("key ESCAPE");
        assertInstanceOf(SoundtrackPlayerScreen.class, screen());

        click("Playlists");
        command("click 800 50 1");
        assertEquals(0, manager.getCurrentTrackIndex());
        command("click 800 50");
        click("- Delete");
        click("No");
        assertEquals(1, playlists.getPlaylists().size());
        click("- Delete");
        click("Yes");
        assertTrue(playlists.getPlaylists().isEmpty() && shows("No playlists"));
    }
}
