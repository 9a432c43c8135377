package me.wd40;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;

/**
 * Starts the mod in the stand-in host as the README's start does, in the tests' working directory as the game
 * folder, and drives it with typed commands. Each test class runs in its own JVM (see mod/pom.xml).
 */
public final class TestGame {
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();

    private TestGame() {
    }

    public static Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    /** Empties the game folder; call before the mod first touches it. */
    public static void clean() throws IOException {
        try (Stream<Path> paths = Files.walk(gameDir())) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                if (!path.equals(gameDir())) {
                    Files.delete(path);
                }
            }
        }
    }

    /**
     * Puts a soundtrack pack in the game folder as a finished download leaves it: each named tone of
     * src/test/resources/tracks (1 s each) as a track "Tone X" by "Composer X", and its manifest.
     */
    public static void installPack(String... tones) throws IOException {
        Path songs = Files.createDirectories(gameDir().resolve("soundtrack-player/songs/exported_songs"));
        StringBuilder tracks = new StringBuilder();
        for (String tone : tones) {
            try (InputStream in = TestGame.class.getResourceAsStream("/tracks/tone-" + tone + ".ogg")) {
                Files.copy(in, songs.resolve("tone-" + tone + ".ogg"));
            }
            String letter = tone.toUpperCase();
            tracks.append(tracks.length() == 0 ? "" : ",").append(String.format("{\"path\":\"tone-%s.ogg\",\"name\":\"Tone %s\","
                    + "\"composer\":\"Composer %s\",\"category\":\"Test\",\"subcategory\":\"Tones\"}", tone, letter, letter));
        }
        Files.writeString(songs.resolveSibling("manifest.json"), String.format("{\"version\":\"test\",\"totalSizeMb\":0.01,"
                + "\"downloadUrl\":\"\",\"fileCount\":%d,\"tracks\":[%s]}", tones.length, tracks));
    }

    /** Opens the sound device, loads the mod's entrypoint and returns the client; output is recorded from here. */
    public static class_310 start() {
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (OUTPUT) {
                    OUTPUT.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        return KnotClient.start();
    }

    /** Everything printed since start or the last clearOutput. */
    public static String output() {
        synchronized (OUTPUT) {
            return OUTPUT.toString(StandardCharsets.UTF_8);
        }
    }

    public static void clearOutput() {
        synchronized (OUTPUT) {
            OUTPUT.reset();
        }
    }

    /** Types one command and runs the tick that carries it out. */
    public static void command(String line) {
        class_310 client = class_310.method_1551();
        client.submit(line);
        client.tick();
    }

    public static class_437 screen() {
        return class_310.method_1551().field_1755;
    }

    /** Whether the last render drew all these texts. */
    public static boolean shows(String... texts) {
        String drawn = String.join("\n", class_310.method_1551().lastRender());
        return List.of(texts).stream().allMatch(drawn::contains);
    }

    public static class_339 widget(String label) {
        return screen().children().stream().filter(w -> w.getMessage().method_10851().startsWith(label)).findFirst().orElseThrow();
    }

    /** Clicks the middle of the first widget whose label starts with the text. */
    public static void click(String label) {
        Matcher m = Pattern.compile(" at (\\d+),(\\d+) (\\d+)x(\\d+)").matcher(widget(label).describe());
        if (!m.find()) {
            throw new AssertionError("no bounds for " + label);
        }
        command("click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2));
    }

    /** The stand-in launcher in its own process, in the game folder, as the README's start runs it. */
    public static ProcessBuilder launcher() {
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.knot.KnotClient").directory(gameDir().toFile());
    }

    /** Runs ticks, 50 ms apart, until the condition holds or the time is up; returns the condition. */
    public static boolean tickUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            class_310.method_1551().tick();
            Thread.sleep(50);
        }
        return true;
    }
}
