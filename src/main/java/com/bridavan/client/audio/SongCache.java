/*
 * Stores downloaded songs as songId.ogg files next to songId.json metadata files in a
 * bridavan/cache folder in the game directory. Every songId is turned into a path through
 * resolveEntry, which rejects any id that would land outside that folder. downloadAndCache fetches
 * audio asynchronously, streaming the body straight into the target file, and completes with the
 * path or with null. Downloads write into CACHE_DIR, which init creates, so init should run first.
 * Listing, deletion and count-based pruning work on the .ogg files found there.
 */
package com.bridavan.client.audio;

import com.bridavan.client.BridaVanClient;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;

@Environment(EnvType.CLIENT)
public final class SongCache {

    private static final Path CACHE_DIR = FabricLoader.getInstance().getGameDir().resolve("bridavan/cache");
    /**
     * Connect attempts time out after 15 seconds, and each request sets its own 60-second total
     * timeout below.
     */
    private static final HttpClient httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .executor(class_156.method_18349())
            .build();

    private SongCache() {}

    public static void init() {
        try {
            Files.createDirectories(CACHE_DIR);
        } catch (IOException e) {
            BridaVanClient.LOGGER.error("Failed to create cache directory: {}", e.getMessage());
        }
    }

    public static Path getCacheDir() {
        return CACHE_DIR;
    }

    /**
     * An id rejected by resolveEntry counts as not cached, whereas getCachedPath and
     * getMetadataPath let the IllegalArgumentException reach the caller.
     */
    public static boolean isCached(String songId) {
        try {
            return Files.exists(resolveEntry(songId, ".ogg"));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static Path getCachedPath(String songId) {
        return resolveEntry(songId, ".ogg");
    }

    public static Path getMetadataPath(String songId) {
        return resolveEntry(songId, ".json");
    }

    /**
     * The resolved file must sit directly in the cache folder. For example, "abc" gives
     * base/abc.ogg, whose parent is base, so it is accepted. "../x" normalizes to a sibling of
     * base and "a/b" has parent base/a, so both throw. The path returned is built on CACHE_DIR as
     * given, not on the absolute form.
     */
    private static Path resolveEntry(String songId, String extension) {
        Path base = CACHE_DIR.toAbsolutePath().normalize();
        Path resolved = base.resolve(songId + extension).normalize();
        if (!base.equals(resolved.getParent())) {
            throw new IllegalArgumentException("Invalid song id: " + songId);
        }
        return CACHE_DIR.resolve(resolved.getFileName().toString());
    }

    public static CompletableFuture<Path> downloadAndCache(String songId, String audioUrl) {
        Path target;
        try {
            target = resolveEntry(songId, ".ogg");
        } catch (IllegalArgumentException e) {
            BridaVanClient.LOGGER.error("Failed to download song {}: {}", songId, e.getMessage());
            return CompletableFuture.completedFuture(null);
        }
        // Any existing file at the target counts as cached, and no request is made.
        if (Files.exists(target)) {
            return CompletableFuture.completedFuture(target);
        }

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(audioUrl))
                .timeout(Duration.ofSeconds(60))
                .GET()
                .build();

        // ofFile writes the body to target whatever the status, so an error response leaves a file
        // that is deleted here. The throw for a status of 400 or above is caught by exceptionally
        // together with network errors; that handler deletes the file again and completes with
        // null.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofFile(target))
                .thenApply(response -> {
                    if (response.statusCode() >= 400) {
                        BridaVanClient.LOGGER.error("Download failed for {}: HTTP {}", songId, response.statusCode());
                        try { Files.deleteIfExists(target); } catch (IOException ignored) {}
                        throw new RuntimeException("Download failed: HTTP " + response.statusCode());
                    }
                    BridaVanClient.LOGGER.info("Cached song: {} ({} bytes)", songId, target.toFile().length());
                    return target;
                })
                .exceptionally(e -> {
                    BridaVanClient.LOGGER.error("Failed to download song {}: {}", songId, e.getMessage());
                    try { Files.deleteIfExists(target); } catch (IOException ignored) {}
                    return null;
                });
    }

    /**
     * Each id is the file name minus its last 4 characters, the length of ".ogg". A missing folder
     * gives an empty list, and an IOException while listing returns the ids collected so far.
     */
    public static List<String> listCachedSongIds() {
        List<String> ids = new ArrayList<>();
        if (!Files.isDirectory(CACHE_DIR)) return ids;
        try (var stream = Files.newDirectoryStream(CACHE_DIR, "*.ogg")) {
            for (Path p : stream) {
                String name = p.getFileName().toString();
                ids.add(name.substring(0, name.length() - 4));
            }
        } catch (IOException e) {
            BridaVanClient.LOGGER.error("Failed to list cache: {}", e.getMessage());
        }
        return ids;
    }

    public static void deleteSong(String songId) {
        try {
            // If deleting the .ogg throws an IOException, the .json deletion is not attempted.
            Files.deleteIfExists(resolveEntry(songId, ".ogg"));
            Files.deleteIfExists(resolveEntry(songId, ".json"));
        } catch (IOException | IllegalArgumentException e) {
            BridaVanClient.LOGGER.error("Failed to delete song {}: {}", songId, e.getMessage());
        }
    }

    /**
     * maxSize counts songs, not bytes. For example, with 12 .ogg files and maxSize 10, toRemove is
     * 2, so the two oldest by modification time are deleted along with their .json files. A file
     * whose time cannot be read sorts as 0 and goes first. If listing fails, nothing is removed.
     */
    public static void pruneIfNeeded(int maxSize) {
        List<Path> oggFiles = new ArrayList<>();
        if (!Files.isDirectory(CACHE_DIR)) return;
        try (var stream = Files.newDirectoryStream(CACHE_DIR, "*.ogg")) {
            for (Path p : stream) oggFiles.add(p);
        } catch (IOException e) {
            return;
        }
        if (oggFiles.size() <= maxSize) return;

        // Oldest files first
        oggFiles.sort(Comparator.comparingLong(f -> {
            try { return Files.getLastModifiedTime(f).toMillis(); } catch (IOException e) { return 0L; }
        }));

        int toRemove = oggFiles.size() - maxSize;
        for (int i = 0; i < toRemove; i++) {
            String name = oggFiles.get(i).getFileName().toString();
            String songId = name.substring(0, name.length() - 4);
            deleteSong(songId);
            BridaVanClient.LOGGER.info("Pruned cached song: {}", songId);
        }
    }
}
