/*
 * Covers how a listening client handles broadcasts. Start obtains a private song through Ui.song.
 * The server then pushes start, now-playing, queue and stop packets, and the tests check the sound
 * managers, client state, saved config and screen pixels. Tests are ordered because they share
 * that song, its cache file and the broadcast manager, and each one ends by stopping its
 * broadcast. The last test calls the sound managers directly to check downloads that finish after
 * a stop or during a broadcast.
 */
package com.bridavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.BridaVan;
import com.bridavan.Games;
import com.bridavan.broadcast.BroadcastManager;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.audio.SongCache;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.example.Example;
import com.bridavan.network.payloads.BroadcastQueueUpdateS2C;
import com.bridavan.network.payloads.BroadcastStartS2C;
import com.bridavan.network.payloads.BroadcastStopS2C;
import com.bridavan.network.payloads.NowPlayingS2C;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_339;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ListeningTest {
    static Example game;
    static SongMetadata song;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start();
        Ui.licensed(game);
        song = Ui.song(game, "rainy piano", "[Instrumental]");
        game.client.key(256);
    }

    @Test
    @Order(1)
    void broadcastPausesPrivatePlaybackShowsToastPlaysAndStops() throws Exception {
        // Pixel (300, 10) starts uncovered and is covered once a broadcast starts, so the toast is
        // detected from pixels.
        assertFalse(Ui.covered(game.client.screenshot(), 300, 10));
        ServerPlayNetworking.send(game.player, new BroadcastStartS2C("bc-1", song.audioUrl(), "Alex", 60, "night drive"));
        game.tick();
        // One tick after the start packet, private playback is already paused.
        assertTrue(BridaVanSoundManager.isPaused());
        assertTrue(Ui.covered(game.client.screenshot(), 300, 10));
        Games.until(game, BroadcastSoundManager::isPlaying);
        // The broadcast audio is cached under the broadcast id bc-1, not under the song's own id.
        assertTrue(SongCache.isCached("bc-1"));

        ServerPlayNetworking.send(game.player, new NowPlayingS2C("bc-1", "night drive", "Alex", 12, 60));
        ServerPlayNetworking.send(game.player, new BroadcastQueueUpdateS2C(2, 1, "Alex"));
        game.tick();
        // The values from the now-playing and queue packets appear unchanged in client state.
        assertEquals(12, BridaVanClientState.getNowPlayingElapsed());
        assertEquals(2, BridaVanClientState.getQueueSize());
        assertEquals(1, BridaVanClientState.getPlayerQueuePosition());
        assertEquals("Alex", BridaVanClientState.getCurrentDjName());

        ServerPlayNetworking.send(game.player, new BroadcastStopS2C("completed"));
        game.tick();
        assertFalse(BroadcastSoundManager.isBroadcasting());
        assertFalse(BroadcastSoundManager.isPlaying());
        // Private playback resumes after the stop, because the broadcast only paused it.
        assertTrue(BridaVanSoundManager.isPlaying());
    }

    @Test
    @Order(2)
    void muteInNowPlayingAndSettingsIsOneSavedValueThatSilencesTheBroadcast() throws Exception {
        ServerPlayNetworking.send(game.player, new BroadcastStartS2C("bc-1", song.audioUrl(), "Alex", 60, "night drive"));
        Games.until(game, BroadcastSoundManager::isPlaying);
        Ui.key(game, 46);
        Ui.click(game, "Now Playing");
        // Turning mute OFF here must show as ON on the Settings toggle, because both controls
        // share the single broadcastMuted value.
        Ui.click(game, "OFF");
        assertFalse(BroadcastSoundManager.isPlaying());
        assertTrue(Ui.config().get("broadcastMuted").getAsBoolean());

        Ui.click(game, "Settings");
        // Index 5 of the widget list is the mute toggle, as the label check confirms.
        class_339 muted = Ui.widgets(game).get(5);
        assertEquals("ON", Ui.label(muted));
        Ui.click(game, muted);
        assertTrue(BroadcastSoundManager.isPlaying());
        assertFalse(Ui.config().get("broadcastMuted").getAsBoolean());

        // Stopping the broadcast and pressing key 256 leave the next test without a broadcast.
        ServerPlayNetworking.send(game.player, new BroadcastStopS2C("completed"));
        game.client.key(256);
        game.tick();
    }

    @Test
    @Order(3)
    void nowPlayingTabShowsProgressSetsVolumeLeavesQueueAndStopsTheDjsBroadcast() throws Exception {
        BroadcastManager broadcasts = BridaVan.getInstance().getBroadcastManager();
        // The same player submits twice: the first request plays and the second is queued at
        // position 1. Waiting for at least 3 seconds elapsed gives the progress bar some width.
        broadcasts.startOrQueue(game.player, song.songId(), song.audioUrl(), 60, song.prompt());
        broadcasts.startOrQueue(game.player, song.songId(), song.audioUrl(), 60, song.prompt());
        Games.until(game, () -> BroadcastSoundManager.isPlaying() && BridaVanClientState.getPlayerQueuePosition() == 1
                && BridaVanClientState.getNowPlayingElapsed() >= 3);
        Ui.key(game, 46);
        Ui.click(game, "Now Playing");
        BufferedImage shot = game.client.screenshot();
        // At 3 of 60 seconds the bar is orange near its left end at x 21 but not at x 320.
        assertEquals(Ui.ORANGE, Ui.rgb(shot, 21, 111));
        assertNotEquals(Ui.ORANGE, Ui.rgb(shot, 320, 111));

        Ui.click(game, "-");
        // Each step is 0.05, so "-" gives 1.0 - 0.05 = 0.95 and "+" brings it back to 1.0.
        assertEquals(0.95, Ui.config().get("broadcastVolume").getAsDouble(), 1e-6);
        Ui.click(game, "+");
        assertEquals(1.0, Ui.config().get("broadcastVolume").getAsDouble(), 1e-6);

        game.client.scroll(213, 150, -10);
        // Leaving drops the player's own queued entry. Once the position reads 0, a frame is
        // rendered and the button must be gone from the widgets.
        Ui.click(game, "Leave Queue");
        Games.until(game, () -> BridaVanClientState.getPlayerQueuePosition() == 0);
        game.client.screenshot();
        assertTrue(Ui.widgets(game).stream().noneMatch(w -> Ui.label(w).equals("Leave Queue")));
        assertEquals(0, broadcasts.getQueueSize());
        // The player is the current DJ, so this ends the broadcast outright, and private playback
        // resumes.
        Ui.click(game, "Stop Broadcast");
        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting());
        assertFalse(broadcasts.isActiveBroadcast());
        assertTrue(BridaVanSoundManager.isPlaying());
    }

    @Test
    @Order(4)
    void downloadsEndingAfterAStopStayStoppedAndOneEndingInABroadcastWaitsPaused() throws Exception {
        // Deleting the cached file makes playSong download again. A stop issued before the
        // download ends must win, so the finished download does not start playback.
        BridaVanSoundManager.stop();
        Files.delete(SongCache.getCachedPath(song.songId()));
        BridaVanSoundManager.playSong(song);
        Ui.queued(game);
        BridaVanSoundManager.stop();
        game.tick();
        assertFalse(BridaVanSoundManager.isPlaying());

        // The same check for a broadcast download cut off by stopAll.
        BroadcastSoundManager.startBroadcast("bc-2", song.audioUrl(), "Alex", 60, "night drive");
        Ui.queued(game);
        BroadcastSoundManager.stopAll();
        game.tick();
        assertFalse(BroadcastSoundManager.isPlaying());

        // A private download and a broadcast start together. When the private download finishes
        // during the broadcast, the song waits paused and plays once stopBroadcast ends the
        // broadcast.
        Files.delete(SongCache.getCachedPath(song.songId()));
        BridaVanSoundManager.playSong(song);
        BroadcastSoundManager.startBroadcast("bc-1", song.audioUrl(), "Alex", 60, "night drive");
        Games.until(game, () -> !BridaVanSoundManager.isLoading());
        assertTrue(BridaVanSoundManager.isPaused());
        assertTrue(BroadcastSoundManager.isPlaying());
        BroadcastSoundManager.stopBroadcast();
        assertTrue(BridaVanSoundManager.isPlaying());
    }
}
