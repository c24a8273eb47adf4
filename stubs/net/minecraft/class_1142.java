package net.minecraft;

/**
 * Stand-in for Minecraft's music tracker: each tick, starts the game music when none is playing.
 */
public class class_1142 {
    private final class_310 client;
    private class_1113 field_5574;

    public class_1142(class_310 client) {
        this.client = client;
    }

    public void method_18669() {
        if (field_5574 == null || !client.method_1483().isPlaying(field_5574)) {
            field_5574 = new class_1113("music.game");
            client.method_1483().play(field_5574);
        }
    }
}
