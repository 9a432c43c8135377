package me.wd40.audio.metadata;

import java.io.File;
import java.util.logging.Level;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the tags and length of a custom track with jaudiotagger (MP3, FLAC, OGG and WAV). Never throws: a file
 * that can't be read gives the fallbacks.
 */
public class AudioMetadataExtractor {
    private static final Logger LOGGER = LoggerFactory.getLogger("AudioMetadataExtractor");
    /** jaudiotagger logs every file it reads through java.util.logging; held here so the level stays set. */
    private static final java.util.logging.Logger TAGGER_LOGGER = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOGGER.setLevel(Level.OFF);
    }

    public static class AudioMetadata {
        public String title;
        public String artist;
        public String album;
        public String genre;
    }

    /**
     * The file's title, artist, album and genre. A missing title falls back to the file name without its
     * extension and a missing artist to "Unknown Artist"; album and genre stay null when absent.
     */
    public static AudioMetadata extractMetadata(File file) {
        AudioMetadata metadata = new AudioMetadata();
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            if (tag != null) {
                metadata.title = value(tag, FieldKey.TITLE);
                metadata.artist = value(tag, FieldKey.ARTIST);
                metadata.album = value(tag, FieldKey.ALBUM);
                metadata.genre = value(tag, FieldKey.GENRE);
            }
        } catch (Exception e) {
            LOGGER.debug("No tags read from {}: {}", file.getName(), e.toString());
        }
        if (metadata.title == null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            metadata.title = dot > 0 ? name.substring(0, dot) : name;
        }
        if (metadata.artist == null) {
            metadata.artist = "Unknown Artist";
        }
        return metadata;
    }

    /** Seconds, 0 when unknown. */
    public static float extractDuration(File file) {
        try {
            return (float) AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength();
        } catch (Exception e) {
            LOGGER.debug("No length read from {}: {}", file.getName(), e.toString());
            return 0f;
        }
    }

    /** A tag's first value without WAV's trailing \0, or null when empty. */
    private static String value(Tag tag, FieldKey key) {
        String value = tag.getFirst(key).replace("\0", "").trim();
        return value.isEmpty() ? null : value;
    }
}
