/*
 * Implements the version adapter by passing namespace and path unchanged to
 * class_2960.method_60655 and returning its result.
 */
package com.bridavan.compat.v1_21_6;

import com.bridavan.compat.BridaVanVersionAdapter;

public class VersionAdapterImpl implements BridaVanVersionAdapter {

  @Override
  public net.minecraft.class_2960 createId(String namespace, String path) {
    return net.minecraft.class_2960.method_60655(namespace, path);
  }
}
