/*
 * Copies sample files into a temporary folder and runs them through the scanner and the decoder.
 * The first test turns each scanned track into one pipe-joined line keyed by path in a sorted map
 * and compares it with one expected map, so an extra or a missing file fails as surely as a wrong
 * field. The second decodes each format to 16-bit PCM and checks channels, sample rate, sample
 * count and peak, then expects an IOException for text posing as MP3.
 */
package me.wd40.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.wd40.audio.decoder.AudioDecoderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.system.MemoryUtil;

/** Custom tracks of each format through the scanner (tags, length, fallbacks, skips) and the decoder. */
class CustomTrackScannerTest {
    /**
     * JUnit gives each test a new empty folder.
     */
    @TempDir
    Path folder;

    @Test
    void scansTagsLengthAndFallbacksAndSkipsEmptyOrOversizeFiles() throws IOException {
        for (String name : List.of("tagged.ogg", "tagged.wav", "tagged.mp3", "tagged.flac", "untagged.mp3")) {
            copy(name);
        }
        // Neither empty.ogg nor huge.wav is in the expected map, so the scanner must skip a
        // zero-byte file and one of 52428801 bytes, one byte over 50 MiB.
        Files.createFile(folder.resolve("empty.ogg"));
        try (RandomAccessFile huge = new RandomAccessFile(folder.resolve("huge.wav").toFile(), "rw")) {
            huge.setLength(50L * 1024 * 1024 + 1);
        }
        // broken.flac must still be listed, with fallbacks: its file name without extension,
        // Unknown Artist, no album, Custom and 0.0 s.
        Files.writeString(folder.resolve("broken.flac"), "not audio");
        Map<String, String> found = new TreeMap<>();
        for (TrackInfo track : CustomTrackScanner.scanCustomTracks(folder)) {
            // Durations are compared to one decimal, so small differences in how each format
            // measures length do not matter.
            found.put(track.getPath(), String.format("%s|%s|%s|%s|%s|%.1f|%s", track.getName(), track.getComposer(),
                    track.getAlbum(), track.getCategory(), track.getSubcategory(), track.getDurationSeconds(), track.isCustomTrack()));
        }
        // Tagged files take their category from the genre and their subcategory from the album;
        // untagged.mp3 falls back like the broken file but keeps its real length.
        assertEquals(Map.of("tagged.ogg", "Ogg Song|Ogg Artist|Ogg Album|Classical|Ogg Album|0.5|true",
                "tagged.wav", "Wav Song|Wav Artist|Wav Album|Jazz|Wav Album|0.5|true",
                "tagged.mp3", "Mp3 Song|Mp3 Artist|Mp3 Album|Rock|Mp3 Album|0.6|true",
                "tagged.flac", "Flac Song|Flac Artist|Flac Album|Ambient|Flac Album|0.5|true",
                "untagged.mp3", "untagged|Unknown Artist|null|Custom|Custom|0.6|true",
                "broken.flac", "broken|Unknown Artist|null|Custom|Custom|0.0|true"), found);
    }

    @Test
    void decodesEachFormatToSixteenBitPcmOrThrows() throws IOException {
        for (String format : List.of("ogg", "wav", "mp3", "flac")) {
            OggPlayer.DecodedAudio decoded = decode(copy("tagged." + format));
            // Each buffer element is one 16-bit sample, and with one channel that is also one
            // frame: 4000 frames at 8000 Hz is 0.5 s.
            int frames = decoded.pcmData.remaining();
            int peak = 0;
            for (int i = 0; i < frames; i++) {
                peak = Math.max(peak, Math.abs(decoded.pcmData.get(i)));
            }
            // The buffer is native memory, so it is freed before any assertion can throw and leave
            // it allocated.
            MemoryUtil.memFree(decoded.pcmData);
            assertEquals(List.of(1, 8000), List.of(decoded.channels, decoded.sampleRate), format);
            // JLayer keeps the encoder's info frame and padding: whole 576-sample frames.
            assertEquals(format.equals("mp3") ? 5760 : 4000, frames, format);
            // The tone is 1/8 of full scale whatever the file's bit depth (the FLAC has 24 bits, the WAV 8).
            assertEquals(4096, peak, 600, format);
        }
        Files.writeString(folder.resolve("noise.mp3"), "not audio");
        // Text bytes are not a decodable MP3 stream, so decode must fail with IOException.
        assertThrows(IOException.class, () -> decode(folder.resolve("noise.mp3")));
    }

    private Path copy(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/audio/" + name)) {
            Files.copy(in, folder.resolve(name));
        }
        return folder.resolve(name);
    }

    private static OggPlayer.DecodedAudio decode(Path file) throws IOException {
        // Reads the whole file and pairs the bytes with the bare file name, the form
        // AudioDecoderFactory.decode takes.
        return AudioDecoderFactory.decode(new OggPlayer.PreparedAudio(Files.readAllBytes(file), file.getFileName().toString()));
    }
}
