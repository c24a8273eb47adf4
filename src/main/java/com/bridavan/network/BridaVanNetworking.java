/*
 * Registers the codecs for four client-to-server and eight server-to-client payload types, then
 * installs one global server receiver for each client-to-server type. The handshake receiver
 * replies with the mod and protocol versions and whether licensed features are on. The generate
 * receiver validates and normalizes a request before passing it on, with the license key and
 * server id, to the generation manager. The broadcast and playback receivers forward to the
 * broadcast manager. All of them reach these services through BridaVan.getInstance().
 */
package com.bridavan.network;

import com.bridavan.BridaVan;
import com.bridavan.BridaVanConstants;
import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.config.BridaVanConfig;
import com.bridavan.license.LicenseManager;
import com.bridavan.network.payloads.BroadcastQueueUpdateS2C;
import com.bridavan.network.payloads.BroadcastRequestC2S;
import com.bridavan.network.payloads.BroadcastStartS2C;
import com.bridavan.network.payloads.BroadcastStopS2C;
import com.bridavan.network.payloads.GenerateRequestC2S;
import com.bridavan.network.payloads.GenerationCompleteS2C;
import com.bridavan.network.payloads.GenerationStatusS2C;
import com.bridavan.network.payloads.HandshakeC2S;
import com.bridavan.network.payloads.HandshakeResponseS2C;
import com.bridavan.network.payloads.NowPlayingS2C;
import com.bridavan.network.payloads.PlaybackActionC2S;
import com.bridavan.network.payloads.VanillaMusicControlS2C;

import java.util.Arrays;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side payload registration and packet receivers.
 */
public class BridaVanNetworking {

    public static void registerPayloads() {
        // C→S
        PayloadTypeRegistry.playC2S().register(HandshakeC2S.TYPE, HandshakeC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(GenerateRequestC2S.TYPE, GenerateRequestC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(BroadcastRequestC2S.TYPE, BroadcastRequestC2S.CODEC);
        PayloadTypeRegistry.playC2S().register(PlaybackActionC2S.TYPE, PlaybackActionC2S.CODEC);

        // S→C
        PayloadTypeRegistry.playS2C().register(HandshakeResponseS2C.TYPE, HandshakeResponseS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(GenerationStatusS2C.TYPE, GenerationStatusS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(GenerationCompleteS2C.TYPE, GenerationCompleteS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(BroadcastStartS2C.TYPE, BroadcastStartS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(BroadcastStopS2C.TYPE, BroadcastStopS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(BroadcastQueueUpdateS2C.TYPE, BroadcastQueueUpdateS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(VanillaMusicControlS2C.TYPE, VanillaMusicControlS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(NowPlayingS2C.TYPE, NowPlayingS2C.CODEC);
    }

    public static void registerReceivers() {

        // The client's versions are only logged; the reply is always sent, with an empty reason
        // when features are enabled and otherwise "License " plus the state name, such as "License
        // EXPIRED".
        ServerPlayNetworking.registerGlobalReceiver(HandshakeC2S.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            LicenseManager licenseManager = BridaVan.getInstance().getLicenseManager();
            boolean licenseValid = licenseManager.isFeatureEnabled();
            BridaVan.LOGGER.info("[Handshake] {} — client version: {}, protocol: {}",
                player.method_5477().getString(), payload.modVersion(), payload.protocolVersion());
            ServerPlayNetworking.send(player, new HandshakeResponseS2C(
                BridaVanConstants.MOD_VERSION,
                BridaVanConstants.PROTOCOL_VERSION,
                licenseValid,
                licenseValid ? "" : "License " + licenseManager.getState()
            ));
        });

        // Checks run in a fixed order and the first failure sends one error and stops, so a
        // request with several problems reports only the earliest.
        ServerPlayNetworking.registerGlobalReceiver(GenerateRequestC2S.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            BridaVan instance = BridaVan.getInstance();
            BridaVanConfig config = instance.getConfig();
            LicenseManager licenseManager = instance.getLicenseManager();

            String prompt = payload.prompt();
            // Rejects an empty or whitespace-only prompt as well as one over the length limit.
            if (prompt.isBlank() || prompt.length() > BridaVanConstants.MAX_PROMPT_LENGTH) {
                sendGenerationError(player, "invalid_prompt");
                return;
            }

            String lyrics = payload.lyrics();
            // Length is checked before blank lyrics are replaced, so the default lyrics never face
            // this limit.
            if (lyrics.length() > BridaVanConstants.MAX_LYRICS_LENGTH) {
                sendGenerationError(player, "invalid_lyrics");
                return;
            }
            if (lyrics.isBlank()) {
                lyrics = BridaVanConstants.DEFAULT_LYRICS;
            }

            int duration = payload.duration();
            // The effective limit is the smaller of the constant and the config: a cap of 240 with
            // a config of 120 accepts 120 and rejects 121.
            int maxDuration = Math.min(BridaVanConstants.MAX_DURATION, config.getMaxSongDurationSeconds());
            if (duration < BridaVanConstants.MIN_DURATION || duration > maxDuration) {
                sendGenerationError(player, "invalid_duration");
                return;
            }

            int requestedSteps = payload.inferenceSteps();
            // A step count outside QUALITY_STEPS is quietly replaced by the default rather than
            // rejected.
            int steps = Arrays.stream(BridaVanConstants.QUALITY_STEPS).anyMatch(s -> s == requestedSteps)
                ? requestedSteps : BridaVanConstants.DEFAULT_INFERENCE_STEPS;

            // Runs after the lyrics default is applied, so the default text is filtered as well.
            if (config.isContentFilterEnabled()
                    && !instance.getContentFilter().check(prompt, lyrics).passed()) {
                sendGenerationError(player, "content_blocked");
                return;
            }

            // Checked after the content filter, so a blocked prompt reports content_blocked even
            // when the license is off.
            if (!licenseManager.isFeatureEnabled()) {
                sendGenerationError(player, "license_invalid");
                return;
            }

            // Receives the normalized lyrics and step count, not the raw payload values.
            instance.getGenerationManager().submitGeneration(player, licenseManager.getLicenseKey(),
                licenseManager.getServerId(), prompt, lyrics, duration, steps);
        });

        // Forwarded as received; any checks on song, URL or duration are left to startOrQueue.
        ServerPlayNetworking.registerGlobalReceiver(BroadcastRequestC2S.TYPE, (payload, context) ->
            BridaVan.getInstance().getBroadcastManager().startOrQueue(context.player(),
                payload.songId(), payload.audioUrl(), payload.duration(), payload.prompt()));

        ServerPlayNetworking.registerGlobalReceiver(PlaybackActionC2S.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            BroadcastManager broadcastManager = BridaVan.getInstance().getBroadcastManager();

            switch (payload.action()) {
                case "stop_broadcast" -> {
                    // A stop from anyone but the current DJ is ignored without a reply.
                    if (broadcastManager.isDj(player.method_5667())) {
                        broadcastManager.stopBroadcast(server, "stopped_by_dj");
                    }
                }
                case "leave_queue" -> broadcastManager.removePlayer(server, player.method_5667());
                default -> BridaVan.LOGGER.warn("Unknown playback action from {}: {}",
                    player.method_5477().getString(), payload.action());
            }
        });
    }

    private static void sendGenerationError(class_3222 player, String reason) {
        // The first field is left empty and the status is prefixed, e.g. "error:invalid_duration".
        ServerPlayNetworking.send(player, new GenerationStatusS2C("", "error:" + reason));
    }
}
