package me.wd40.playlist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for loading, saving, and managing playlists.
 */
public class PlaylistManager {

    /** Logger for playlist operations */
    private static final Logger LOGGER = LoggerFactory.getLogger("PlaylistManager");

    /** Directory name for config files */
    private static final String CONFIG_DIR = "config";

    /** File name for playlists database */
    private static final String PLAYLISTS_FILE = "soundtrack-player-playlists.json";

    /** Gson instance for JSON serialization */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Singleton instance */
    private static PlaylistManager instance;

    /** List of all playlists */
    private final List<Playlist> playlists;

    /**
     * Private constructor for singleton pattern.
     */
    private PlaylistManager() {
        // The list must exist before loadPlaylists fills it.
        this.playlists = new ArrayList<>();
        loadPlaylists();
    }

    /**
     * Gets the singleton instance.
     *
     * @return The PlaylistManager instance
     */
    public static PlaylistManager getInstance() {
        // The instance is created on the first call, which also reads the playlists file.
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    /**
     * Gets all playlists.
     *
     * @return List of all playlists
     */
    public List<Playlist> getPlaylists() {
        // Only the list is copied; the Playlist objects are shared. Changes made through them stay
        // in memory and are written only on the next savePlaylists.
        return new ArrayList<>(playlists);
    }

    /**
     * Creates a new playlist.
     *
     * @param name Name for the new playlist
     * @return The newly created playlist
     */
    public Playlist createPlaylist(String name) {
        Playlist playlist = new Playlist(name);
        // Each create rewrites the whole file.
        playlists.add(playlist);
        savePlaylists();
        LOGGER.info("Created playlist: {}", name);
        return playlist;
    }

    /**
     * Deletes a playlist.
     *
     * @param playlistId ID of the playlist to delete
     * @return True if the playlist was deleted
     */
    public boolean deletePlaylist(String playlistId) {
        // Removes every playlist with a matching id, not just the first, and writes to disk only
        // if something was removed.
        boolean removed = playlists.removeIf(p -> p.getId().equals(playlistId));
        if (removed) {
            savePlaylists();
            LOGGER.info("Deleted playlist: {}", playlistId);
        }
        return removed;
    }

    /**
     * Gets a playlist by ID.
     *
     * @param id The playlist ID
     * @return The playlist, or null if not found
     */
    public Playlist getPlaylistById(String id) {
        // Returns the live object, so changes to it last only if savePlaylists is called
        // afterwards.
        return playlists.stream()
                .filter(p -> p.getId().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Saves all playlists to the file.
     */
    public void savePlaylists() {
        Path playlistsPath = getPlaylistsPath();

        try {
            // The config folder may be missing. If it cannot be created, nothing is written.
            Files.createDirectories(playlistsPath.getParent());
        } catch (IOException e) {
            LOGGER.error("Failed to create config directory", e);
            return;
        }

        // The whole list is written as one JSON array, replacing the previous file. Write errors
        // are only logged.
        try (FileWriter writer = new FileWriter(playlistsPath.toFile())) {
            GSON.toJson(playlists, writer);
            LOGGER.debug("Playlists saved successfully");
        } catch (IOException e) {
            LOGGER.error("Failed to save playlists", e);
        }
    }

    /**
     * Loads playlists from the file.
     */
    private void loadPlaylists() {
        Path playlistsPath = getPlaylistsPath();

        // With no file the list starts empty, and nothing is written until the first save.
        if (!Files.exists(playlistsPath)) {
            LOGGER.info("No playlists file found, starting fresh");
            return;
        }

        try (FileReader reader = new FileReader(playlistsPath.toFile())) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Playlist objects rather than maps.
            Type listType = new TypeToken<List<Playlist>>(){}.getType();
            List<Playlist> loaded = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file. In that case the list stays as it was.
            if (loaded != null) {
                playlists.clear();
                playlists.addAll(loaded);
                LOGGER.info("Loaded {} playlists", playlists.size());
            }
        } catch (IOException | JsonSyntaxException e) {
            // After a failed load the list stays empty, and the next savePlaylists overwrites the
            // file, so what it held is first copied aside.
            LOGGER.error("Failed to load playlists", e);
            try {
                Files.copy(playlistsPath, playlistsPath.resolveSibling(PLAYLISTS_FILE + ".bak"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyError) {
                LOGGER.error("Failed to copy the playlists file", copyError);
            }
        }
    }

    /**
     * Gets the path to the playlists file.
     *
     * @return Path to playlists file
     */
    private Path getPlaylistsPath() {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        return gameDir.resolve(CONFIG_DIR).resolve(PLAYLISTS_FILE);
    }
}
