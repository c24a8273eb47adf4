/*
 * Drives the generate tab with simulated keys, clicks and scrolls. It cycles the templates, edits
 * the prompt and lyrics fields, switches quality, and sends a request that comes back as
 * error:license_invalid. It then checks that the failure is announced once and that a second
 * Generate with an empty prompt changes nothing. The fields, field and retype helpers find
 * class_342 widgets in screen order, so index 0 is the prompt and index 1 the lyrics field as used
 * here.
 */
package com.bridavan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridavan.Games;
import com.bridavan.example.Example;

import net.minecraft.class_339;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GenerateTabTest {
    /**
     * This action-bar text is counted to prove the failure is reported exactly once.
     */
    static final String FAILED = "[action bar] Song generation failed";
    static Example game;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start();
        Ui.licensed(game);
    }

    @Test
    void generateTabFillsTemplatesSavesQualityAndSendsOneRequest() throws Exception {
        Ui.key(game, 46);
        Ui.click(game, ">");
        assertEquals("Templates: Overworld", Ui.label(Ui.widget(game, "Templates")));
        assertTrue(field(0).startsWith("Ambient instrumental, gentle piano"));
        Ui.click(game, "Templates");
        assertTrue(field(0).startsWith("Dark ambient instrumental, echoing"));
        Ui.click(game, "<");
        assertEquals("Templates: Overworld", Ui.label(Ui.widget(game, "Templates")));
        // Keys 262 and 263 step the template forward and back, matching the ">" and "<" buttons.
        game.client.key(262);
        assertEquals("Templates: Cave Mining", Ui.label(Ui.widget(game, "Templates")));
        assertTrue(field(0).startsWith("Dark ambient instrumental, echoing"));
        game.client.key(263);
        assertTrue(field(0).startsWith("Ambient instrumental, gentle piano"));

        retype(0, "calm lofi beat");
        Ui.click(game, fields()[1]);
        // Key 269 is pressed before " la la" is appended to the prefilled "[Instrumental]". Key
        // 46, which opens the menu elsewhere, must leave the field text alone, and only the typed
        // "." lands, giving "[Instrumental] la la.".
        game.client.key(269);
        game.client.type(" la la");
        game.client.key(46);
        game.client.type(".");
        assertEquals("[Instrumental] la la.", field(1));

        game.client.scroll(213, 150, -10);
        Ui.click(game, "Quality");
        assertEquals("Quality: Fast", Ui.label(Ui.widget(game, "Quality")));
        // Fast is saved as 0 under generationQuality.
        assertEquals(0, Ui.config().get("generationQuality").getAsInt());

        Ui.click(game, "Generate");
        class_339 button = Ui.widget(game, "Generating...");
        // Once sent, the button relabels to "Generating..." with field_22763 false. Clicking it
        // anyway checks that no second request or message follows.
        assertFalse(button.field_22763);
        Ui.click(game, button);
        Games.until(game, () -> "error:license_invalid".equals(BridaVanClientState.getPendingGenerationStatus()));
        // The extra ticks leave time for a duplicate failure message to appear before the count is
        // taken.
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(1, game.client.field_1724.messages.stream().filter(FAILED::equals).count());
        // The lyrics typed for the failed request are kept.
        assertEquals("[Instrumental] la la.", BridaVanClientState.getPendingGenerationLyrics());

        // With an empty prompt, Generate sends nothing: the failure count stays at 1 and the
        // status is unchanged.
        retype(0, "");
        game.client.scroll(213, 150, -10);
        Ui.click(game, "Generate");
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(1, game.client.field_1724.messages.stream().filter(FAILED::equals).count());
        assertEquals("error:license_invalid", BridaVanClientState.getPendingGenerationStatus());
    }

    private static class_342[] fields() {
        return Ui.widgets(game).stream().filter(w -> w instanceof class_342).toArray(class_342[]::new);
    }

    private static String field(int i) {
        return fields()[i].method_1882();
    }

    private static void retype(int i, String text) {
        // The screen is scrolled up first so the field can be clicked. Key 269 is pressed, then
        // key 259 repeats until the field reads empty.
        game.client.scroll(213, 150, 10);
        Ui.click(game, fields()[i]);
        game.client.key(269);
        while (!field(i).isEmpty()) game.client.key(259);
        game.client.type(text);
    }
}
