/*
 * Sends music generation requests for players to an HTTP backend, then polls the backend until
 * each job finishes and tells the player the outcome. submitGeneration posts to /generate. Once a
 * callId comes back, it records that callId in pendingGenerations under the player's UUID and
 * records the request in requestDetails under the callId. pollPendingResults asks /result/{callId}
 * for every tracked entry and removes both entries on completion or failure; cancelForPlayer also
 * removes them. The submitting set rejects a second request while a player's POST is still in
 * flight. All HTTP calls run asynchronously on one lazily built client.
 */
package com.bridavan.generation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bridavan.BridaVan;
import com.bridavan.network.payloads.GenerationCompleteS2C;
import com.bridavan.network.payloads.GenerationStatusS2C;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side generation manager.
 * Submits generation requests and polls for completion.
 */
public class GenerationManager {

    /**
     * The base URL is joined directly with "/generate" and "/result/" plus the callId, so a
     * trailing slash here would give a double slash in every request path.
     */
    private final String apiBaseUrl;
    /**
     * This field is volatile so that the double-checked creation in getHttpClient hands other
     * threads a fully built client, not a partly constructed one.
     */
    private volatile HttpClient httpClient;
    private final Gson gson = new GsonBuilder().create();

    // Pending generations by player UUID
    private final ConcurrentHashMap<UUID, String> pendingGenerations = new ConcurrentHashMap<>();
    // Generation request details by callId: prompt, lyrics, duration
    private final ConcurrentHashMap<String, GenerationRequest> requestDetails = new ConcurrentHashMap<>();
    // Players whose generate request is still on its way to the backend
    private final Set<UUID> submitting = ConcurrentHashMap.newKeySet();

    public GenerationManager(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    /**
     * Builds the client on first use while holding the lock on this instance. The second null
     * check stops two threads that both saw null from each building a client. Response callbacks
     * complete on the executor from class_156.method_18349().
     */
    private HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    httpClient = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(10))
                        .executor(class_156.method_18349())
                        .build();
                }
            }
        }
        return httpClient;
    }

    /**
     * Submit a generation request for a player.
     */
    public void submitGeneration(class_3222 player, String licenseKey, String serverId,
            String prompt, String lyrics, int duration, int inferenceSteps) {
        UUID playerUuid = player.method_5667();

        // Check if player already has pending generation (or one still being submitted)
        if (pendingGenerations.containsKey(playerUuid) || !submitting.add(playerUuid)) {
            // Rejects the request when a callId is already tracked, or when submitting.add returns
            // false because this player's earlier POST is still in flight. The add only runs when
            // no callId is tracked, and a successful add claims the slot that whenComplete frees
            // later.
            ServerPlayNetworking.send(player,
                new GenerationStatusS2C("", "error:already_generating"));
            return;
        }

        // Build request body
        JsonObject body = new JsonObject();
        // These property names form the JSON contract with /generate, and the response must carry
        // a string callId.
        body.addProperty("prompt", prompt);
        body.addProperty("lyrics", lyrics);
        body.addProperty("duration", duration);
        body.addProperty("inferenceSteps", inferenceSteps);
        body.addProperty("playerUuid", playerUuid.toString());
        body.addProperty("playerName", player.method_5477().getString());
        body.addProperty("serverId", serverId);

        // The license key is sent as a bearer token. The 30-second timeout covers the whole
        // exchange and is separate from the client's 10-second connect timeout.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(apiBaseUrl + "/generate"))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer " + licenseKey)
            .timeout(Duration.ofSeconds(30))
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)))
            .build();

        // Callbacks run off the calling thread, so every message to the player is passed to
        // execute on player.method_51469().method_8503() instead of being sent directly.
        getHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenAccept(response -> {
                // Any 4xx or 5xx stops here without tracking anything, so the player can submit
                // again once whenComplete clears submitting.
                if (response.statusCode() >= 400) {
                    BridaVan.LOGGER.error("Generate API error {}: {}",
                        response.statusCode(), response.body());
                    player.method_51469().method_8503().execute(() ->
                        ServerPlayNetworking.send(player,
                            new GenerationStatusS2C("", "error:api_error")));
                    return;
                }

                // A body that is not a JSON object, or that lacks callId, throws here. The
                // exception skips the tracking below and reaches exceptionally, which reports
                // error:network_error.
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                String callId = json.get("callId").getAsString();

                // Track pending generation
                pendingGenerations.put(playerUuid, callId);
                // Keeps the prompt, lyrics and duration so that pollPendingResults can fill in
                // fields the result response leaves out.
                requestDetails.put(callId, new GenerationRequest(playerUuid, prompt, lyrics, duration, Instant.now()));

                // Notify client
                player.method_51469().method_8503().execute(() ->
                    ServerPlayNetworking.send(player,
                        new GenerationStatusS2C(callId, "generating")));

                BridaVan.LOGGER.info("Generation submitted for {}: callId={}",
                    player.method_5477().getString(), callId);
            })
            .exceptionally(e -> {
                // Reached on connection errors and timeouts, and also on any exception thrown
                // inside the thenAccept callback.
                BridaVan.LOGGER.error("Failed to submit generation: {}", e.getMessage());
                player.method_51469().method_8503().execute(() ->
                    ServerPlayNetworking.send(player,
                        new GenerationStatusS2C("", "error:network_error")));
                // Returning null turns the failure into a normal completion, so the chained
                // whenComplete still runs and frees submitting. On success whenComplete runs after
                // the map updates, so the player never drops out of both collections mid-submit.
                return null;
            })
            .whenComplete((result, e) -> submitting.remove(playerUuid));
    }

    /**
     * Poll for pending generation results.
     */
    public void pollPendingResults(MinecraftServer server) {
        // This method only sends requests and returns at once; the responses are handled later on
        // the client's executor.
        if (pendingGenerations.isEmpty()) return;

        // The ConcurrentHashMap iterator tolerates callbacks removing entries while this loop is
        // still running.
        for (Map.Entry<UUID, String> entry : pendingGenerations.entrySet()) {
            UUID playerUuid = entry.getKey();
            String callId = entry.getValue();

            // The license key is read at poll time for each entry, not taken from the original
            // submit call.
            String licenseKey = BridaVan.getInstance().getLicenseManager().getLicenseKey();

            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiBaseUrl + "/result/" + callId))
                .header("Authorization", "Bearer " + licenseKey)
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(10))
                .GET()
                .build();

            getHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    // A 202 means the job is still running, so the entry stays tracked for the
                    // next call. Codes other than 200, 202 and 400 or above also fall through and
                    // leave the entry tracked.
                    if (response.statusCode() == 202) {
                        // Still pending
                        return;
                    }

                    if (response.statusCode() == 200) {
                        // Generation complete
                        JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();

                        String songId = json.get("songId").getAsString();
                        String audioUrl = json.get("audioUrl").getAsString();
                        // The seed defaults to 0 when the response omits it.
                        int seed = json.has("seed") ? json.get("seed").getAsInt() : 0;

                        // Missing prompt/duration fall back to the request details map
                        String prompt = json.has("prompt") ? json.get("prompt").getAsString() : "";
                        int duration = json.has("duration") ? json.get("duration").getAsInt() : 0;

                        // Example: a request made with duration 60 gets a response with no prompt
                        // and no duration, so the stored prompt and 60 are sent. An empty prompt
                        // or a duration of 0 in the response is treated as absent.
                        GenerationRequest req = requestDetails.get(callId);
                        if (prompt.isEmpty() && req != null) prompt = req.prompt();
                        if (duration == 0 && req != null) duration = req.duration();

                        // Cleanup
                        pendingGenerations.remove(playerUuid);
                        // Both maps are cleared before the player lookup, so a finished job is
                        // dropped even when no player is found and no message is sent.
                        requestDetails.remove(callId);

                        // Notify client
                        String finalPrompt = prompt;
                        int finalDuration = duration;
                        // The player is looked up by UUID when the result arrives. When the lookup
                        // returns null, nothing is sent.
                        class_3222 player = server.method_3760().method_14602(playerUuid);
                        if (player != null) {
                            // The send is posted through server.execute instead of running on the
                            // HTTP callback thread.
                            server.execute(() ->
                                ServerPlayNetworking.send(player,
                                    new GenerationCompleteS2C(songId, finalPrompt,
                                        finalDuration, seed, audioUrl, Instant.now().toEpochMilli())));
                        }

                        BridaVan.LOGGER.info("Generation complete: songId={}, player={}",
                            songId, playerUuid);

                    } else if (response.statusCode() >= 400) {
                        // Any 4xx or 5xx from the result endpoint counts as a final failure for
                        // this callId.
                        pendingGenerations.remove(playerUuid);
                        requestDetails.remove(callId);

                        class_3222 player = server.method_3760().method_14602(playerUuid);
                        if (player != null) {
                            server.execute(() ->
                                ServerPlayNetworking.send(player,
                                    new GenerationStatusS2C(callId, "error:generation_failed")));
                        }

                        BridaVan.LOGGER.error("Generation failed for callId={}: {}",
                            callId, response.body());
                    }
                })
                .exceptionally(e -> {
                    // Network errors, and parse failures in the 200 branch, only log here. They
                    // throw before cleanup, so the entry stays tracked and the next poll tries it
                    // again.
                    BridaVan.LOGGER.warn("Poll failed for callId={}: {}", callId, e.getMessage());
                    return null;
                });
        }
    }

    /**
     * Cancel pending generation for a disconnected player.
     */
    public void cancelForPlayer(UUID playerUuid) {
        // remove returns the callId only if one was tracked, so calling this for a player with
        // nothing pending changes nothing.
        String callId = pendingGenerations.remove(playerUuid);
        if (callId != null) {
            requestDetails.remove(callId);
            BridaVan.LOGGER.info("Cancelled generation for disconnected player: {}", playerUuid);
        }
    }

    /**
     * Check if a player has a pending generation.
     */
    public boolean hasActiveGeneration(UUID playerUuid) {
        // Returns true only after the backend has returned a callId. A request that is still being
        // posted sits in submitting and does not count.
        return pendingGenerations.containsKey(playerUuid);
    }

    /**
     * Get count of active generations.
     */
    public int getActiveCount() {
        // Counts tracked callIds, one per player UUID, and excludes requests still being posted.
        return pendingGenerations.size();
    }
}
