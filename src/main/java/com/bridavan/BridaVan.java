/*
 * Entry point that builds one shared set of components from the loaded config and hooks them to
 * server events; the static instance and getters let other code reach them. Once the server has
 * started, the license manager is initialized with its address and port. Each server tick then
 * drives generation polling, periodic license validation and the broadcast tick. A disconnect
 * cancels the player's generation tasks and drops them from the broadcast queue.
 */
package com.bridavan;

import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.command.BridaVanCommand;
import com.bridavan.config.ContentFilter;
import com.bridavan.config.LicenseStore;
import com.bridavan.config.BridaVanConfig;
import com.bridavan.generation.GenerationManager;
import com.bridavan.license.LicenseManager;
import com.bridavan.license.LicenseValidator;
import com.bridavan.network.BridaVanNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridaVan implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger(BridaVanConstants.MOD_ID);

    /**
     * Set at the start of onInitialize and null before it; BroadcastManager reads the license key
     * through getInstance, so it must not be used before initialization.
     */
    private static BridaVan instance;

    private BridaVanConfig config;
    private LicenseManager licenseManager;
    private GenerationManager generationManager;
    private BroadcastManager broadcastManager;
    private ContentFilter contentFilter;
    /**
     * Counts END_SERVER_TICK callbacks since initialization; each periodic task fires when this is
     * a multiple of its interval.
     */
    private int tickCounter = 0;

    @Override
    public void onInitialize() {
        // Assigned first so getInstance returns this object from every callback registered below.
        instance = this;
        LOGGER.info("Initializing BridaVan...");

        // 1. Load config
        config = BridaVanConfig.load();

        // 2. Initialize components
        LicenseStore licenseStore = new LicenseStore();
        // The config must already be loaded because the validator and the generation manager take
        // its API URL when they are built.
        LicenseValidator licenseValidator = new LicenseValidator(config.getApiUrl());
        licenseManager = new LicenseManager(licenseStore, licenseValidator);
        generationManager = new GenerationManager(config.getApiUrl());
        broadcastManager = new BroadcastManager(config);
        contentFilter = new ContentFilter();
        contentFilter.load();

        // 3. Register networking
        BridaVanNetworking.registerPayloads();
        BridaVanNetworking.registerReceivers();

        // 4. Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            BridaVanCommand.register(dispatcher);
        });

        // 5. Server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Runs at server start rather than in onInitialize because the address and port come
            // from the running server; a null from method_3819 becomes localhost.
            String serverIp = server.method_3819() != null ? server.method_3819() : "localhost";
            int port = server.method_3756();
            licenseManager.initialize(serverIp, port);
            LOGGER.info("BridaVan ready \u2014 license state: {}", licenseManager.getState());
        });

        // 6. Server tick — generation polling + periodic validation + broadcast end check
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;

            // Poll generation tasks every 3 seconds
            if (tickCounter % BridaVanConstants.GENERATION_POLL_TICKS == 0) {
                generationManager.pollPendingResults(server);
            }

            // Periodic license validation every 5 minutes
            if (tickCounter % BridaVanConstants.VALIDATION_POLL_TICKS == 0) {
                // Because 6000 is a multiple of 60, on tick 6000 generation polling runs first and
                // validation second within the same callback.
                int playerCount = server.method_3760().method_14574();
                licenseManager.periodicValidation(generationManager.getActiveCount(), playerCount);
            }

            // Broadcast end detection + progress updates
            broadcastManager.tick(server);
        });

        // 7. Cleanup on disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The player's method_5667 value is the key for both the generation cancellation and
            // the queue removal.
            class_3222 player = handler.method_32311();
            generationManager.cancelForPlayer(player.method_5667());
            broadcastManager.removePlayer(server, player.method_5667());
        });

        LOGGER.info("BridaVan initialized");
    }

    /**
     * Only the broadcast manager is handed the new config object; the content filter reloads its
     * own data.
     */
    public void reloadConfig() {
        config = BridaVanConfig.load();
        broadcastManager.reloadConfig(config);
        contentFilter.load();
        LOGGER.info("BridaVan config reloaded");
    }

    public static BridaVan getInstance() { return instance; }
    public BridaVanConfig getConfig() { return config; }
    public LicenseManager getLicenseManager() { return licenseManager; }
    public GenerationManager getGenerationManager() { return generationManager; }
    public BroadcastManager getBroadcastManager() { return broadcastManager; }
    public ContentFilter getContentFilter() { return contentFilter; }
}
