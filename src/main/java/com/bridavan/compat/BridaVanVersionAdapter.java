/*
 * Chooses the first implementation that ServiceLoader finds when the interface initializes, and
 * throws RuntimeException if none exists.
 */
package com.bridavan.compat;

import java.util.ServiceLoader;

import net.minecraft.class_2960;

public interface BridaVanVersionAdapter {
    BridaVanVersionAdapter INSTANCE = ServiceLoader.load(BridaVanVersionAdapter.class)
            .findFirst()
            .orElseThrow(() -> new RuntimeException("No BridaVanVersionAdapter found"));

    class_2960 createId(String namespace, String path);
}
