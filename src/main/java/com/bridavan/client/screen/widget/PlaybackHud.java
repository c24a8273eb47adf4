/*
 * Draws the music HUD in the configured screen corner, in a full or compact layout, for either a
 * broadcast or personal playback. render picks the source: a broadcast when BroadcastSoundManager
 * reports one, otherwise the current song from BridaVanSoundManager. Auto-hide shrinks it to the
 * compact bar after the configured number of idle seconds, and onInteraction restores the full
 * layout for the same period. Each layout stores its top and bottom edges in lastTopY and
 * lastBottomY, which GenerationIndicator reads to stack its own box next to this one. The position
 * helpers are shared with that indicator so both follow the same corner setting.
 */
package com.bridavan.client.screen.widget;

import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.client.config.BridaVanClientConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class PlaybackHud {
    /**
     * Set together by onInteraction; while forceVisible is true, auto-hide cannot pick the compact
     * layout.
     */
    private static long lastInteractionMillis = 0;
    private static boolean forceVisible = false;
    /**
     * -1 means the HUD was not drawn on the last pass through render's early returns;
     * GenerationIndicator then falls back to its own corner position. lastBottomY is not reset, so
     * it is only meaningful while lastTopY >= 0.
     */
    private static int lastTopY = -1;
    private static int lastBottomY = -1;

    private PlaybackHud() {}

    public static int getLastTopY() { return lastTopY; }
    public static int getLastBottomY() { return lastBottomY; }

    /** Whether the configured HUD position (BridaVanClientConfig.hudPosition) is a top corner. */
    public static boolean isTop() { return BridaVanClientConfig.getHudPosition().startsWith("top"); }

    /** Left edge of a box hudW wide in the configured corner (flush left or flush right). */
    public static int hudX(int screenW, int hudW) {
        // Any position not ending in "left" is treated as right; for example, screenW 480 and hudW
        // 160 give 320.
        return BridaVanClientConfig.getHudPosition().endsWith("left") ? 0 : screenW - hudW;
    }

    /** Top edge of a box hudH high in the configured corner (4px below the top, or 36px above the bottom). */
    public static int hudY(int screenH, int hudH) {
        // Any position not starting with "top" counts as bottom; for example, screenH 270 and hudH
        // 34 give 270 - 34 - 36 = 200.
        return isTop() ? 4 : screenH - hudH - 36;
    }

    public static void onInteraction() {
        lastInteractionMillis = System.currentTimeMillis();
        forceVisible = true;
    }

    public static void render(class_332 graphics, float tickDelta) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();

        boolean broadcasting = BroadcastSoundManager.isBroadcasting();

        // Not broadcasting: check personal playback
        if (!broadcasting) {
            SongMetadata song = BridaVanSoundManager.getCurrentSong();
            // Resetting lastTopY here tells GenerationIndicator that no HUD box is on screen this
            // frame.
            if (song == null) { lastTopY = -1; return; }
            boolean playing = BridaVanSoundManager.isPlaying();
            boolean paused = BridaVanSoundManager.isPaused();
            boolean loading = BridaVanSoundManager.isLoading();
            // A song that is stopped (not playing, paused or loading) hides the HUD the same way
            // as having no song.
            if (!playing && !paused && !loading) { lastTopY = -1; return; }
        }

        boolean shouldCompact = false;
        if (BridaVanClientConfig.isHudAutoHide() && !forceVisible) {
            long elapsed = System.currentTimeMillis() - lastInteractionMillis;
            // The L suffix makes the multiplication long; a setting of 5 seconds gives a limit of
            // 5000 ms.
            if (elapsed > BridaVanClientConfig.getHudAutoHideSeconds() * 1000L) {
                shouldCompact = true;
            }
        }
        // forceVisible is cleared only after the compact check above, so the compact layout starts
        // on the frame after the timeout, not the same frame.
        if (forceVisible) {
            long elapsed = System.currentTimeMillis() - lastInteractionMillis;
            if (elapsed > BridaVanClientConfig.getHudAutoHideSeconds() * 1000L) forceVisible = false;
        }

        if (broadcasting) {
            if (shouldCompact) {
                renderCompactBroadcast(graphics, font, screenW, screenH);
            } else {
                renderBroadcast(graphics, font, screenW, screenH);
            }
            return;
        }

        if (shouldCompact) {
            renderCompact(graphics, font, screenW, screenH);
        } else {
            // The song and state are read again because the earlier reads are scoped to the
            // personal-playback check.
            SongMetadata song = BridaVanSoundManager.getCurrentSong();
            boolean playing = BridaVanSoundManager.isPlaying();
            boolean paused = BridaVanSoundManager.isPaused();
            boolean loading = BridaVanSoundManager.isLoading();
            renderFull(graphics, font, screenW, screenH, song, playing, paused, loading);
        }
    }

    private static void renderFull(class_332 graphics, class_327 font, int screenW, int screenH,
                                   SongMetadata song, boolean playing, boolean paused, boolean loading) {
        int hudW = 160;
        int hudH = 34;
        int hudX = hudX(screenW, hudW);
        int hudY = hudY(screenH, hudH);
        // Recorded before drawing so GenerationIndicator positions against this 160x34 box.
        lastTopY = hudY;
        lastBottomY = hudY + hudH;

        graphics.method_25294(hudX, hudY, hudX + hudW, hudY + hudH, 0xAA000000);

        // Loading takes priority over paused; a playing song shows the bare note.
        String icon = loading ? "♫ ..." : paused ? "♫ ||" : "♫";
        graphics.method_51433(font, icon, hudX + 4, hudY + 4, 0xFF55FF55, false);

        String prompt = song.displayName();
        int promptX = hudX + font.method_1727(icon) + 8;
        // Space after the icon, its 8 px gap and a 4 px right margin; the loop then trims the text
        // the same way as elsewhere, stopping at 3 characters.
        int maxPromptWidth = hudW - (font.method_1727(icon) + 8) - 4;
        if (font.method_1727(prompt) > maxPromptWidth) {
            while (font.method_1727(prompt + "...") > maxPromptWidth && prompt.length() > 3) {
                prompt = prompt.substring(0, prompt.length() - 1);
            }
            prompt += "...";
        }
        graphics.method_51433(font, prompt, promptX, hudY + 4, 0xFFE0E0E0, false);

        float elapsed = BridaVanSoundManager.getElapsedSeconds();
        float total = BridaVanSoundManager.getTotalSeconds();
        String timeStr = formatTime(elapsed) + " / " + formatTime(total);
        graphics.method_51433(font, timeStr, hudX + 4, hudY + 16, 0xFFA0A0A0, false);

        // The bar starts 4 px right of the time text and ends 4 px before the box's right edge, so
        // a long time string narrows it.
        int barX = hudX + 4 + font.method_1727(timeStr) + 4;
        int barW = hudX + hudW - 4 - barX;
        int barY = hudY + 19;
        int barH = 4;

        // The bar is skipped entirely when 10 px or less is left.
        if (barW > 10) {
            graphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF333333);
            // The fraction is truncated toward zero; for example, barW 80 at progress 0.5 fills 40
            // px, and a fill of 0 is not drawn.
            int fillW = (int)(barW * BridaVanSoundManager.getProgress());
            if (fillW > 0) {
                graphics.method_25294(barX, barY, barX + fillW, barY + barH, 0xFF55FF55);
            }
        }
    }

    private static void renderBroadcast(class_332 graphics, class_327 font, int screenW, int screenH) {
        BroadcastSoundManager.BroadcastInfo info = BroadcastSoundManager.getCurrent();
        // With no broadcast info, nothing is drawn and the stored edges keep their previous
        // values.
        if (info == null) return;

        int hudW = 160;
        int hudH = 34;
        int hudX = hudX(screenW, hudW);
        int hudY = hudY(screenH, hudH);
        lastTopY = hudY;
        lastBottomY = hudY + hudH;

        graphics.method_25294(hudX, hudY, hudX + hudW, hudY + hudH, 0xAA1A1000);
        // Muted indicator
        String icon = BroadcastSoundManager.isMuted() ? "♫ MUTED" : "♫ LIVE";
        graphics.method_51433(font, icon, hudX + 4, hudY + 4, 0xFFFFAA00, false);

        String djText = info.djName();
        // Width left after the icon, the 8 px gap before the name and a 4 px right margin,
        // matching the x offset used below.
        int maxDjWidth = hudW - font.method_1727(icon) - 12;
        if (font.method_1727(djText) > maxDjWidth) {
            while (font.method_1727(djText + "...") > maxDjWidth && djText.length() > 3) {
                djText = djText.substring(0, djText.length() - 1);
            }
            djText += "...";
        }
        graphics.method_51433(font, djText, hudX + font.method_1727(icon) + 8, hudY + 4, 0xFFE0E0E0, false);

        // Progress
        float elapsed = BroadcastSoundManager.getElapsedSeconds();
        float total = BroadcastSoundManager.getTotalSeconds();
        // When the manager reports no length, the duration carried in the broadcast info is used
        // instead.
        if (total <= 0) total = info.durationSeconds();
        String timeStr = formatTime(elapsed) + " / " + formatTime(total);
        graphics.method_51433(font, timeStr, hudX + 4, hudY + 16, 0xFFA0A0A0, false);

        int barX = hudX + 4 + font.method_1727(timeStr) + 4;
        int barW = hudX + hudW - 4 - barX;
        int barY = hudY + 19;
        int barH = 4;
        if (barW > 10) {
            graphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF333333);
            // A total of 0 gives progress 0 rather than dividing by zero, and Math.min caps the
            // bar at full when elapsed passes total.
            float progress = total > 0 ? elapsed / total : 0;
            int fillW = (int)(barW * Math.min(1, progress));
            if (fillW > 0) {
                graphics.method_25294(barX, barY, barX + fillW, barY + barH, 0xFFFFAA00);
            }
        }
    }

    private static void renderCompactBroadcast(class_332 graphics, class_327 font, int screenW, int screenH) {
        BroadcastSoundManager.BroadcastInfo info = BroadcastSoundManager.getCurrent();
        if (info == null) return;
        // The compact box is a fixed 40x10, so its 26 px bar needs no minimum-width check.
        int hudW = 40;
        int hudH = 10;
        int hudX = hudX(screenW, hudW);
        int hudY = hudY(screenH, hudH);
        lastTopY = hudY;
        lastBottomY = hudY + hudH;

        graphics.method_25294(hudX, hudY, hudX + hudW, hudY + hudH, 0x801A1000);
        graphics.method_51433(font, "♫", hudX + 2, hudY + 1, 0xFFFFAA00, false);

        int barX = hudX + 12;
        int barW = hudW - 14;
        int barY = hudY + 3;
        int barH = 3;
        graphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF333333);
        float total = BroadcastSoundManager.getTotalSeconds();
        if (total <= 0) total = info.durationSeconds();
        // Same fallback and clamping as the full broadcast layout: the info duration when the
        // manager reports no total, and 0 progress when total is 0.
        float progress = total > 0 ? BroadcastSoundManager.getElapsedSeconds() / total : 0;
        int fillW = (int)(barW * Math.min(1, progress));
        if (fillW > 0) {
            graphics.method_25294(barX, barY, barX + fillW, barY + barH, 0xFFFFAA00);
        }
    }

    private static void renderCompact(class_332 graphics, class_327 font, int screenW, int screenH) {
        int hudW = 40;
        int hudH = 10;
        int hudX = hudX(screenW, hudW);
        int hudY = hudY(screenH, hudH);
        lastTopY = hudY;
        lastBottomY = hudY + hudH;

        graphics.method_25294(hudX, hudY, hudX + hudW, hudY + hudH, 0x80000000);

        graphics.method_51433(font, "♫", hudX + 2, hudY + 1, 0xFF55FF55, false);

        int barX = hudX + 12;
        // 40 - 14 = 26 px, which leaves room for the note icon at the left and a 2 px right
        // margin.
        int barW = hudW - 14;
        int barY = hudY + 3;
        int barH = 3;

        graphics.method_25294(barX, barY, barX + barW, barY + barH, 0xFF333333);
        // Uses the manager's own progress fraction, with no clamp applied here.
        int fillW = (int)(barW * BridaVanSoundManager.getProgress());
        if (fillW > 0) {
            graphics.method_25294(barX, barY, barX + fillW, barY + barH, 0xFF55FF55);
        }
    }

    /**
     * Both parts are truncated toward zero; 125.7 seconds gives m = 2, s = 5, shown as "2:05".
     */
    private static String formatTime(float seconds) {
        int m = (int)(seconds / 60);
        int s = (int)(seconds % 60);
        return String.format("%d:%02d", m, s);
    }
}
