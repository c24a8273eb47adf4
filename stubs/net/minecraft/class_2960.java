package net.minecraft;

/** Stand-in for Minecraft's Identifier: a checked namespace:path pair. */
public record class_2960(String namespace, String path) {
    public class_2960 {
        // This stub throws IllegalArgumentException, whereas Minecraft throws its own
        // InvalidIdentifierException.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
