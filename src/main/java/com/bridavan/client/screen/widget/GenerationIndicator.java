/*
 * Shows a small status box while a song is being generated, then a pulsing "Now Playing!" line
 * after generation finishes, until it times out. onGenerationComplete and onSongPlayed record
 * wall-clock timestamps that render reads each frame. render places the box next to PlaybackHud by
 * reading the edges that PlaybackHud last stored. The "Now Playing!" state ends 10 seconds after a
 * play or 30 seconds after completion, whichever comes first; reset clears both timestamps.
 */
package com.bridavan.client.screen.widget;

import com.bridavan.client.BridaVanClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class GenerationIndicator {
    /**
     * Zero means no completion is pending; any positive value, together with generation having
     * stopped, selects the "Now Playing!" state.
     */
    private static long completedAtMillis = 0;
    private static long playedAtMillis = 0;

    private GenerationIndicator() {}

    public static void onGenerationComplete() {
        completedAtMillis = System.currentTimeMillis();
        // Clearing this means only a play that happens after this completion starts the 10 second
        // window.
        playedAtMillis = 0;
    }

    public static void onSongPlayed() {
        playedAtMillis = System.currentTimeMillis();
    }

    public static void render(class_332 graphics, float tickDelta) {
        if (class_310.method_1551().field_1755 != null) return;

        boolean generating = BridaVanClientState.isGenerating();
        boolean justCompleted = completedAtMillis > 0 && !generating;

        if (!generating && !justCompleted) return;

        // Compare in real time (milliseconds)
        if (justCompleted) {
            long now = System.currentTimeMillis();
            // Clearing completedAtMillis ends the post-generation state, so later frames return at
            // the check above.
            if (playedAtMillis > 0 && now - playedAtMillis > 10_000) {
                completedAtMillis = 0;
                return;
            }
            if (now - completedAtMillis > 30_000) {
                completedAtMillis = 0;
                return;
            }
        }

        // Draw the indicator
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int screenW = mc.method_22683().method_4486();
        int hudW = 130;
        int hudH = 16;
        int hudX = PlaybackHud.hudX(screenW, hudW);

        // Place above PlaybackHud (below it when the HUD sits in a top corner)
        int playbackTopY = PlaybackHud.getLastTopY();
        int hudY;
        if (playbackTopY >= 0) {
            // For example, with a bottom-corner HUD whose top is at 200, hudY = 200 - 16 - 4 =
            // 180.
            hudY = PlaybackHud.isTop() ? PlaybackHud.getLastBottomY() + 4 : playbackTopY - hudH - 4; // 4px gap
        } else {
            hudY = PlaybackHud.hudY(mc.method_22683().method_4502(), hudH);
        }

        graphics.method_25294(hudX, hudY, hudX + hudW, hudY + hudH, 0xAA000000);

        if (generating) {
            // This gives 0 to 3 dots, advancing every 400 ms; at 1000 ms, ticks is 2, so two dots
            // show.
            long ticks = System.currentTimeMillis() / 400;
            int dots = (int)(ticks % 4);
            String dotStr = ".".repeat(dots);
            String text = "\u266b Generating" + dotStr;
            graphics.method_51433(font, text, hudX + 4, hudY + 4, 0xFFFFFF55, false);
        } else {
            // After generation: pulsing "Now Playing!"
            long elapsed = System.currentTimeMillis() - completedAtMillis;
            // Sine of elapsed/300 swings alpha between 145 and 255, a cycle of about 1.9 seconds;
            // at elapsed 0, alpha is 200.
            int alpha = (int)(200 + 55 * Math.sin(elapsed / 300.0));
            alpha = Math.max(0, Math.min(255, alpha));
            // Puts alpha in the top byte over the fixed low 24 bits 0x55FF55.
            int color = (alpha << 24) | 0x55FF55;
            String text = "\u266b Now Playing!";
            graphics.method_51433(font, text, hudX + 4, hudY + 4, color, false);
        }
    }

    public static void reset() {
        completedAtMillis = 0;
        playedAtMillis = 0;
    }
}
