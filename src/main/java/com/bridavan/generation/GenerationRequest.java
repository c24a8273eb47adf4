package com.bridavan.generation;

import java.time.Instant;
import java.util.UUID;

/**
 * Internal record for tracking a generation request.
 */
public record GenerationRequest(
    UUID playerUuid,
    String prompt,
    String lyrics,
    int duration,
    Instant submittedAt
) {}
