package com.bridavan.client;

import com.bridavan.client.screen.BridaVanMenuScreen;
import com.bridavan.client.screen.TrialExpiredScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Key bindings for BridaVan client-side.
 *
 * - Open the BridaVan menu
 */
@Environment(EnvType.CLIENT)
public final class BridaVanKeyBindings {

    private static class_304 openMenuKey;

    private BridaVanKeyBindings() {}

    /**
     * Register all key bindings.
     */
    public static void register() {
        // This must run before handleTick, which dereferences openMenuKey.
        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bridavan.open_menu",
                46, // GLFW key code for '.'
                class_304.class_11900.field_62556
        ));
    }

    /**
     * Handle key bindings each client tick.
     * Called from BridaVanClient's ClientTickEvents.END_CLIENT_TICK.
     *
     * Guard: only executes in multiplayer.
     */
    public static void handleTick(class_310 client) {
        // The loop drains every press queued this tick. Each continue drops only that press.
        while (openMenuKey.method_1436()) {
            if (client.field_1755 != null) continue; // another screen open
            // Checks run in order: open screen, method_1558, handshake timeout, then license. The
            // first one that fails decides the outcome.
            if (client.method_1558() == null) {
                // Show error message in singleplayer
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43471("bridavan.error.singleplayer"), true);
                }
                continue;
            }

            // Handshake timeout → show error instead of menu
            if (BridaVanClientState.getHandshakeState()
                    == BridaVanClientState.HandshakeState.TIMEOUT) {
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43471("bridavan.error.handshake_timeout"), true);
                }
                continue;
            }

            // Trial / license check: invalid → show expired screen instead of menu
            if (!BridaVanClientState.isLicenseValid()) {
                client.method_1507(new TrialExpiredScreen());
                continue;
            }

            // All checks passed → open main menu
            client.method_1507(new BridaVanMenuScreen());
        }
    }
}
