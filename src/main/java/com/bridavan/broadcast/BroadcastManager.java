/*
 * Keeps at most one active server-wide broadcast plus a first-in, first-out queue of waiting DJs,
 * and pushes each change to every client able to receive that payload. startOrQueue checks
 * permission, then starts at once or enqueues. The server calls tick, which ends the broadcast
 * once its duration has elapsed and otherwise sends a now-playing update every 60 calls. Ending,
 * by tick or stopBroadcast, sends stop to everyone, then starts the next queued DJ still online
 * or, if none, tells clients to resume vanilla music. Each start also posts an asynchronous
 * notification when Discord is enabled.
 */
package com.bridavan.broadcast;

import static com.bridavan.BridaVan.LOGGER;

import com.bridavan.BridaVan;
import com.bridavan.BridaVanConstants;
import com.bridavan.config.BridaVanConfig;
import com.bridavan.network.payloads.BroadcastQueueUpdateS2C;
import com.bridavan.network.payloads.BroadcastStartS2C;
import com.bridavan.network.payloads.BroadcastStopS2C;
import com.bridavan.network.payloads.NowPlayingS2C;
import com.bridavan.network.payloads.VanillaMusicControlS2C;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_12099;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class BroadcastManager {

    /**
     * Snapshot of the running broadcast; startedAtTick is the server tick count at start and, with
     * durationSeconds, decides in tick when it ends.
     */
    private record BroadcastState(
            UUID djUuid,
            String djName,
            String songId,
            String audioUrl,
            String prompt,
            long startedAtTick,
            int durationSeconds
    ) {}

    /**
     * One waiting request, holding everything startBroadcast needs so the song can start later
     * without asking the player again.
     */
    private record QueueEntry(
            UUID playerUuid,
            String playerName,
            String songId,
            String audioUrl,
            int duration,
            String prompt
    ) {}

    private BridaVanConfig config;
    /**
     * Null means nothing is playing; queries and tick check it first.
     */
    private BroadcastState activeBroadcast = null;
    /**
     * Oldest first: add appends at the tail and poll takes from the head, and the positions shown
     * to players follow this order.
     */
    private final Deque<QueueEntry> queue = new ArrayDeque<>();
    /**
     * Counts tick calls since the current broadcast started; reset on each start and after each
     * progress update.
     */
    private int progressTickCounter = 0;
    /**
     * Created lazily and shared by all notifications; volatile so the double-checked locking in
     * getHttpClient publishes a fully built client.
     */
    private volatile HttpClient httpClient;

    public BroadcastManager(BridaVanConfig config) {
        this.config = config;
    }

    public void reloadConfig(BridaVanConfig config) {
        this.config = config;
    }

    // ── Start or Queue ──────────────────────────────────────────────────────

    public void startOrQueue(class_3222 player, String songId, String audioUrl,
                             int duration, String prompt) {
        // Permission is checked before anything else, so a denied player can neither start nor
        // queue.
        if (!canBroadcast(player)) {
            player.method_7353(class_2561.method_43470("You don't have permission to broadcast."), true);
            return;
        }

        String playerName = player.method_5477().getString();
        UUID playerUuid = player.method_5667();

        // An idle manager starts right away even when queueing is disabled.
        if (activeBroadcast == null) {
            // No active broadcast — start immediately
            startBroadcast(player.method_51469().method_8503(),
                    playerUuid, playerName, songId, audioUrl, duration, prompt);
        } else if (config.isQueueEnabled()) {
            // Queue is enabled
            if (queue.size() >= config.getMaxQueueSize()) {
                // With a max size of 3 and three entries waiting, a fourth request is refused
                // here.
                player.method_7353(class_2561.method_43470("Broadcast queue is full."), true);
                return;
            }

            // Check if player is already in queue
            for (QueueEntry entry : queue) {
                // Each player holds at most one slot; a second request is refused rather than
                // replacing the first entry's song.
                if (entry.playerUuid.equals(playerUuid)) {
                    player.method_7353(class_2561.method_43470("You're already in the queue."), true);
                    return;
                }
            }

            queue.add(new QueueEntry(playerUuid, playerName, songId, audioUrl, duration, prompt));
            // Right after add, queue.size() equals the new entry's 1-based position, matching
            // getPlayerQueuePosition.
            LOGGER.info("[Broadcast] {} queued (position {})", playerName, queue.size());

            // Send queue update to all
            sendQueueUpdateToAll(player.method_51469().method_8503());
        } else {
            player.method_7353(class_2561.method_43470("A broadcast is already in progress and queue is disabled."), true);
        }
    }

    // ── Start Broadcast Internal ────────────────────────────────────────────

    private void startBroadcast(MinecraftServer server, UUID djUuid, String djName,
                                String songId, String audioUrl, int duration, String prompt) {
        // The start tick is stored instead of a countdown, so elapsed time is recomputed from the
        // server's tick count on every call.
        long currentTick = server.method_3780();
        activeBroadcast = new BroadcastState(djUuid, djName, songId, audioUrl, prompt,
                currentTick, duration);
        // Reset so the first now-playing update comes 60 tick calls after this start, not carried
        // over from the previous broadcast.
        progressTickCounter = 0;

        LOGGER.info("[Broadcast] Started by {} \u2014 song: {}, duration: {}s", djName, songId, duration);

        // Send BroadcastStartS2C + VanillaMusicControlS2C(suppress) to all players
        BroadcastStartS2C startPayload = new BroadcastStartS2C(songId, audioUrl, djName, duration, prompt);
        VanillaMusicControlS2C suppressPayload = new VanillaMusicControlS2C(true);

        for (class_3222 p : server.method_3760().method_14571()) {
            // Only the start payload's type is checked; the suppress payload goes to the same
            // players.
            if (ServerPlayNetworking.canSend(p, BroadcastStartS2C.TYPE)) {
                ServerPlayNetworking.send(p, startPayload);
                ServerPlayNetworking.send(p, suppressPayload);
            }
        }

        sendQueueUpdateToAll(server);
        // Called after clients are told, and returns without waiting for the HTTP response.
        notifyDiscord(djName, djUuid.toString(), songId, audioUrl, duration, prompt);
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    public void tick(MinecraftServer server) {
        if (activeBroadcast == null) return;

        long currentTick = server.method_3780();
        long elapsedTicks = currentTick - activeBroadcast.startedAtTick;
        // Integer division at 20 ticks per second: 1199 elapsed ticks give 59 seconds, so a
        // 60-second broadcast ends on the call where 1200 ticks have elapsed.
        int elapsedSeconds = (int) (elapsedTicks / 20L);

        // Check if broadcast has ended
        if (elapsedSeconds >= activeBroadcast.durationSeconds) {
            // Returns right after ending, so a finished broadcast gets no progress update.
            onBroadcastEnd(server, "completed");
            return;
        }

        // Send progress update every BROADCAST_PROGRESS_UPDATE_TICKS
        progressTickCounter++;
        // Counts calls, not elapsed ticks; called once per server tick, a broadcast started at
        // tick 1000 sends its first update at tick 1060.
        if (progressTickCounter >= BridaVanConstants.BROADCAST_PROGRESS_UPDATE_TICKS) {
            progressTickCounter = 0;
            NowPlayingS2C nowPlaying = new NowPlayingS2C(
                    activeBroadcast.songId,
                    activeBroadcast.prompt,
                    activeBroadcast.djName,
                    elapsedSeconds,
                    activeBroadcast.durationSeconds
            );
            for (class_3222 player : server.method_3760().method_14571()) {
                if (ServerPlayNetworking.canSend(player, NowPlayingS2C.TYPE)) {
                    ServerPlayNetworking.send(player, nowPlaying);
                }
            }
        }
    }

    // ── End Broadcast ────────────────────────────────────────────────────────

    private void onBroadcastEnd(MinecraftServer server, String reason) {
        // The null guard only affects the log line; tick and stopBroadcast both call this with a
        // broadcast active.
        LOGGER.info("[Broadcast] Ended \u2014 reason: {}, dj: {}", reason,
                activeBroadcast != null ? activeBroadcast.djName : "?");
        // Cleared before the queue is consulted, so startBroadcast can set the next state and
        // sendQueueUpdateToAll reports no DJ when nothing follows.
        activeBroadcast = null;

        // Send BroadcastStopS2C to all players
        BroadcastStopS2C stopPayload = new BroadcastStopS2C(reason);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, BroadcastStopS2C.TYPE)) {
                ServerPlayNetworking.send(player, stopPayload);
            }
        }

        // Check queue
        if (!queue.isEmpty()) {
            // Entries whose player method_14602 cannot find are discarded one by one and not put
            // back.
            QueueEntry next = queue.poll();

            // Check if player is still online
            class_3222 nextPlayer = server.method_3760()
                    .method_14602(next.playerUuid);
            // Stops at an online player or an empty queue; with A and B offline and C online, A
            // and B are polled and logged, then C starts.
            while (nextPlayer == null && !queue.isEmpty()) {
                LOGGER.info("[Broadcast] Skipping offline player: {}", next.playerName);
                next = queue.poll();
                nextPlayer = server.method_3760().method_14602(next.playerUuid);
            }

            // If the last polled entry was also offline, the queue is now empty and music resumes
            // as if nothing had been queued.
            if (nextPlayer != null) {
                startBroadcast(server, next.playerUuid, next.playerName,
                        next.songId, next.audioUrl, next.duration, next.prompt);
            } else {
                // No next DJ — resume vanilla music
                sendVanillaResume(server);
                sendQueueUpdateToAll(server);
            }
        } else {
            // No queue — resume vanilla music
            sendVanillaResume(server);
            sendQueueUpdateToAll(server);
        }
    }

    // ── Stop Broadcast ──────────────────────────────────────────────────────

    public void stopBroadcast(MinecraftServer server, String reason) {
        // Does nothing when idle, so a second call sends no further stop payload.
        if (activeBroadcast == null) return;
        onBroadcastEnd(server, reason);
    }

    // ── Queue Management ────────────────────────────────────────────────────

    public void clearQueue() {
        queue.clear();
    }

    public void leaveQueue(UUID playerUuid) {
        // Removes every entry with this UUID; no payload is sent from here.
        queue.removeIf(entry -> entry.playerUuid.equals(playerUuid));
    }

    public void removePlayer(MinecraftServer server, UUID playerUuid) {
        // Refresh every client's queue display whenever the queue changed
        if (queue.removeIf(entry -> entry.playerUuid.equals(playerUuid))) {
            // removeIf returns false when the player had no entry, so nothing is sent in that
            // case.
            sendQueueUpdateToAll(server);
        }
    }

    // ── Queries ─────────────────────────────────────────────────────────────

    public boolean isActiveBroadcast() {
        return activeBroadcast != null;
    }

    /**
     * False whenever nothing is playing, whatever the UUID.
     */
    public boolean isDj(UUID playerUuid) {
        return activeBroadcast != null && activeBroadcast.djUuid.equals(playerUuid);
    }

    public String getCurrentDjName() {
        // Returns an empty string when idle; that value goes into queue updates as the current DJ.
        return activeBroadcast != null ? activeBroadcast.djName : "";
    }

    public int getQueueSize() {
        return queue.size();
    }

    public int getPlayerQueuePosition(UUID playerUuid) {
        // Positions are 1-based from the head, so the entry poll would take next is position 1.
        int pos = 1;
        for (QueueEntry entry : queue) {
            if (entry.playerUuid.equals(playerUuid)) return pos;
            pos++;
        }
        return 0; // not in queue
    }

    // ── Permission Check ────────────────────────────────────────────────────

    private boolean canBroadcast(class_3222 player) {
        String perm = config.getBroadcastPermission();
        // Any value other than the two named ones falls to the default branch and lets every
        // player broadcast.
        return switch (perm) {
            case "ops" -> player.method_75004().hasPermission(class_12099.field_63209);
            case "allowlist" -> config.getBroadcastAllowlist().contains(player.method_5667());
            default -> true;
        };
    }

    // ── Discord Notification ────────────────────────────────────────────────

    private HttpClient getHttpClient() {
        // The unsynchronized read skips the lock once the client exists; the second check inside
        // the lock keeps two threads from both building one.
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    // Async responses run on the executor returned by class_156.method_18349, with
                    // a 10-second connect timeout.
                    httpClient = HttpClient.newBuilder()
                            .connectTimeout(Duration.ofSeconds(10))
                            .executor(class_156.method_18349())
                            .build();
                }
            }
        }
        return httpClient;
    }

    private void notifyDiscord(String djName, String djUuid, String songId,
                               String audioUrl, int durationSeconds, String prompt) {
        // Checked first so no request is built when notifications are off.
        if (!config.isDiscordEnabled()) return;

        String apiUrl = config.getApiUrl();
        String licenseKey = BridaVan.getInstance().getLicenseManager().getLicenseKey();
        // Returns silently without an API URL or license key, since the request is authorized with
        // the key as a bearer token.
        if (apiUrl == null || apiUrl.isEmpty() || licenseKey == null || licenseKey.isEmpty()) return;

        String discordChannelId = config.getDiscordChannelId();
        // The channel field is appended only when a channel ID is set; an empty ID leaves that key
        // out of the JSON.
        String channelField = discordChannelId.isEmpty() ? ""
                : String.format(",\"discordChannelId\":\"%s\"", escapeJson(discordChannelId));

        // Built by hand with String.format: every string goes through escapeJson and
        // durationSeconds is inserted unquoted as a number, so a prompt containing a double quote
        // is sent with a backslash before it.
        String jsonBody = String.format(
                "{\"songId\":\"%s\",\"audioUrl\":\"%s\",\"djName\":\"%s\"," +
                "\"djUuid\":\"%s\",\"durationSeconds\":%d,\"prompt\":\"%s\"%s}",
                escapeJson(songId),
                escapeJson(audioUrl),
                escapeJson(djName),
                escapeJson(djUuid),
                durationSeconds,
                escapeJson(prompt),
                channelField
        );

        // Posts to the broadcast-notify path under the configured API URL, with a 10-second
        // request timeout.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + "/broadcast-notify"))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + licenseKey)
                .timeout(Duration.ofSeconds(10))
                .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                .build();

        // Fire and forget: success logs only the status code, and a failed request is logged as a
        // warning and mapped to null so the future completes normally.
        getHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response ->
                        LOGGER.info("[Broadcast] Discord notify responded: {}", response.statusCode()))
                .exceptionally(e -> {
                    LOGGER.warn("[Broadcast] Discord notify failed: {}", e.getMessage());
                    return null;
                });
    }

    private static String escapeJson(String value) {
        // Null becomes an empty string, so the JSON gets a quoted empty value instead of the text
        // null.
        if (value == null) return "";
        // Backslashes are doubled first; escaping quotes first would let this step double the
        // backslashes added for them.
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private void sendVanillaResume(MinecraftServer server) {
        // Sent when a broadcast ends with no one to follow, undoing the suppress payload sent at
        // start.
        VanillaMusicControlS2C resumePayload = new VanillaMusicControlS2C(false);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, VanillaMusicControlS2C.TYPE)) {
                ServerPlayNetworking.send(player, resumePayload);
            }
        }
    }

    private void sendQueueUpdateToAll(MinecraftServer server) {
        String currentDj = getCurrentDjName();
        // Size and DJ name are read once, while position is computed per player, so each client
        // sees its own place or 0.
        int queueSize = queue.size();

        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, BroadcastQueueUpdateS2C.TYPE)) {
                // A linear scan of the queue for each online player, so cost grows with players
                // times queue length.
                int playerPos = getPlayerQueuePosition(player.method_5667());
                ServerPlayNetworking.send(player, new BroadcastQueueUpdateS2C(
                        queueSize, playerPos, currentDj));
            }
        }
    }
}
