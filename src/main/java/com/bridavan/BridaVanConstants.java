package com.bridavan;

/**
 * Shared tuning values; tick counts assume 20 server ticks per second.
 */
public final class BridaVanConstants {

    private BridaVanConstants() {} // Prevent instantiation

    public static final String MOD_ID = "bridavan";
    public static final String REGISTRY_NAMESPACE = "bridavan";
    public static final String MOD_VERSION = "0.3.0";
    public static final int PROTOCOL_VERSION = 3;

    // ── Generation ──────────────────────────────────────────────────────────
    public static final int[] DURATION_OPTIONS = {15, 30, 60, 120, 180};
    /**
     * One of the values in DURATION_OPTIONS.
     */
    public static final int DEFAULT_DURATION = 60;

    /** Inference step presets, one per quality level. */
    public static final int[] QUALITY_STEPS = {8, 50, 100};

    /** Human-readable label for each step in {@link #QUALITY_STEPS}. */
    public static final String[] QUALITY_LABELS = {"Fast", "Balanced", "Best"};

    /** Default inference step count. */
    public static final int DEFAULT_INFERENCE_STEPS = 100;

    /**
     * Equal to the largest and smallest DURATION_OPTIONS entries; keep them in step if the options
     * change.
     */
    public static final int MAX_DURATION = 180;
    public static final int MIN_DURATION = 15;
    public static final int MAX_PROMPT_LENGTH = 512;
    public static final int MAX_LYRICS_LENGTH = 4096;
    public static final String DEFAULT_LYRICS = "[Instrumental]";
    /** Ticks between generation status polls (3 seconds = 60 ticks) */
    public static final int GENERATION_POLL_TICKS = 60;

    // ── Validation ──────────────────────────────────────────────────────────
    public static final int VALIDATION_POLL_TICKS = 6000; // 5 minutes
    public static final int VALIDATION_HOURS = 24;
    /**
     * 7 days is 168 hours, seven VALIDATION_HOURS intervals.
     */
    public static final int GRACE_DAYS = 7;

    // ── Community ───────────────────────────────────────────────────────────
    public static final String DISCORD_URL = "https://invite.example/community";

    // ── Stats ───────────────────────────────────────────────────────────────
    public static final int MAX_CACHE_SIZE = 50;

    // ── GUI ──────────────────────────────────────────────────────────────
    public static final float DEFAULT_PRIVATE_VOLUME = 1.0f;

    // ── Broadcast ─────────────────────────────────────────────────────────
    /** Ticks between broadcast progress updates (3 seconds = 60 ticks) */
    public static final int BROADCAST_PROGRESS_UPDATE_TICKS = 60;
    /** Default broadcast volume */
    public static final float DEFAULT_BROADCAST_VOLUME = 1.0f;
}
