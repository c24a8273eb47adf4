package net.minecraft;

/** Stand-in for Minecraft's client-side play connection: the client's end of a {@link class_3244}. */
public class class_634 {
    public final class_3244 connection;

    public class_634(class_3244 connection) {
        this.connection = connection;
    }
}
