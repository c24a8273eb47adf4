package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

/**
 * Stand-in for Fabric API's key binding helper: keeps the mod's key bindings beside the game's
 * (a binding hears presses of its key from the moment it is made).
 */
public final class KeyBindingHelper {
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        // Duplicates allowed; Fabric API throws instead.
        REGISTERED.add(binding);
        return binding;
    }
}
