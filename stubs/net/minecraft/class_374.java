package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's toast manager: shows added toasts stacked in the top right corner, updating them
 * each client tick and dropping each one once it asks to hide.
 */
public class class_374 {
    private final List<Shown> toasts = new CopyOnWriteArrayList<>();

    private record Shown(class_368 toast, long since) {
    }

    public void method_1999(class_368 toast) {
        // Shown at once, not queued or slid in as in Minecraft.
        toasts.add(new Shown(toast, System.currentTimeMillis()));
    }

    void tick() {
        for (Shown s : toasts) {
            s.toast.method_61989(this, System.currentTimeMillis() - s.since);
            if (s.toast.method_61988() == class_368.class_369.field_2209) {
                toasts.remove(s);
            }
        }
    }

    void draw(class_332 g, class_327 font, int screenWidth) {
        int y = 0;
        for (Shown s : toasts) {
            int x = screenWidth - s.toast.method_29049();
            g.translate(x, y);
            s.toast.method_1986(g, font, System.currentTimeMillis() - s.since);
            g.translate(-x, -y);
            y += s.toast.method_29050();
        }
    }
}
