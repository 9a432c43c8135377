/*
 * Builds the list of user-supplied tracks from one folder. scanCustomTracks lists the folder's
 * direct entries, keeps the regular files whose lowercased names end in a supported extension, and
 * hands each one to validateAndCreateTrackInfo. That method rejects empty or oversized files,
 * reads tags and duration through AudioMetadataExtractor, and turns the genre into a category
 * through mapGenreToCategory. Problems are logged rather than thrown, so when a folder or file
 * cannot be used the caller still gets a list back, possibly empty.
 */
package me.wd40.audio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import me.wd40.audio.decoder.AudioDecoderFactory;
import me.wd40.audio.metadata.AudioMetadataExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans a folder for custom audio tracks.
 * Reads their metadata and validates files.
 */
public class CustomTrackScanner {
    private static final Logger LOGGER = LoggerFactory.getLogger("CustomTrackScanner");
    /**
     * This is 52,428,800 bytes. Only files strictly larger are skipped, so a file of exactly this
     * size is accepted.
     */
    private static final long MAX_FILE_SIZE_BYTES = 50 * 1024 * 1024; // 50MB
    
    /**
     * Scans the custom tracks folder and creates TrackInfo objects.
     */
    public static List<TrackInfo> scanCustomTracks(Path customFolder) {
        // This list is returned as it is on the early exits, so a missing path or a non-directory
        // path yields an empty list rather than null.
        List<TrackInfo> customTracks = new ArrayList<>();
        
        if (!Files.exists(customFolder)) {
            LOGGER.info("Custom tracks folder does not exist: {}", customFolder);
            return customTracks;
        }
        
        if (!Files.isDirectory(customFolder)) {
            LOGGER.warn("Custom tracks path is not a directory: {}", customFolder);
            return customTracks;
        }
        
        Set<String> supportedExtensions = AudioDecoderFactory.getSupportedExtensions();
        
        LOGGER.info("Scanning custom tracks folder: {}", customFolder);
        LOGGER.debug("Supported extensions: {}", supportedExtensions);
        
        // Depth 1 yields the folder itself plus its direct children. The folder is dropped by the
        // regular-file filter, and subfolders are never descended into.
        try (Stream<Path> files = Files.walk(customFolder, 1)) { // Only scan top-level
            files
                .filter(Files::isRegularFile)
                .filter(path -> {
                    // The name is lowercased but each extension is not, so an entry "ogg" matches
                    // both "a.ogg" and "B.OGG". The added dot keeps "ogg" from matching a name
                    // such as "xogg".
                    String filename = path.getFileName().toString().toLowerCase();
                    return supportedExtensions.stream().anyMatch(ext -> filename.endsWith("." + ext));
                })
                .forEach(path -> {
                    // Each file's failure is caught and logged on its own, so one unreadable file
                    // does not stop the remaining files from loading.
                    try {
                        TrackInfo track = validateAndCreateTrackInfo(path, customFolder);
                        if (track != null) {
                            customTracks.add(track);
                            LOGGER.debug("Loaded custom track: {}", track.getName());
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Failed to load custom track {}: {}", path.getFileName(), e.getMessage());
                    }
                });
        } catch (IOException e) {
            LOGGER.error("Error scanning custom tracks folder", e);
        }
        
        LOGGER.info("Found {} custom track(s)", customTracks.size());
        return customTracks;
    }
    
    /**
     * Validates a file and creates a TrackInfo object if valid.
     * @return TrackInfo if valid, null otherwise
     */
    private static TrackInfo validateAndCreateTrackInfo(Path filePath, Path basePath) {
        File file = filePath.toFile();
        String fileName = file.getName();
        
        // Check file size
        long sizeBytes = file.length();
        // The size is logged in whole MB by integer division, e.g. 60,000,000 bytes shows as 57
        // MB.
        if (sizeBytes > MAX_FILE_SIZE_BYTES) {
            LOGGER.warn("Skipping file (too large): {} ({} MB, max {} MB)", 
                fileName, sizeBytes / (1024 * 1024), MAX_FILE_SIZE_BYTES / (1024 * 1024));
            return null;
        }
        
        // File.length also returns 0 for a file that no longer exists, so such a file is skipped
        // here too.
        if (sizeBytes == 0) {
            LOGGER.warn("Skipping file (empty): {}", fileName);
            return null;
        }
        
        // Extract metadata
        AudioMetadataExtractor.AudioMetadata metadata = 
            AudioMetadataExtractor.extractMetadata(file);
        
        // Calculate duration
        float duration = AudioMetadataExtractor.extractDuration(file);
        
        // Store path relative to the custom folder
        String relativePath = basePath.relativize(filePath).toString();
        
        // Map genre to category, default to "Custom" if no genre
        String category = mapGenreToCategory(metadata.genre);
        // The album doubles as the subcategory, falling back to "Custom" when it is null. The raw
        // album, possibly null, is still passed separately below.
        String subcategory = metadata.album != null ? metadata.album : "Custom";
        
        return new TrackInfo(
            relativePath,
            metadata.title,
            metadata.artist,
            category,
            subcategory,
            TrackInfo.TrackSource.CUSTOM,
            metadata.album,
            duration
        );
    }
    
    /**
     * Maps a genre string to one of our predefined categories.
     */
    private static String mapGenreToCategory(String genre) {
        // Null, empty or whitespace-only genres go straight to the default category.
        if (genre == null || genre.trim().isEmpty()) {
            return "Custom";
        }
        
        // The checks run in order and match substrings, so the first hit wins: "Classical Rock"
        // becomes Classical, "Electronic Rock" becomes Ambient, and "Video Game" becomes Game
        // Music.
        String lowerGenre = genre.toLowerCase();
        
        // Try to map to existing categories
        if (lowerGenre.contains("classical") || lowerGenre.contains("orchestral")) {
            return "Classical";
        } else if (lowerGenre.contains("jazz")) {
            return "Jazz";
        } else if (lowerGenre.contains("ambient") || lowerGenre.contains("electronic")) {
            return "Ambient";
        } else if (lowerGenre.contains("rock")) {
            return "Rock";
        } else if (lowerGenre.contains("soundtrack") || lowerGenre.contains("game")) {
            return "Game Music";
        }
        
        // Default to Custom for unknown genres
        return "Custom";
    }
}
