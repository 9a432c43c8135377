/*
 * Lazily created singleton that fixes where downloaded assets live under the game directory and
 * decides whether they are present. The constructor computes every path and creates the custom
 * tracks folder, which sits outside assetPath. AssetDownloader writes into assetPath and songsPath
 * and calls saveManifest, which also fills the cache that getManifest serves. clearCache and
 * deleteAssets reset that cache, and the next getManifest reads the file again.
 */
package me.wd40.assets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import me.wd40.Constants;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages downloaded assets including songs and manifest.
 * Assets are stored in <game dir>/soundtrack-player/songs/
 */
public class AssetManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundtrackPlayer/AssetManager");

    // Singleton instance with thread-safe double-checked locking
    private static volatile AssetManager INSTANCE;

    private final Path assetPath;
    private final Path songsPath;
    private final Path manifestPath;
    private final Path customTracksPath;
    private final Gson gson;

    private ManifestData cachedManifest;

    private AssetManager() {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        // assetPath is <game dir>/soundtrack-player/songs, and both the manifest file and the
        // songs folder resolve beneath it.
        this.assetPath = gameDir.resolve(Constants.ASSET_FOLDER).resolve("songs");
        this.songsPath = assetPath.resolve(Constants.SONGS_FOLDER);
        this.manifestPath = assetPath.resolve(Constants.MANIFEST_FILENAME);
        this.customTracksPath = gameDir.resolve(Constants.ASSET_FOLDER).resolve(Constants.CUSTOM_TRACKS_FOLDER);

        // Create custom tracks folder
        try {
            // A failure here is only logged and construction continues, so the custom tracks
            // folder may be missing afterwards.
            Files.createDirectories(customTracksPath);
            LOGGER.info("Custom tracks path: {}", customTracksPath);
        } catch (IOException e) {
            LOGGER.error("Failed to create custom tracks folder", e);
        }

        // Pretty printing only shapes the saved manifest file; reading it back works the same
        // either way.
        this.gson = new GsonBuilder().setPrettyPrinting().create();

        LOGGER.info("Asset path initialized: {}", assetPath);
    }

    /**
     * Get the singleton instance with thread-safe double-checked locking.
     */
    public static AssetManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AssetManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AssetManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Check if all assets are present: the manifest and a non-empty songs folder.
     */
    public boolean checkAssets() {
        boolean manifestExists = Files.exists(manifestPath);
        boolean songsExist = Files.exists(songsPath) && Files.isDirectory(songsPath);

        if (manifestExists && songsExist) {
            // Check if songs folder has files
            try (Stream<Path> entries = Files.list(songsPath)) {
                // Counts every direct entry, files and subfolders alike, so a single entry of any
                // kind counts as present assets.
                long fileCount = entries.count();
                if (fileCount == 0) {
                    LOGGER.info("Songs folder is empty");
                    return false;
                }
                LOGGER.info("Assets found: {} files in songs folder", fileCount);
                return true;
            } catch (IOException e) {
                LOGGER.error("Error checking songs folder", e);
                // A listing error reports assets missing, which makes needsDownload return true
                // and leads to a fresh download.
                return false;
            }
        }

        LOGGER.info("Assets missing - Manifest: {}, Songs folder: {}", manifestExists, songsExist);
        return false;
    }

    /**
     * Check if download is needed.
     */
    public boolean needsDownload() {
        return !checkAssets();
    }

    /**
     * Get path to the assets directory.
     */
    public Path getAssetPath() {
        return assetPath;
    }

    /**
     * Get path to the songs directory.
     */
    public Path getSongsPath() {
        return songsPath;
    }

    /**
     * Get path to manifest file.
     */
    public Path getManifestPath() {
        return manifestPath;
    }

    /**
     * Get path to custom tracks directory.
     */
    public Path getCustomTracksPath() {
        return customTracksPath;
    }

    /**
     * Get the manifest data.
     */
    public ManifestData getManifest() throws IOException {
        // Once loaded, the manifest is served from memory, and edits to the file are not seen
        // until clearCache or saveManifest replaces it.
        if (cachedManifest != null) {
            return cachedManifest;
        }

        if (!Files.exists(manifestPath)) {
            throw new IOException("Manifest file not found: " + manifestPath);
        }

        String json = Files.readString(manifestPath);
        cachedManifest = gson.fromJson(json, ManifestData.class);
        LOGGER.info("Loaded manifest version {} with {} tracks",
                cachedManifest.getVersion(), cachedManifest.getTracks().size());
        return cachedManifest;
    }

    /**
     * Save manifest to disk.
     */
    public void saveManifest(ManifestData manifest) throws IOException {
        // Creates the folder itself, so saving works even when called before AssetDownloader has
        // created it.
        Files.createDirectories(assetPath);
        String json = gson.toJson(manifest);
        Files.writeString(manifestPath, json);
        // The cache holds the same object that was passed in, so later changes to it by the caller
        // show through getManifest.
        cachedManifest = manifest;
        LOGGER.info("Saved manifest version {}", manifest.getVersion());
    }

    /**
     * Verify that at least as many .ogg files exist as the manifest expects.
     */
    public boolean verifyIntegrity() {
        try {
            ManifestData manifest = getManifest();
            int expectedFiles = manifest.getFileCount();

            // Count actual .ogg files
            long actualFiles = Files.walk(songsPath)
                    .filter(Files::isRegularFile)
                    .filter(p -> p.toString().endsWith(".ogg"))
                    .count();

            // Uses at least rather than exactly, so extra files pass; for example, expecting 40
            // and finding 42 is valid, while finding 39 fails.
            boolean valid = actualFiles >= expectedFiles;
            if (!valid) {
                LOGGER.warn("Integrity check failed: expected {} files, found {}",
                        expectedFiles, actualFiles);
            } else {
                LOGGER.info("Integrity check passed: {} files verified", actualFiles);
            }

            return valid;
        } catch (IOException e) {
            LOGGER.error("Error verifying integrity", e);
            // A missing manifest or a missing songs folder also reaches this catch, because
            // Files.walk raises NoSuchFileException there, and the check reports invalid.
            return false;
        }
    }

    /**
     * Clear cached manifest.
     */
    public void clearCache() {
        cachedManifest = null;
    }

    /**
     * Delete all downloaded assets.
     */
    public void deleteAssets() throws IOException {
        // Removes only the songs tree under assetPath, including the manifest and any leftover
        // temp zip, and leaves the custom tracks folder alone.
        if (Files.exists(assetPath)) {
            LOGGER.info("Deleting assets at {}", assetPath);
            deleteDirectory(assetPath);
            // The cache is cleared only when the folder existed; otherwise a previously cached
            // manifest remains.
            clearCache();
        }
    }

    /**
     * Recursively delete a directory.
     */
    private void deleteDirectory(Path directory) throws IOException {
        if (Files.exists(directory)) {
            // Reverse lexical order puts children before their parents, for example a/b/c before
            // a/b before a, so each directory is empty by the time it is deleted. Each failure is
            // only logged and the walk continues, so a parent whose child could not be deleted
            // fails in turn.
            Files.walk(directory)
                    .sorted((a, b) -> b.compareTo(a)) // Reverse order for deletion
                    .forEach(path -> {
                        try {
                            Files.delete(path);
                        } catch (IOException e) {
                            LOGGER.error("Failed to delete {}", path, e);
                        }
                    });
        }
    }
}
