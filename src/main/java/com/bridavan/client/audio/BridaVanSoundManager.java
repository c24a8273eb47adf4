/*
 * Keeps one shared audio player plus the current song and a playback state, all static, for
 * private listening. playSong sets the state to LOADING, then plays at once from SongCache or
 * downloads first and plays when the download finishes. tick must be called repeatedly: it applies
 * volume while playing and clears the song once the player reports it is done. The stop methods
 * and failed downloads put the state back to STOPPED.
 */
package com.bridavan.client.audio;

import com.bridavan.client.BridaVanClient;
import com.bridavan.client.config.BridaVanClientConfig;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class BridaVanSoundManager {

    @Environment(EnvType.CLIENT)
    public enum PlaybackState { STOPPED, LOADING, PLAYING, PAUSED }

    /**
     * currentSong and state are plain static fields with no locking; the download callback changes
     * them only inside the task passed to class_310.method_1551().execute.
     */
    private static final OggAudioPlayer player = new OggAudioPlayer();
    private static SongMetadata currentSong = null;
    /**
     * Transitions: STOPPED to LOADING in playSong, LOADING to PLAYING in startPlayback, PLAYING
     * and PAUSED swap in togglePlayPause, and anything to STOPPED in stop, stopAll, cleanup, tick
     * or a failed download.
     */
    private static PlaybackState state = PlaybackState.STOPPED;

    private BridaVanSoundManager() {}

    /**
     * Play a song by its metadata. If already cached, play immediately.
     * Otherwise, download first then play.
     * If called with the same song already playing, toggles play/pause.
     */
    public static void playSong(SongMetadata song) {
        if (song == null) return;

        // If same song already playing, toggle
        if (currentSong != null && currentSong.songId().equals(song.songId())) {
            togglePlayPause();
            return;
        }

        // Stop current playback
        player.stop();
        currentSong = song;
        state = PlaybackState.LOADING;

        if (SongCache.isCached(song.songId())) {
            startPlayback(SongCache.getCachedPath(song.songId()));
        } else {
            // SongCache completes this future with null on any failure, never exceptionally. The
            // songId is compared again in the callback because the user may have chosen another
            // song or stopped meanwhile; a stale download stays cached but does not play.
            SongCache.downloadAndCache(song.songId(), song.audioUrl())
                .thenAccept(path -> class_310.method_1551().execute(() -> {
                    // Checked on the main thread, so a stop in the meantime is seen
                    if (path != null && currentSong != null && currentSong.songId().equals(song.songId())) {
                        startPlayback(path);
                        // Broadcast > Private: a broadcast that is on keeps the song paused until it stops
                        if (BroadcastSoundManager.isBroadcasting()) togglePlayPause();
                    } else if (currentSong != null && currentSong.songId().equals(song.songId())) {
                        // Download failed for the song still selected
                        currentSong = null;
                        state = PlaybackState.STOPPED;
                    }
                }));
        }
    }

    /**
     * Needs a non-null currentSong, because the log line dereferences it; both callers set or
     * check it first. The volume is read from config on each start.
     */
    private static void startPlayback(Path oggPath) {
        player.setVolume(BridaVanClientConfig.getPrivateVolume());
        player.play(oggPath);
        state = PlaybackState.PLAYING;
        BridaVanClient.LOGGER.info("Now playing: {}", currentSong.prompt());
    }

    public static void togglePlayPause() {
        if (state == PlaybackState.PLAYING) {
            player.pause();
            state = PlaybackState.PAUSED;
        } else if (state == PlaybackState.PAUSED) {
            player.resume();
            state = PlaybackState.PLAYING;
        }
    }

    public static void stop() {
        player.stop();
        currentSong = null;
        state = PlaybackState.STOPPED;
    }

    /** Updates the volume and handles auto-stop when the song finishes. */
    public static void tick() {
        // Polling happens only while PLAYING, so a PAUSED or LOADING song is never auto-stopped.
        if (state == PlaybackState.PLAYING) {
            player.updateVolume();
            if (player.isDone()) {
                BridaVanClient.LOGGER.info("Playback finished: {}", currentSong != null ? currentSong.songId() : "?");
                currentSong = null;
                state = PlaybackState.STOPPED;
            }
        }
    }

    public static SongMetadata getCurrentSong() { return currentSong; }
    public static PlaybackState getState() { return state; }
    public static boolean isPlaying() { return state == PlaybackState.PLAYING; }
    public static boolean isPaused() { return state == PlaybackState.PAUSED; }
    public static boolean isLoading() { return state == PlaybackState.LOADING; }
    public static float getProgress() { return player.getProgress(); }
    public static float getElapsedSeconds() { return player.getElapsedSeconds(); }
    public static float getTotalSeconds() { return player.getTotalSeconds(); }

    /**
     * Saves to config and applies to the running player; later startPlayback calls read the value
     * back from config.
     */
    public static void setPrivateVolume(float volume) {
        BridaVanClientConfig.setPrivateVolume(volume);
        player.setVolume(volume);
    }

    public static void stopAll() {
        player.stop();
        currentSong = null;
        state = PlaybackState.STOPPED;
    }

    /**
     * Unlike stop and stopAll, this calls player.cleanup instead of player.stop.
     */
    public static void cleanup() {
        player.cleanup();
        currentSong = null;
        state = PlaybackState.STOPPED;
    }
}
