/*
 * Keeps the client's playback, HUD and generation-quality settings in static fields and mirrors
 * them to a pretty-printed JSON file under the game directory. load reads the file once, applying
 * range checks to the volume, auto-hide and quality values. Each setter checks its value the same
 * way and then rewrites the whole file through save. ConfigData is the only shape that crosses the
 * JSON boundary, so a new setting needs a static field, a ConfigData field, a load line and a
 * constructor argument.
 */
package com.bridavan.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bridavan.BridaVanConstants;
import com.bridavan.client.BridaVanClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-only configuration manager for BridaVan.
 *
 * <p>Loads/saves config from {@code bridavan/config.json} in the game directory.
 * Uses Gson for JSON serialization.</p>
 */
@Environment(EnvType.CLIENT)
public final class BridaVanClientConfig {

    /**
     * load and save both use this one path, so the file's location is fixed when the class is
     * first loaded.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getGameDir().resolve("bridavan/config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Playback config values
    private static float privateVolume = BridaVanConstants.DEFAULT_PRIVATE_VOLUME;
    /**
     * These initial values act as the defaults. They must match the initializers in ConfigData,
     * because a missing file is created from these and a missing key is filled from those.
     */
    private static float broadcastVolume = BridaVanConstants.DEFAULT_BROADCAST_VOLUME;
    private static boolean broadcastMuted = false;

    // HUD config values
    private static String hudPosition = "bottom_right";
    private static boolean hudAutoHide = true;
    private static int hudAutoHideSeconds = 5;

    // Model/playback config
    private static int generationQuality = 2;
    private static boolean suppressVanillaMusic = true;

    private BridaVanClientConfig() {
        // Prevent instantiation
    }

    /**
     * Loads config from disk, or creates defaults if file doesn't exist.
     */
    public static void load() {
        // On a first run no file exists, so save writes the in-memory defaults and also creates
        // the parent folder.
        if (!Files.exists(CONFIG_PATH)) {
            save(); // Creates defaults
            return;
        }

        try {
            String json = Files.readString(CONFIG_PATH);
            // Gson gives null for an empty file, and the null check below then leaves every value
            // as it was without rewriting the file.
            ConfigData data = GSON.fromJson(json, ConfigData.class);

            if (data != null) {
                // Validate + apply all values
                privateVolume = clamp(data.privateVolume, 0f, 1f);
                // Volumes are forced into 0 to 1, so a hand-edited 1.5 becomes 1.0 and -0.2
                // becomes 0.0.
                broadcastVolume = clamp(data.broadcastVolume, 0f, 1f);
                broadcastMuted = data.broadcastMuted;
                // hudPosition is only checked for null, which happens when the key is written as
                // null; any other string is kept as it is.
                hudPosition = data.hudPosition != null ? data.hudPosition : "bottom_right";
                hudAutoHide = data.hudAutoHide;
                // Zero or negative values are raised to 1, so a stored 0 becomes 1.
                hudAutoHideSeconds = Math.max(1, data.hudAutoHideSeconds);
                // This keeps the value a valid index into QUALITY_STEPS: with 4 entries, a stored
                // 7 becomes 3 and -1 becomes 0.
                generationQuality = clampInt(data.generationQuality, 0, BridaVanConstants.QUALITY_STEPS.length - 1);
                suppressVanillaMusic = data.suppressVanillaMusic;
            }
        } catch (Exception e) {
            // A read or parse failure happens before any value is assigned, so the in-memory
            // values are unchanged.
            BridaVanClient.LOGGER.warn("Failed to load config, using defaults: {}", e.getMessage());
            save(); // Overwrite the unreadable file with current values
        }
    }

    /**
     * Saves current config values to disk.
     * Called on every mutation (volume changed, hud position changed, etc).
     */
    public static void save() {
        try {
            // This makes the bridavan folder if it is missing, because writeString does not create
            // parent directories.
            Files.createDirectories(CONFIG_PATH.getParent());
            ConfigData data = new ConfigData(
                privateVolume, broadcastVolume, broadcastMuted, hudPosition, hudAutoHide,
                hudAutoHideSeconds, generationQuality, suppressVanillaMusic
            );
            // writeString replaces the whole file each time, so the file always holds a full
            // snapshot and never a partial edit.
            Files.writeString(CONFIG_PATH, GSON.toJson(data));
        } catch (IOException e) {
            BridaVanClient.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }

    // Getters and setters (setters save immediately)

    public static float getPrivateVolume() {
        return privateVolume;
    }

    public static void setPrivateVolume(float volume) {
        privateVolume = clamp(volume, 0f, 1f);
        save();
    }

    public static String getHudPosition() {
        return hudPosition;
    }

    public static void setHudPosition(String position) {
        hudPosition = position;
        save();
    }

    public static boolean isHudAutoHide() {
        return hudAutoHide;
    }

    public static void setHudAutoHide(boolean autoHide) {
        hudAutoHide = autoHide;
        save();
    }

    public static float getBroadcastVolume() {
        return broadcastVolume;
    }

    public static void setBroadcastVolume(float volume) {
        broadcastVolume = clamp(volume, 0f, 1f);
        save();
    }

    public static boolean isBroadcastMuted() {
        return broadcastMuted;
    }

    public static void setBroadcastMuted(boolean muted) {
        broadcastMuted = muted;
        save();
    }

    public static int getHudAutoHideSeconds() {
        return hudAutoHideSeconds;
    }

    public static void setHudAutoHideSeconds(int seconds) {
        hudAutoHideSeconds = Math.max(1, seconds);
        save();
    }

    public static int getGenerationQuality() {
        return generationQuality;
    }

    public static void setGenerationQuality(int quality) {
        // This uses the same bounds as load, so values from both sources stay usable as an index
        // in getInferenceSteps.
        generationQuality = clampInt(quality, 0, BridaVanConstants.QUALITY_STEPS.length - 1);
        save();
    }

    public static boolean isSuppressVanillaMusic() {
        return suppressVanillaMusic;
    }

    public static void setSuppressVanillaMusic(boolean suppress) {
        suppressVanillaMusic = suppress;
        save();
    }

    /**
     * Returns the inference steps for the current quality level.
     */
    public static int getInferenceSteps() {
        // Both load and setGenerationQuality clamp generationQuality to the array's bounds before
        // this lookup reads it.
        return BridaVanConstants.QUALITY_STEPS[generationQuality];
    }

    /**
     * Clamps a float value to [min, max].
     */
    private static float clamp(float value, float min, float max) {
        // Inner min caps at max and outer max lifts to min, e.g. clamp(1.3, 0, 1) gives min(1,
        // 1.3) = 1, then max(0, 1) = 1.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Clamps an integer value to [min, max].
     */
    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Internal class for JSON serialization/deserialization.
     */
    @Environment(EnvType.CLIENT)
    private static class ConfigData {
        /**
         * These initializers are what a key missing from the JSON falls back to when Gson builds
         * the object through the no-arg constructor.
         */
        float privateVolume = BridaVanConstants.DEFAULT_PRIVATE_VOLUME;
        float broadcastVolume = BridaVanConstants.DEFAULT_BROADCAST_VOLUME;
        boolean broadcastMuted = false;
        String hudPosition = "bottom_right";
        boolean hudAutoHide = true;
        int hudAutoHideSeconds = 5;
        int generationQuality = 2;
        boolean suppressVanillaMusic = true;

        /** Used by Gson, so keys missing from the file keep these defaults. */
        ConfigData() {}

        /**
         * Only save uses this, to snapshot the current static values; the argument order must
         * match the call there.
         */
        ConfigData(float privateVolume, float broadcastVolume, boolean broadcastMuted, String hudPosition, boolean hudAutoHide,
                   int hudAutoHideSeconds, int generationQuality, boolean suppressVanillaMusic) {
            this.privateVolume = privateVolume;
            this.broadcastVolume = broadcastVolume;
            this.broadcastMuted = broadcastMuted;
            this.hudPosition = hudPosition;
            this.hudAutoHide = hudAutoHide;
            this.hudAutoHideSeconds = hudAutoHideSeconds;
            this.generationQuality = generationQuality;
            this.suppressVanillaMusic = suppressVanillaMusic;
        }
    }
}
