/*
 * Checks what key 46 does and the screens it leads to. The first test walks through three outcomes
 * in order. With no server entry the key is refused. After a handshake that gets no answer, it
 * shows the trial-expired screen at 50 ticks and a timeout refusal 60 ticks later. Once licensed,
 * it opens the menu, which the same key closes. The later tests build on that client state. The
 * pixels helper flattens a screenshot so that two frames can be compared.
 */
package com.bridavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.BridaVanConstants;
import com.bridavan.Games;
import com.bridavan.client.screen.BridaVanMenuScreen;
import com.bridavan.client.screen.HowItWorksScreen;
import com.bridavan.client.screen.TrialExpiredScreen;
import com.bridavan.example.Example;
import com.bridavan.network.payloads.HandshakeC2S;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_437;
import net.minecraft.class_642;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuKeyTest {
    static Example game;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start();
    }

    @Test
    @Order(1)
    void menuKeyRefusesInSingleplayerAndAfterTheHandshakeTimesOutElseOpensTheMenu() {
        class_642 server = game.client.currentServerEntry;
        // The entry is cleared only around one key press and then restored, so the later steps run
        // with the server entry in place.
        game.client.currentServerEntry = null;
        Ui.key(game, 46);
        game.client.currentServerEntry = server;
        assertNull(game.client.field_1755);
        assertEquals("[action bar] BridaVan only works on a multiplayer server with BridaVan installed", Ui.last(game));

        // The handshake is recorded as sent at the value of method_75260, and no answer follows.
        BridaVanClientState.setHandshakeSent(game.client.field_1687.method_75260());
        for (int i = 0; i < 50; i++) game.tick();
        Ui.key(game, 46);
        assertInstanceOf(TrialExpiredScreen.class, game.client.field_1755);
        game.client.key(256);
        // 110 ticks after the handshake, the trial-expired screen gives way to the timeout
        // refusal.
        for (int i = 0; i < 60; i++) game.tick();
        Ui.key(game, 46);
        assertNull(game.client.field_1755);
        assertTrue(Ui.last(game).startsWith("[action bar] This server did not answer BridaVan's handshake"));

        Ui.licensed(game);
        Ui.key(game, 46);
        assertInstanceOf(BridaVanMenuScreen.class, game.client.field_1755);
        game.client.key(46);
        assertNull(game.client.field_1755);
    }

    @Test
    @Order(2)
    void trialExpiredScreenLinksToDiscordAndCloses() {
        // After this handshake and one tick, the key opens the trial-expired screen again.
        ClientPlayNetworking.send(new HandshakeC2S("0.3.0", 3));
        game.tick();
        Ui.key(game, 46);
        assertInstanceOf(TrialExpiredScreen.class, game.client.field_1755);
        // The log is reset so the "[open]" line can only come from this click.
        Games.printed.reset();
        Ui.click(game, "Join our Discord");
        assertTrue(Games.printed().contains("[open] " + BridaVanConstants.DISCORD_URL));
        Ui.click(game, "Close");
        assertNull(game.client.field_1755);
    }

    @Test
    @Order(3)
    void howItWorksScrollsLinksToAceStepAndCloses() {
        Ui.licensed(game);
        Ui.key(game, 46);
        class_437 menu = game.client.field_1755;
        Ui.click(game, "?");
        assertInstanceOf(HowItWorksScreen.class, game.client.field_1755);
        game.client.screenshot();
        // The earlier screenshot is unused. This one is the baseline, and scrolling by -3 must
        // change at least one pixel.
        int[] before = pixels(game.client.screenshot());
        game.client.scroll(213, 100, -3);
        assertFalse(Arrays.equals(before, pixels(game.client.screenshot())));
        Games.printed.reset();
        Ui.click(game, "ACE-Step-1.5 on GitHub");
        assertTrue(Games.printed().contains("[open] https://github.com/ace-step/ACE-Step-1.5"));
        Ui.click(game, "Close");
        // Close returns to the same menu instance that opened the help screen.
        assertSame(menu, game.client.field_1755);
    }

    private static int[] pixels(BufferedImage shot) {
        // With a scansize equal to the width, the array is row-major, width times height entries
        // long.
        return shot.getRGB(0, 0, shot.getWidth(), shot.getHeight(), null, 0, shot.getWidth());
    }
}
