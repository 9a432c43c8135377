package me.wd40.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.wd40.Constants;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for loading and saving mod configuration.
 */
public class ConfigManager {

    /** Logger for configuration operations */
    private static final Logger LOGGER = LoggerFactory.getLogger("ConfigManager");

    /** Gson instance for JSON serialization/deserialization */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Cached configuration instance */
    private static ModConfig config = null;

    /**
     * Loads the configuration from file or creates default config.
     *
     * @return The loaded or default configuration
     */
    public static ModConfig loadConfig() {
        // Once loaded, the config stays cached and the file is not read again; edits on disk take
        // effect only through reloadConfig.
        if (config != null) {
            return config;
        }

        Path configPath = getConfigPath();
        // Defaults are written back at once, so the next start finds a file.
        if (!Files.exists(configPath)) {
            LOGGER.info("Config file not found. Creating default config");
            config = new ModConfig();
            saveConfig(config);
            return config;
        }

        try (FileReader reader = new FileReader(configPath.toFile())) {
            config = GSON.fromJson(reader, ModConfig.class);
            // Gson returns null rather than throwing when the file is empty, so this branch
            // handles that case and rewrites the file with defaults.
            if (config == null) {
                LOGGER.warn("Config file was empty. Creating default config");
                config = new ModConfig();
                saveConfig(config);
                return config;
            }
            config.validate(); // Fix any invalid values
            LOGGER.info("Config loaded successfully from {}", configPath);
            return config;
        } catch (IOException | JsonSyntaxException e) {
            // A read or parse failure replaces the file's content with defaults at once.
            LOGGER.error("Failed to load config file. Creating default config", e);
            config = new ModConfig();
            saveConfig(config);
            return config;
        }
    }

    /**
     * Saves the configuration to file.
     *
     * @param config The configuration to save
     */
    public static void saveConfig(ModConfig config) {
        if (config == null) {
            LOGGER.warn("Attempted to save null config");
            return;
        }

        // validate runs on the caller's own instance before writing, so whatever it changes is
        // also changed in memory.
        config.validate(); // Ensure valid values before saving

        Path configPath = getConfigPath();
        try {
            // On a fresh game directory the config folder may not exist, and FileWriter would fail
            // without it. If creating it fails, nothing is written.
            Files.createDirectories(configPath.getParent());
        } catch (IOException e) {
            LOGGER.error("Failed to create config directory", e);
            return;
        }

        // FileWriter truncates the existing file first. Errors are only logged and never reach the
        // caller.
        try (FileWriter writer = new FileWriter(configPath.toFile())) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            LOGGER.error("Failed to save config file", e);
        }
    }

    /**
     * Gets the currently loaded configuration, loading it if necessary.
     *
     * @return The current configuration
     */
    public static ModConfig getConfig() {
        if (config == null) {
            return loadConfig();
        }
        return config;
    }

    /**
     * Gets the path to the config file.
     *
     * @return Path to config file
     */
    private static Path getConfigPath() {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        return gameDir.resolve(Constants.CONFIG_DIR).resolve(Constants.CONFIG_FILE);
    }

    /**
     * Reloads the configuration from file.
     */
    public static void reloadConfig() {
        // Clearing the cache makes loadConfig read the file again instead of returning the old
        // instance.
        config = null;
        loadConfig();
        LOGGER.info("Config reloaded");
    }
}
