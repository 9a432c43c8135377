/*
 * Drives the custom-track jobs of the playlist screen in a separate host process, with a bin
 * folder holding a fake zenity first on PATH. A background thread appends every output line to
 * OUTPUT. send writes one command and polls OUTPUT from where it stood, and at reads a label's
 * position from a fresh screen dump. The tests run by @Order and share the custom folder, so the
 * fourth test counts the files the first one copied.
 */
package me.wd40.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wd40.TestGame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The playlist screen's custom-track jobs, typed into the host in its own process, with DISPLAY set and a fake
 * zenity first on PATH as the desktop's file picker.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomTracksScreenTest {
    /**
     * A StringBuffer is synchronized, which matters because the reader thread appends while the
     * test thread reads it.
     */
    private static final StringBuffer OUTPUT = new StringBuffer();
    private static Process host;
    private static Path custom;
    private static Path answer;

    @BeforeAll
    static void startHost() throws Exception {
        TestGame.clean();
        TestGame.installPack("a");
        custom = Files.createDirectories(TestGame.gameDir().resolve("soundtrack-player/custom"));
        Path bin = Files.createDirectories(TestGame.gameDir().resolve("bin"));
        // Empty at first, so the picker prints nothing and the first Add Songs click is taken as
        // cancelled.
        answer = Files.writeString(bin.resolve("answer"), "");
        // The script prints 3 for --version and otherwise whatever the answer file holds.
        Files.writeString(bin.resolve("zenity"), "#!/bin/sh\ncase \"$*\" in *--version*) echo 3;; *) cat '" + answer + "';; esac\n")
                .toFile().setExecutable(true);
        ProcessBuilder builder = TestGame.launcher().redirectErrorStream(true);
        builder.environment().put("PATH", bin + ":" + System.getenv("PATH"));
        builder.environment().put("DISPLAY", ":0");
        host = builder.start();
        new Thread(() -> new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8)).lines()
                .forEach(line -> OUTPUT.append(line).append('\n'))).start();
        // An empty expected text matches at once, because indexOf of an empty string at from
        // returns from, so these sends do not wait. The screen dump inside at is what waits for
        // Playlists to be drawn.
        send("key M", "");
        send("click " + at("Playlists"), "");
    }

    @AfterAll
    static void quit() throws Exception {
        send("quit", "");
        host.waitFor();
    }

    @Test
    @Order(1)
    void rescanListsCustomTracksWithTagsAndBadge() throws Exception {
        for (String name : new String[] {"tagged.ogg", "tagged.wav", "tagged.flac", "untagged.mp3"}) {
            copy(name, custom);
        }
        Files.writeString(custom.resolve("broken.wav"), "not audio");
        send("click " + at("Rescan Custom"), "");
        String screen = send("screen", "Showing 6 of 6 tracks");
        for (String text : new String[] {" Ogg Song", "Ogg Artist • Ogg Album", " Wav Song", "Wav Artist • Wav Album",
                " Flac Song", "Flac Artist • Flac Album", " untagged", " Unknown Artist"}) {
            assertTrue(screen.contains(text + "\n"), text);
        }
        // Counts lines ending in the " C" badge: five such lines, with text after the last, split
        // into six pieces.
        assertEquals(5, screen.split(" C\n").length - 1, screen);
    }

    @Test
    @Order(2)
    void playsEachCustomTrackAtItsLengthAndSkipsUndecodable() throws Exception {
        for (String[] track : new String[][] {{"Ogg Song", "0.5s, 8000Hz, 1 channels (tagged.ogg)"},
                {"Wav Song", "0.5s, 8000Hz, 1 channels (tagged.wav)"}, {"Flac Song", "0.5s, 8000Hz, 1 channels (tagged.flac)"},
                {"untagged", "0.6s, 8000Hz, 1 channels (untagged.mp3)"}, {"broken", "Error decoding broken.wav"}}) {
            String at = at(track[0]);
            // Both clicks reach the host back to back as a double-click, which plays the row. The
            // file that is not audio gives the decode error instead.
            send("click " + at + "\nclick " + at, track[1]);
        }
    }

    @Test
    @Order(3)
    void openCustomFolderFromTheTrackMenu() throws Exception {
        // The trailing 1 makes this a right-click, which opens the track menu.
        send("click " + at("Ogg Song") + " 1", "");
        send("click " + at("Open Custom Folder"), "[open] " + custom.toAbsolutePath());
    }

    @Test
    @Order(4)
    void addSongsCopiesThePickedFilesOrNothingWhenCancelled() throws Exception {
        send("click " + at("+ Add Songs"), "File selection cancelled");
        // Cancelling copied nothing.
        assertEquals(5, Files.list(custom).count());
        // The picked file's path, ending in a newline, becomes the picker's answer.
        Files.writeString(answer, copy("tagged.mp3", Files.createDirectories(TestGame.gameDir().resolve("downloads"))) + "\n");
        send("click " + at("+ Add Songs"), "Successfully added 1 custom song(s)");
        send("wait 200", "");
        send("screen", " Mp3 Song\n");
    }

    private static Path copy(String name, Path folder) throws Exception {
        try (InputStream in = CustomTracksScreenTest.class.getResourceAsStream("/audio/" + name)) {
            Files.copy(in, folder.resolve(name));
        }
        return folder.resolve(name);
    }

    /** Types a command and waits until the output that follows holds the expected text; returns that output. */
    private static String send(String command, String expected) throws Exception {
        // Output printed before the command cannot satisfy the search.
        int from = OUTPUT.length();
        host.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
        host.getOutputStream().flush();
        // Polls every 50 ms for up to 15 s. The returned text may run past this command's reply.
        for (long end = System.currentTimeMillis() + 15_000; OUTPUT.indexOf(expected, from) < 0; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("No \"" + expected + "\" after " + command + ":\n" + OUTPUT.substring(from));
            }
        }
        return OUTPUT.substring(from);
    }

    /** Where the screen last drew a line of text (a label, a track) ending in the given one, as "X Y" to click. */
    private static String at(String text) throws Exception {
        // Takes the first dump line that ends with the text, whatever lies between the coordinates
        // and it.
        Matcher line = Pattern.compile("\\[text\\] \\((\\d+),(\\d+)\\) .*" + Pattern.quote(text) + "\n").matcher(send("screen", text + "\n"));
        assertTrue(line.find(), text);
        // Moves 2 px into the text, so a line drawn at (40,70) gives "42 72".
        return (Integer.parseInt(line.group(1)) + 2) + " " + (Integer.parseInt(line.group(2)) + 2);
    }
}
