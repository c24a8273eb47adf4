package com.bridavan.client.audio;

import com.bridavan.client.BridaVanClient;
import com.bridavan.client.config.BridaVanClientConfig;
import com.bridavan.client.screen.widget.NowPlayingToast;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Client-side broadcast (DJ station) audio playback manager.
 *
 * Handles:
 * - Downloading/caching OGG audio from backend
 * - Playing broadcast at configurable volume
 * - Muting/unmuting
 * - Pausing private playback while broadcast is active
 * - Showing the Now Playing toast
 *
 * Priority: Broadcast > Private
 */
@Environment(EnvType.CLIENT)
public final class BroadcastSoundManager {

    /**
     * One shared player means a new broadcast always replaces the previous one.
     */
    private static final OggAudioPlayer player = new OggAudioPlayer();
    private static BroadcastInfo current = null;
    // Muted state lives in BridaVanClientConfig (saved), shared with the Settings tab

    private BroadcastSoundManager() {}

    /**
     * Information about the currently playing broadcast.
     */
    @Environment(EnvType.CLIENT)
    public record BroadcastInfo(
            String songId,
            String djName,
            String prompt,
            int durationSeconds,
            long startedAtMillis
    ) {}

    /**
     * Start a new broadcast.
     *
     * 1. Pause Private playback (if active)
     * 2. Stop any current broadcast
     * 3. Download + play new broadcast
     *
     * @param songId    service.song_id
     * @param audioUrl  backend download URL
     * @param djName    DJ name
     * @param durationSeconds duration (seconds)
     * @param prompt    song description
     */
    public static void startBroadcast(String songId, String audioUrl, String djName,
                                       int durationSeconds, String prompt) {
        BridaVanClient.LOGGER.info("[Broadcast] Starting: song={}, dj={}, duration={}s",
                songId, djName, durationSeconds);

        // Pause private playback if active
        if (BridaVanSoundManager.isPlaying()) {
            // Here togglePlayPause acts as a pause, because isPlaying() was just true.
            BridaVanSoundManager.togglePlayPause();
            BridaVanClient.LOGGER.info("[Broadcast] Paused private playback");
        }

        // Stop current broadcast if any
        player.stop();

        // Store broadcast info
        current = new BroadcastInfo(songId, djName, prompt, durationSeconds,
                System.currentTimeMillis());

        // Show Now Playing toast
        class_310 mc = class_310.method_1551();
        // The toast shows before the audio is ready, even if the download later fails.
        mc.method_1566().method_1999(
                new NowPlayingToast(djName, prompt));

        // Check cache first
        if (SongCache.isCached(songId)) {
            startPlayback(SongCache.getCachedPath(songId));
        } else {
            // Download asynchronously
            SongCache.downloadAndCache(songId, audioUrl)
                    .thenAccept(path -> class_310.method_1551().execute(() -> {
                        // Checked and played on the main thread, so a stop in the meantime is seen
                        if (path != null && current != null
                                && current.songId.equals(songId)) {
                            // The songId check drops a download that finishes after a newer
                            // broadcast started. A null path plays nothing, while current stays
                            // set and isBroadcasting stays true.
                            startPlayback(path);
                        }
                    }));
        }
    }

    /**
     * Start playback of a downloaded OGG file.
     */
    private static void startPlayback(Path oggPath) {
        // Starting muted still plays at volume 0, so setMuted(false) can set the volume and
        // resume.
        float volume = isMuted() ? 0.0f : BridaVanClientConfig.getBroadcastVolume();
        player.setVolume(volume);
        player.play(oggPath);
        BridaVanClient.LOGGER.info("[Broadcast] Playing: {}",
                current != null ? current.prompt : "?");
    }

    /**
     * Stop the current broadcast.
     */
    public static void stopBroadcast() {
        BridaVanClient.LOGGER.info("[Broadcast] Stopping");
        player.stop();
        current = null;

        // Resume private playback
        if (BridaVanSoundManager.isPaused()) {
            // This resumes any paused private playback, not only one paused by startBroadcast.
            BridaVanSoundManager.togglePlayPause();
            BridaVanClient.LOGGER.info("[Broadcast] Resumed private playback");
        }
    }

    /**
     * Mute/unmute the broadcast.
     */
    public static void setMuted(boolean mute) {
        BridaVanClientConfig.setBroadcastMuted(mute);

        if (player.isLoaded()) {
            if (mute) {
                // Muting pauses instead of zeroing gain, so the broadcast position stops advancing
                // while muted.
                player.pause();
            } else {
                player.setVolume(BridaVanClientConfig.getBroadcastVolume());
                player.resume();
            }
        }
    }

    /**
     * Tick the broadcast player — updates volume if needed.
     */
    public static void tick() {
        if (current == null) return;

        // Keep volume in sync with config while playing unmuted
        if (!isMuted() && player.isPlaying()) {
            // The config volume is re-read every tick, so slider changes apply while playing.
            // updateVolume also picks up the current master volume.
            player.setVolume(BridaVanClientConfig.getBroadcastVolume());
            player.updateVolume();
        }
    }

    // ==================== Getters ====================

    public static boolean isBroadcasting() {
        return current != null;
    }

    public static BroadcastInfo getCurrent() {
        return current;
    }

    public static boolean isMuted() {
        return BridaVanClientConfig.isBroadcastMuted();
    }

    public static float getProgress() {
        return player.getProgress();
    }

    /** Seconds played so far. */
    public static float getElapsedSeconds() {
        return player.getElapsedSeconds();
    }

    /** Total duration in seconds. */
    public static float getTotalSeconds() {
        return player.getTotalSeconds();
    }

    public static boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Cleanup on disconnect.
     */
    public static void stopAll() {
        // Unlike stopBroadcast, this never resumes private playback.
        player.stop();
        current = null;
    }
}
