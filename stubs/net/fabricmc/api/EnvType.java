package net.fabricmc.api;

/**
 * Stand-in for Fabric's environment type: the physical side (client or dedicated server).
 */
public enum EnvType {
    CLIENT,
    SERVER
}
