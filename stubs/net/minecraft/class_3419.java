package net.minecraft;

/**
 * Stand-in for Minecraft's sound category (only the master volume here).
 */
public enum class_3419 {
    field_15250
}
