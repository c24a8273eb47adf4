package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server world: knows its server. */
public class class_3218 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }
}
