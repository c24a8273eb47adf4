/*
 * Sends JSON POST requests to two endpoints and turns each HTTP answer into a Result with a
 * granted, refused or unreachable outcome. activate and validate only build the body and hand it
 * to post. post checks the base URL, sends asynchronously on one lazily built HttpClient and maps
 * status and body through toResult. A missing or malformed URL, a transport failure or an unusable
 * body each becomes an unreachable result. reasonOf and getString read optional fields from the
 * JSON answer.
 */
package com.bridavan.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_156;

/**
 * Asks the license server at {@code apiUrl} to activate a code or validate a key.
 * Every answer completes the future; it never fails exceptionally.
 */
public class LicenseValidator {

    public enum Outcome { GRANTED, REFUSED, UNREACHABLE }

    /** GRANTED carries key, state (TRIAL or ACTIVE) and expiresAt; REFUSED and UNREACHABLE carry a reason. */
    public record Result(Outcome outcome, String key, LicenseState state, String expiresAt, String reason) {
        /**
         * Only outcome and reason are set; key, state and expiresAt stay null.
         */
        static Result refused(String reason) { return new Result(Outcome.REFUSED, null, null, null, reason); }
        static Result unreachable(String reason) { return new Result(Outcome.UNREACHABLE, null, null, null, reason); }
    }

    private final String apiUrl;
    /**
     * Volatile so the double-checked creation below publishes a fully built client; no client
     * exists until the first request with a usable URL.
     */
    private volatile HttpClient httpClient;
    private final Gson gson = new GsonBuilder().create();

    public LicenseValidator(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    private HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    // Connecting may take at most 10 s; post separately allows each request 15 s
                    // overall.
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
     * POST {apiUrl}/activate with {code, serverId}.
     */
    public CompletableFuture<Result> activate(String code, String serverId) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("serverId", serverId);
        // No key is passed, so no Authorization header is sent and a grant needs licenseKey in the
        // answer.
        return post("/activate", null, body);
    }

    /**
     * POST {apiUrl}/validate with the key as Bearer and {serverId, activeGenerations, playerCount}.
     */
    public CompletableFuture<Result> validate(String key, String serverId, int activeGenerations, int playerCount) {
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("activeGenerations", activeGenerations);
        body.addProperty("playerCount", playerCount);
        // The key is sent as Bearer and also fills in for a licenseKey missing from the answer.
        return post("/validate", key, body);
    }

    /** With a key, it is sent as Bearer and stands in for a key missing from the answer. */
    private CompletableFuture<Result> post(String path, String key, JsonObject body) {
        // Checked first so no request is built and no HttpClient is created.
        if (apiUrl == null || apiUrl.isBlank()) {
            return CompletableFuture.completedFuture(Result.unreachable("no api_url configured"));
        }

        HttpRequest request;
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + path))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(15))
                .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)));
            if (key != null) builder.header("Authorization", "Bearer " + key);
            request = builder.build();
        } catch (IllegalArgumentException e) {
            return CompletableFuture.completedFuture(Result.unreachable("invalid api_url: " + e.getMessage()));
        }

        // Failures arrive wrapped in a CompletionException, so the cause is used for the reason
        // when there is one.
        return getHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> toResult(response.statusCode(), response.body(), key))
            .exceptionally(e -> Result.unreachable(e.getCause() != null ? e.getCause().toString() : e.toString()));
    }

    /**
     * 2xx with state TRIAL/ACTIVE and a key grants; 4xx (or another state) refuses; anything else is unreachable.
     */
    private static Result toResult(int status, String body, String knownKey) {
        // Client errors come first: 403 refuses with the server's reason, while 500 or 302 falls
        // through to unreachable.
        if (status >= 400 && status < 500) {
            return Result.refused(reasonOf(status, body));
        }
        if (status < 200 || status >= 300) {
            return Result.unreachable("HTTP " + status);
        }

        String state, key, expiresAt;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            state = getString(json, "state");
            key = getString(json, "licenseKey");
            expiresAt = getString(json, "expiresAt");
        } catch (RuntimeException e) {
            return Result.unreachable("invalid response from license server");
        }
        // Only a missing key is replaced; a blank key from the server is kept and then rejected
        // below.
        if (key == null) key = knownKey;
        if (state == null || key == null || key.isBlank()) {
            return Result.unreachable("incomplete response from license server");
        }
        // State is case-insensitive: "active" grants ACTIVE and "EXPIRED" refuses with "license
        // state EXPIRED"; expiresAt may be null in a grant.
        return switch (state.toUpperCase(Locale.ROOT)) {
            case "TRIAL" -> new Result(Outcome.GRANTED, key, LicenseState.TRIAL, expiresAt, null);
            case "ACTIVE" -> new Result(Outcome.GRANTED, key, LicenseState.ACTIVE, expiresAt, null);
            default -> Result.refused("license state " + state);
        };
    }

    /**
     * Prefers "reason", then "error", then the stripped raw body, then "HTTP " plus the status; a
     * non-object or non-JSON body also falls back to the raw text.
     */
    private static String reasonOf(int status, String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            String reason = getString(json, "reason");
            if (reason == null) reason = getString(json, "error");
            if (reason != null) return reason;
        } catch (RuntimeException ignored) {
            // not JSON: fall back to the raw body
        }
        return body == null || body.isBlank() ? "HTTP " + status : body.strip();
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
