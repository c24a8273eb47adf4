/*
 * Keeps three license values in memory and mirrors them to a JSON file relative to the working
 * directory. The constructor reads the file once if it is there, and update replaces all three
 * values and rewrites the whole file. Getters and update synchronize on the instance, so no single
 * getter sees a half-finished update, though two separate getter calls may straddle one.
 */
package com.bridavan.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bridavan.BridaVan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server-side license persistence: the key, its expiry and the last successful validation
 * (epoch millis, 0 = none) in config/bridavan/license.json.
 */
public class LicenseStore {
    private static final Path LICENSE_FILE = Path.of("config", "bridavan", "license.json");

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private String licenseKey;
    private String expiresAt;
    private long lastValidatedAt;

    public LicenseStore() {
        load();
    }

    private void load() {
        // Without a file, key and expiry stay null and lastValidatedAt stays 0.
        if (!Files.exists(LICENSE_FILE)) return;

        try (var reader = Files.newBufferedReader(LICENSE_FILE)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            licenseKey = getString(json, "licenseKey");
            expiresAt = getString(json, "expiresAt");
            lastValidatedAt = json.has("lastValidatedAt") ? json.get("lastValidatedAt").getAsLong() : 0L;
        } catch (IOException | RuntimeException e) {
            BridaVan.LOGGER.error("Failed to load license.json", e);
        }
    }

    private void save() {
        JsonObject json = new JsonObject();
        // A null key or expiry is written as JSON null, which getString reads back as null.
        json.addProperty("licenseKey", licenseKey);
        json.addProperty("expiresAt", expiresAt);
        json.addProperty("lastValidatedAt", lastValidatedAt);
        try {
            // Creates config/bridavan on the first save.
            Files.createDirectories(LICENSE_FILE.getParent());
            // The writer truncates the file, so a failed write can leave it partial while memory
            // already holds the new values.
            try (var writer = Files.newBufferedWriter(LICENSE_FILE)) {
                gson.toJson(json, writer);
            }
        } catch (IOException e) {
            BridaVan.LOGGER.error("Failed to save license.json", e);
        }
    }

    /** Store the license key, its expiry and the time of the last successful validation, and save. */
    public synchronized void update(String licenseKey, String expiresAt, long lastValidatedAt) {
        this.licenseKey = licenseKey;
        this.expiresAt = expiresAt;
        this.lastValidatedAt = lastValidatedAt;
        save();
    }

    public synchronized String getLicenseKey() {
        return licenseKey;
    }

    public synchronized String getExpiresAt() {
        return expiresAt;
    }

    public synchronized long getLastValidatedAt() {
        return lastValidatedAt;
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // getAsString returns a number's text too, so a numeric field still loads as a string.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
