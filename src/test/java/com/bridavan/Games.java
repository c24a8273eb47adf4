package com.bridavan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import backend.BackendServer;
import com.bridavan.example.Example;
import net.minecraft.class_3222;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Test helper: a clean game directory, the backend stand-in, and the example host running the mod. */
public final class Games {

    public static BackendServer backend;

    /** Everything printed since the game started: the mod's log and the backend's prints. */
    public static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Games() {}

    /** Starts the mod in the example host; each extra line goes into the server's config.properties. */
    public static Example start(String... config) throws Exception {
        return start(Map.of(), config);
    }

    /** As start, with more files (name to content) written into config/bridavan first, e.g. license.json. */
    public static Example start(Map<String, String> files, String... config) throws Exception {
        // The backend must be up first, because writeConfig puts its url into the config.
        // writeConfig also creates config/bridavan, which the extra files need.
        clean();
        backend = BackendServer.start(0);
        writeConfig(config);
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.writeString(Path.of("config", "bridavan", file.getKey()), file.getValue());
        }
        return launch();
    }

    /** Starts the mod as on its very first run: a clean game directory, no config files, no backend. */
    public static Example startFresh() throws Exception {
        clean();
        return launch();
    }

    private static void clean() throws IOException {
        for (String dir : new String[] {"config", "bridavan"}) {
            if (Files.exists(Path.of(dir))) {
                try (Stream<Path> files = Files.walk(Path.of(dir))) {
                    // Reverse order deletes files before the directories holding them, since a
                    // directory must be empty to be deleted.
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    private static Example launch() throws Exception {
        // Output is teed before the game is created, so the mod's startup log lands in printed
        // too.
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
        Example game = new Example();
        game.tick();
        game.tick();
        return game;
    }

    private static PrintStream tee(PrintStream original) {
        // Autoflush is on, so each printed line reaches printed without waiting for a buffer to
        // fill.
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                printed.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                printed.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8);
    }

    /** What was printed since the game started (or since printed.reset()). */
    public static String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Everything the client's player was shown: lines of "[chat] ..." or "[action bar] ...". */
    public static String shown(Example game) {
        return String.join("\n", game.client.field_1724.messages);
    }

    /** Adds a player to the server who has no client connected. */
    public static class_3222 join(Example game, String name, int permissionLevel) {
        // The UUID comes from the name, so the same name always yields the same UUID.
        class_3222 player = new class_3222(game.server, name,
                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), permissionLevel);
        game.server.method_3760().method_14571().add(player);
        return player;
    }

    /** Rewrites the server's config.properties, pointed at the backend stand-in. */
    public static void writeConfig(String... lines) throws IOException {
        Files.createDirectories(Path.of("config", "bridavan"));
        Files.writeString(Path.of("config", "bridavan", "config.properties"),
                "api_url=" + backend.url() + "\n" + String.join("\n", lines) + "\n");
    }

    /** Ticks the game 20 times a second until the condition holds, for at most 20 seconds. */
    public static void until(Example game, BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms make the 20-second cap. The condition is checked before each tick,
        // so a condition that already holds costs no tick.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            game.tick();
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a condition reached on the last tick still passes.
        assertTrue(condition.getAsBoolean(), "condition not reached in 20 s");
    }
}
