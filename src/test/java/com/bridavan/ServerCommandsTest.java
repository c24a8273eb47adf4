/*
 * Drives the bridavan server commands from a started game and checks both the chat they print and
 * the BroadcastManager state they change. The tests share one game and one manager, so they run in
 * @Order. Test 1 leaves the queue empty through stopall. Test 3 builds a DJ with two queued
 * entries and tears them down. Test 4 rewrites config and filter files that stay on disk
 * afterwards. The command helper runs a line and waits until an expected fragment appears in the
 * shown chat, so the assertions after it read the same chat text.
 */
package com.bridavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.example.Example;
import com.bridavan.license.LicenseManager;
import com.bridavan.license.LicenseState;
import com.bridavan.network.payloads.BroadcastRequestC2S;
import com.bridavan.network.payloads.GenerateRequestC2S;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerCommandsTest {

    static Example game;
    static BroadcastManager broadcasts;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start();
        broadcasts = BridaVan.getInstance().getBroadcastManager();
    }

    @BeforeEach
    void clearChat() {
        // Chat is emptied before each test so a fragment printed by an earlier test cannot satisfy
        // a later wait.
        game.client.field_1724.messages.clear();
    }

    /**
     * Callers may read Games.shown straight after this returns: the wait ends on the expected
     * text, not after a fixed number of ticks.
     */
    private static void command(String line, String expected) throws Exception {
        game.run(line);
        Games.until(game, () -> Games.shown(game).contains(expected));
    }

    /**
     * For songId "dev-song" this gives the backend url followed by "/audio/dev-song.ogg".
     */
    private static String broadcastUrl(String songId) {
        return Games.backend.url() + "/audio/" + songId + ".ogg";
    }

    @Test
    @Order(1)
    void statusShowsLicenceGenerationsAndBroadcast() throws Exception {
        // The wait targets the queue line, and the following lines are all checked against the
        // same shown text.
        command("/bridavan status", "Queue Size: 0");
        String status = Games.shown(game);
        assertTrue(status.contains("License: UNINITIALIZED"), status);
        assertTrue(status.contains("Expires: N/A"), status);
        assertTrue(status.contains("Active Generations: 0"), status);
        assertTrue(status.contains("Feature Enabled: No"), status);
        assertTrue(status.contains("Broadcast Active: No"), status);
        assertTrue(status.contains("Current DJ: None"), status);

        // The client player, who shows up as DJ "Dev" below, starts a broadcast first. Alex joins
        // afterwards and is queued behind it, which gives queue size 1.
        ClientPlayNetworking.send(new BroadcastRequestC2S("dev-song", broadcastUrl("dev-song"), 60, "dev tune"));
        Games.until(game, broadcasts::isActiveBroadcast);
        broadcasts.startOrQueue(Games.join(game, "Alex", 0), "alex-song", broadcastUrl("alex-song"), 60, "alex tune");
        command("/bridavan status", "Queue Size: 1");
        assertTrue(Games.shown(game).contains("Broadcast Active: Yes"));
        assertTrue(Games.shown(game).contains("Current DJ: Dev"));
        // stopall reports the one queued entry it removed and leaves no broadcast for the next
        // test.
        command("/bridavan stopall", "Broadcast stopped and queue cleared (1 entries removed).");
    }

    @Test
    @Order(2)
    void activateIsRefusedByTheLicenceServerAndLeavesTheLicenceAsItWas() throws Exception {
        // The printed log is reset so that the refusal line can only come from this activation.
        Games.printed.reset();
        command("/bridavan activate TRIAL-1234", "Activating BridaVan license...");
        Games.until(game, () -> Games.printed().contains("License activation refused"));
        LicenseManager licence = BridaVan.getInstance().getLicenseManager();
        // A refused activation must leave everything as it was: state UNINITIALIZED, no stored
        // key, feature off and no license.json written.
        assertEquals(LicenseState.UNINITIALIZED, licence.getState());
        assertNull(licence.getLicenseKey());
        assertFalse(licence.isFeatureEnabled());
        assertFalse(Files.exists(Path.of("config/bridavan/license.json")));
    }

    @Test
    @Order(3)
    void operatorsStopTheBroadcastListTheQueueAndStopAll() throws Exception {
        // Run with nothing active, this covers the empty branch of broadcast stop.
        command("/bridavan broadcast stop", "No active broadcast to stop.");

        ClientPlayNetworking.send(new BroadcastRequestC2S("dev-song", broadcastUrl("dev-song"), 60, "dev tune"));
        Games.until(game, BroadcastSoundManager::isBroadcasting);
        class_3222 steve = Games.join(game, "Steve", 0);
        class_3222 carl = Games.join(game, "Carl", 0);
        broadcasts.startOrQueue(steve, "steve-song", broadcastUrl("steve-song"), 60, "steve tune");
        broadcasts.startOrQueue(carl, "carl-song", broadcastUrl("carl-song"), 60, "carl tune");

        // Steve is a joined player. Both commands return 0 for him and leave the DJ and queue
        // unchanged. The client player runs the same lines further down and succeeds.
        assertEquals(0, game.server.runCommand(steve, "bridavan stopall"));
        assertEquals(0, game.server.runCommand(steve, "bridavan broadcast stop"));
        assertEquals("Dev", broadcasts.getCurrentDjName());
        assertEquals(2, broadcasts.getQueueSize());

        command("/bridavan broadcast queue", "Queue Size: 2");
        assertTrue(Games.shown(game).contains("Active: Yes"));
        assertTrue(Games.shown(game).contains("DJ: Dev"));

        // Stopping the current broadcast promotes the first queued entry. Steve was queued before
        // Carl, so he becomes DJ on the server and the client follows.
        command("/bridavan broadcast stop", "Broadcast stopped.");
        assertEquals("Steve", broadcasts.getCurrentDjName());
        Games.until(game, () -> BroadcastSoundManager.isBroadcasting()
                && BroadcastSoundManager.getCurrent().djName().equals("Steve"));

        // Only Carl remains queued, hence one entry removed. The second stopall then hits the
        // empty branch.
        command("/bridavan stopall", "Broadcast stopped and queue cleared (1 entries removed).");
        assertFalse(broadcasts.isActiveBroadcast());
        assertEquals(0, broadcasts.getQueueSize());
        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting());
        command("/bridavan stopall", "No active broadcast or queue entries.");
    }

    @Test
    @Order(4)
    void reloadReadsConfigAndFilterAgain() throws Exception {
        // A filter holding one word and a 30 second limit are written, and the reload applies
        // both.
        Files.writeString(Path.of("config/bridavan/filter.json"), "[\"kazoo\"]");
        Games.writeConfig("max_song_duration_seconds=30");
        command("/bridavan reload", "BridaVan config reloaded, forcing license revalidation...");
        // The closing bracket is dropped, so the second reload logs a filter load failure. The
        // kazoo prompt is still blocked below, which shows the filter from the first reload stays
        // in force.
        Files.writeString(Path.of("config/bridavan/filter.json"), "[\"kazoo\"");
        game.client.field_1724.messages.clear();
        command("/bridavan reload", "BridaVan config reloaded, forcing license revalidation...");
        assertTrue(Games.printed.toString().contains("Failed to load filter.json"));

        // At 15 seconds the duration is within the limit, so the request reaches the content
        // filter and is blocked there.
        ClientPlayNetworking.send(new GenerateRequestC2S("kazoo solo", "", 15, 8));
        Games.until(game, () -> "error:content_blocked".equals(BridaVanClientState.getPendingGenerationStatus()));
        // At 31 seconds the request is one over the 30 second limit and fails on duration instead.
        ClientPlayNetworking.send(new GenerateRequestC2S("piano solo", "", 31, 8));
        Games.until(game, () -> "error:invalid_duration".equals(BridaVanClientState.getPendingGenerationStatus()));
    }
}
