/*
 * Follows generated songs from completion through the My Songs tab, a simulated restart and
 * leaving the server. Tests are ordered and share the song made in test 1, along with the copy-1
 * and lost-1 entries it receives. Test 2 deletes copy-1, which is why test 3 expects two library
 * entries. clickRow turns a row and button index into screen coordinates from fixed layout
 * numbers. Results are checked through SongLibrary, the cache files and the saved config.
 */
package com.bridavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.BridaVan;
import com.bridavan.Games;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.audio.SongCache;
import com.bridavan.client.audio.SongLibrary;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.client.config.BridaVanClientConfig;
import com.bridavan.client.screen.BridaVanMenuScreen;
import com.bridavan.client.screen.widget.PlaybackHud;
import com.bridavan.example.Example;
import com.bridavan.network.payloads.BroadcastStartS2C;
import com.bridavan.network.payloads.BroadcastStopS2C;
import com.bridavan.network.payloads.GenerationCompleteS2C;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MySongsTest {
    static final Path CACHE = Path.of("bridavan", "cache");
    static Example game;
    static SongMetadata song;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start();
        Ui.licensed(game);
    }

    @Test
    @Order(1)
    void finishedSongIsSavedPlayedAndShownElseOnlyCachedDuringABroadcast() throws Exception {
        // The pending lyrics are set before submitting, so the finished song carries "[Verse]
        // sun", which test 3 reads back.
        BridaVanClientState.setPendingGenerationLyrics("[Verse] sun");
        BridaVan.getInstance().getGenerationManager()
                .submitGeneration(game.player, "test-key", "server", "sunny ukulele", "[Verse] sun", 60, 8);
        Games.until(game, BridaVanClientState::isGenerating);
        // While the generation runs, pixel (298, 189) is covered.
        assertTrue(Ui.covered(game.client.screenshot(), 298, 189));

        Games.until(game, BridaVanSoundManager::isPlaying);
        song = BridaVanSoundManager.getCurrentSong();
        // The finished song is playing, stored in the library, has a json file in the cache, and
        // the menu is open on tab 1.
        assertEquals(song, SongLibrary.getSong(song.songId()));
        assertTrue(Files.exists(CACHE.resolve(song.songId() + ".json")));
        assertInstanceOf(BridaVanMenuScreen.class, game.client.field_1755);
        assertEquals(1, Ui.get(game.client.field_1755, "currentTab"));
        game.client.key(256);
        // After the menu closes, the HUD covers the point 19 pixels above the top y it last
        // reported.
        assertTrue(Ui.covered(game.client.screenshot(), 298, PlaybackHud.getLastTopY() - 19));

        ServerPlayNetworking.send(game.player, new BroadcastStartS2C("bc-1", song.audioUrl(), "Alex", 60, "night drive"));
        Games.until(game, BroadcastSoundManager::isPlaying);
        // copy-1 and lost-1 arrive during a broadcast. copy-1 is only cached and announced,
        // private playback stays paused on the same song and no screen opens. Their times, one and
        // two minutes back, place them in rows 1 and 2 below the new song.
        long now = System.currentTimeMillis();
        ServerPlayNetworking.send(game.player, new GenerationCompleteS2C("copy-1", "copy", 60, 7, song.audioUrl(), now - 60_000));
        ServerPlayNetworking.send(game.player, new GenerationCompleteS2C("lost-1", "lost", 60, 8,
                Games.backend.url() + "/audio/lost-1.ogg", now - 120_000));
        Games.until(game, () -> SongCache.isCached("copy-1"));
        assertEquals("[action bar] Your song is ready; find it in My Songs", Ui.last(game));
        assertEquals(song, BridaVanSoundManager.getCurrentSong());
        assertTrue(BridaVanSoundManager.isPaused());
        assertNull(game.client.field_1755);
        ServerPlayNetworking.send(game.player, new BroadcastStopS2C("completed"));
        game.tick();
        assertTrue(BridaVanSoundManager.isPlaying());
    }

    @Test
    @Order(2)
    void mySongsTabRenamesCopiesPlaysBroadcastsAndDeletes() throws Exception {
        Ui.key(game, 46);
        // Clicking row 1's text and typing renames copy-1 in copy-1.json at once, while row 0
        // keeps a null name.
        clickRow(1, -1);
        game.client.type("Copy");
        assertEquals("Copy", JsonParser.parseString(Files.readString(CACHE.resolve("copy-1.json")))
                .getAsJsonObject().get("name").getAsString());
        assertNull(SongLibrary.getSong(song.songId()).name());

        // Button 0 on row 0 exposes copy buttons that put its prompt and lyrics on the clipboard.
        // The "x" typed afterwards renames neither song.
        clickRow(0, 0);
        Object tab = Ui.get(game.client.field_1755, "mySongsTab");
        Ui.clickBox(game, tab, "copyPromptBtn");
        assertEquals("sunny ukulele", game.client.field_1774.getClipboard());
        Ui.clickBox(game, tab, "copyLyricsBtn");
        assertEquals("[Verse] sun", game.client.field_1774.getClipboard());
        game.client.type("x");
        game.client.key(256);
        assertEquals("Copy", SongLibrary.getSong("copy-1").name());
        assertNull(SongLibrary.getSong(song.songId()).name());

        // Button 1 toggles row 0 between paused and playing.
        clickRow(0, 1);
        assertTrue(BridaVanSoundManager.isPaused());
        clickRow(0, 1);
        assertTrue(BridaVanSoundManager.isPlaying());

        // Broadcasting row 2, lost-1, leaves no active broadcast after 5 ticks, whereas row 0
        // starts one with its own song id.
        clickRow(2, 2);
        for (int i = 0; i < 5; i++) game.tick();
        assertFalse(BridaVan.getInstance().getBroadcastManager().isActiveBroadcast());
        clickRow(0, 2);
        Games.until(game, BroadcastSoundManager::isBroadcasting);
        assertEquals(song.songId(), BroadcastSoundManager.getCurrent().songId());
        game.run("/bridavan broadcast stop");
        Games.until(game, () -> !BroadcastSoundManager.isBroadcasting());

        // Button 3 asks for confirmation. Cancel keeps copy-1, while confirm removes the library
        // entry and both cache files.
        clickRow(1, 3);
        Ui.clickBox(game, Ui.get(game.client.field_1755, "mySongsTab"), "deleteCancelBtn");
        assertNotNull(SongLibrary.getSong("copy-1"));
        clickRow(1, 3);
        Ui.clickBox(game, Ui.get(game.client.field_1755, "mySongsTab"), "deleteConfirmBtn");
        assertNull(SongLibrary.getSong("copy-1"));
        assertFalse(Files.exists(CACHE.resolve("copy-1.json")));
        assertFalse(Files.exists(CACHE.resolve("copy-1.ogg")));
    }

    @Test
    @Order(3)
    void libraryAndSettingsSurviveARestart() throws Exception {
        Path config = Path.of("bridavan", "config.json");
        // Saving one set of values, copying the file, saving other values and then writing the
        // copy back simulates a file left by an earlier session, which load and init must restore.
        BridaVanClientConfig.setBroadcastVolume(0.4f);
        BridaVanClientConfig.setHudAutoHideSeconds(9);
        BridaVanClientConfig.setSuppressVanillaMusic(false);
        byte[] lastSession = Files.readAllBytes(config);
        BridaVanClientConfig.setBroadcastVolume(1f);
        BridaVanClientConfig.setHudAutoHideSeconds(5);
        BridaVanClientConfig.setSuppressVanillaMusic(true);
        Files.write(config, lastSession);

        BridaVanClientConfig.load();
        SongLibrary.init();
        assertEquals(0.4f, BridaVanClientConfig.getBroadcastVolume());
        assertEquals(9, BridaVanClientConfig.getHudAutoHideSeconds());
        assertFalse(BridaVanClientConfig.isSuppressVanillaMusic());
        assertEquals(2, SongLibrary.size());
        assertEquals("[Verse] sun", SongLibrary.getSong(song.songId()).lyrics());
        assertNotNull(SongLibrary.getSong("lost-1"));

        // A file holding only broadcastVolume makes the other settings fall back: private volume
        // 1, auto-hide on and vanilla music suppressed.
        Files.writeString(config, "{\"broadcastVolume\": 0.4}");
        BridaVanClientConfig.load();
        assertEquals(1f, BridaVanClientConfig.getPrivateVolume());
        assertTrue(BridaVanClientConfig.isHudAutoHide());
        assertTrue(BridaVanClientConfig.isSuppressVanillaMusic());
    }

    @Test
    @Order(4)
    void leavingTheServerStopsAudioAndResetsState() throws Exception {
        game.client.key(256);
        // A broadcast and a late completion are both in flight when the client leaves.
        ServerPlayNetworking.send(game.player, new BroadcastStartS2C("bc-2", song.audioUrl(), "Alex", 60, "late show"));
        ServerPlayNetworking.send(game.player, new GenerationCompleteS2C("late-1", "late", 60, 9, song.audioUrl(),
                System.currentTimeMillis()));
        Games.until(game, BroadcastSoundManager::isPlaying);
        assertTrue(Ui.covered(game.client.screenshot(), 298, PlaybackHud.getLastTopY() - 19));

        // Leaving stops both kinds of audio and resets the handshake, the licence flag and the
        // last generated id.
        game.disconnect();
        assertNull(BridaVanSoundManager.getCurrentSong());
        assertEquals(BridaVanSoundManager.PlaybackState.STOPPED, BridaVanSoundManager.getState());
        assertFalse(BroadcastSoundManager.isBroadcasting());
        assertFalse(BroadcastSoundManager.isPlaying());
        assertEquals(BridaVanClientState.HandshakeState.NOT_SENT, BridaVanClientState.getHandshakeState());
        assertFalse(BridaVanClientState.isLicenseValid());
        assertNull(BridaVanClientState.getLastGeneratedSongId());

        // After reconnecting, pixel (298, 189) is uncovered.
        game.connect("Dev", game.player.method_5667(), 4);
        game.tick();
        assertFalse(Ui.covered(game.client.screenshot(), 298, 189));
    }

    /** Clicks song row i: on its text (button -1) or on its i / play / BC / X button (0-3). */
    private static void clickRow(int i, int button) {
        // A frame is rendered before the widget list is read.
        game.client.screenshot();
        // Rows start at 60 + 16, move down 22 when any class_342 is present, and are 30 apart. Row
        // 1 without one starts at 106 and is clicked at y 120. Buttons start at x 20 + 387 - 126 +
        // 15 = 296 and are 32 apart, so button 2 is at x 360.
        int top = 60 + 16 + (Ui.widgets(game).stream().anyMatch(w -> w instanceof class_342) ? 22 : 0) + 30 * i;
        int x = button < 0 ? 100 : 20 + 387 - 126 + 32 * button + 15;
        game.client.click(x, top + 14);
    }
}
