/*
 * Draws a centred panel sized to fit a bold title and three translated paragraphs, each in its own
 * colour, with a gradient fill and a bevelled border, and adds a Discord button and a close button
 * below them. method_25426 computes the panel fields and places the buttons. method_25420 reads
 * those fields every frame and wraps the same paragraphs again at the same width. Both must
 * therefore use the same keys, padding and spacing, or the text drifts out of the panel.
 */
package com.bridavan.client.screen;

import com.bridavan.BridaVanConstants;

import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Shown instead of the BridaVan menu when the server's licence (or trial) is not active.
 * Tells the player how an operator activates it and links to the community Discord.
 */
@Environment(EnvType.CLIENT)
public class TrialExpiredScreen extends class_437 {

    private static final int PANEL_PADDING = 20;
    private static final int LINE_HEIGHT = 12;
    private static final int SECTION_SPACING = 14;
    private static final int PARAGRAPH_SPACING = 6;
    private static final int BOTTOM_RESERVED = 35; // button row height + padding

    // Colors (same palette as HowItWorksScreen)
    private static final int TITLE_COLOR = 0xFFFFD700;
    private static final int SECTION_COLOR = 0xFF55FFFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_COLOR = 0xFF888888;
    private static final int GRADIENT_TOP = 0xD0080808;
    private static final int GRADIENT_BOTTOM = 0xC0181818;
    private static final int BORDER_LIGHT = 0xFF606060;
    private static final int BORDER_DARK = 0xFF202020;
    private static final int BORDER_INNER = 0xFF505050;

    // Body paragraphs, top to bottom, each with its color
    private static final String[] PARAGRAPH_KEYS = {
            "bridavan.trial_expired.message",
            "bridavan.trial_expired.activate",
            "bridavan.trial_expired.help"
    };
    /**
     * Indexed in step with PARAGRAPH_KEYS; the two arrays must stay the same length or the draw
     * loop goes out of bounds.
     */
    private static final int[] PARAGRAPH_COLORS = {TEXT_COLOR, SECTION_COLOR, MUTED_COLOR};

    // Layout
    private int panelLeft, panelTop, panelWidth, panelHeight;

    public TrialExpiredScreen() {
        super(class_2561.method_43471("bridavan.trial_expired.title"));
    }

    @Override
    protected void method_25426() {
        // At most 320 wide with 20 px kept free on each side: a 200 px window gives 160.
        panelWidth = Math.min(320, this.field_22789 - 40);

        // Panel height follows the wrapped text so no line is cut off
        int textHeight = LINE_HEIGHT + SECTION_SPACING;
        for (String key : PARAGRAPH_KEYS) {
            // Wrap width is the panel minus padding on both sides, e.g. 320 - 40 = 280.
            int lines = this.field_22793.method_1728(class_2561.method_43471(key), panelWidth - PANEL_PADDING * 2).size();
            textHeight += lines * LINE_HEIGHT + PARAGRAPH_SPACING;
        }
        // Paragraphs of 2, 1 and 1 lines give text 26 + 30 + 18 + 18 = 92 and height 20 + 92 + 35
        // = 147, capped at window height minus 20.
        panelHeight = Math.min(PANEL_PADDING + textHeight + BOTTOM_RESERVED, this.field_22790 - 20);
        panelLeft = (this.field_22789 - panelWidth) / 2;
        panelTop = (this.field_22790 - panelHeight) / 2;

        // Buttons at bottom of panel
        int buttonY = panelTop + panelHeight - 28;
        int discordW = 110;
        int closeW = 70;
        int spacing = 4;
        // Centres the pair on the window, which is also the panel centre: 110 + 4 + 70 = 184, so a
        // 400 px window gives x = 108.
        int x = (this.field_22789 - (discordW + closeW + spacing)) / 2;

        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("bridavan.trial_expired.discord"),
            btn -> class_156.method_668().method_673(URI.create(BridaVanConstants.DISCORD_URL))
        ).method_46434(x, buttonY, discordW, 20).method_46431());

        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("bridavan.trial_expired.close"),
            btn -> this.method_25419()
        ).method_46434(x + discordW + spacing, buttonY, closeW, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Called first so the panel and text paint over the default background.
        super.method_25420(graphics, mouseX, mouseY, partialTick);

        // Panel background
        graphics.method_25296(panelLeft, panelTop,
                panelLeft + panelWidth, panelTop + panelHeight,
                GRADIENT_TOP, GRADIENT_BOTTOM);

        // Panel border
        graphics.method_51738(panelLeft, panelLeft + panelWidth - 1, panelTop, BORDER_LIGHT);
        // End coordinates are inclusive, hence the -1 terms: light lines on top and left, dark on
        // bottom and right, and an inner line one pixel inside the top-left.
        graphics.method_51742(panelLeft, panelTop, panelTop + panelHeight - 1, BORDER_LIGHT);
        graphics.method_51738(panelLeft, panelLeft + panelWidth - 1, panelTop + panelHeight - 1, BORDER_DARK);
        graphics.method_51742(panelLeft + panelWidth - 1, panelTop, panelTop + panelHeight - 1, BORDER_DARK);
        graphics.method_51738(panelLeft + 1, panelLeft + panelWidth - 2, panelTop + 1, BORDER_INNER);
        graphics.method_51742(panelLeft + 1, panelTop + 1, panelTop + panelHeight - 2, BORDER_INNER);

        // Title
        int y = panelTop + PANEL_PADDING;
        // Centred on the window width, which matches the panel centre because the panel is
        // centred.
        graphics.method_27534(this.field_22793,
                class_2561.method_43471("bridavan.trial_expired.title").method_27694(s -> s.method_36139(TITLE_COLOR).method_10982(true)),
                this.field_22789 / 2, y, TITLE_COLOR);
        // Same advance the layout used for the title, so the measured and drawn heights agree.
        y += LINE_HEIGHT + SECTION_SPACING;

        // Body: centered, wrapped paragraphs
        for (int i = 0; i < PARAGRAPH_KEYS.length; i++) {
            int color = PARAGRAPH_COLORS[i];
            // The colour is copied into a per-iteration local so the style lambda can capture it.
            class_2561 text = class_2561.method_43471(PARAGRAPH_KEYS[i]).method_27694(s -> s.method_36139(color));
            for (class_5481 line : this.field_22793.method_1728(text, panelWidth - PANEL_PADDING * 2)) {
                int lineWidth = this.field_22793.method_30880(line);
                // Each wrapped line is centred on its own measured width; integer halving can
                // shift odd widths by a pixel.
                graphics.method_51430(this.field_22793, line, this.field_22789 / 2 - lineWidth / 2, y, color, true);
                y += LINE_HEIGHT;
            }
            y += PARAGRAPH_SPACING;
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
