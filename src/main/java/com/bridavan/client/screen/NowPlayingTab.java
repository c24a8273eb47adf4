/*
 * Builds and draws the Now Playing tab inside the menu screen. init() snapshots the broadcast
 * flag, queue size and queue position, then lays out labels and buttons at unscrolled y positions,
 * registering each button with the screen and tracking it here. render() compares that snapshot
 * with live state and asks the screen to rebuild on any difference; otherwise it draws the labels,
 * a progress bar and the tracked buttons, clipped to the tab. Placeholder label texts such as
 * "__DJ_NAME__" are swapped for live values every frame. Wheel scrolling and scrollbar dragging
 * change the scroll offset and then re-place every tracked button.
 */
package com.bridavan.client.screen;

import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.audio.BroadcastSoundManager;
import com.bridavan.client.config.BridaVanClientConfig;
import com.bridavan.network.payloads.PlaybackActionC2S;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;

/**
 * Content area of the Now Playing tab.
 *
 * <p>When not broadcasting: shows "No broadcast active" or the queue size, plus the player's queue position.
 * <p>When broadcasting: shows DJ name, prompt, progress bar with timestamps,
 *    broadcast volume buttons, mute toggle, stop broadcast, queue info.
 */
@Environment(EnvType.CLIENT)
public class NowPlayingTab {

    // ── Scrolling constants ──
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Pixels moved per wheel unit: a verticalAmount of 1 shifts scrollOffset by 10.
     */
    private static final int SCROLL_SPEED = 10;

    // ── Layout constants ──
    private static final int ROW_HEIGHT = 28;
    private static final int CONTROL_WIDTH = 82;
    private static final int BTN_WIDTH = 20;
    /**
     * Right-hand margin kept clear for the scrollbar; it narrows both the control column and the
     * progress bar.
     */
    private static final int SCROLLBAR_RESERVED = 10;

    // ── Color constants ──
    private static final int SECTION_HEADER_COLOR = 0xFF55FFFF;
    private static final int LABEL_COLOR = 0xFFE0E0E0;
    private final BridaVanMenuScreen screen;
    /**
     * Top-left corner of the tab in screen pixels; logical label and widget y values already
     * include y, because layout starts at y + 6.
     */
    private final int x, y;
    private final int width, height;

    // Scroll state
    private double scrollOffset = 0;
    private boolean isDraggingScrollbar = false;
    /**
     * Set by init(); it stays 0 if a broadcast is reported but has no info, so no scrollbar
     * appears then.
     */
    private int totalContentHeight;

    // Cached state for init detection
    private boolean wasInitBroadcasting = false;
    /**
     * These three snapshot fields are compared against live values in render() to detect when the
     * layout is stale.
     */
    private int wasInitQueueSize = 0;
    private int wasInitQueuePos = 0;

    @Environment(EnvType.CLIENT)
    private record WidgetEntry(class_339 widget, int logicalY) {}
    private final List<WidgetEntry> trackedWidgets = new ArrayList<>();

    @Environment(EnvType.CLIENT)
    private record LabelEntry(String text, boolean bold, int color, int logicalX, int logicalY, boolean centered) {}
    private final List<LabelEntry> trackedLabels = new ArrayList<>();

    public NowPlayingTab(BridaVanMenuScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void init() {
        // Both lists are emptied first so that a rebuild does not stack duplicate entries on top
        // of the old ones.
        trackedWidgets.clear();
        trackedLabels.clear();
        totalContentHeight = 0;

        wasInitBroadcasting = BroadcastSoundManager.isBroadcasting();
        wasInitQueueSize = BridaVanClientState.getQueueSize();
        wasInitQueuePos = BridaVanClientState.getPlayerQueuePosition();

        // Idle layout: two centered labels at fixed positions, with no buttons and no scrolling.
        if (!wasInitBroadcasting) {
            // Not broadcasting, just show info labels
            int centerX = x + width / 2;
            int centerY = y + height / 2 - 10;

            int queueSize = BridaVanClientState.getQueueSize();
            if (queueSize > 0) {
                trackedLabels.add(new LabelEntry(queueSize + " song(s) queued", false, 0xFF808080, centerX, centerY, true));
            } else {
                trackedLabels.add(new LabelEntry("No broadcast active", false, 0xFF808080, centerX, centerY, true));
            }

            int pos = BridaVanClientState.getPlayerQueuePosition();
            if (pos > 0) {
                trackedLabels.add(new LabelEntry("You are #" + pos + " in queue", false, 0xFFFFFF55, centerX, centerY + 15, true));
            }

            // A fixed 30 px keeps needsScrollbar() false unless the tab is shorter than 30 px.
            // Resetting the offset means a later broadcast layout starts at the top.
            totalContentHeight = 30;
            scrollOffset = 0;
            return;
        }

        BroadcastSoundManager.BroadcastInfo current = BroadcastSoundManager.getCurrent();
        // Returning here leaves both lists empty; render() makes the same null check and also
        // draws nothing.
        if (current == null) return;

        // Example: x 10, width 300 gives 10 + 300 - 82 - 10 = 218, so "-" sits at 218 and "+" at
        // 218 + 82 - 20 = 280.
        int controlX = x + width - CONTROL_WIDTH - SCROLLBAR_RESERVED;
        int cy = y + 6;

        // ── DJ Name ──
        trackedLabels.add(new LabelEntry("__DJ_NAME__", false, 0xFFFFAA00, x, cy, false));
        cy += 14;

        // ── Prompt (truncated) ──
        trackedLabels.add(new LabelEntry("__PROMPT__", false, LABEL_COLOR, x, cy, false));
        cy += 16;

        // ── Progress bar area ──
        trackedLabels.add(new LabelEntry("__TIME__", false, 0xFFA0A0A0, x, cy, false));
        cy += 14;
        // cy is now y + 50 (6 + 14 + 16 + 14), which is exactly where render() draws the progress
        // bar. Changing any spacing above this line means changing that constant too.
        cy += 14; // progress bar height space

        // ── Section: Controls ──
        trackedLabels.add(new LabelEntry("Controls", true, SECTION_HEADER_COLOR, x, cy + 6, false));
        cy += ROW_HEIGHT;

        // Volume buttons
        trackedLabels.add(new LabelEntry("Volume", false, LABEL_COLOR, x, cy + 6, false));
        trackedLabels.add(new LabelEntry("__BROADCAST_VOL__", false, 0xFFFFFFFF, controlX + CONTROL_WIDTH / 2, cy + 6, true));

        class_4185 volDown = class_4185.method_46430(class_2561.method_43470("-"), button -> {
            // Steps of 0.05, clamped at 0. For example, 0.03 becomes 0.0 instead of going
            // negative.
            float vol = Math.max(0.0f, BridaVanClientConfig.getBroadcastVolume() - 0.05f);
            BridaVanClientConfig.setBroadcastVolume(vol);
            // Asks the screen to rebuild, which lays the tab out again from the updated config.
            screen.rebuild();
        }).method_46433(controlX, cy).method_46437(BTN_WIDTH, BTN_WIDTH).method_46431();
        screen.addScreenWidget(volDown);
        trackedWidgets.add(new WidgetEntry(volDown, cy));

        class_4185 volUp = class_4185.method_46430(class_2561.method_43470("+"), button -> {
            float vol = Math.min(1.0f, BridaVanClientConfig.getBroadcastVolume() + 0.05f);
            BridaVanClientConfig.setBroadcastVolume(vol);
            screen.rebuild();
        }).method_46433(controlX + CONTROL_WIDTH - BTN_WIDTH, cy).method_46437(BTN_WIDTH, BTN_WIDTH).method_46431();
        screen.addScreenWidget(volUp);
        trackedWidgets.add(new WidgetEntry(volUp, cy));
        cy += ROW_HEIGHT;

        // Mute toggle
        trackedLabels.add(new LabelEntry("Mute", false, LABEL_COLOR, x, cy + 6, false));
        // The ON/OFF caption is fixed when the button is built, so the rebuild after toggling is
        // what refreshes it.
        class_4185 muteBtn = class_4185.method_46430(
            class_2561.method_43470(BroadcastSoundManager.isMuted() ? "ON" : "OFF"),
            button -> {
                BroadcastSoundManager.setMuted(!BroadcastSoundManager.isMuted());
                screen.rebuild();
            }
        ).method_46433(controlX, cy).method_46437(CONTROL_WIDTH, BTN_WIDTH).method_46431();
        screen.addScreenWidget(muteBtn);
        trackedWidgets.add(new WidgetEntry(muteBtn, cy));
        cy += ROW_HEIGHT;

        // Stop broadcast (if player is DJ)
        class_310 mc = class_310.method_1551();
        // Shown only when the broadcast's DJ name equals the local player's name string; the null
        // check covers the case of no local player.
        if (mc.field_1724 != null && current.djName().equals(mc.field_1724.method_5477().getString())) {
            class_4185 stopBtn = class_4185.method_46430(class_2561.method_43470("Stop Broadcast"), button -> {
                // No rebuild happens here. The tab changes only once client state reflects the
                // stop and render() sees the broadcast flag flip.
                ClientPlayNetworking.send(new PlaybackActionC2S("stop_broadcast"));
            }).method_46433(x, cy).method_46437(120, BTN_WIDTH).method_46431();
            screen.addScreenWidget(stopBtn);
            trackedWidgets.add(new WidgetEntry(stopBtn, cy));
            cy += ROW_HEIGHT;
        }

        // ── Section: Queue info ──
        int queueSize = BridaVanClientState.getQueueSize();
        if (queueSize > 0) {
            // Shown only when the queue is non-empty, in which case it takes a 14 px row.
            trackedLabels.add(new LabelEntry("__QUEUE_INFO__", false, 0xFFA0A0A0, x, cy + 6, false));
            cy += 14;
        }

        int pos = BridaVanClientState.getPlayerQueuePosition();
        if (pos > 0) {
            trackedLabels.add(new LabelEntry("__QUEUE_POS__", false, 0xFFFFFF55, x, cy + 6, false));
            cy += 14;

            class_4185 leaveBtn = class_4185.method_46430(class_2561.method_43470("Leave Queue"), button -> {
                ClientPlayNetworking.send(new PlaybackActionC2S("leave_queue"));
            }).method_46433(x, cy + 4).method_46437(120, BTN_WIDTH).method_46431();
            screen.addScreenWidget(leaveBtn);
            // The tracked logicalY equals the button's placed y (cy + 4), so scrolling keeps that
            // 4 px gap.
            trackedWidgets.add(new WidgetEntry(leaveBtn, cy + 4));
            cy += ROW_HEIGHT;
        }

        // The content spans from y to the last row plus 4 px of bottom padding.
        totalContentHeight = cy - y + 4;
        // The old offset is kept across rebuilds but re-clamped, since the new content may be
        // shorter.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        repositionWidgets();
    }

    private int maxScroll() {
        // Example: content 180 and height 120 give a maximum offset of 60; content that fits gives
        // 0.
        return Math.max(0, totalContentHeight - height);
    }

    private boolean needsScrollbar() {
        return totalContentHeight > height;
    }

    private void repositionWidgets() {
        int offset = (int) scrollOffset;
        for (WidgetEntry entry : trackedWidgets) {
            int screenY = entry.logicalY - offset;
            entry.widget.method_46419(screenY);
            int widgetBottom = screenY + entry.widget.method_25364();
            // A button counts as visible when any part of it overlaps the tab's vertical range.
            // render() draws only buttons with this flag set.
            entry.widget.field_22764 = widgetBottom > y && screenY < y + height;
        }
    }

    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        // If any snapshot field differs, the layout is stale, so the frame is skipped and the tab
        // is rebuilt.
        if (wasInitBroadcasting != BroadcastSoundManager.isBroadcasting()
                || wasInitQueueSize != BridaVanClientState.getQueueSize()
                || wasInitQueuePos != BridaVanClientState.getPlayerQueuePosition()) {
            screen.rebuild();
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        int offset = (int) scrollOffset;

        // Idle labels are drawn at their logical positions with no offset or clipping, since that
        // layout never scrolls.
        if (!BroadcastSoundManager.isBroadcasting()) {
            // Draw info labels
            for (LabelEntry label : trackedLabels) {
                if (label.centered) {
                    graphics.method_25300(font, label.text, label.logicalX, label.logicalY, label.color);
                } else {
                    graphics.method_25303(font, label.text, label.logicalX, label.logicalY, label.color);
                }
            }
            return;
        }

        BroadcastSoundManager.BroadcastInfo current = BroadcastSoundManager.getCurrent();
        if (current == null) return;

        // Scissor for clipping
        graphics.method_44379(x, y, x + width, y + height);

        for (LabelEntry label : trackedLabels) {
            int drawY = label.logicalY - offset;
            // Labels wholly outside the tab are skipped, treating text as roughly 10 px tall.
            if (drawY + 10 < y || drawY > y + height) continue;

            String text = label.text;
            if ("__DJ_NAME__".equals(text)) {
                text = "DJ: " + current.djName();
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            } else if ("__PROMPT__".equals(text)) {
                text = current.prompt();
                // Text longer than 50 characters is cut to 47 characters plus "...", so it totals
                // 50.
                if (text.length() > 50) text = text.substring(0, 47) + "...";
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            } else if ("__TIME__".equals(text)) {
                int elapsed = BridaVanClientState.getNowPlayingElapsed();
                int total = BridaVanClientState.getNowPlayingTotal();
                // Falls back to the broadcast's own duration when client state has no positive
                // total.
                if (total <= 0) total = current.durationSeconds();
                text = formatTime(elapsed) + " / " + formatTime(total);
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            } else if ("__BROADCAST_VOL__".equals(text)) {
                // Shown as a whole percentage: 0.35 becomes 35%.
                text = Math.round(BridaVanClientConfig.getBroadcastVolume() * 100) + "%";
                graphics.method_25300(font, text, label.logicalX, drawY, label.color);
            } else if ("__QUEUE_INFO__".equals(text)) {
                int queueSize = BridaVanClientState.getQueueSize();
                text = "Queue: " + queueSize + " song(s)";
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            } else if ("__QUEUE_POS__".equals(text)) {
                int pos = BridaVanClientState.getPlayerQueuePosition();
                text = "Your position: #" + pos;
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            } else if (label.bold) {
                graphics.method_27535(font,
                    class_2561.method_43470(text).method_27694(s -> s.method_10982(true)),
                    label.logicalX, drawY, label.color);
            } else if (label.centered) {
                graphics.method_25300(font, text, label.logicalX, drawY, label.color);
            } else {
                graphics.method_25303(font, text, label.logicalX, drawY, label.color);
            }
        }

        // Progress bar
        int elapsed = BridaVanClientState.getNowPlayingElapsed();
        int total = BridaVanClientState.getNowPlayingTotal();
        if (total <= 0) total = current.durationSeconds();

        // This is the 14 px slot reserved in init() at y + 50, shifted by the scroll offset.
        int barY = y + 50 - offset; // approximate position
        if (barY + 6 > y && barY < y + height) {
            int barW = width - SCROLLBAR_RESERVED;
            graphics.method_25294(x, barY, x + barW, barY + 6, 0xFF333333);
            float progress = total > 0 ? (float) elapsed / total : 0;
            // Progress is capped at 1, so the fill never overruns the bar. Example: barW 290,
            // elapsed 30, total 120 gives a fill width of 72.
            int fillW = (int)(barW * Math.min(1.0f, progress));
            if (fillW > 0) {
                graphics.method_25294(x, barY, x + fillW, barY + 6, 0xFFFFAA00);
            }
        }

        // Draw widgets
        for (WidgetEntry entry : trackedWidgets) {
            if (entry.widget.field_22764) {
                entry.widget.method_25394(graphics, mouseX, mouseY, delta);
            }
        }

        // Clipping ends before the scrollbar is drawn, because the scrollbar lies outside x +
        // width.
        graphics.method_44380();

        // Scrollbar
        if (needsScrollbar()) {
            renderScrollbar(graphics, mouseX, mouseY);
        }
    }

    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        // The track starts at x + width + 2, just right of the tab area.
        int scrollbarX = x + width + 8 - SCROLLBAR_WIDTH;
        int top = y;
        int bottom = y + height;
        int areaH = height;

        graphics.method_25294(scrollbarX, top, scrollbarX + SCROLLBAR_WIDTH, bottom, 0x80000000);

        float visibleRatio = (float) areaH / totalContentHeight;
        // The thumb is proportional to the visible share but never shorter than 20 px. Example:
        // height 120 and content 240 give a 60 px thumb.
        int thumbHeight = Math.max(20, (int)(areaH * visibleRatio));
        int max = maxScroll();
        float scrollRatio = max > 0 ? (float) scrollOffset / max : 0;
        // The thumb slides across the track space left over: offset 30 of max 120 with a 60 px
        // thumb on a 120 px track puts it 15 px down.
        int thumbY = top + (int)((areaH - thumbHeight) * scrollRatio);

        boolean hovered = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int thumbColor = (isDraggingScrollbar || hovered) ? 0xFFAAAAAA : 0xFF666666;

        graphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    private static String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        // Minutes are unbounded and seconds are zero-padded: 125 gives "2:05".
        return String.format("%d:%02d", m, s);
    }

    // ── Input ──

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!needsScrollbar()) return false;
        // A positive verticalAmount (wheel up) lowers the offset and moves the content toward its
        // top.
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        repositionWidgets();
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled.
        if (button != 0) return false;

        if (needsScrollbar()) {
            int scrollbarX = x + width + 8 - SCROLLBAR_WIDTH;
            // A click anywhere on the track, not only on the thumb, jumps there and starts a drag.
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
        // Consumes the release only when it ends a scrollbar drag.
        if (button == 0 && isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double mouseY) {
        // Maps the mouse y linearly along the track to an offset. Example: y 40, height 120,
        // mouseY 100 gives a ratio of 0.5, which is half of maxScroll().
        float ratio = (float) (mouseY - y) / height;
        ratio = Math.max(0, Math.min(1, ratio));
        scrollOffset = ratio * maxScroll();
        repositionWidgets();
    }
}
