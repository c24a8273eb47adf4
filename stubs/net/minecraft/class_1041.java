package net.minecraft;

/**
 * Stand-in for Minecraft's window: 854x480 pixels at GUI scale 2.
 */
public final class class_1041 {
    static final int WIDTH = 854;
    static final int HEIGHT = 480;
    static final int SCALE = 2;

    /** Width in GUI pixels. */
    public int method_4486() {
        return WIDTH / SCALE;
    }

    /** Height in GUI pixels. */
    public int method_4502() {
        return HEIGHT / SCALE;
    }
}
