package net.minecraft;

/**
 * Stand-in for Minecraft's text style: an immutable colour and bold flag, each unset (null) until given.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);

    final Integer color;
    final Boolean bold;

    private class_2583(Integer color, Boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public class_2583 method_10982(boolean bold) {
        return new class_2583(color, bold);
    }

    public class_2583 method_36139(int color) {
        return new class_2583(color & 0xFFFFFF, bold);
    }

    /** This style, with unset values taken from the parent. */
    class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold);
    }

    boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    /** The colour to draw with: this style's colour (keeping the given alpha) or the given one. */
    int tint(int argb) {
        return color == null ? argb : (argb & 0xFF000000) | color;
    }
}
