/*
 * Holds the in-memory list of song metadata, mirrored by .json files in the SongCache folder. init
 * rebuilds the list from those files. addSong and renameSong write the JSON and then update the
 * list, and removeSong removes the entry and deletes both of its cache files. A
 * CopyOnWriteArrayList lets lookups iterate over a snapshot while other calls change the list.
 */
package com.bridavan.client.audio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bridavan.client.BridaVanClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SongLibrary {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final CopyOnWriteArrayList<SongMetadata> songs = new CopyOnWriteArrayList<>();

    private SongLibrary() {}

    /**
     * Clearing first means a repeated init does not duplicate entries. A file that cannot be read
     * or parsed is skipped with a warning, and so is one without a songId.
     */
    public static void init() {
        songs.clear();
        Path cacheDir = SongCache.getCacheDir();
        if (!Files.isDirectory(cacheDir)) return;

        try (var stream = Files.newDirectoryStream(cacheDir, "*.json")) {
            for (Path jsonPath : stream) {
                try {
                    String json = Files.readString(jsonPath);
                    SongMetadata meta = GSON.fromJson(json, SongMetadata.class);
                    if (meta != null && meta.songId() != null) {
                        songs.add(meta);
                    }
                } catch (Exception e) {
                    BridaVanClient.LOGGER.warn("Failed to load metadata from {}: {}", jsonPath.getFileName(), e.getMessage());
                }
            }
        } catch (IOException e) {
            BridaVanClient.LOGGER.error("Failed to scan cache directory: {}", e.getMessage());
        }
        BridaVanClient.LOGGER.info("Song library loaded: {} songs", songs.size());
    }

    /**
     * If the write fails, the error is logged but the song still enters the list, so memory and
     * disk can differ until the next init. Removing by songId first keeps one entry per id, and
     * the new one goes last.
     */
    public static void addSong(SongMetadata metadata) {
        try {
            Path jsonPath = SongCache.getMetadataPath(metadata.songId());
            Files.writeString(jsonPath, GSON.toJson(metadata));
        } catch (IOException | IllegalArgumentException e) {
            BridaVanClient.LOGGER.error("Failed to save metadata for {}: {}", metadata.songId(), e.getMessage());
        }
        songs.removeIf(s -> s.songId().equals(metadata.songId()));
        songs.add(metadata);
    }

    /**
     * Newest generatedAt comes first. The result is a fresh copy, so callers can change it without
     * touching the library.
     */
    public static List<SongMetadata> getSongs() {
        List<SongMetadata> sorted = new ArrayList<>(songs);
        sorted.sort(Comparator.comparingLong(SongMetadata::generatedAt).reversed());
        return sorted;
    }

    public static SongMetadata getSong(String songId) {
        for (SongMetadata s : songs) {
            if (s.songId().equals(songId)) return s;
        }
        return null;
    }

    /**
     * Only the first entry with this id is replaced; an unknown id changes nothing and writes
     * nothing. A null or blank name is stored as null, so displayName falls back to the prompt.
     */
    public static void renameSong(String songId, String newName) {
        for (int i = 0; i < songs.size(); i++) {
            SongMetadata s = songs.get(i);
            if (s.songId().equals(songId)) {
                String trimmed = newName != null && !newName.isBlank() ? newName : null;
                SongMetadata updated = new SongMetadata(s.songId(), s.prompt(), s.lyrics(),
                        s.duration(), s.seed(), s.audioUrl(), s.generatedAt(), trimmed);
                songs.set(i, updated);
                // Update metadata JSON on disk
                try {
                    Path jsonPath = SongCache.getMetadataPath(songId);
                    Files.writeString(jsonPath, GSON.toJson(updated));
                } catch (IOException | IllegalArgumentException e) {
                    BridaVanClient.LOGGER.error("Failed to save renamed metadata for {}: {}", songId, e.getMessage());
                }
                return;
            }
        }
    }

    public static void removeSong(String songId) {
        songs.removeIf(s -> s.songId().equals(songId));
        SongCache.deleteSong(songId);
    }

    public static int size() {
        return songs.size();
    }
}
