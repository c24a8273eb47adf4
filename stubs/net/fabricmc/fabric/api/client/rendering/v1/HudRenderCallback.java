package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Stand-in for Fabric API's HUD render callback: fired each frame while in a world, to draw over the game.
 */
@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.create(listeners -> (graphics, counter) -> {
        for (HudRenderCallback l : listeners) {
            l.onHudRender(graphics, counter);
        }
    });

    void onHudRender(class_332 graphics, class_9779 counter);
}
