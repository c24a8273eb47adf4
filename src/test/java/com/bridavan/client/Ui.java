package com.bridavan.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bridavan.BridaVan;
import com.bridavan.Games;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.example.Example;
import com.bridavan.network.payloads.HandshakeResponseS2C;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_339;

/** Drives the client as a player would: keys, clicks on widgets found by label, frames and files. */
final class Ui {
    static final int ORANGE = 0xFFFFAA00;
    static final int GREEN = 0xFF55FF55;

    private Ui() {}

    /** The server's handshake answer with a valid licence. */
    static void licensed(Example game) {
        ServerPlayNetworking.send(game.player, new HandshakeResponseS2C("0.3.0", 3, true, ""));
        game.tick();
    }

    /** A real song from the backend through the server's generation manager, playing privately. */
    static SongMetadata song(Example game, String prompt, String lyrics) throws InterruptedException {
        BridaVanClientState.setPendingGenerationLyrics(lyrics);
        BridaVan.getInstance().getGenerationManager()
                .submitGeneration(game.player, "test-key", "server", prompt, lyrics, 60, 8);
        Games.until(game, BridaVanSoundManager::isPlaying);
        return BridaVanSoundManager.getCurrentSong();
    }

    /** A key press handled by the key bindings (one tick). */
    static void key(Example game, int code) {
        game.client.key(code);
        game.tick();
    }

    /** Waits, with no tick, until a task (such as a finished download's) is queued for the client's thread. */
    static void queued(Example game) throws InterruptedException {
        Queue<?> tasks = (Queue<?>) get(game.client, "tasks");
        for (int i = 0; i < 400 && tasks.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(tasks.isEmpty(), "no task queued in 20 s");
    }

    @SuppressWarnings("unchecked")
    static List<class_339> widgets(Example game) {
        return ((List<Object>) get(game.client.field_1755, "children")).stream()
                .filter(c -> c instanceof class_339).map(c -> (class_339) c).toList();
    }

    static String label(class_339 widget) {
        return ((net.minecraft.class_2561) get(widget, "message")).getString();
    }

    /** The last widget with this label (or "label: value"): a tab's own widgets come after the tab row. */
    static class_339 widget(Example game, String label) {
        game.client.screenshot();
        return widgets(game).stream().filter(w -> label(w).equals(label) || label(w).startsWith(label + ": "))
                .reduce((first, next) -> next)
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    static void click(Example game, String label) {
        click(game, widget(game, label));
    }

    static void click(Example game, class_339 w) {
        game.client.screenshot();
        game.client.click((int) get(w, "x") + (int) get(w, "width") / 2, (int) get(w, "y") + (int) get(w, "height") / 2);
    }

    /** Clicks the centre of a box a screen draws itself, from its fields prefixX/Y/W/H. */
    static void clickBox(Example game, Object owner, String prefix) {
        game.client.screenshot();
        game.client.click((int) get(owner, prefix + "X") + (int) get(owner, prefix + "W") / 2,
                (int) get(owner, prefix + "Y") + (int) get(owner, prefix + "H") / 2);
    }

    static Object get(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The colour of a GUI pixel in the frame (854x480 at GUI scale 2). */
    static int rgb(BufferedImage shot, int x, int y) {
        return shot.getRGB(2 * x, 2 * y);
    }

    /** Whether a dark box covers the GUI pixel: the sky there is much darker than mid-screen. */
    static boolean covered(BufferedImage shot, int x, int y) {
        return (rgb(shot, x, y) & 0xFF) < (rgb(shot, 213, y) & 0xFF) / 2;
    }

    static String last(Example game) {
        List<String> messages = game.client.field_1724.messages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    static JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(Path.of("bridavan", "config.json"))).getAsJsonObject();
    }
}
