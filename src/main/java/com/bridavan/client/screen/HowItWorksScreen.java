/*
 * Draws a centered help panel of formatted, word-wrapped text that scrolls inside a clipped
 * content area, with a link button and a Close button below it. method_25426 works out the panel
 * and content-area geometry and adds the buttons. method_25420 draws the frame, runs
 * renderContent, and stores the measured text height in contentHeight. The wheel and mouse
 * handlers clamp scrollOffset against that height, and the next draw applies the offset. Because
 * contentHeight is only known after a draw, scrolling and the scrollbar stay inactive until one
 * draw has run.
 */
package com.bridavan.client.screen;

import java.net.URI;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class HowItWorksScreen extends class_437 {

    private static final int PANEL_PADDING = 20;
    private static final int LINE_HEIGHT = 12;
    private static final int SECTION_SPACING = 14;
    /**
     * All text must end above this band, because the buttons are placed 28 pixels above the
     * panel's bottom edge and are 20 pixels tall.
     */
    private static final int BOTTOM_RESERVED = 35; // button row height + padding

    // Colors
    private static final int TITLE_COLOR = 0xFFFFD700;
    private static final int SECTION_COLOR = 0xFF55FFFF;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int BULLET_COLOR = 0xFFAAAAAA;
    private static final int MUTED_COLOR = 0xFF888888;
    private static final int GRADIENT_TOP = 0xD0080808;
    private static final int GRADIENT_BOTTOM = 0xC0181818;
    private static final int BORDER_LIGHT = 0xFF606060;
    private static final int BORDER_DARK = 0xFF202020;
    private static final int BORDER_INNER = 0xFF505050;

    // Scroll state
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLL_SPEED = 10;
    /**
     * Pixels the content is shifted upward. The handlers keep it in the range 0 to contentHeight -
     * contentAreaHeight.
     */
    private double scrollOffset = 0;
    /**
     * Measured during each draw as the distance the y cursor travels in renderContent. It stays 0
     * until the first draw.
     */
    private int contentHeight = 0;
    /**
     * Set when the left-button press lands on the track and cleared on release. While it is set,
     * drags move the content and the thumb stays in its highlighted colour.
     */
    private boolean isDraggingScrollbar = false;

    /**
     * Passed to field_22787.method_1507 by both the Close button and method_25419.
     */
    private final class_437 parent;

    // Layout
    private int panelLeft, panelTop, panelWidth, panelHeight;
    private int contentAreaTop, contentAreaBottom, contentAreaHeight;

    public HowItWorksScreen(class_437 parent) {
        super(class_2561.method_43470("How Does This Work?"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 420x340 and keeps a 20 pixel margin on each side. For example,
        // with field_22789 at 300, panelWidth is min(420, 260) = 260 and panelLeft is 20.
        panelWidth = Math.min(420, this.field_22789 - 40);
        panelHeight = Math.min(340, this.field_22790 - 40);
        panelLeft = (this.field_22789 - panelWidth) / 2;
        panelTop = (this.field_22790 - panelHeight) / 2;

        contentAreaTop = panelTop + PANEL_PADDING;
        contentAreaBottom = panelTop + panelHeight - BOTTOM_RESERVED;
        // With the full 340 pixel panel, this is 340 - 20 - 35 = 285 pixels of visible text.
        contentAreaHeight = contentAreaBottom - contentAreaTop;

        // Clamp scroll on re-init (resize)
        scrollOffset = Math.max(0.0, Math.min(scrollOffset, Math.max(0, contentHeight - contentAreaHeight)));

        // Buttons at bottom of panel
        int buttonY = panelTop + panelHeight - 28;
        int aceW = 130;
        int closeW = 70;
        int spacing = 4;
        // The two buttons plus the gap are 204 pixels wide, centred as one row. With field_22789
        // at 300, x is 48 and Close starts at 182.
        int totalW = aceW + closeW + spacing;
        int x = (this.field_22789 - totalW) / 2;

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("ACE-Step-1.5 on GitHub"),
            btn -> class_156.method_668().method_673(URI.create("https://github.com/ace-step/ACE-Step-1.5"))
        ).method_46434(x, buttonY, aceW, 20).method_46431());

        this.method_37063(class_4185.method_46430(
            class_2561.method_43470("Close"),
            btn -> this.field_22787.method_1507(parent)
        ).method_46434(x + aceW + spacing, buttonY, closeW, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25420(graphics, mouseX, mouseY, partialTick);

        // Panel background
        graphics.method_25296(panelLeft, panelTop,
                panelLeft + panelWidth, panelTop + panelHeight,
                GRADIENT_TOP, GRADIENT_BOTTOM);

        // Panel border
        graphics.method_51738(panelLeft, panelLeft + panelWidth - 1, panelTop, BORDER_LIGHT);
        // Top and left edges use BORDER_LIGHT and bottom and right use BORDER_DARK. A BORDER_INNER
        // line runs one pixel inside the top and left.
        graphics.method_51742(panelLeft, panelTop, panelTop + panelHeight - 1, BORDER_LIGHT);
        graphics.method_51738(panelLeft, panelLeft + panelWidth - 1, panelTop + panelHeight - 1, BORDER_DARK);
        graphics.method_51742(panelLeft + panelWidth - 1, panelTop, panelTop + panelHeight - 1, BORDER_DARK);
        graphics.method_51738(panelLeft + 1, panelLeft + panelWidth - 2, panelTop + 1, BORDER_INNER);
        graphics.method_51742(panelLeft + 1, panelTop + 1, panelTop + panelHeight - 2, BORDER_INNER);

        // Enable scissor for scrollable content
        graphics.method_44379(panelLeft + 1, contentAreaTop, panelLeft + panelWidth - 1, contentAreaBottom);

        int textX = panelLeft + PANEL_PADDING;
        // This reads contentHeight from the previous draw, since it is only refreshed below. On
        // the first draw it is 0, so no scrollbar space is reserved until the next frame.
        boolean needsScroll = contentHeight > contentAreaHeight;
        int scrollbarSpace = needsScroll ? SCROLLBAR_WIDTH + 4 : 0;
        // For example, with panelWidth 420 this is 380 pixels, or 370 once a 10 pixel scrollbar
        // gutter is reserved.
        int contentWidth = panelWidth - PANEL_PADDING * 2 - scrollbarSpace;
        // Subtracting the offset moves every line up, and the clip region hides whatever leaves
        // the content area. The int cast truncates fractional offsets.
        int startY = contentAreaTop - (int) scrollOffset;
        int endY = renderContent(graphics, textX, startY, contentWidth);
        // This becomes the total text height that every scroll calculation depends on.
        contentHeight = endY - startY;

        graphics.method_44380();

        // Scrollbar (outside scissor)
        if (needsScroll) {
            // Drawn after the clip region is closed, because the bar sits in the gutter at the
            // panel's right edge.
            renderScrollbar(graphics, mouseX, mouseY);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Let super handle the background and widgets
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Threads a y cursor through each header and bullet and returns the y just past the last
     * footer line. The caller subtracts its starting y from this value to get the content height.
     */
    private int renderContent(class_332 graphics, int textX, int y, int contentWidth) {
        graphics.method_27534(this.field_22793,
                class_2561.method_43470("How Does This Work?").method_27694(s -> s.method_36139(TITLE_COLOR).method_10982(true)),
                this.field_22789 / 2, y, TITLE_COLOR);
        // The title advances the cursor by 26 pixels. It is centred on field_22789 / 2, not on
        // textX, yet it still scrolls with the text.
        y += LINE_HEIGHT + SECTION_SPACING;

        graphics.method_51439(this.field_22793,
                class_2561.method_43470("Generation").method_27694(s -> s.method_36139(SECTION_COLOR).method_10982(true)),
                textX, y, SECTION_COLOR, true);
        // Each section header takes 16 pixels before its first bullet.
        y += LINE_HEIGHT + 4;

        y = renderBullet(graphics, textX, y, contentWidth,
                "You describe what you want \u2014 genre, mood, and optional lyrics \u2014 and the mod generates a full song");
        y = renderBullet(graphics, textX, y, contentWidth,
                "Powered by ACE-Step v1.5, a hybrid AI model that combines a Language Model (for understanding your prompt and aligning lyrics) with a Diffusion Transformer (for synthesizing the audio)");
        y = renderBullet(graphics, textX, y, contentWidth,
                "Your prompt is sent from the mod to the server, which forwards it to a cloud GPU for generation");

        // SECTION_SPACING adds a 14 pixel gap before each section after the first.
        y += SECTION_SPACING;
        graphics.method_51439(this.field_22793,
                class_2561.method_43470("Quality & Speed").method_27694(s -> s.method_36139(SECTION_COLOR).method_10982(true)),
                textX, y, SECTION_COLOR, true);
        y += LINE_HEIGHT + 4;

        y = renderBullet(graphics, textX, y, contentWidth,
                "Three quality presets control how many refinement passes the model makes:");
        y = renderSubBullet(graphics, textX, y, contentWidth,
                "Fast (8 steps, ~5 seconds) \u2014 quick drafts");
        y = renderSubBullet(graphics, textX, y, contentWidth,
                "Balanced (50 steps, ~15 seconds) \u2014 good fidelity");
        y = renderSubBullet(graphics, textX, y, contentWidth,
                "Best (100 steps, ~30 seconds) \u2014 highest quality");
        y = renderBullet(graphics, textX, y, contentWidth,
                "Duration: 15 seconds to 3 minutes of generated audio");
        y = renderBullet(graphics, textX, y, contentWidth,
                "Audio format: OGG Vorbis (Minecraft-native)");

        y += SECTION_SPACING;
        graphics.method_51439(this.field_22793,
                class_2561.method_43470("Listening").method_27694(s -> s.method_36139(SECTION_COLOR).method_10982(true)),
                textX, y, SECTION_COLOR, true);
        y += LINE_HEIGHT + 4;

        y = renderBullet(graphics, textX, y, contentWidth,
                "Private playback: only you hear the song, through Minecraft's sound system");
        y = renderBullet(graphics, textX, y, contentWidth,
                "Broadcasting: one player DJs for the whole server, replacing Minecraft's vanilla ambient soundtrack");
        y = renderBullet(graphics, textX, y, contentWidth,
                "Songs are cached locally so you can replay favorites without regenerating");

        y += SECTION_SPACING;
        class_2561 footer = class_2561.method_43470("Powered by ACE-Step v1.5 on Modal")
                .method_27694(s -> s.method_36139(MUTED_COLOR));
        // The footer is wrapped to the same width as the bullets. Each resulting line is centred
        // by subtracting half its measured width from the horizontal middle.
        List<class_5481> footerLines = this.field_22793.method_1728(footer, contentWidth);
        for (class_5481 line : footerLines) {
            int lineWidth = this.field_22793.method_30880(line);
            graphics.method_51430(this.field_22793, line,
                    this.field_22789 / 2 - lineWidth / 2, y, MUTED_COLOR, true);
            y += LINE_HEIGHT;
        }

        return y;
    }

    /**
     * Wrapped continuation lines start at x + bulletWidth, so they hang under the text rather than
     * under the bullet. The cursor advances 12 pixels per wrapped line, so text that wraps to
     * three lines returns y + 36.
     */
    private int renderBullet(class_332 graphics, int x, int y, int maxWidth, String text) {
        String bullet = "  \u2022 ";
        int bulletWidth = this.field_22793.method_1727(bullet);
        int availableWidth = maxWidth - bulletWidth;

        graphics.method_51439(this.field_22793,
                class_2561.method_43470(bullet).method_27694(s -> s.method_36139(BULLET_COLOR)),
                x, y, BULLET_COLOR, true);

        class_2561 content = class_2561.method_43470(text).method_27694(s -> s.method_36139(TEXT_COLOR));
        List<class_5481> lines = this.field_22793.method_1728(content, availableWidth);
        for (class_5481 line : lines) {
            graphics.method_51430(this.field_22793, line, x + bulletWidth, y, TEXT_COLOR, true);
            y += LINE_HEIGHT;
        }
        return y;
    }

    /**
     * Works like renderBullet, but with a wider leading indent string, so both the marker and the
     * wrapped text sit further right.
     */
    private int renderSubBullet(class_332 graphics, int x, int y, int maxWidth, String text) {
        String indent = "        \u25E6 ";
        int indentWidth = this.field_22793.method_1727(indent);
        int availableWidth = maxWidth - indentWidth;

        graphics.method_51439(this.field_22793,
                class_2561.method_43470(indent).method_27694(s -> s.method_36139(BULLET_COLOR)),
                x, y, BULLET_COLOR, true);

        class_2561 content = class_2561.method_43470(text).method_27694(s -> s.method_36139(TEXT_COLOR));
        List<class_5481> lines = this.field_22793.method_1728(content, availableWidth);
        for (class_5481 line : lines) {
            graphics.method_51430(this.field_22793, line, x + indentWidth, y, TEXT_COLOR, true);
            y += LINE_HEIGHT;
        }
        return y;
    }

    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        int scrollbarX = panelLeft + panelWidth - SCROLLBAR_WIDTH - 2;

        // Track
        graphics.method_25294(scrollbarX, contentAreaTop, scrollbarX + SCROLLBAR_WIDTH, contentAreaBottom, 0x80000000);

        // Thumb
        float visibleRatio = (float) contentAreaHeight / contentHeight;
        // The thumb is sized to the visible fraction of the content, with a minimum of 20 pixels.
        // With 285 visible and 570 total, it is 142 pixels tall.
        int thumbHeight = Math.max(20, (int) (contentAreaHeight * visibleRatio));
        int maxScroll = contentHeight - contentAreaHeight;
        // The guard avoids dividing by zero when the content exactly fits.
        float scrollRatio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        // The thumb travels over the track minus its own height. Continuing the example, an offset
        // of 95 of 285 gives ratio 0.333 and a thumb top 47 pixels below contentAreaTop.
        int thumbY = contentAreaTop + (int) ((contentAreaHeight - thumbHeight) * scrollRatio);

        boolean hovered = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int thumbColor = isDraggingScrollbar || hovered ? 0xFFAAAAAA : 0xFF666666;

        graphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel is only consumed when text overflows; otherwise the event goes to super.
        if (contentHeight > contentAreaHeight) {
            // Positive amounts lower the offset toward the top. An offset of 50 with amount 1
            // becomes 40, while amount -3 gives 80, still clamped to maxScroll.
            scrollOffset -= verticalAmount * SCROLL_SPEED;
            int maxScroll = contentHeight - contentAreaHeight;
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // The hit test covers the whole track, not just the thumb, so a click anywhere on the
        // track jumps the content to that point before dragging starts.
        if (event.method_74245() == 0 && contentHeight > contentAreaHeight) {
            int scrollbarX = panelLeft + panelWidth - SCROLLBAR_WIDTH - 2;
            if (event.comp_4798() >= scrollbarX && event.comp_4798() <= scrollbarX + SCROLLBAR_WIDTH
                    && event.comp_4799() >= contentAreaTop && event.comp_4799() <= contentAreaBottom) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(event.comp_4799());
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Only a release reporting button 0 ends the drag, matching the press check.
        if (event.method_74245() == 0) {
            isDraggingScrollbar = false;
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25403(class_11909 event, double deltaX, double deltaY) {
        // While the flag is set, the pointer's y keeps driving the offset even if the pointer
        // leaves the track.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(event.comp_4799());
            return true;
        }
        return super.method_25403(event, deltaX, deltaY);
    }

    /**
     * Maps the pointer's y to an offset in proportion to its position along the track, clamped to
     * 0..1. With a 285 pixel track, a y of contentAreaTop + 142.5 gives ratio 0.5 and half of
     * maxScroll.
     */
    private void updateScrollFromMouse(double mouseY) {
        float ratio = (float) (mouseY - contentAreaTop) / contentAreaHeight;
        ratio = Math.max(0, Math.min(1, ratio));
        int maxScroll = contentHeight - contentAreaHeight;
        scrollOffset = ratio * maxScroll;
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
