/*
 * Holds the client's mutable BridaVan state in static fields: handshake progress, the license
 * flag, the server's mod version, the pending and last generated song, queue position and
 * now-playing progress. The JOIN handler calls setHandshakeSent with the world's current tick.
 * Every end-of-tick callback passes the current tick to checkHandshakeTimeout. The key binding
 * handler reads the handshake state and license flag to decide whether the menu opens. The
 * DISCONNECT handler calls reset after stopping audio, so nothing from one server carries into the
 * next.
 */
package com.bridavan.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side runtime state for BridaVan.
 * Static holder for mutable client mod state.
 */
@Environment(EnvType.CLIENT)
public final class BridaVanClientState {

    /** Handshake timeout in ticks (100 = 5s at 20 TPS). */
    public static final int HANDSHAKE_TIMEOUT_TICKS = 100;

    // ==================== Handshake ====================

    /**
     * Handshake state machine.
     * States transition: NOT_SENT → PENDING → RECEIVED or TIMEOUT.
     */
    @Environment(EnvType.CLIENT)
    public enum HandshakeState {
        NOT_SENT,
        PENDING,
        /**
         * RECEIVED is reached only through setHandshakeState; no method in this class moves to it
         * on its own.
         */
        RECEIVED,
        /**
         * Only checkHandshakeTimeout sets TIMEOUT, and from then on the key binding handler shows
         * an error instead of opening the menu.
         */
        TIMEOUT
    }

    /**
     * Starting at NOT_SENT means checkHandshakeTimeout does nothing until setHandshakeSent moves
     * the state to PENDING.
     */
    private static HandshakeState handshakeState = HandshakeState.NOT_SENT;
    /**
     * Holds 0 when JOIN fired without a client world, so the timeout is then measured from tick 0.
     */
    private static long handshakeSentTick = 0L;
    private static boolean licenseValid = false;
    private static String serverModVersion = null;
    /**
     * A non-null call id is what isGenerating treats as a generation having started.
     */
    private static String pendingGenerationCallId = null;
    private static String pendingGenerationStatus = null;
    private static String lastGeneratedSongId = null;
    private static String lastGeneratedPrompt = null;
    private static String lastGeneratedAudioUrl = null;
    /**
     * Zero is both the initial and the reset value, so a seed of 0 cannot be told apart from no
     * generated song.
     */
    private static int lastGeneratedSeed = 0;
    private static String pendingGenerationLyrics = null;

    /** Timestamp when generation completed. */
    private static long generationCompletedAt = 0L;

    private BridaVanClientState() {}

    // ==================== Handshake ====================

    public static HandshakeState getHandshakeState() {
        return handshakeState;
    }

    public static void setHandshakeState(HandshakeState state) {
        handshakeState = state;
    }

    /**
     * Overwrites any earlier state, including TIMEOUT, so a new handshake restarts the timeout
     * window from currentTick.
     */
    public static void setHandshakeSent(long currentTick) {
        handshakeState = HandshakeState.PENDING;
        handshakeSentTick = currentTick;
    }

    /** Checks for a timeout (handshake pending with no answer for more than 5 seconds). */
    public static boolean checkHandshakeTimeout(long currentTick) {
        // The difference must exceed the limit. For a handshake sent at tick 1000, tick 1100 gives
        // 100, which still waits, and tick 1101 gives 101, which times out.
        if (handshakeState == HandshakeState.PENDING
                && (currentTick - handshakeSentTick) > HANDSHAKE_TIMEOUT_TICKS) {
            // Leaving PENDING makes later calls return false, so the caller logs its warning only
            // once per handshake.
            handshakeState = HandshakeState.TIMEOUT;
            return true;
        }
        return false;
    }

    // ==================== License ====================

    public static boolean isLicenseValid() {
        return licenseValid;
    }

    public static void setLicenseValid(boolean valid) {
        licenseValid = valid;
    }

    // ==================== Server Version ====================

    public static String getServerModVersion() {
        return serverModVersion;
    }

    public static void setServerModVersion(String version) {
        serverModVersion = version;
    }

    // ==================== Generation Control ====================

    public static String getPendingGenerationCallId() {
        return pendingGenerationCallId;
    }

    public static void setPendingGenerationCallId(String callId) {
        pendingGenerationCallId = callId;
    }

    /** Current generation status. */
    public static String getPendingGenerationStatus() {
        return pendingGenerationStatus;
    }

    public static void setPendingGenerationStatus(String status) {
        pendingGenerationStatus = status;
    }

    /** Whether a generation is in progress (a callId is set and the status is not error). */
    public static boolean isGenerating() {
        // For example, call id "abc" with status null gives true, and with status "error" gives
        // false. A null call id gives false whatever the status, and the constant-first equals
        // accepts a null status.
        return pendingGenerationCallId != null
                && !"error".equals(pendingGenerationStatus);
    }

    // ==================== Last Generated Song ====================

    public static String getLastGeneratedSongId() {
        return lastGeneratedSongId;
    }

    public static String getLastGeneratedPrompt() {
        return lastGeneratedPrompt;
    }

    public static String getLastGeneratedAudioUrl() {
        return lastGeneratedAudioUrl;
    }

    public static int getLastGeneratedSeed() {
        return lastGeneratedSeed;
    }

    /**
     * All four values are replaced together, with no null checks, so a later getter can return
     * null if a null was passed.
     */
    public static void setLastGeneratedSong(String songId, String prompt, String audioUrl, int seed) {
        lastGeneratedSongId = songId;
        lastGeneratedPrompt = prompt;
        lastGeneratedAudioUrl = audioUrl;
        lastGeneratedSeed = seed;
    }

    public static String getPendingGenerationLyrics() {
        return pendingGenerationLyrics;
    }

    public static void setPendingGenerationLyrics(String lyrics) {
        pendingGenerationLyrics = lyrics;
    }

    public static long getGenerationCompletedAt() {
        return generationCompletedAt;
    }

    public static void setGenerationCompletedAt(long timestamp) {
        generationCompletedAt = timestamp;
    }

    // ==================== Queue State ====================

    private static int queueSize = 0;
    private static int playerQueuePosition = 0;
    private static String currentDjName = "";

    public static int getQueueSize() { return queueSize; }
    public static int getPlayerQueuePosition() { return playerQueuePosition; }
    public static String getCurrentDjName() { return currentDjName; }

    public static void setQueueState(int size, int position, String dj) {
        queueSize = size;
        playerQueuePosition = position;
        // Storing a null DJ as "" keeps getCurrentDjName from ever returning null, matching the
        // initial and reset value.
        currentDjName = dj != null ? dj : "";
    }

    // ==================== Now Playing Progress ====================

    private static int nowPlayingElapsed = 0;
    private static int nowPlayingTotal = 0;

    public static int getNowPlayingElapsed() { return nowPlayingElapsed; }
    public static int getNowPlayingTotal() { return nowPlayingTotal; }

    public static void setNowPlayingProgress(int elapsed, int total) {
        // Values are stored as given, with no check that elapsed stays within total.
        nowPlayingElapsed = elapsed;
        nowPlayingTotal = total;
    }

    // ==================== Reset ====================

    /**
     * Reset all state on disconnect.
     */
    public static void reset() {
        // Every field, including the queue and progress fields declared below, returns to its
        // declared initial value.
        handshakeState = HandshakeState.NOT_SENT;
        handshakeSentTick = 0L;
        licenseValid = false;
        serverModVersion = null;
        pendingGenerationCallId = null;
        pendingGenerationStatus = null;
        pendingGenerationLyrics = null;
        lastGeneratedSongId = null;
        lastGeneratedPrompt = null;
        lastGeneratedAudioUrl = null;
        lastGeneratedSeed = 0;
        generationCompletedAt = 0L;
        queueSize = 0;
        playerQueuePosition = 0;
        currentDjName = "";
        nowPlayingElapsed = 0;
        nowPlayingTotal = 0;
    }
}
