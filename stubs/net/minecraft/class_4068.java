package net.minecraft;

/**
 * Stand-in for Minecraft's drawable: something a screen renders each frame.
 */
public interface class_4068 {
    void method_25394(class_332 graphics, int mouseX, int mouseY, float delta);
}
