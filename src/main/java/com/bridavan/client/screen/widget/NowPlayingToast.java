/*
 * A fixed-size 160x32 toast with a "Now Playing" title and a "djName: prompt" line that is
 * shortened to fit. It stays visible for five seconds, counted from its first update.
 */
package com.bridavan.client.screen.widget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/**
 * Vanilla toast showing "Now Playing" and "DJ Name: Prompt".
 */
@Environment(EnvType.CLIENT)
public class NowPlayingToast implements class_368 {
    private static final long DISPLAY_TIME_MS = 5000;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 32;

    private final String djName;
    private final String prompt;
    /**
     * -1 means no update has run yet; the first update replaces it with the time value it
     * receives, as the baseline.
     */
    private long firstUpdate = -1;
    private class_368.class_369 wantedVisibility = class_368.class_369.field_2210;

    public NowPlayingToast(String djName, String prompt) {
        this.djName = djName;
        this.prompt = prompt;
    }

    @Override
    public class_368.class_369 method_61988() {
        return this.wantedVisibility;
    }

    @Override
    public void method_61989(class_374 toastManager, long timeSinceLastVisible) {
        if (this.firstUpdate == -1) {
            this.firstUpdate = timeSinceLastVisible;
        }
        long elapsed = timeSinceLastVisible - this.firstUpdate;
        // Elapsed time is measured from that baseline rather than from zero, so 5000 ms after the
        // first update this switches to field_2209.
        this.wantedVisibility = elapsed >= DISPLAY_TIME_MS ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }

    @Override
    public void method_1986(class_332 graphics, class_327 font, long timeSinceLastVisible) {
        // Background
        graphics.method_25294(0, 0, this.method_29049(), this.method_29050(), 0xDD000000);
        // Title
        graphics.method_51433(font, "♫ Now Playing", 6, 6, 0xFFFFAA00, false);
        // Content
        String info = djName + ": " + prompt;
        // Keeps a 6 px margin on each side: 160 - 12 = 148 px.
        int maxWidth = this.method_29049() - 12;
        if (font.method_1727(info) > maxWidth) {
            // Drops one trailing character at a time until the text plus "..." fits, but never
            // goes below 3 characters, so very narrow widths can still overflow.
            while (font.method_1727(info + "...") > maxWidth && info.length() > 3) {
                info = info.substring(0, info.length() - 1);
            }
            info += "...";
        }
        graphics.method_51433(font, info, 6, 18, 0xFFC0C0C0, false);
    }

    @Override
    public int method_29049() { return WIDTH; }

    @Override
    public int method_29050() { return HEIGHT; }
}
