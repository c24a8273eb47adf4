/*
 * An immutable record of one generated song, used both as a library entry and as the JSON written
 * to disk, with cache file names derived from songId.
 */
package com.bridavan.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record SongMetadata(
    String songId,
    String prompt,
    String lyrics,
    int duration,
    int seed,
    String audioUrl,
    long generatedAt,
    String name
) {
    /**
     * A null or blank name falls back to prompt.
     */
    public String displayName() {
        return (name != null && !name.isBlank()) ? name : prompt;
    }

    public String oggFilename() {
        return songId + ".ogg";
    }

    public String jsonFilename() {
        return songId + ".json";
    }
}
