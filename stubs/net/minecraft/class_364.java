package net.minecraft;

/**
 * Stand-in for Minecraft's GUI element: receives mouse and keyboard input and may hold the focus.
 * Each handler returns whether it used the input; by default none does.
 */
public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubleClick) {
        return false;
    }

    default boolean method_25406(class_11909 click) {
        return false;
    }

    default boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    default boolean method_25404(class_11908 key) {
        return false;
    }

    default boolean method_25400(class_11905 chr) {
        return false;
    }

    default void method_25365(boolean focused) {
    }

    default boolean method_25370() {
        return false;
    }
}
