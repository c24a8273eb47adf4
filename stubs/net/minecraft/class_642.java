package net.minecraft;

/**
 * Stand-in for Minecraft's server list entry: the name and address of the server the client joined.
 */
public class class_642 {
    public final String name;
    public final String address;

    public class_642(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
