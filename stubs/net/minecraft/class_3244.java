package net.minecraft;

/** Stand-in for Minecraft's server-side play connection: links a server player to its client. */
public class class_3244 {
    private final class_3222 player;
    public final class_310 client;

    public class_3244(class_3222 player, class_310 client) {
        this.player = player;
        this.client = client;
    }

    public class_3222 method_32311() {
        return player;
    }
}
