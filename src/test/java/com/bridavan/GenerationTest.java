/*
 * Exercises song generation in one shared game whose filter.json blocks the word "forbidden" and
 * which has no license.json written. Requests that pass the prompt, lyrics, duration and filter
 * checks come back as error:license_invalid, which marks where those checks end. Later tests call
 * submitGeneration directly with the key "test-key" to reach the backend. The tests run in a fixed
 * order because they share the game, the manager and the client's state.
 */
package com.bridavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.audio.SongLibrary;
import com.bridavan.example.Example;
import com.bridavan.generation.GenerationManager;
import com.bridavan.network.payloads.BroadcastRequestC2S;
import com.bridavan.network.payloads.GenerateRequestC2S;

import java.net.ServerSocket;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GenerationTest {

    static final String[] CONFIG = {"max_song_duration_seconds=300"};
    static Example game;
    static GenerationManager generations;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start(Map.of("filter.json", "[\"forbidden\"]"), CONFIG);
        generations = BridaVan.getInstance().getGenerationManager();
    }

    private static String statusAfter(Runnable request) throws Exception {
        // Clearing the status first makes until wait for the answer to this request rather than
        // return a stale one.
        BridaVanClientState.setPendingGenerationStatus(null);
        request.run();
        Games.until(game, () -> BridaVanClientState.getPendingGenerationStatus() != null);
        return BridaVanClientState.getPendingGenerationStatus();
    }

    private static String answer(String prompt, String lyrics, int duration) throws Exception {
        return statusAfter(() -> ClientPlayNetworking.send(new GenerateRequestC2S(prompt, lyrics, duration, 8)));
    }

    @Test
    @Order(1)
    void promptLyricsAndDurationAreChecked() throws Exception {
        // Limits traced from these cases: a blank prompt fails, and 513 characters fail while 512
        // pass. 1366 repeats of "la " make 4098 characters and fail while 4096 pass. 14 and 181
        // seconds fail while 15 and 180 pass, even though the config allows 300.
        assertEquals("error:invalid_prompt", answer("   ", "", 30));
        assertEquals("error:invalid_prompt", answer("a".repeat(513), "", 30));
        assertEquals("error:invalid_lyrics", answer("piano", "la ".repeat(1366), 30));
        assertEquals("error:invalid_duration", answer("piano", "", 14));
        assertEquals("error:invalid_duration", answer("piano", "", 181));
        assertTrue(Games.shown(game).contains("[action bar] Song generation failed"));

        assertEquals("error:license_invalid", answer("a".repeat(512), "l".repeat(4096), 15));
        assertEquals("error:license_invalid", answer("piano", "", 180));
        assertEquals(0, generations.getActiveCount());
    }

    @Test
    @Order(2)
    void contentFilterBlocksListedWordsInPromptAndLyrics() throws Exception {
        // Matching ignores case and covers the lyrics too, yet "unforbidden" passes, so a listed
        // word is caught only on its own, not inside a longer word.
        assertEquals("error:content_blocked", answer("A FORBIDDEN groove", "", 30));
        assertEquals("error:content_blocked", answer("groove", "la la forbidden la", 30));
        assertEquals("error:license_invalid", answer("unforbidden groove", "", 30));

        // With the filter switched off, the same prompt reaches the license check. CONFIG is
        // written back afterwards so later tests start from it.
        Games.writeConfig("max_song_duration_seconds=300", "content_filter_enabled=false");
        game.run("/bridavan reload");
        assertEquals("error:license_invalid", answer("A forbidden groove", "", 30));
        Games.writeConfig(CONFIG);
        game.run("/bridavan reload");
    }

    @Test
    @Order(3)
    void submittedSongIsPolledAndDeliveredToThePlayer() throws Exception {
        generations.submitGeneration(game.player, "test-key", "server", "calm piano", "[Instrumental]", 15, 8);
        BridaVanClientState.setPendingGenerationStatus(null);
        // The second submission is refused at once: a single client tick already shows
        // already_generating, before the first request's progress arrives.
        generations.submitGeneration(game.player, "test-key", "server", "loud drums", "[Instrumental]", 15, 8);
        game.client.tick();
        assertEquals("error:already_generating", BridaVanClientState.getPendingGenerationStatus());
        // The first request's "generating" status later replaces that error, and the player counts
        // as having an active generation.
        Games.until(game, () -> "generating".equals(BridaVanClientState.getPendingGenerationStatus()));
        assertNotNull(BridaVanClientState.getPendingGenerationCallId());
        assertTrue(generations.hasActiveGeneration(game.player.method_5667()));

        assertEquals("error:already_generating", statusAfter(() -> generations.submitGeneration(
                game.player, "test-key", "server", "loud drums", "[Instrumental]", 15, 8)));

        Games.until(game, () -> BridaVanClientState.getLastGeneratedSongId() != null);
        String songId = BridaVanClientState.getLastGeneratedSongId();
        // The delivered song is the first request's, calm piano at 15 s, and the active count
        // drops back to 0.
        assertEquals("calm piano", SongLibrary.getSong(songId).prompt());
        assertEquals(15, SongLibrary.getSong(songId).duration());
        assertEquals(0, generations.getActiveCount());
    }

    @Test
    @Order(4)
    void backendErrorsReachThePlayer() throws Exception {
        // Submitting directly skips the prompt check that answer runs into, so the blank prompt
        // gets through and comes back as error:api_error.
        assertEquals("error:api_error", statusAfter(() -> generations.submitGeneration(
                game.player, "test-key", "server", " ", "[Instrumental]", 15, 8)));

        int closedPort;
        // Opening and closing a socket on port 0 yields a local port with nothing listening, so
        // the separate manager gets a network_error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GenerationManager unreachable = new GenerationManager("http://127.0.0.1:" + closedPort);
        assertEquals("error:network_error", statusAfter(() -> unreachable.submitGeneration(
                game.player, "test-key", "server", "piano", "[Instrumental]", 15, 8)));
        assertEquals(0, generations.getActiveCount());
    }

    @Test
    @Order(5)
    void leavingCancelsThePendingGenerationAndLeavesTheQueue() throws Exception {
        BroadcastManager broadcasts = BridaVan.getInstance().getBroadcastManager();
        String url = Games.backend.url() + "/audio/x.ogg";
        broadcasts.startOrQueue(Games.join(game, "Alex", 0), "alex-song", url, 60, "alex tune");
        ClientPlayNetworking.send(new BroadcastRequestC2S("dev-song", url, 60, "dev tune"));
        Games.until(game, () -> BridaVanClientState.getPlayerQueuePosition() == 1);

        BridaVanClientState.setPendingGenerationStatus(null);
        generations.submitGeneration(game.player, "test-key", "server", "slow blues", "[Instrumental]", 30, 8);
        Games.until(game, () -> "generating".equals(BridaVanClientState.getPendingGenerationStatus()));

        // Disconnecting ends the 30 s generation and removes Dev from the queue, while Alex keeps
        // playing.
        game.disconnect();
        assertFalse(generations.hasActiveGeneration(game.player.method_5667()));
        assertEquals(0, generations.getActiveCount());
        assertEquals(0, broadcasts.getQueueSize());
        assertEquals("Alex", broadcasts.getCurrentDjName());
    }
}
