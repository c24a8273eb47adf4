/*
 * Builds identifiers for ServiceLoader-based lookup by passing namespace and path straight to
 * class_2960.method_60655.
 */
package com.bridavan.compat.v1_21_11;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_2960;

public class VersionAdapterImpl implements BridaVanVersionAdapter {

    @Override
    public class_2960 createId(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }
}
