package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server player: a name, a UUID, an operator level and a connection. */
public class class_3222 {
    private final class_3218 world;
    private final String name;
    private final UUID uuid;
    private final int permissionLevel;
    /** The connection to this player's client; null while none is connected. */
    public class_3244 networkHandler;

    public class_3222(MinecraftServer server, String name, UUID uuid, int permissionLevel) {
        this.world = new class_3218(server);
        this.name = name;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_3218 method_51469() {
        return world;
    }

    public class_12099.PermissionSet method_75004() {
        return permission -> permissionLevel >= permission.level();
    }

    /** Sends a chat (or action-bar) message to the player's client. */
    public void method_7353(class_2561 message, boolean actionBar) {
        // Goes straight to the client thread here; Minecraft sends a packet.
        class_3244 connection = networkHandler;
        if (connection == null) return;
        connection.client.execute(() -> {
            if (connection.client.field_1724 != null) connection.client.field_1724.method_7353(message, actionBar);
        });
    }
}
