package net.minecraft;

/**
 * Stand-in for Minecraft's render tick counter: how far (0..1) the frame is into the current tick.
 */
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
