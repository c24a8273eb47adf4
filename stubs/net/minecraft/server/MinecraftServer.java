package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/**
 * Stand-in for Minecraft's server: an address, a tick counter, a task queue run on its thread,
 * a player list and a command dispatcher. The host calls start() once, then tick() 20 times a second.
 */
public class MinecraftServer {
    private final String ip;
    private final int port;
    private final class_3324 players = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private int ticks;

    public MinecraftServer(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String method_3819() {
        return ip;
    }

    public int method_3756() {
        return port;
    }

    public class_3324 method_3760() {
        return players;
    }

    public int method_3780() {
        return ticks;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        // Registry access and environment arrive as null here; Fabric passes real ones.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ticks++;
        // Only the end-of-tick event fires; START_SERVER_TICK never does here.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs a command line (without the slash) as the player; errors go back to the player. */
    public int runCommand(class_3222 player, String line) {
        try {
            return dispatcher.execute(line, new class_2168(this, player));
        } catch (CommandSyntaxException e) {
            player.method_7353(class_2561.method_43470(e.getMessage()), false);
            return 0;
        }
    }
}
