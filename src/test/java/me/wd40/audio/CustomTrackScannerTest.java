package me.wd40.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import me.wd40.audio.decoder.AudioDecoderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.system.MemoryUtil;

/** Custom tracks of each format through the scanner (tags, length, skips) and the decoder the player uses. */
class CustomTrackScannerTest {
    private static final String[] FORMATS = {"ogg", "wav", "mp3", "flac"};

    @TempDir
    Path folder;

    private Path fixture(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/audio/" + name)) {
            Files.copy(in, folder.resolve(name));
        }
        return folder.resolve(name);
    }

    @Test
    void scansTaggedUntaggedAndSkipsEmptyOrOversizeFiles() throws IOException {
        for (String format : FORMATS) {
            fixture("tagged." + format);
        }
        fixture("untagged.mp3");
        Files.createFile(folder.resolve("empty.ogg"));
        try (RandomAccessFile huge = new RandomAccessFile(folder.resolve("huge.wav").toFile(), "rw")) {
            huge.setLength(50L * 1024 * 1024 + 1);
        }
        Files.writeString(folder.resolve("broken.flac"), "not audio at all");

        Map<String, TrackInfo> tracks = CustomTrackScanner.scanCustomTracks(folder).stream()
                .collect(Collectors.toMap(TrackInfo::getPath, Function.identity()));

        assertEquals(6, tracks.size(), tracks.keySet().toString());
        Map<String, String> categories = Map.of("ogg", "Classical", "wav", "Jazz", "mp3", "Rock", "flac", "Ambient");
        for (String format : FORMATS) {
            TrackInfo track = tracks.get("tagged." + format);
            String prefix = Character.toUpperCase(format.charAt(0)) + format.substring(1);
            assertEquals(prefix + " Song", track.getName());
            assertEquals(prefix + " Artist", track.getComposer());
            assertEquals(prefix + " Album", track.getAlbum());
            assertEquals(prefix + " Album", track.getSubcategory());
            assertEquals(categories.get(format), track.getCategory());
            assertTrue(track.isCustomTrack());
            assertEquals(0.5f, track.getDurationSeconds(), 0.2f, format);
        }
        for (String name : List.of("untagged.mp3", "broken.flac")) {
            TrackInfo track = tracks.get(name);
            assertEquals(name.substring(0, name.indexOf('.')), track.getName());
            assertEquals("Unknown Artist", track.getComposer());
            assertNull(track.getAlbum());
            assertEquals("Custom", track.getCategory());
        }
        assertEquals(0f, tracks.get("broken.flac").getDurationSeconds());
    }

    @Test
    void decodesEachFormatToSixteenBitPcmOfItsLength() throws IOException {
        for (String format : FORMATS) {
            OggPlayer.DecodedAudio decoded = decode(fixture("tagged." + format));
            try {
                assertEquals(1, decoded.channels, format);
                assertEquals(8000, decoded.sampleRate, format);
                int frames = decoded.pcmData.remaining();
                // JLayer keeps the encoder's delay and padding: whole 576-sample frames.
                assertTrue(format.equals("mp3") ? frames >= 4000 && frames <= 5760 : frames == 4000, format + ": " + frames);
                // The 440 Hz tone has an amplitude of 1/8 of full scale, whatever the source's bit depth.
                int peak = 0;
                for (int i = 0; i < frames; i++) {
                    peak = Math.max(peak, Math.abs(decoded.pcmData.get(i)));
                }
                assertEquals(4096, peak, 600, format);
            } finally {
                MemoryUtil.memFree(decoded.pcmData);
            }
        }
    }

    @Test
    void undecodableFilesThrowIOException() throws IOException {
        Files.writeString(folder.resolve("noise.mp3"), "not audio at all");
        Files.writeString(folder.resolve("noise.flac"), "not audio at all");
        Files.writeString(folder.resolve("noise.aiff"), "not audio at all");
        for (String name : List.of("noise.mp3", "noise.flac", "noise.aiff")) {
            assertThrows(IOException.class, () -> decode(folder.resolve(name)), name);
        }
    }

    private static OggPlayer.DecodedAudio decode(Path file) throws IOException {
        return AudioDecoderFactory.decode(new OggPlayer.PreparedAudio(Files.readAllBytes(file), file.getFileName().toString()));
    }
}
