package me.wd40.audio.metadata;

import java.io.File;

/** SKELETON: to be completed. */
public class AudioMetadataExtractor {
    public static class AudioMetadata {
        public String title;
        public String artist;
        public String album;
        public String genre;
    }

    public static AudioMetadata extractMetadata(File file) {
        AudioMetadata metadata = new AudioMetadata();
        metadata.title = file.getName();
        metadata.artist = "Unknown Artist";
        return metadata;
    }

    /** Seconds, 0 when unknown. */
    public static float extractDuration(File file) {
        return 0f;
    }
}
