package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * Stand-in for the BridaVan backend (licence server + music generation service), on 127.0.0.1.
 *
 * <p>Licence routes ({@code /activate}, {@code /validate}, {@code /license/...}) always refuse
 * with 403. {@code POST /generate} returns a callId and renders the "song" in the background: an
 * OGG Vorbis sine tone made with {@code sox}, its pitch set by a seed derived from prompt and
 * player UUID. {@code GET /result/{callId}} answers 202 while pending, 200 when done, 500 on
 * failure; {@code GET /audio/{songId}.ogg} serves the file; {@code POST /broadcast-notify} is
 * acknowledged and printed. The Bearer key is not checked.
 */
public final class BackendServer {

    private static final int MIN_DURATION = 1;
    private static final int MAX_DURATION = 600;
    private static final int DEFAULT_DURATION = 30;

    private record Song(String songId, int seed, String prompt, int duration) {}

    private final Map<String, CompletableFuture<Song>> calls = new ConcurrentHashMap<>();
    private final Map<String, Path> audio = new ConcurrentHashMap<>();
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private final ExecutorService workers = Executors.newFixedThreadPool(2);
    private final HttpServer server;
    private final Path audioDir;

    private BackendServer(int port) throws IOException {
        audioDir = Files.createTempDirectory("bridavan-backend");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(handlers);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Stops the server and deletes the generated audio. */
    public void stop() {
        server.stop(0);
        handlers.shutdownNow();
        workers.shutdownNow();
        try (Stream<Path> files = Files.walk(audioDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // best effort
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("BridaVan backend stand-in listening on " + backend.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = ex.getRequestMethod().equals("GET");
            boolean post = ex.getRequestMethod().equals("POST");
            if (path.equals("/activate") || path.equals("/validate")
                    || path.equals("/license") || path.startsWith("/license/")) {
                sendError(ex, 403, "licence refused: this stand-in backend never grants a licence");
            } else if (post && path.equals("/generate")) {
                generate(ex);
            } else if (get && path.startsWith("/result/")) {
                result(ex, path.substring("/result/".length()));
            } else if (get && path.startsWith("/audio/") && path.endsWith(".ogg")) {
                serveAudio(ex, path.substring("/audio/".length(), path.length() - ".ogg".length()));
            } else if (post && path.equals("/broadcast-notify")) {
                broadcastNotify(ex);
            } else {
                sendError(ex, 404, "not found: " + ex.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            sendError(ex, 500, "internal error: " + e);
        } finally {
            ex.close();
        }
    }

    private void generate(HttpExchange ex) throws IOException {
        String prompt;
        String playerUuid;
        int duration;
        try {
            JsonObject req = JsonParser.parseString(readBody(ex)).getAsJsonObject();
            prompt = string(req, "prompt");
            playerUuid = string(req, "playerUuid");
            JsonElement seconds = req.get("duration");
            duration = seconds == null || seconds.isJsonNull() ? DEFAULT_DURATION : seconds.getAsInt();
        } catch (RuntimeException e) {
            sendError(ex, 400, "invalid request: expected a JSON object with prompt and duration");
            return;
        }
        if (prompt.isBlank()) {
            sendError(ex, 400, "prompt is required");
            return;
        }
        int clamped = Math.max(MIN_DURATION, Math.min(MAX_DURATION, duration));
        int hash = (prompt + "|" + playerUuid).hashCode() & Integer.MAX_VALUE;
        int seed = hash == 0 ? 1 : hash;

        String callId = UUID.randomUUID().toString();
        calls.put(callId, CompletableFuture.supplyAsync(() -> makeSong(prompt, seed, clamped), workers));
        JsonObject body = new JsonObject();
        body.addProperty("callId", callId);
        send(ex, 200, body);
    }

    private Song makeSong(String prompt, int seed, int duration) {
        String songId = UUID.randomUUID().toString();
        Path file = audioDir.resolve(songId + ".ogg");
        int frequency = 220 + seed % 660;
        try {
            Process sox = new ProcessBuilder("sox", "-n", "-r", "44100", "-c", "1", file.toString(),
                    "synth", String.valueOf(duration), "sine", String.valueOf(frequency), "vol", "0.5")
                    .redirectErrorStream(true)
                    .start();
            String output = new String(sox.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (sox.waitFor() != 0 || !Files.isRegularFile(file)) {
                throw new IllegalStateException("sox failed: " + output);
            }
        } catch (IOException e) {
            throw new IllegalStateException("could not run sox: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted", e);
        }
        audio.put(songId, file);
        return new Song(songId, seed, prompt, duration);
    }

    private void result(HttpExchange ex, String callId) throws IOException {
        CompletableFuture<Song> call = calls.get(callId);
        JsonObject body = new JsonObject();
        if (call == null) {
            sendError(ex, 404, "unknown callId: " + callId);
            return;
        }
        if (!call.isDone()) {
            body.addProperty("status", "pending");
            send(ex, 202, body);
            return;
        }
        Song song;
        try {
            song = call.join();
        } catch (CompletionException e) {
            sendError(ex, 500, "generation failed: " + e.getCause().getMessage());
            return;
        }
        body.addProperty("songId", song.songId());
        body.addProperty("audioUrl", url() + "/audio/" + song.songId() + ".ogg");
        body.addProperty("seed", song.seed());
        body.addProperty("prompt", song.prompt());
        body.addProperty("duration", song.duration());
        send(ex, 200, body);
    }

    private void serveAudio(HttpExchange ex, String songId) throws IOException {
        Path file = audio.get(songId);
        if (file == null || !Files.isRegularFile(file)) {
            sendError(ex, 404, "unknown song: " + songId);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/ogg");
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private void broadcastNotify(HttpExchange ex) throws IOException {
        System.out.println("[broadcast-notify] " + readBody(ex).replaceAll("\\R+", " "));
        JsonObject body = new JsonObject();
        body.addProperty("ok", true);
        send(ex, 200, body);
    }

    private static String string(JsonObject obj, String key) {
        JsonElement value = obj.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        send(ex, status, body);
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
