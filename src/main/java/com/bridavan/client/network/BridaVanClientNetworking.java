/*
 * Registers client receivers for eight server payload types, turning each one into updates on the
 * shared BridaVanClientState, the audio managers, the song library and cache, and the menu UI.
 * Generation follows a status-then-complete sequence. Status packets record the pending call id,
 * or clear it on an error. The completion packet clears it, builds song metadata, saves it, and
 * then either plays it and opens the menu, or only caches it while a broadcast is running.
 */
package com.bridavan.client.network;

import com.bridavan.BridaVanConstants;
import com.bridavan.client.BridaVanClient;
import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.audio.SongCache;
import com.bridavan.client.audio.SongLibrary;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.screen.BridaVanMenuScreen;
import com.bridavan.client.screen.widget.GenerationIndicator;
import com.bridavan.network.payloads.BroadcastQueueUpdateS2C;
import com.bridavan.network.payloads.BroadcastStartS2C;
import com.bridavan.network.payloads.BroadcastStopS2C;
import com.bridavan.network.payloads.GenerationCompleteS2C;
import com.bridavan.network.payloads.GenerationStatusS2C;
import com.bridavan.network.payloads.HandshakeResponseS2C;
import com.bridavan.network.payloads.NowPlayingS2C;
import com.bridavan.network.payloads.VanillaMusicControlS2C;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;

/**
 * Client-side packet receivers.
 *
 * <p>All receivers are lambda registrations on ClientPlayNetworking.
 * Handlers update the client state and the audio and UI systems.</p>
 */
@Environment(EnvType.CLIENT)
public class BridaVanClientNetworking {

    public static void registerReceivers() {

        // RECEIVED is set whether or not the license is valid. Feature gating relies on the
        // separate licenseValid flag stored next.
        ClientPlayNetworking.registerGlobalReceiver(HandshakeResponseS2C.TYPE, (payload, context) -> {
            BridaVanClient.LOGGER.info("[Handshake] Response received — version: {}, protocol: {}, licensed: {}",
                payload.serverModVersion(), payload.protocolVersion(), payload.licenseValid());
            BridaVanClientState.setHandshakeState(BridaVanClientState.HandshakeState.RECEIVED);
            BridaVanClientState.setLicenseValid(payload.licenseValid());
            BridaVanClientState.setServerModVersion(payload.serverModVersion());
            if (payload.message() != null && !payload.licenseValid()) {
                BridaVanClient.LOGGER.warn("[Handshake] Features disabled: {}", payload.message());
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(GenerationStatusS2C.TYPE, (payload, context) -> {
            String status = payload.status();
            String callId = payload.callId();
            BridaVanClient.LOGGER.info("[Generation] Status update: callId={}, status={}", callId, status);
            // A status starting with "error:" clears the pending call id but keeps the full status
            // text. Any other status, e.g. "queued", stores the packet's callId again.
            if (status.startsWith("error:")) {
                BridaVanClientState.setPendingGenerationCallId(null);
                BridaVanClientState.setPendingGenerationStatus(status);
                // field_1724 can be null, so every keyed message in this class is sent only after
                // this check.
                if (context.client().field_1724 != null) {
                    context.client().field_1724.method_7353(class_2561.method_43471("bridavan.generate.error"), true);
                }
            } else {
                BridaVanClientState.setPendingGenerationCallId(callId);
                BridaVanClientState.setPendingGenerationStatus(status);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(GenerationCompleteS2C.TYPE, (payload, context) -> {
            BridaVanClient.LOGGER.info("[Generation] Complete: songId={}, audioUrl={}", payload.songId(), payload.audioUrl());
            // A completed generation leaves no pending call id and sets the status to the literal
            // "complete".
            BridaVanClientState.setPendingGenerationCallId(null);
            BridaVanClientState.setPendingGenerationStatus("complete");
            BridaVanClientState.setLastGeneratedSong(payload.songId(), payload.prompt(), payload.audioUrl(), payload.seed());

            // Track completion timestamp
            BridaVanClientState.setGenerationCompletedAt(System.currentTimeMillis());

            // Lyrics stored when the request was made are taken here and then cleared, so a later
            // generation cannot pick them up. If none were stored, lyrics is null.
            String lyrics = BridaVanClientState.getPendingGenerationLyrics();
            BridaVanClientState.setPendingGenerationLyrics(null);
            SongMetadata metadata = new SongMetadata(payload.songId(), payload.prompt(), lyrics, payload.duration(), payload.seed(), payload.audioUrl(), payload.generatedAt(), null);
            SongLibrary.addSong(metadata);
            // The cache is trimmed after the new song is added to the library.
            SongCache.pruneIfNeeded(BridaVanConstants.MAX_CACHE_SIZE);

            // Notify GenerationIndicator that generation finished
            GenerationIndicator.onGenerationComplete();

            // Playing the new song right away happens only when no broadcast is active. During a
            // broadcast the audio is just downloaded into the cache, so BroadcastSoundManager's
            // playback is left alone.
            if (!BroadcastSoundManager.isBroadcasting()) {
                BridaVanSoundManager.playSong(metadata);
                GenerationIndicator.onSongPlayed();

                // Open the menu screen on tab 1
                BridaVanMenuScreen.setInitialTab(1);
                // setInitialTab is called before the screen is built, and the screen is opened
                // through context.client().execute, which runs it on the client's main thread.
                context.client().execute(() -> context.client().method_1507(new BridaVanMenuScreen()));

                if (context.client().field_1724 != null) {
                    context.client().field_1724.method_7353(class_2561.method_43471("bridavan.generate.now_playing"), true);
                }
            } else {
                // The song is already in SongLibrary, so caching its audio here leaves it ready to
                // play once the broadcast ends.
                SongCache.downloadAndCache(payload.songId(), payload.audioUrl());
                if (context.client().field_1724 != null) {
                    context.client().field_1724.method_7353(class_2561.method_43471("bridavan.generate.ready"), true);
                }
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(BroadcastStartS2C.TYPE, (payload, context) -> {
            BridaVanClient.LOGGER.info("[Broadcast] Start: dj={}, song={}, duration={}s", payload.djName(), payload.songId(), payload.durationSeconds());
            BroadcastSoundManager.startBroadcast(payload.songId(), payload.audioUrl(), payload.djName(), payload.durationSeconds(), payload.prompt());
        });

        ClientPlayNetworking.registerGlobalReceiver(BroadcastStopS2C.TYPE, (payload, context) -> {
            BridaVanClient.LOGGER.info("[Broadcast] Stop: reason={}", payload.reason());
            BroadcastSoundManager.stopBroadcast();
        });

        ClientPlayNetworking.registerGlobalReceiver(BroadcastQueueUpdateS2C.TYPE, (payload, context) -> {
            // Queue size, this player's position and the current DJ are stored together as one
            // update.
            BridaVanClientState.setQueueState(payload.queueSize(), payload.playerPosition(), payload.currentDj());
        });

        // This payload is only logged. Whether music is suppressed depends solely on the config
        // flag that the music mixin reads.
        ClientPlayNetworking.registerGlobalReceiver(VanillaMusicControlS2C.TYPE, (payload, context) ->
            BridaVanClient.LOGGER.info("[Broadcast] Vanilla music suppress={} (ignored — always suppressed)", payload.suppress()));

        // Elapsed and total seconds are stored as received, with no check here that elapsed is
        // within total.
        ClientPlayNetworking.registerGlobalReceiver(NowPlayingS2C.TYPE, (payload, context) ->
            BridaVanClientState.setNowPlayingProgress(payload.elapsedSeconds(), payload.totalSeconds()));
    }
}
