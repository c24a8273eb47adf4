/*
 * Reads server settings from config/bridavan/config.properties, resolved against the working
 * directory. Only load sets the fields, since the constructor is private and there are no setters.
 * When the file is missing, load creates the directory and writes a file of defaults before
 * parsing, so later runs read those values back. Each key is parsed with the same fallback value
 * that the default file holds, so an absent key behaves as if its default had been written.
 */
package com.bridavan.config;

import com.bridavan.BridaVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class BridaVanConfig {

    private static final String CONFIG_DIR = "config/bridavan";
    private static final String CONFIG_FILE = "config.properties";
    private static final String DEFAULT_API_URL = "";

    private String apiUrl;
    private int maxSongDurationSeconds;
    private boolean contentFilterEnabled;
    private boolean publicFeedEnabled;
    private int maxSongsPerPlayer;
    private String broadcastPermission;
    private Set<UUID> broadcastAllowlist;
    private boolean queueEnabled;
    private int maxQueueSize;
    private boolean discordEnabled;
    private String discordChannelId;

    private BridaVanConfig() {
    }

    public static BridaVanConfig load() {
        BridaVanConfig config = new BridaVanConfig();
        Path configDir = Path.of(CONFIG_DIR);
        Path configFile = configDir.resolve(CONFIG_FILE);
        Properties props = new Properties();

        // A read failure is only logged. Keys read before the failure may remain in props, and
        // every other key falls back to its default below.
        if (Files.exists(configFile)) {
            try (InputStream in = Files.newInputStream(configFile)) {
                props.load(in);
            } catch (IOException e) {
                BridaVan.LOGGER.error("Failed to load config", e);
            }
        } else {
            // If directory creation or writing fails, the error is only logged, and parsing below
            // still yields the same values through the getProperty fallbacks.
            try {
                Files.createDirectories(configDir);
                props.setProperty("api_url", DEFAULT_API_URL);
                props.setProperty("max_song_duration_seconds", "180");
                props.setProperty("content_filter_enabled", "true");
                props.setProperty("public_feed_enabled", "false");
                props.setProperty("max_songs_per_player", "50");
                props.setProperty("broadcast_permission", "everyone");
                props.setProperty("broadcast_allowlist", "");
                props.setProperty("enable_queue", "true");
                props.setProperty("max_queue_size", "10");
                props.setProperty("discord_enabled", "true");
                props.setProperty("discord_channel_id", "");

                try (OutputStream out = Files.newOutputStream(configFile)) {
                    props.store(out, "BridaVan Server Configuration");
                }
            } catch (IOException e) {
                BridaVan.LOGGER.error("Failed to create default config", e);
            }
        }

        // BRIDAVAN_API_URL takes precedence over the api_url property whenever it is set.
        String envUrl = System.getenv("BRIDAVAN_API_URL");
        config.apiUrl = envUrl != null ? envUrl : props.getProperty("api_url", DEFAULT_API_URL);
        // Integer.parseInt throws NumberFormatException on a non-numeric value, and the exception
        // propagates out of load. Boolean.parseBoolean instead turns anything other than a
        // case-insensitive "true" into false, so "yes" gives false.
        config.maxSongDurationSeconds = Integer.parseInt(props.getProperty("max_song_duration_seconds", "180"));
        config.contentFilterEnabled = Boolean.parseBoolean(props.getProperty("content_filter_enabled", "true"));
        config.publicFeedEnabled = Boolean.parseBoolean(props.getProperty("public_feed_enabled", "false"));
        config.maxSongsPerPlayer = Integer.parseInt(props.getProperty("max_songs_per_player", "50"));
        // Stored as written, without the trimming that discord_channel_id gets.
        config.broadcastPermission = props.getProperty("broadcast_permission", "everyone");

        // Entries are comma-separated. Each is trimmed, blank ones are dropped, and the rest go
        // through UUID.fromString, which throws IllegalArgumentException on a malformed entry.
        // Duplicates collapse in the set, so "A, ,B,A" with valid UUIDs A and B yields two
        // entries.
        String allowlistStr = props.getProperty("broadcast_allowlist", "").trim();
        if (allowlistStr.isEmpty()) {
            // An empty or whitespace-only value yields Collections.emptySet(), which cannot be
            // modified.
            config.broadcastAllowlist = Collections.emptySet();
        } else {
            config.broadcastAllowlist = Arrays.stream(allowlistStr.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .map(UUID::fromString)
                    .collect(Collectors.toSet());
        }

        config.queueEnabled = Boolean.parseBoolean(props.getProperty("enable_queue", "true"));
        config.maxQueueSize = Integer.parseInt(props.getProperty("max_queue_size", "10"));
        config.discordEnabled = Boolean.parseBoolean(props.getProperty("discord_enabled", "true"));
        config.discordChannelId = props.getProperty("discord_channel_id", "").trim();

        return config;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public int getMaxSongDurationSeconds() {
        return maxSongDurationSeconds;
    }

    public boolean isContentFilterEnabled() {
        return contentFilterEnabled;
    }

    public boolean isPublicFeedEnabled() {
        return publicFeedEnabled;
    }

    public int getMaxSongsPerPlayer() {
        return maxSongsPerPlayer;
    }

    public String getBroadcastPermission() {
        return broadcastPermission;
    }

    public Set<UUID> getBroadcastAllowlist() {
        return broadcastAllowlist;
    }

    public boolean isQueueEnabled() {
        return queueEnabled;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public boolean isDiscordEnabled() {
        return discordEnabled;
    }

    public String getDiscordChannelId() {
        return discordChannelId;
    }
}
