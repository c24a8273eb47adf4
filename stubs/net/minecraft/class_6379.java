package net.minecraft;

/**
 * Stand-in for Minecraft's selectable: marks an element that can be chosen by the player (a widget).
 */
public interface class_6379 {
}
