package net.minecraft;

/**
 * Stand-in for Minecraft's client world: only its tick clock, advanced by the client's tick.
 */
public class class_638 {
    private long time;

    public long method_75260() {
        return time;
    }

    void tick() {
        time++;
    }
}
