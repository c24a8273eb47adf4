package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's key binding: a named key (GLFW code) in a category that counts its presses;
 * method_1436 uses up one press at a time.
 */
public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    public final String translationKey;
    public final int code;
    public final class_11900 category;
    private int presses;

    public class_304(String translationKey, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public synchronized boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    /** Forgets every pending press of every binding. */
    public static void method_1437() {
        for (class_304 k : ALL) {
            synchronized (k) {
                k.presses = 0;
            }
        }
    }

    /** Host side: the key with this GLFW code was pressed; returns whether any binding uses it. */
    public static boolean press(int code) {
        boolean bound = false;
        for (class_304 k : ALL) {
            if (k.code == code) {
                synchronized (k) {
                    k.presses++;
                }
                bound = true;
            }
        }
        return bound;
    }

    /** Stand-in for a key binding category. */
    public record class_11900(String id) {
        public static final class_11900 field_62556 = new class_11900("misc");
    }
}
