/*
 * Registers the bridavan command tree with five top-level subcommands and routes each to a static
 * handler that reads state from the license, generation and broadcast managers of the BridaVan
 * singleton. Every handler fetches BridaVan.getInstance() afresh on each call. Each reply goes to
 * the command source as a supplier of text plus a flag, which is true for replies that report a
 * change and false for read-only reports and the nothing-to-stop reply. Return values follow
 * Brigadier's result-count convention: 1 on completion, and 0 only when broadcast stop finds
 * nothing to stop.
 */
package com.bridavan.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.bridavan.BridaVan;
import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.generation.GenerationManager;
import com.bridavan.license.LicenseManager;

import net.minecraft.class_12099;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public class BridaVanCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Every top-level branch carries the same permission predicate, and Brigadier hides a
        // branch whose predicate fails for the source. For broadcast the predicate sits on the
        // parent literal, so stop and queue both inherit it. The activate code uses
        // StringArgumentType.string(), which accepts one bare word or a quoted string.
        dispatcher.register(class_2170.method_9247("bridavan")
                .then(class_2170.method_9247("activate")
                        .requires(source -> source.method_75037().hasPermission(class_12099.field_63211))
                        .then(class_2170.method_9244("code", StringArgumentType.string())
                                .executes(BridaVanCommand::executeActivate))
                )
                .then(class_2170.method_9247("status")
                        .requires(source -> source.method_75037().hasPermission(class_12099.field_63211))
                        .executes(BridaVanCommand::executeStatus)
                )
                .then(class_2170.method_9247("reload")
                        .requires(source -> source.method_75037().hasPermission(class_12099.field_63211))
                        .executes(BridaVanCommand::executeReload)
                )
                .then(class_2170.method_9247("broadcast")
                        .requires(source -> source.method_75037().hasPermission(class_12099.field_63211))
                        .then(class_2170.method_9247("stop")
                                .executes(BridaVanCommand::executeBroadcastStop))
                        .then(class_2170.method_9247("queue")
                                .executes(BridaVanCommand::executeBroadcastQueue))
                )
                .then(class_2170.method_9247("stopall")
                        .requires(source -> source.method_75037().hasPermission(class_12099.field_63211))
                        .executes(BridaVanCommand::executeStopAll))
        );
    }

    /**
     * Passes the code to the license manager and then announces the activation. The reply is sent
     * as soon as activate returns and does not report its outcome, and the command returns 1
     * whatever happened.
     */
    private static int executeActivate(CommandContext<class_2168> context) {
        String code = StringArgumentType.getString(context, "code");
        BridaVan instance = BridaVan.getInstance();

        instance.getLicenseManager().activate(code);

        context.getSource().method_9226(
                () -> class_2561.method_43470("Activating BridaVan license..."),
                true
        );
        return 1;
    }

    /**
     * Builds the whole report in one format call across all three managers. A null expiry shows as
     * N/A and an empty DJ name as None, so with no DJ the line reads "Current DJ: None".
     */
    private static int executeStatus(CommandContext<class_2168> context) {
        BridaVan instance = BridaVan.getInstance();
        LicenseManager lm = instance.getLicenseManager();
        GenerationManager gm = instance.getGenerationManager();
        BroadcastManager bm = instance.getBroadcastManager();

        String status = String.format(
                "BridaVan Status:\n" +
                "  License: %s\n" +
                "  Expires: %s\n" +
                "  Active Generations: %d\n" +
                "  Feature Enabled: %s\n" +
                "  Broadcast Active: %s\n" +
                "  Current DJ: %s\n" +
                "  Queue Size: %d",
                lm.getState(),
                lm.getExpiresAt() != null ? lm.getExpiresAt() : "N/A",
                gm.getActiveCount(),
                lm.isFeatureEnabled() ? "Yes" : "No",
                bm.isActiveBroadcast() ? "Yes" : "No",
                bm.getCurrentDjName().isEmpty() ? "None" : bm.getCurrentDjName(),
                bm.getQueueSize()
        );

        context.getSource().method_9226(
                () -> class_2561.method_43470(status),
                false
        );
        return 1;
    }

    /**
     * Reloads the config first, then takes the player count and the active generation count at
     * this moment and passes them to forceRevalidation in (generations, players) order.
     */
    private static int executeReload(CommandContext<class_2168> context) {
        BridaVan instance = BridaVan.getInstance();

        instance.reloadConfig();

        int players = context.getSource().method_9211().method_3760().method_14574();
        int generations = instance.getGenerationManager().getActiveCount();
        instance.getLicenseManager().forceRevalidation(generations, players);

        context.getSource().method_9226(
                () -> class_2561.method_43470("BridaVan config reloaded, forcing license revalidation..."),
                true
        );
        return 1;
    }

    /**
     * When nothing is broadcasting, this returns 0 without calling stopBroadcast, so the command
     * reports no result. Otherwise it stops the broadcast with the stopped_by_admin reason and
     * returns 1.
     */
    private static int executeBroadcastStop(CommandContext<class_2168> context) {
        BridaVan instance = BridaVan.getInstance();
        BroadcastManager bm = instance.getBroadcastManager();

        if (!bm.isActiveBroadcast()) {
            context.getSource().method_9226(
                    () -> class_2561.method_43470("No active broadcast to stop."),
                    false
            );
            return 0;
        }

        bm.stopBroadcast(context.getSource().method_9211(), "stopped_by_admin");

        context.getSource().method_9226(
                () -> class_2561.method_43470("Broadcast stopped."),
                true
        );
        return 1;
    }

    /**
     * A read-only subset of the status report that covers only the broadcast manager and uses the
     * same None fallback for an empty DJ name.
     */
    private static int executeBroadcastQueue(CommandContext<class_2168> context) {
        BridaVan instance = BridaVan.getInstance();
        BroadcastManager bm = instance.getBroadcastManager();

        String status = String.format(
                "Broadcast Queue:\n" +
                "  Active: %s\n" +
                "  DJ: %s\n" +
                "  Queue Size: %d",
                bm.isActiveBroadcast() ? "Yes" : "No",
                bm.getCurrentDjName().isEmpty() ? "None" : bm.getCurrentDjName(),
                bm.getQueueSize()
        );

        context.getSource().method_9226(
                () -> class_2561.method_43470(status),
                false
        );
        return 1;
    }

    /**
     * Unlike broadcast stop, this always returns 1, even when there was nothing to clear or stop.
     */
    private static int executeStopAll(CommandContext<class_2168> context) {
        BridaVan instance = BridaVan.getInstance();
        BroadcastManager bm = instance.getBroadcastManager();

        // Clear the queue before stopping the active broadcast
        boolean wasBroadcasting = bm.isActiveBroadcast();
        // Both the active flag and the size are read before clearQueue, so the reply describes the
        // state when the command ran. For example, an active broadcast with 3 queued entries gives
        // "Broadcast stopped and queue cleared (3 entries removed)."
        int queueSize = bm.getQueueSize();
        bm.clearQueue();

        if (wasBroadcasting) {
            bm.stopBroadcast(context.getSource().method_9211(), "stopped_by_admin");
        }

        // msg is assigned exactly once on every branch, so it is effectively final and the reply
        // lambda below can capture it.
        String msg;
        // An active broadcast takes this branch even when the queue was empty, and the reply then
        // reports 0 entries removed.
        if (wasBroadcasting) {
            msg = String.format("Broadcast stopped and queue cleared (%d entries removed).", queueSize);
        } else if (queueSize > 0) {
            msg = String.format("Queue cleared (%d entries removed). No active broadcast.", queueSize);
        } else {
            msg = "No active broadcast or queue entries.";
        }

        context.getSource().method_9226(
                () -> class_2561.method_43470(msg),
                true
        );
        return 1;
    }
}
