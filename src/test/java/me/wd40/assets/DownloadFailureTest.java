/*
 * Drives one in-process client through three download attempts: a 404 because the server has no
 * zip, then a zip whose entry climbs out of the target folder, then the real pack. Between
 * attempts it checks that the play key stays silent, that the open key starts a new download, that
 * setting the same screen again keeps its error, and that nothing is written outside the folder.
 * The client and the server's fields carry state from step to step, so the order of steps matters.
 */
package me.wd40.assets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.wd40.TestGame;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

/** The download fails (zip missing, then a zip entry outside the folder): the screen stays with Retry. */
class DownloadFailureTest {
    private final class_310 client = class_310.method_1551();

    @Test
    void failuresKeepTheKeysOffUntilRetryCompletes() throws Exception {
        TestGame.clean();
        PackServer.start();
        // Null makes the server answer 404 for the zip; it is set after PackServer.start, which
        // loads the real zip into this field.
        PackServer.zip = null;
        TestGame.start();
        // One tick opens the first screen; it is kept so it can be set again below.
        client.tick();
        class_437 screen = client.field_1755;
        assertTrue(TestGame.tickUntil(() -> TestGame.output().contains("[chat] ✗ Soundtrack download failed"), 5000));
        assertTrue(TestGame.shows("Error: Failed to download file: HTTP 404"));

        TestGame.click("Close");
        assertNull(client.field_1755);
        TestGame.command("key K");
        // No action bar line at all means K did nothing while the pack is missing.
        assertFalse(TestGame.output().contains("[action bar]"));
        // The open key brings the download screen back, and it tries again
        TestGame.clearOutput();
        TestGame.command("key M");
        assertTrue(TestGame.tickUntil(() -> TestGame.output().contains("[chat] ✗ Soundtrack download failed"), 5000));
        assertTrue(TestGame.shows("Error: Failed to download file: HTTP 404"));

        // Set again, as a resize re-inits it: the failure stays and no second download starts.
        client.method_1507(screen);
        client.tick();
        assertTrue(TestGame.shows("Error: "));

        // A single one-byte entry named ../outside.ogg; extraction has to reject it instead of
        // writing beside the songs folder.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("../outside.ogg"));
            zip.write(1);
        }
        PackServer.zip = bytes.toByteArray();
        TestGame.clearOutput();
        TestGame.click("Retry");
        assertTrue(TestGame.tickUntil(() -> TestGame.output().contains("[chat] ✗ Soundtrack download failed"), 5000));
        assertTrue(TestGame.shows("Error: Zip entry outside target directory"));
        assertFalse(Files.exists(TestGame.gameDir().resolve("soundtrack-player/outside.ogg")));

        // Serving the real zip again lets the third attempt succeed, close the screen and turn the
        // keys on.
        PackServer.zip = Files.readAllBytes(PackServer.PACK.resolve("songs.zip"));
        TestGame.click("Retry");
        assertTrue(TestGame.tickUntil(() -> TestGame.output().contains("[chat] ✓ Soundtrack downloaded!"), 5000));
        assertNull(client.field_1755);
        TestGame.command("key K");
        assertTrue(TestGame.output().contains("[action bar]"));
    }
}
