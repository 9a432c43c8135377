/*
 * Launches the client as a separate JVM in the game folder, feeds it a script of commands on
 * standard input, and checks the merged output only after the process has exited, so every
 * assertion sees the whole log. The script starts play, steps tracks, volume, shuffle and loop,
 * opens the main screen and quits.
 */
package me.wd40;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The mod started by the stand-in launcher in its own process, as the README's start command does, driven by
 * typed commands on its standard input.
 */
class SoundtrackPlayerClientTest {

    @Test
    void startsRegistersEightKeysEachReachingItsHandlerAndQuitRunsTheShutdownHook() throws Exception {
        // Clean first so the pack holds only tones a and b, which makes Tone A the first track and
        // Tone B the next one.
        TestGame.clean();
        TestGame.installPack("a", "b");
        Process process = TestGame.launcher().redirectErrorStream(true).start();
        // The waits let each track change show before the next key; EQUAL then MINUS should move
        // the volume to 55 and back to 50. The trailing empty string ends the script with a
        // newline after quit.
        process.getOutputStream().write(String.join("\n", List.of("wait 200", "key K", "wait 400", "key N",
                "wait 400", "key J", "wait 400", "key EQUAL", "key MINUS", "key H", "key R", "key M", "screen", "quit", ""))
                .getBytes(StandardCharsets.UTF_8));
        // Closing stdin tells the child there is no more input after quit.
        process.getOutputStream().close();
        // Fails if quit has not ended the process within 30 s.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertTrue(out.contains("[loader] Initialised client entrypoint me.wd40.SoundtrackPlayerClient"), out);
        // A later start: the pack is there, so no download
        assertTrue(out.contains("Assets found, ready to use"), out);
        assertTrue(out.contains("[action bar] ♪ Playing: Tone A"), out);
        assertTrue(out.contains("[action bar] ♪ Next: Tone B"), out);
        assertTrue(out.contains("[action bar] ♪ Previous: Tone A"), out);
        assertTrue(out.contains("[action bar] ♪ Volume: 55%"), out);
        assertTrue(out.contains("[action bar] ♪ Volume: 50%"), out);
        assertTrue(out.contains("[action bar] ♪ Shuffle: ON"), out);
        assertTrue(out.contains("[action bar] ♪ Loop: ALL TRACKS"), out);
        assertTrue(out.contains("[screen] me.wd40.client.SoundtrackPlayerScreen"), out);
        assertTrue(out.contains("cleaning up Soundtrack Player"), out);
        assertEquals(0, process.exitValue());
    }
}
