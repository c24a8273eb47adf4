package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's game options: the volume of each sound category (1.0 unless set).
 */
public final class class_315 {
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);

    public float method_1630(class_3419 category) {
        return volumes.getOrDefault(category, 1.0f);
    }

    /** Host side: sets a category's volume (0..1). */
    public void setVolume(class_3419 category, float volume) {
        volumes.put(category, volume);
    }
}
