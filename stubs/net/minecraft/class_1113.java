package net.minecraft;

/**
 * Stand-in for Minecraft's sound instance: one playing of a named sound.
 */
public class class_1113 {
    public final String id;

    public class_1113(String id) {
        this.id = id;
    }
}
