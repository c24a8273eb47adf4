package com.bridavan.client;

import com.bridavan.BridaVanConstants;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.audio.SongCache;
import com.bridavan.client.audio.SongLibrary;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.config.BridaVanClientConfig;
import com.bridavan.client.network.BridaVanClientNetworking;
import com.bridavan.client.screen.widget.GenerationIndicator;
import com.bridavan.client.screen.widget.PlaybackHud;
import com.bridavan.network.payloads.HandshakeC2S;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BridaVan Client-Side Mod Initializer.
 *
 * Handles:
 * - Key binding for opening the menu
 * - Client networking (receives broadcasts / server data)
 * - HUD widget rendering (PlaybackHud + GenerationIndicator)
 * - Private OGG audio playback via custom BridaVanSoundManager
 * - Handshake (sent on JOIN, timeout checked each tick)
 * - Cleanup on disconnect
 */
@Environment(EnvType.CLIENT)
public class BridaVanClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("BridaVan Client");

    /**
     * Setup runs once, in this order. The final log reads SongLibrary.size() after SongCache and
     * SongLibrary have been initialized.
     */
    @Override
    public void onInitializeClient() {
        LOGGER.info("BridaVan Client initializing...");

        // 1. Load client config
        BridaVanClientConfig.load();

        // 2. Initialize SongCache + SongLibrary
        SongCache.init();
        SongLibrary.init();

        // 3. Register client-side networking
        BridaVanClientNetworking.registerReceivers();

        // 4. Register key bindings
        BridaVanKeyBindings.register();

        // 5. Register HUD rendering (PlaybackHud + GenerationIndicator)
        HudRenderCallback.EVENT.register((graphics, deltaTracker) -> {
            // Each widget reads its own value from deltaTracker.method_60637(true), and both
            // receive the same argument.
            PlaybackHud.render(graphics, deltaTracker.method_60637(true));
            GenerationIndicator.render(graphics, deltaTracker.method_60637(true));
        });

        // 6. Register client tick callback
        //    Handles: key bindings, audio tick, handshake timeout
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Handle key bindings
            BridaVanKeyBindings.handleTick(client);

            // Tick audio players
            BridaVanSoundManager.tick();
            // Both managers are ticked every client tick, connected or not.
            // BroadcastSoundManager.tick returns at once when there is no broadcast.
            BroadcastSoundManager.tick();

            // Check handshake timeout
            if (client.field_1687 != null) {
                long currentTick = client.field_1687.method_75260();
                // This returns true only on the PENDING to TIMEOUT transition, so the warnings
                // below log once per handshake, not every tick.
                if (BridaVanClientState.checkHandshakeTimeout(currentTick)) {
                    // Integer division: 100 / 20 logs 5.
                    LOGGER.warn("[Handshake] Timed out waiting for server response ({}s)",
                            BridaVanClientState.HANDSHAKE_TIMEOUT_TICKS / 20);
                    LOGGER.warn("[Handshake] Server may not have BridaVan mod installed");
                }
            }
        });

        // 7. Send handshake on connect
        //    Send: modVersion + protocolVersion
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            LOGGER.info("[Handshake] Sending handshake to server...");
            // The handshake is sent before the state becomes PENDING. The timeout window starts at
            // the tick recorded below.
            ClientPlayNetworking.send(new HandshakeC2S(BridaVanConstants.MOD_VERSION, BridaVanConstants.PROTOCOL_VERSION));

            if (client.field_1687 != null) {
                BridaVanClientState.setHandshakeSent(client.field_1687.method_75260());
            } else {
                // With field_1687 null, the window is measured from tick 0.
                BridaVanClientState.setHandshakeSent(0L);
            }
        });

        // 8. Cleanup on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // stopAll is used instead of stopBroadcast, so paused private playback is not resumed
            // on disconnect.
            LOGGER.info("Disconnected from server — cleaning up BridaVan");

            // Stop Private audio
            BridaVanSoundManager.stopAll();

            // Stop Broadcast audio
            BroadcastSoundManager.stopAll();

            // Reset HUD
            GenerationIndicator.reset();

            // Reset state
            BridaVanClientState.reset();
        });

        LOGGER.info("BridaVan Client initialized. Song library: {} songs cached.",
                SongLibrary.size());
    }
}
