/*
 * Drives broadcasting end to end in one shared game. The client's player, Dev, sends requests and
 * actions over the network, while players added with Games.join have no client and are queued
 * directly on the server. Each test checks the server's state and what the client heard or was
 * shown. reset brings back the default config, no broadcast, no queue and only Dev online.
 */
package com.bridavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.example.Example;
import com.bridavan.network.payloads.BroadcastRequestC2S;
import com.bridavan.network.payloads.PlaybackActionC2S;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BroadcastTest {

    static Example game;
    static BroadcastManager broadcasts;

    @BeforeAll
    static void start() throws Exception {
        // The license file holds the key "test-key". The manager fetched next is shared by all
        // tests, so each test relies on reset to leave it idle.
        game = Games.start(Map.of("license.json", "{\"licenseKey\": \"test-key\", \"lastValidatedAt\": 0}"));
        broadcasts = BridaVan.getInstance().getBroadcastManager();
    }

    @AfterEach
    void reset() throws Exception {
        // Reloading with no lines first cuts the config back to just the backend URL, undoing any
        // permission or queue setting a test made.
        reload();
        game.run("/bridavan stopall");
        game.server.method_3760().method_14571().removeIf(p -> p != game.player);
        // Waiting for the client to catch up keeps late updates from one test out of the next.
        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting() && BridaVanClientState.getQueueSize() == 0);
        game.client.field_1724.messages.clear();
    }

    private static void reload(String... lines) throws Exception {
        Games.writeConfig(lines);
        game.run("/bridavan reload");
    }

    private static String url(String songId) {
        return Games.backend.url() + "/audio/" + songId + ".ogg";
    }

    private static void request(String songId, int seconds) {
        ClientPlayNetworking.send(new BroadcastRequestC2S(songId, url(songId), seconds, songId + " tune"));
    }

    /**
     * The song id comes from the name: "Alex" gives "Alex-song", with prompt "Alex-song tune".
     */
    private static void queue(class_3222 player, int seconds) {
        String songId = player.method_5477().getString() + "-song";
        broadcasts.startOrQueue(player, songId, url(songId), seconds, songId + " tune");
    }

    private static boolean clientHears(String dj) {
        return BroadcastSoundManager.isBroadcasting() && BroadcastSoundManager.getCurrent().djName().equals(dj);
    }

    @Test
    void broadcastStartsQueuesReportsProgressAndHandsOverToTheNextDj() throws Exception {
        request("dev-song", 4);
        Games.until(game, () -> clientHears("Dev") && "Dev".equals(BridaVanClientState.getCurrentDjName()));
        assertEquals("dev-song tune", BroadcastSoundManager.getCurrent().prompt());
        assertTrue(Games.printed().contains("Vanilla music suppress=true"));
        Games.until(game, () -> Games.printed().contains("[broadcast-notify] {\"songId\":\"dev-song\""));

        // The client sees one player waiting and its own position 0, because Dev is playing, not
        // waiting.
        queue(Games.join(game, "Alex", 0), 2);
        Games.until(game, () -> BridaVanClientState.getQueueSize() == 1);
        assertEquals(0, BridaVanClientState.getPlayerQueuePosition());

        // Once the client shows the 4 s total, elapsed is expected to read 3.
        Games.until(game, () -> BridaVanClientState.getNowPlayingTotal() == 4);
        assertEquals(3, BridaVanClientState.getNowPlayingElapsed());

        Games.until(game, () -> clientHears("Alex") && BridaVanClientState.getQueueSize() == 0);
        // Clearing the output here makes the suppress=false check match only the resume after
        // Alex's 2 s song.
        Games.printed.reset();
        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting());
        Games.until(game, () -> Games.printed().contains("Vanilla music suppress=false"));
        assertEquals("", BridaVanClientState.getCurrentDjName());
    }

    @Test
    void permissionModesDecideWhoMayBroadcast() throws Exception {
        // Steve has level 0: the default mode lets him broadcast and "ops" does not, while Dev
        // still can.
        class_3222 steve = Games.join(game, "Steve", 0);
        queue(steve, 60);
        assertEquals("Steve", broadcasts.getCurrentDjName());
        game.run("/bridavan stopall");

        reload("broadcast_permission=ops");
        queue(steve, 60);
        assertFalse(broadcasts.isActiveBroadcast());
        request("dev-song", 60);
        Games.until(game, () -> "Dev".equals(broadcasts.getCurrentDjName()));
        game.run("/bridavan stopall");

        reload("broadcast_permission=allowlist", "broadcast_allowlist=" + UUID.randomUUID());
        request("dev-song", 60);
        Games.until(game, () -> Games.shown(game).contains("[action bar] You don't have permission to broadcast."));
        assertFalse(broadcasts.isActiveBroadcast());
        // Dev's UUID after ", " is accepted, so allowlist entries may have a space after the
        // comma.
        reload("broadcast_permission=allowlist",
                "broadcast_allowlist=" + UUID.randomUUID() + ", " + game.player.method_5667());
        request("dev-song", 60);
        Games.until(game, () -> "Dev".equals(broadcasts.getCurrentDjName()));
    }

    @Test
    void queueRefusesWhenFullAlreadyQueuedOrDisabled() throws Exception {
        // Alex plays while Steve and Carl fill both slots, so Dev is refused. The DJ does not
        // count toward the limit.
        reload("max_queue_size=2");
        class_3222 alex = Games.join(game, "Alex", 0);
        queue(alex, 60);
        queue(Games.join(game, "Steve", 0), 60);
        queue(Games.join(game, "Carl", 0), 60);
        request("dev-song", 60);
        Games.until(game, () -> Games.shown(game).contains("[action bar] Broadcast queue is full."));
        assertEquals(2, broadcasts.getQueueSize());
        game.run("/bridavan stopall");

        queue(alex, 60);
        request("dev-song", 60);
        // Queued positions count from 1, and 0 means not waiting.
        Games.until(game, () -> BridaVanClientState.getPlayerQueuePosition() == 1);
        request("dev-song", 60);
        Games.until(game, () -> Games.shown(game).contains("[action bar] You're already in the queue."));
        assertEquals(1, broadcasts.getQueueSize());
        game.run("/bridavan stopall");

        // With the queue disabled, a request made during a broadcast is refused instead of queued.
        reload("enable_queue=false");
        queue(alex, 60);
        request("dev-song", 60);
        Games.until(game, () -> Games.shown(game).contains(
                "[action bar] A broadcast is already in progress and queue is disabled."));
        assertEquals(0, broadcasts.getQueueSize());
    }

    @Test
    void nextDjSkipsPlayersWhoWentOffline() throws Exception {
        request("dev-song", 2);
        Games.until(game, broadcasts::isActiveBroadcast);
        class_3222 alex = Games.join(game, "Alex", 0);
        queue(alex, 60);
        queue(Games.join(game, "Steve", 0), 2);
        // Alex goes offline while queued, so after Dev's 2 s song the turn skips to Steve.
        game.server.method_3760().method_14571().remove(alex);

        Games.until(game, () -> clientHears("Steve"));
        class_3222 carl = Games.join(game, "Carl", 0);
        queue(carl, 60);
        // Carl leaves as well, so after Steve's 2 s song nobody remains and the broadcast ends
        // with an empty queue.
        game.server.method_3760().method_14571().remove(carl);
        Games.printed.reset();

        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting());
        assertFalse(broadcasts.isActiveBroadcast());
        assertEquals(0, broadcasts.getQueueSize());
        Games.until(game, () -> Games.printed().contains("Vanilla music suppress=false"));
    }

    @Test
    void onlyTheDjStopsTheBroadcastAndLeavingTheQueueRefreshesIt() throws Exception {
        queue(Games.join(game, "Alex", 0), 60);
        // Dev is not the DJ, so this stop is ignored. The half-second wait lets the server handle
        // it before the check.
        ClientPlayNetworking.send(new PlaybackActionC2S("stop_broadcast"));
        game.run("wait 0.5");
        assertEquals("Alex", broadcasts.getCurrentDjName());

        request("dev-song", 60);
        Games.until(game, () -> BridaVanClientState.getPlayerQueuePosition() == 1);
        // Leaving brings the client's position and queue size back to 0, matching the server.
        ClientPlayNetworking.send(new PlaybackActionC2S("leave_queue"));
        Games.until(game, () -> BridaVanClientState.getPlayerQueuePosition() == 0
                && BridaVanClientState.getQueueSize() == 0);
        assertEquals(0, broadcasts.getQueueSize());
        game.run("/bridavan stopall");

        request("dev-song", 60);
        Games.until(game, () -> clientHears("Dev"));
        Games.printed.reset();
        // Now that Dev is the DJ, the same action ends the broadcast with reason stopped_by_dj.
        ClientPlayNetworking.send(new PlaybackActionC2S("stop_broadcast"));
        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting());
        assertFalse(broadcasts.isActiveBroadcast());
        assertTrue(Games.printed().contains("reason=stopped_by_dj"));
    }
}
