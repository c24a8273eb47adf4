package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Minecraft's client player: its name and id, and the messages shown to it, each printed
 * and kept as "[chat] text" or "[action bar] text".
 */
public class class_746 {
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final UUID uuid;
    private final String name;

    public class_746(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 text, boolean actionBar) {
        // Printed and listed here, never drawn on screen.
        String line = (actionBar ? "[action bar] " : "[chat] ") + text.getString();
        messages.add(line);
        System.out.println(line);
    }
}
