package net.minecraft;

/**
 * Stand-in for Minecraft's ordered text: one wrapped line of styled characters.
 */
public record class_5481(String text, class_2583 style) {
}
