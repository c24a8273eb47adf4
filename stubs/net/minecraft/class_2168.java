package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's command source: the player who runs a command, on a server. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_12099.PermissionSet method_75037() {
        return player.method_75004();
    }

    public MinecraftServer method_9211() {
        return server;
    }

    /** Sends command feedback to the player as a chat message. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps ignored; the game also informs operators.
        player.method_7353(feedback.get(), false);
    }
}
