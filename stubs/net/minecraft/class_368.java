package net.minecraft;

/**
 * Stand-in for Minecraft's toast: a small notice in the top right corner that updates itself, says
 * whether it still wants to be shown, and draws itself at its own origin.
 */
public interface class_368 {
    class_369 method_61988();

    void method_61989(class_374 manager, long timeSinceShown);

    void method_1986(class_332 graphics, class_327 font, long timeSinceShown);

    default int method_29049() {
        return 160;
    }

    default int method_29050() {
        return 32;
    }

    /** Whether a toast wants to be shown. */
    enum class_369 {
        field_2210,
        field_2209
    }
}
