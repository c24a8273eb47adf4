package net.minecraft;

/**
 * Stand-in for Minecraft's character input: one typed character (a Unicode code point).
 */
public record class_11905(int codepoint) {
}
