/*
 * Lays out the settings rows as labels and buttons stored with unscrolled Y positions; each button
 * writes straight to BridaVanClientConfig and then rebuilds the whole menu screen so its text
 * re-reads the config. repositionWidgets subtracts the scroll offset from each button's stored Y
 * and marks which ones overlap the tab rectangle, and render draws the labels and those buttons
 * itself, then the scrollbar. The scroll offset is mirrored into a static so it survives the
 * rebuild that each change triggers, and init clamps it to the current content height. The owning
 * screen forwards scroll, click, release and drag events, which drive the scrollbar.
 */
package com.bridavan.client.screen;

import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.config.BridaVanClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;

/**
 * Settings tab: audio toggles, HUD position, HUD auto-hide toggle & delay.
 *
 * Uses two-pass rendering to support scissor-based scrolling.
 */
@Environment(EnvType.CLIENT)
public class SettingsTab {

    /**
     * Stored config values, indexed in parallel with HUD_POSITION_LABELS; the cycle button steps
     * through them in this order and wraps.
     */
    private static final String[] HUD_POSITIONS = {
            "bottom_right", "bottom_left", "top_right", "top_left"
    };
    private static final String[] HUD_POSITION_LABELS = {
            "Bottom Right", "Bottom Left", "Top Right", "Top Left"
    };

    /**
     * Every row, header or control, advances the layout by 28 px; labels sit 6 px below the row
     * top, within the 20 px button height.
     */
    private static final int ROW_HEIGHT = 28;
    private static final int SECTION_HEADER_COLOR = 0xFF55FFFF;
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLL_SPEED = 10;
    private static final int TOP_PADDING = 0;
    private static final int CONTROL_WIDTH = 82;
    private static final int BTN_WIDTH = 20;
    /**
     * Controls end 10 px before x + width, and the 6 px scrollbar track is drawn from x + width +
     * 4 to x + width + 10, outside the content rectangle.
     */
    private static final int SCROLLBAR_RESERVED = 10;

    /**
     * Static, so the new SettingsTab built on each rebuild starts at the previous scroll position;
     * every change to scrollOffset is copied here.
     */
    private static double savedScrollOffset = 0;

    private final BridaVanMenuScreen screen;
    private final int x, y, width, height;

    private double scrollOffset = savedScrollOffset;

    private boolean isDraggingScrollbar = false;

    /**
     * Height of all rows measured from the first row's top; set at the end of init and the basis
     * for maxScroll and needsScrollbar.
     */
    private int totalContentHeight;

    /**
     * Pairs each button with its unscrolled Y so it can be moved whenever the offset changes.
     */
    @Environment(EnvType.CLIENT)
    private record WidgetEntry(
            class_339 widget,
            int logicalY
    ) {}

    private final List<WidgetEntry> trackedWidgets = new ArrayList<>();

    /**
     * Text drawn by render itself; logicalY is unscrolled and logicalX never moves.
     */
    @Environment(EnvType.CLIENT)
    private record LabelEntry(String text, boolean bold, int color, int logicalX, int logicalY) {}

    private final List<LabelEntry> trackedLabels = new ArrayList<>();

    public SettingsTab(BridaVanMenuScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void init() {
        // Cleared so that calling init again does not duplicate rows.
        trackedWidgets.clear();
        trackedLabels.clear();

        // With x 20 and width 387, controlX = 20 + 387 - 82 - 10 = 315, putting every control's
        // right edge at 397.
        int controlX = x + width - CONTROL_WIDTH - SCROLLBAR_RESERVED;
        int cy = y + TOP_PADDING;

        // ── Audio Section ────────────────────────────────────────
        trackedLabels.add(new LabelEntry("Audio", true, SECTION_HEADER_COLOR, x, cy + 6));
        cy += ROW_HEIGHT;

        // Broadcast Muted toggle
        trackedLabels.add(new LabelEntry("Broadcast Muted", false, LABEL_COLOR, x, cy + 6));
        class_4185 mutedBtn = class_4185.method_46430(
                class_2561.method_43470(BridaVanClientConfig.isBroadcastMuted() ? "ON" : "OFF"),
                button -> {
                    BroadcastSoundManager.setMuted(!BridaVanClientConfig.isBroadcastMuted()); // also saves it
                    // Rebuilding recreates every button, so its text re-reads the config; the
                    // scroll position is restored from savedScrollOffset.
                    screen.rebuild();
                }
        ).method_46433(controlX, cy).method_46437(CONTROL_WIDTH, 20).method_46431();
        screen.addScreenWidget(mutedBtn);
        trackedWidgets.add(new WidgetEntry(mutedBtn, cy));
        cy += ROW_HEIGHT;

        // Suppress Vanilla Music toggle
        trackedLabels.add(new LabelEntry("Suppress Vanilla Music", false, LABEL_COLOR, x, cy + 6));
        class_4185 suppressBtn = class_4185.method_46430(
                class_2561.method_43470(BridaVanClientConfig.isSuppressVanillaMusic() ? "ON" : "OFF"),
                button -> {
                    BridaVanClientConfig.setSuppressVanillaMusic(!BridaVanClientConfig.isSuppressVanillaMusic());
                    screen.rebuild();
                }
        ).method_46433(controlX, cy).method_46437(CONTROL_WIDTH, 20).method_46431();
        screen.addScreenWidget(suppressBtn);
        trackedWidgets.add(new WidgetEntry(suppressBtn, cy));
        cy += ROW_HEIGHT;

        // ── HUD Section ──────────────────────────────────────────
        trackedLabels.add(new LabelEntry("HUD", true, SECTION_HEADER_COLOR, x, cy + 6));
        cy += ROW_HEIGHT;

        // HUD Position cycle button
        trackedLabels.add(new LabelEntry("HUD Position", false, LABEL_COLOR, x, cy + 6));
        // An unrecognised stored value maps to index 0, so the button shows Bottom Right and the
        // next click stores bottom_left.
        int currentPosIdx = getHudPositionIndex(BridaVanClientConfig.getHudPosition());
        class_4185 posBtn = class_4185.method_46430(
                class_2561.method_43470(HUD_POSITION_LABELS[currentPosIdx]),
                button -> {
                    int idx = getHudPositionIndex(BridaVanClientConfig.getHudPosition());
                    // Wraps around: from top_left at index 3 the next value is bottom_right at
                    // index 0.
                    int next = (idx + 1) % HUD_POSITIONS.length;
                    BridaVanClientConfig.setHudPosition(HUD_POSITIONS[next]);
                    screen.rebuild();
                }
        ).method_46433(controlX, cy).method_46437(CONTROL_WIDTH, 20).method_46431();
        screen.addScreenWidget(posBtn);
        trackedWidgets.add(new WidgetEntry(posBtn, cy));
        cy += ROW_HEIGHT;

        // HUD Auto-Hide toggle
        trackedLabels.add(new LabelEntry("HUD Auto-Hide", false, LABEL_COLOR, x, cy + 6));
        class_4185 autoHideBtn = class_4185.method_46430(
                class_2561.method_43470(BridaVanClientConfig.isHudAutoHide() ? "ON" : "OFF"),
                button -> {
                    BridaVanClientConfig.setHudAutoHide(!BridaVanClientConfig.isHudAutoHide());
                    screen.rebuild();
                }
        ).method_46433(controlX, cy).method_46437(CONTROL_WIDTH, 20).method_46431();
        screen.addScreenWidget(autoHideBtn);
        trackedWidgets.add(new WidgetEntry(autoHideBtn, cy));
        cy += ROW_HEIGHT;

        // HUD Auto-Hide delay
        trackedLabels.add(new LabelEntry("Auto-Hide Delay", false, LABEL_COLOR, x, cy + 6));
        // Placeholder text that render replaces with the live delay plus "s"; its X, controlX +
        // 41, falls between the minus button (controlX to controlX + 20) and the plus button
        // (controlX + 62 to controlX + 82).
        trackedLabels.add(new LabelEntry("__DELAY_SECS__", false, 0xFFFFFFFF, controlX + 35 + 6, cy + 6));

        // Decrease button
        class_4185 delayDown = class_4185.method_46430(
                class_2561.method_43470("-"),
                button -> {
                    // Never below 1 second; at 1 the minus button stores 1 again.
                    int secs = Math.max(1, BridaVanClientConfig.getHudAutoHideSeconds() - 1);
                    BridaVanClientConfig.setHudAutoHideSeconds(secs);
                    screen.rebuild();
                }
        ).method_46433(controlX, cy).method_46437(BTN_WIDTH, 20).method_46431();
        screen.addScreenWidget(delayDown);
        trackedWidgets.add(new WidgetEntry(delayDown, cy));

        // Increase button
        class_4185 delayUp = class_4185.method_46430(
                class_2561.method_43470("+"),
                button -> {
                    // Capped at 30 seconds, the top of the stepper's range.
                    int secs = Math.min(30, BridaVanClientConfig.getHudAutoHideSeconds() + 1);
                    BridaVanClientConfig.setHudAutoHideSeconds(secs);
                    screen.rebuild();
                }
        ).method_46433(controlX + CONTROL_WIDTH - BTN_WIDTH, cy).method_46437(BTN_WIDTH, 20).method_46431();
        screen.addScreenWidget(delayUp);
        trackedWidgets.add(new WidgetEntry(delayUp, cy));
        cy += ROW_HEIGHT;

        // Seven rows of 28 px give 196; against the 170 px height from a 240-high window that
        // leaves 26 px to scroll, while a tab at the 240 px cap needs no scrollbar.
        totalContentHeight = cy - (y + TOP_PADDING);

        // Clamp scroll offset
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        savedScrollOffset = scrollOffset;

        // Buttons were built at their unscrolled Y; this moves them to the scrolled position
        // before the first frame.
        repositionWidgets();
    }

    private int maxScroll() {
        // Zero when the content fits, so the scroll range never goes negative.
        return Math.max(0, totalContentHeight - height);
    }

    private boolean needsScrollbar() {
        return totalContentHeight > height;
    }

    private void repositionWidgets() {
        // Truncated to whole pixels, the same as in render, so labels and buttons move together.
        int offset = (int) scrollOffset;
        for (WidgetEntry entry : trackedWidgets) {
            int screenY = entry.logicalY - offset;
            entry.widget.method_46419(screenY);
            int widgetBottom = screenY + entry.widget.method_25364();
            // Visible when any part of the button overlaps [y, y + height): at offset 26 a button
            // at unscrolled y + 28 lands at y + 2 and stays visible, and render skips buttons
            // marked otherwise.
            entry.widget.field_22764 = widgetBottom > y && screenY < y + height;
        }
    }

    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        int offset = (int) scrollOffset;

        // Labels and buttons are drawn between this call and method_44380, with the tab rectangle
        // as its bounds; the scrollbar is drawn afterwards, outside that rectangle.
        graphics.method_44379(x, y, x + width, y + height);

        // Draw labels
        for (LabelEntry label : trackedLabels) {
            int drawY = label.logicalY - offset;
            // Skips labels wholly above or below the tab, treating text as 10 px tall: at offset
            // 26 the Audio header at y + 6 would draw at y - 20 and is skipped.
            if (drawY + 10 < y || drawY > y + height) continue;

            String text = label.text;
            // The placeholder is replaced every frame with the configured seconds and drawn with a
            // different text call from the plain labels.
            if ("__DELAY_SECS__".equals(text)) {
                text = BridaVanClientConfig.getHudAutoHideSeconds() + "s";
                graphics.method_25300(font, text, label.logicalX, drawY, label.color);
            } else if (label.bold) {
                graphics.method_27535(font, class_2561.method_43470(text)
                        .method_27694(s -> s.method_10982(true)), label.logicalX, drawY, label.color);
            } else {
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            }
        }

        // Draw buttons (widgets have correct Y positions after repositionWidgets)
        for (WidgetEntry entry : trackedWidgets) {
            // Only buttons that repositionWidgets marked visible are drawn.
            if (entry.widget.field_22764) {
                entry.widget.method_25394(graphics, mouseX, mouseY, delta);
            }
        }

        graphics.method_44380();

        if (needsScrollbar()) {
            renderScrollbar(graphics, mouseX, mouseY);
        }
    }

    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        int scrollbarX = x + width + SCROLLBAR_RESERVED - SCROLLBAR_WIDTH;
        int top = y;
        int bottom = y + height;
        int areaH = bottom - top;

        graphics.method_25294(scrollbarX, top, scrollbarX + SCROLLBAR_WIDTH, bottom, 0x80000000);

        // Thumb length is proportional to the visible share but at least 20 px: 170 * 170 / 196
        // gives 147.
        float visibleRatio = (float) areaH / totalContentHeight;
        int thumbHeight = Math.max(20, (int) (areaH * visibleRatio));

        int max = maxScroll();
        float scrollRatio = max > 0 ? (float) scrollOffset / max : 0;
        // The thumb travels over the track minus its own length; at the maximum offset of 26 the
        // ratio is 1 and the thumb top is y + 23.
        int thumbY = top + (int) ((areaH - thumbHeight) * scrollRatio);

        boolean hovered = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int thumbColor = (isDraggingScrollbar || hovered) ? 0xFFAAAAAA : 0xFF666666;

        graphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Returns false when the content fits, so the event falls through to the screen's super
        // handler.
        if (!needsScrollbar()) return false;
        // Positive verticalAmount scrolls up, 10 px per unit, and the result is then clamped to
        // 0..maxScroll.
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        savedScrollOffset = scrollOffset;
        repositionWidgets();
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; any other is left to the screen.
        if (button != 0) return false;
        if (needsScrollbar()) {
            int scrollbarX = x + width + SCROLLBAR_RESERVED - SCROLLBAR_WIDTH;
            // The hit area is the whole track height, not just the thumb, so a click anywhere on
            // it jumps there and starts a drag.
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
                    && mouseY >= y && mouseY <= y + height) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Consumes the release only while a scrollbar drag is in progress, so ordinary button
        // releases still reach the screen.
        if (button == 0 && isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The button argument is not checked; the drag continues for as long as mouseClicked's
        // flag is set.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double mouseY) {
        // Maps the cursor linearly along the track to the offset: in a 170 px tab, mouseY = y + 85
        // gives ratio 0.5 and offset 13 when maxScroll is 26; positions above or below the track
        // clamp to 0 or 1.
        float ratio = (float) (mouseY - y) / height;
        ratio = Math.max(0, Math.min(1, ratio));
        scrollOffset = ratio * maxScroll();
        savedScrollOffset = scrollOffset;
        repositionWidgets();
    }

    private static int getHudPositionIndex(String position) {
        // Linear search; a null or unknown position returns 0.
        for (int i = 0; i < HUD_POSITIONS.length; i++) {
            if (HUD_POSITIONS[i].equals(position)) return i;
        }
        return 0;
    }
}
