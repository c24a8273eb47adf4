/*
 * Checks the settings tab, the HUD's corner, size and colours, and the vanilla music mixin, on a
 * client playing a private song made in start. The setting helper maps row n to widget 5 + n.
 * Tests are ordered. Test 1 leaves the HUD at bottom_left with auto-hide off, test 2 moves it
 * through all four corners, and test 3 sets its own corner and delay before measuring.
 */
package com.bridavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.Games;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.client.config.BridaVanClientConfig;
import com.bridavan.client.mixin.MusicManagerMixin;
import com.bridavan.client.screen.widget.PlaybackHud;
import com.bridavan.example.Example;
import com.bridavan.network.payloads.BroadcastStartS2C;
import com.bridavan.network.payloads.BroadcastStopS2C;
import com.bridavan.network.payloads.GenerationStatusS2C;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1113;
import net.minecraft.class_339;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsAndHudTest {
    static Example game;
    static SongMetadata song;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start();
        Ui.licensed(game);
        song = Ui.song(game, "sunny ukulele", "[Instrumental]");
        game.client.key(256);
    }

    @Test
    @Order(1)
    void settingsTabSavesEachControl() throws Exception {
        Ui.key(game, 46);
        Ui.click(game, "Settings");
        // One click on each of the first four rows gives the mute, music, position and auto-hide
        // values checked below. Row 2's label shows the chosen position.
        for (int row = 0; row < 4; row++) {
            Ui.click(game, setting(row));
        }
        game.client.scroll(213, 150, -10);
        // Rows 4 and 5 both change the auto-hide delay, which reads 4 after the first click and 5
        // after the second.
        Ui.click(game, setting(4));
        assertEquals(4, Ui.config().get("hudAutoHideSeconds").getAsInt());
        Ui.click(game, setting(5));
        JsonObject saved = Ui.config();
        assertEquals(5, saved.get("hudAutoHideSeconds").getAsInt());
        assertTrue(saved.get("broadcastMuted").getAsBoolean());
        assertFalse(saved.get("suppressVanillaMusic").getAsBoolean());
        assertEquals("bottom_left", saved.get("hudPosition").getAsString());
        assertFalse(saved.get("hudAutoHide").getAsBoolean());
        assertEquals("Bottom Left", Ui.label(setting(2)));
        game.client.key(256);
    }

    @Test
    @Order(2)
    void hudAndGenerationIndicatorSitInTheChosenCorner() {
        // With auto-hide off, the full HUD stays visible while the corner changes.
        BridaVanClientConfig.setHudAutoHide(false);
        ServerPlayNetworking.send(game.player, new GenerationStatusS2C("call-1", "generating"));
        game.tick();
        for (String corner : new String[] {"top_left", "top_right", "bottom_left", "bottom_right"}) {
            BridaVanClientConfig.setHudPosition(corner);
            BufferedImage shot = game.client.screenshot();
            // On a frame 427 wide, near is x 1 on the left or 426 on the right. 427 - near is the
            // mirrored pixel on the far side, which must stay uncovered. The HUD is probed at y 5
            // or 171 and the indicator at y 43 or 151.
            int near = corner.endsWith("left") ? 1 : 426;
            int hudY = corner.startsWith("top") ? 5 : 171;
            int indicatorY = corner.startsWith("top") ? 43 : 151;
            assertTrue(Ui.covered(shot, near, hudY), corner);
            assertTrue(Ui.covered(shot, near, indicatorY), corner);
            assertFalse(Ui.covered(shot, 427 - near, hudY), corner);
            assertFalse(Ui.covered(shot, 427 - near, indicatorY), corner);
        }
    }

    @Test
    @Order(3)
    void hudGoesCompactAfterTheDelayAndShowsTheBroadcast() throws Exception {
        BridaVanClientConfig.setHudPosition("bottom_right");
        BridaVanClientConfig.setHudAutoHide(true);
        BridaVanClientConfig.setHudAutoHideSeconds(2);
        BridaVanClientConfig.setBroadcastMuted(false);
        Games.until(game, () -> BridaVanSoundManager.getElapsedSeconds() > 1);
        Ui.key(game, 46);
        game.client.key(256);
        BufferedImage shot = game.client.screenshot();
        // Right after the menu is opened and closed, the HUD is full size with its top at y 170,
        // and x 341 (427 - 160 + 74) on y 190 is green.
        assertEquals(170, PlaybackHud.getLastTopY());
        assertEquals(Ui.GREEN, Ui.rgb(shot, 427 - 160 + 74, 190));
        // A frame is rendered on each check so getLastTopY updates. After the 2 second delay the
        // top drops to 240 - 36 - 10 = 194.
        Games.until(game, () -> {
            game.client.screenshot();
            return PlaybackHud.getLastTopY() == 240 - 36 - 10;
        });

        ServerPlayNetworking.send(game.player, new BroadcastStartS2C("bc-1", song.audioUrl(), "Alex", 60, "night drive"));
        Games.until(game, () -> BroadcastSoundManager.getElapsedSeconds() > 1);
        Ui.key(game, 46);
        game.client.key(256);
        // During a broadcast the same pixel is orange instead of green.
        assertEquals(Ui.ORANGE, Ui.rgb(game.client.screenshot(), 427 - 160 + 74, 190));
        ServerPlayNetworking.send(game.player, new BroadcastStopS2C("completed"));
        game.tick();
    }

    @Test
    @Order(4)
    void musicMixinStopsAndCancelsVanillaMusicOnlyWhileSuppressing() throws Exception {
        // The mixin is created directly, and its private field_5574 and onTick are reached by
        // reflection. A track started through method_1483 is placed in that field. With
        // suppression on, onTick cancels the callback and the track stops. With suppression off,
        // the callback is left alone.
        MusicManagerMixin mixin = new MusicManagerMixin();
        Field current = MusicManagerMixin.class.getDeclaredField("field_5574");
        current.setAccessible(true);
        Method onTick = MusicManagerMixin.class.getDeclaredMethod("onTick", CallbackInfo.class);
        onTick.setAccessible(true);
        class_1113 track = new class_1113("music.game");
        game.client.method_1483().play(track);
        current.set(mixin, track);

        BridaVanClientConfig.setSuppressVanillaMusic(true);
        // The callback is built as cancellable so that isCancelled can report a cancel.
        CallbackInfo suppressed = new CallbackInfo("method_18669", true);
        onTick.invoke(mixin, suppressed);
        assertTrue(suppressed.isCancelled());
        assertFalse(game.client.method_1483().isPlaying(track));

        BridaVanClientConfig.setSuppressVanillaMusic(false);
        CallbackInfo playing = new CallbackInfo("method_18669", true);
        onTick.invoke(mixin, playing);
        assertFalse(playing.isCancelled());
    }

    private static class_339 setting(int row) {
        return Ui.widgets(game).get(5 + row);
    }
}
