/*
 * Runs the mod's initializers and a small game loop driven by typed commands. The constructor
 * reads the entrypoint class names from fabric.mod.json and instantiates each through its
 * no-argument constructor. Main initializers run before the client object exists and client
 * initializers run after it. It then starts the server and joins one player with permission level
 * 4. main reads standard input on a daemon thread into a queue, and the loop ticks server then
 * client about every 50 ms, handling queued lines between ticks.
 */
package com.bridavan.example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

/**
 * The host's part, and no more: reads the entrypoints from fabric.mod.json, makes the stand-in server
 * and a client with one operator player connected to it, runs the initializers and the start and join
 * events, ticks both 20 times a second and takes typed commands from standard input:
 * /command, key CODE, type TEXT, click X Y, scroll X Y AMOUNT, wait SECONDS, shot FILE.png, quit.
 */
public class Example {

    public final MinecraftServer server = new MinecraftServer("localhost", 25565);
    /**
     * Assigned between the two initializer loops, so it is still null while the main initializers
     * run.
     */
    public final class_310 client;
    /**
     * Only the constructor's connect result is kept here; disconnect and slash commands in run
     * always act on this player, even after later connect calls.
     */
    public final class_3222 player;

    public Example() throws Exception {
        JsonObject entrypoints;
        // A missing fabric.mod.json makes getResourceAsStream return null, and the reader
        // construction below then throws.
        try (var in = Example.class.getResourceAsStream("/fabric.mod.json")) {
            entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // A missing "main" or "client" array comes back null from getAsJsonArray and the loop
        // throws; each entry must name a class whose no-argument constructor reflection can reach.
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(main.getAsString())).onInitialize();
        }
        client = new class_310();
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entry.getAsString())).onInitializeClient();
        }
        server.start();
        // nameUUIDFromBytes is name-based, so "Dev" gets the same UUID on every run.
        player = connect("Dev", UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), 4);
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Adds a player to the server and connects the client as that player. */
    public class_3222 connect(String name, UUID uuid, int permissionLevel) {
        // The client's handler is built from the server-side handler, so that must be set first;
        // JOIN fires last so its listeners see every client field already filled.
        class_3222 joined = new class_3222(server, name, uuid, permissionLevel);
        server.method_3760().method_14571().add(joined);
        joined.networkHandler = new class_3244(joined, client);
        client.networkHandler = new class_634(joined.networkHandler);
        client.field_1724 = new class_746(name, uuid);
        client.field_1687 = new class_638();
        client.currentServerEntry = new class_642("BridaVan", server.method_3819() + ":" + server.method_3756());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, ClientPlayNetworking::send, client);
        return joined;
    }

    /** The player leaves: both sides run their disconnect events and the client leaves the world. */
    public void disconnect() {
        // The DISCORD... events run before the handlers and client fields are nulled, so listeners
        // still receive live handlers.
        server.method_3760().method_14571().remove(player);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.networkHandler, server);
        player.networkHandler = null;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.networkHandler, client);
        client.method_1507(null);
        client.networkHandler = null;
        client.field_1724 = null;
        client.field_1687 = null;
        client.currentServerEntry = null;
    }

    /**
     * Server first, then client, so the client sees anything the server produced in the same tick.
     */
    public void tick() {
        server.tick();
        client.tick();
    }

    /** Runs one typed line; false once it is "quit". A "wait" here ticks the game itself. */
    public boolean run(String line) throws Exception {
        // Checked before trimming, so "/time set day" runs "time set day", while " /time" falls
        // through and is reported as unknown.
        if (line.startsWith("/")) {
            server.runCommand(player, line.substring(1));
            return true;
        }
        // Runs of spaces count as one separator; a blank line gives [""] and hits the empty case,
        // while a missing argument or bad number throws out of run.
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "key" -> client.key(Integer.parseInt(words[1]));
            // Cuts the first five characters of the trimmed line, so "type a  b" sends "a  b" with
            // its inner spaces kept.
            case "type" -> client.type(line.trim().substring(5));
            case "click" -> client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "scroll" -> client.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]));
            case "wait" -> {
                // Seconds times 20, rounded: "wait 1.5" gives 30 ticks of 50 ms; zero or negative
                // gives none.
                for (long i = Math.round(Double.parseDouble(words[1]) * 20); i > 0; i--) {
                    tick();
                    Thread.sleep(50);
                }
            }
            // A relative file name resolves against the working directory.
            case "shot" -> ImageIO.write(client.screenshot(), "png", new File(words[1]));
            case "quit" -> {
                return false;
            }
            case "" -> { }
            default -> System.out.println("Unknown command: " + line);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Example example = new Example();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // On end of input or a read error a "quit" line is queued, so the loop always ends.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        }, "Input");
        // Daemon, so a reader blocked on input does not keep the JVM alive after System.exit.
        reader.setDaemon(true);
        reader.start();

        long tick = 0;
        long resumeAt = 0; // typed lines wait for this tick
        while (true) {
            long started = System.nanoTime();
            example.tick();
            tick++;
            // Drains every queued line in one tick until a wait pushes resumeAt ahead: at tick
            // 100, "wait 2" sets 140, and the next lines run after tick 140 while ticking
            // continues.
            for (String line; tick >= resumeAt && (line = lines.poll()) != null; ) {
                System.out.println("> " + line);
                // Handled here rather than in run, whose wait would block the loop; a bare "wait"
                // with no argument goes to run instead.
                if (line.trim().startsWith("wait ")) {
                    resumeAt = tick + Math.round(Double.parseDouble(line.trim().substring(5)) * 20);
                } else if (!example.run(line)) {
                    System.exit(0);
                }
            }
            // Sleeps whatever is left of 50 ms; a tick longer than that sleeps 0 and the lost time
            // is not made up.
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - started) / 1_000_000));
        }
    }
}
