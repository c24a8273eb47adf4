/*
 * Shows the saved-song list as a clipped, scrollable set of 30-pixel rows, each with info,
 * play/pause, broadcast and delete buttons, plus an optional name field for renaming the selected
 * song. The screen is expected to call init, then forward rendering, mouse and key events here.
 * Clicking a row selects or deselects it and asks the screen to rebuild, so init runs again and
 * recreates or drops the name field. Two overlays, delete confirmation (checked first) and song
 * info, replace the list while their static song id is set. The hit rectangles that mouseClicked
 * tests for those overlays are written by the render pass that last drew them.
 */
package com.bridavan.client.screen;

import com.bridavan.client.audio.SongCache;
import com.bridavan.client.audio.SongLibrary;
import com.bridavan.client.audio.SongMetadata;
import com.bridavan.client.audio.BridaVanSoundManager;
import com.bridavan.network.payloads.BroadcastRequestC2S;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;

/**
 * The "My Songs" menu tab. Lists the saved songs with rename / info / play / broadcast / delete controls.
 */
@Environment(EnvType.CLIENT)
public class MySongsTab {

    /**
     * Full height of one row; the drawn background and the selectable area stop 2 pixels short of
     * this, leaving a gap between rows.
     */
    private static final int ENTRY_HEIGHT = 30;
    private static final int HEADER_HEIGHT = 16; // song count header
    /**
     * The name field is 18 pixels tall and this reserves 22, so its presence pushes the list down
     * by field plus margin.
     */
    private static final int NAME_FIELD_HEIGHT = 22; // EditBox + margin
    /**
     * The scrollbar is drawn just outside the tab's right edge, and rows and buttons also shrink
     * by this width plus 4 whenever it is needed.
     */
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Pixels moved per unit of wheel movement, so one notch of 1.0 shifts the list by 10 pixels.
     */
    private static final int SCROLL_SPEED = 10;
    
    // Button dimensions
    private static final int BTN_WIDTH = 30; // info, play, broadcast, delete
    /**
     * Four 30-pixel buttons with three 2-pixel gaps make a 126-pixel block at the right of each
     * row.
     */
    private static final int BTN_GAP = 2;
    private static final int BTN_HEIGHT = 20;

    /**
     * Passed to the name field as its character limit.
     */
    private static final int MAX_NAME_LENGTH = 64;
    /**
     * Formats the generation time as month/day and 24-hour time in the machine's default time
     * zone.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("MM/dd HH:mm")
                    .withZone(ZoneId.systemDefault());

    private final BridaVanMenuScreen screen;
    private final int x, y, width, height;

    /**
     * Snapshot of the library taken by refreshSongs; layout, scrolling and hit testing all index
     * into this list, so it must be refreshed after any library change.
     */
    private List<SongMetadata> songs = new ArrayList<>();
    /**
     * Pixels of content scrolled past the top, kept between 0 and maxScroll by every method that
     * changes it.
     */
    private double scrollOffset = 0;
    /**
     * Set by a left click on the scrollbar column and cleared by the left-button release; while
     * true, drags move the list.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Static, so the selection outlives the tab object and is still there when init runs again
     * after a rebuild.
     */
    private static String selectedSongId = null;
    /**
     * Non-null switches render and input to the info overlay; also static, so an open overlay
     * survives rebuilds.
     */
    private static String infoSongId = null; // songId being viewed in info overlay
    /**
     * Non-null switches render and input to the delete confirmation, which is checked before the
     * info overlay.
     */
    private static String deleteSongId = null; // songId pending delete confirmation

    // Name field – only visible when a song row is selected
    private class_342 nameField = null;

    // Info overlay X button rect (set during render)
    private int closeButtonX, closeButtonY, closeButtonW = 20, closeButtonH = 14;
    // Copy buttons rects (set during render)
    private int copyPromptBtnX, copyPromptBtnY, copyPromptBtnW = 70, copyPromptBtnH = 14;
    /**
     * Position is filled in only when the info overlay draws a song that has lyrics;
     * hasLyricsButton records whether that happened.
     */
    private int copyLyricsBtnX, copyLyricsBtnY, copyLyricsBtnW = 70, copyLyricsBtnH = 14;
    /**
     * Reset on every info-overlay render and set again only when the lyrics button is drawn, so
     * clicks cannot hit a stale lyrics rectangle.
     */
    private boolean hasLyricsButton = false;
    /**
     * Time in epoch milliseconds until which the last-used copy button shows "Copied!"; set 2000
     * ms ahead on each copy.
     */
    private static long copiedFeedbackUntil = 0;
    /**
     * Static like the deadline above, so the feedback label stays consistent if the tab is rebuilt
     * within the two seconds.
     */
    private static boolean copiedPrompt = false; // true = copied prompt, false = copied lyrics

    // Delete confirmation overlay rects (set during render)
    private int deleteConfirmBtnX, deleteConfirmBtnY, deleteConfirmBtnW = 50, deleteConfirmBtnH = 16;
    /**
     * Cancel sits 2 pixels left of the confirm button; both rectangles are recomputed on each
     * delete-overlay render.
     */
    private int deleteCancelBtnX, deleteCancelBtnY, deleteCancelBtnW = 50, deleteCancelBtnH = 16;
    // Delete overlay area rect for click-outside-to-close
    private int deleteOverlayX, deleteOverlayY, deleteOverlayW, deleteOverlayH;

    /**
     * Stores the tab's bounds only; the song list and name field are built later by init.
     */
    public MySongsTab(BridaVanMenuScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Loads the list, settles the selection and, if a song is selected, builds the name field that
     * shifts the list down.
     */
    public void init() {
        refreshSongs();

        // If nothing explicitly selected, default to the currently playing song
        if (selectedSongId == null) {
            // Defaulting happens before the stale check below, so a playing song that is no longer
            // in the library is not left selected.
            SongMetadata current = BridaVanSoundManager.getCurrentSong();
            if (current != null) {
                selectedSongId = current.songId();
            }
        }
        // Clear stale selection if song was removed
        if (selectedSongId != null && SongLibrary.getSong(selectedSongId) == null) {
            // A selection whose song was removed is dropped, which also means no name field is
            // created.
            selectedSongId = null;
        }

        // Create name field if a song is selected
        if (selectedSongId != null) {
            // Looked up again rather than reused from the check above, and the field is built only
            // if the lookup succeeds.
            SongMetadata selected = SongLibrary.getSong(selectedSongId);
            if (selected != null) {
                // Sits directly under the song-count header, inset 2 pixels on each side, with the
                // same hint text used as its message and placeholder.
                nameField = new class_342(
                        class_310.method_1551().field_1772,
                        x + 2, y + HEADER_HEIGHT, width - 4, 18,
                        class_2561.method_43470("Name this song..."));
                // Limits the name to the 64 characters set by MAX_NAME_LENGTH.
                nameField.method_1880(MAX_NAME_LENGTH);
                nameField.method_47404(class_2561.method_43470("Name this song..."));
                if (selected.name() != null) {
                    nameField.method_1852(selected.name());
                }
                // Each text change renames the selected song in the library at once and refreshes
                // the list, so row labels follow the typing without a save step.
                nameField.method_1863(text -> {
                    if (selectedSongId != null) {
                        SongLibrary.renameSong(selectedSongId, text);
                        refreshSongs();
                    }
                });
                // Registered with the screen so it gets its own widget handling; this tab still
                // forwards keys to it while it has focus.
                screen.addScreenWidget(nameField);
                nameField.method_25365(true);
            }
        }
    }

    /**
     * Replaces the whole snapshot; scrollOffset is not adjusted here, so callers that shrink the
     * list clamp it themselves.
     */
    private void refreshSongs() {
        songs = SongLibrary.getSongs();
    }

    /**
     * Header height plus, when the name field exists, its 22 pixels; for example y=40 with a field
     * gives a top of 78.
     */
    private int contentAreaTop() {
        int top = y + HEADER_HEIGHT;
        if (nameField != null) top += NAME_FIELD_HEIGHT;
        return top;
    }

    private int contentAreaBottom() {
        return y + height;
    }

    private int contentAreaHeight() {
        return contentAreaBottom() - contentAreaTop();
    }

    /**
     * Each song takes a full row, so 10 songs need 300 pixels.
     */
    private int totalContentHeight() {
        return songs.size() * ENTRY_HEIGHT;
    }

    /**
     * Never negative; with 300 pixels of rows in a 200-pixel area the list can scroll 100 pixels,
     * and with fewer rows than fit it is 0.
     */
    private int maxScroll() {
        return Math.max(0, totalContentHeight() - contentAreaHeight());
    }

    /**
     * True only when rows overflow the area; this also decides the narrower text area and where
     * the buttons start.
     */
    private boolean needsScrollbar() {
        return totalContentHeight() > contentAreaHeight();
    }

    /**
     * Draws the empty message, the delete overlay, the info overlay or the list, checked in that
     * order, so only one of them shows per frame.
     */
    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;

        // An empty library shows only a centred hint, ahead of any overlay, and nothing else is
        // drawn.
        if (songs.isEmpty()) {
            graphics.method_25300(font,
                    "No songs yet — generate one from the Generate tab!",
                    x + width / 2, y + height / 2 - 10, 0xFF808080);
            return;
        }

        // Render delete confirmation overlay if active
        if (deleteSongId != null) {
            // The delete confirmation replaces the list entirely, so no rows or buttons are drawn
            // under it.
            renderDeleteConfirmOverlay(graphics, mouseX, mouseY);
            return;
        }

        // Render info overlay if active
        if (infoSongId != null) {
            // The info overlay also covers the whole tab and returns before the header is drawn.
            renderInfoOverlay(graphics, mouseX, mouseY);
            return;
        }

        // Header
        graphics.method_25303(font, songs.size() + " song" + (songs.size() == 1 ? "" : "s"),
                x + 2, y + 4, 0xFFA0A0A0);

        // Render display name EditBox below header (when a song is selected)
        if (nameField != null) {
            // Rendered here rather than only by the screen so it is hidden while an overlay is
            // shown.
            nameField.method_25394(graphics, mouseX, mouseY, 0f);
        }

        // Clip to content area
        graphics.method_44379(x, contentAreaTop(), x + width, contentAreaBottom());

        // 4 × 30 + 3 × 2 = 126 pixels; mouseClicked repeats this sum, so both must change
        // together.
        int totalBtnWidth = BTN_WIDTH * 4 + BTN_GAP * 3; // info + play + broadcast + delete, gaps
        // Room left for the two text lines, such as 300 − 126 − 6 = 168 pixels, then 10 fewer when
        // a scrollbar is needed.
        int textAreaWidth = width - totalBtnWidth - 6;
        if (needsScrollbar()) {
            textAreaWidth -= SCROLLBAR_WIDTH + 4;
        }

        // Row positions come from the index and scrollOffset, matching the same arithmetic in
        // mouseClicked.
        for (int i = 0; i < songs.size(); i++) {
            SongMetadata song = songs.get(i);
            // Row i starts i × 30 pixels below the content top, shifted up by the scroll; with
            // scroll 45, row 2 starts 15 pixels below the top.
            int entryY = contentAreaTop() + (i * ENTRY_HEIGHT) - (int) scrollOffset;

            // Skip if off-screen
            if (entryY + ENTRY_HEIGHT < contentAreaTop() || entryY > contentAreaBottom()) {
                continue;
            }

            // Compared by song id, so a row is marked as current even if its metadata object
            // differs from the one playing.
            boolean isCurrentSong = BridaVanSoundManager.getCurrentSong() != null
                    && BridaVanSoundManager.getCurrentSong().songId().equals(song.songId());
            boolean isSelected = song.songId().equals(selectedSongId);

            // Entry background - highlight for currently playing song or selected song
            if (isCurrentSong) {
                // The tint stops before the scrollbar gutter and 2 pixels short of the next row.
                graphics.method_25294(x, entryY, x + width - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0),
                        entryY + ENTRY_HEIGHT - 2, 0x30FFFFFF); // light tint for currently playing
            }
            // Drawn after the tint so a song that is both playing and selected shows both the tint
            // and the 3-pixel bar.
            if (isSelected) {
                graphics.method_25294(x, entryY, x + 3, entryY + ENTRY_HEIGHT - 2, 0xFF00CCCC); // cyan left bar for selected
            }

            // Display name (truncated)
            String displayText = song.displayName();
            // Leaves 4 pixels of slack inside the text area for the truncated name.
            int maxPromptWidth = textAreaWidth - 4;
            // Only over-wide names are cut; the loop drops one trailing character at a time until
            // the name plus "..." fits.
            if (font.method_1727(displayText) > maxPromptWidth) {
                // Stops at 3 characters even if still too wide, so a very narrow area still shows
                // a short stub and the loop always ends.
                while (displayText.length() > 3 && font.method_1727(displayText + "...") > maxPromptWidth) {
                    displayText = displayText.substring(0, displayText.length() - 1);
                }
                displayText += "...";
            }
            // Playing wins over selected: green for the current song, cyan for a selected one,
            // light grey otherwise.
            int textColor = isCurrentSong ? 0xFF55FF55 : (isSelected ? 0xFF55FFFF : 0xFFE0E0E0);
            graphics.method_25303(font, displayText, x + 5, entryY + 4, textColor);

            // Second line: duration + generated date
            String durationStr = formatDuration(song.duration());
            // Generation time is stored as epoch milliseconds.
            String dateStr = DATE_FMT.format(Instant.ofEpochMilli(song.generatedAt()));
            // A seed of 0 is treated as absent and omitted, giving for example "2m5s | <date> "
            // with no seed part.
            String details = durationStr + " | " + dateStr
                    + (song.seed() != 0 ? " | seed:" + song.seed() : "");
            graphics.method_25303(font, details, x + 5, entryY + 16, 0xFF808080);

            // Action buttons (right side)
            int btnStartX = x + width - totalBtnWidth - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);
            // 4 pixels from the row top, so the 20-pixel buttons end 6 pixels above the row's end.
            int btnY = entryY + 4; // top of the buttons in the 30px row

            // "i" button (info)
            renderButton(graphics, btnStartX, btnY, BTN_WIDTH, BTN_HEIGHT,
                    "i", mouseX, mouseY, true);
            // Play/pause button
            boolean isPlaying = isCurrentSong && BridaVanSoundManager.isPlaying();
            // Shows a pause mark only for the song that is current and playing; every other row
            // shows play.
            String playLabel = isPlaying ? "||" : ">";
            renderButton(graphics, btnStartX + BTN_WIDTH + BTN_GAP, btnY, BTN_WIDTH, BTN_HEIGHT,
                    playLabel, mouseX, mouseY, true);
            // BC button (broadcast - disabled if not in cache)
            boolean isCached = SongCache.isCached(song.songId());
            // Drawn disabled when the song is not in the local cache, matching the click handler
            // that sends nothing in that case.
            renderButton(graphics, btnStartX + (BTN_WIDTH + BTN_GAP) * 2, btnY, BTN_WIDTH, BTN_HEIGHT,
                    "BC", mouseX, mouseY, isCached);
            // X button (delete)
            renderButton(graphics, btnStartX + (BTN_WIDTH + BTN_GAP) * 3, btnY, BTN_WIDTH, BTN_HEIGHT,
                    "X", mouseX, mouseY, true);
        }

        // Ends the clipping begun above, so the scrollbar outside the tab's width is not clipped
        // away.
        graphics.method_44380();

        // Render scrollbar
        if (needsScrollbar()) {
            renderScrollbar(graphics, mouseX, mouseY);
        }
    }

    /**
     * Draws a filled box with a one-pixel border and centred label; hover highlighting is applied
     * only when active.
     */
    private void renderButton(class_332 graphics, int bx, int by, int bw, int bh,
                              String label, int mouseX, int mouseY, boolean active) {
        class_327 font = class_310.method_1551().field_1772;
        // Inactive buttons never count as hovered, so disabled ones keep their dim colours under
        // the mouse.
        boolean hovered = active && mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh;

        // Three states: inactive darkest, hovered lightest, normal in between; the border changes
        // only with active.
        int bgColor = !active ? 0xFF2A2A2A : (hovered ? 0xFF505050 : 0xFF3A3A3A);
        int borderColor = !active ? 0xFF1A1A1A : 0xFF606060;
        int textColor = !active ? 0xFF606060 : (hovered ? 0xFFFFFFFF : 0xFFE0E0E0);

        graphics.method_25294(bx, by, bx + bw, by + bh, bgColor);
        graphics.method_51738(bx, bx + bw - 1, by, borderColor);
        graphics.method_51738(bx, bx + bw - 1, by + bh - 1, borderColor);
        graphics.method_51742(bx, by, by + bh - 1, borderColor);
        graphics.method_51742(bx + bw - 1, by, by + bh - 1, borderColor);

        int textWidth = font.method_1727(label);
        // Centres the label horizontally and treats it as 8 pixels tall, so in a 20-pixel button
        // it starts 6 pixels down.
        graphics.method_25303(font, label, bx + (bw - textWidth) / 2, by + (bh - 8) / 2, textColor);
    }

    /**
     * Draws the track and a thumb whose size and position follow the visible share and the scroll
     * position.
     */
    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        // x + width + 2, just right of the tab's edge; mouseClicked uses the same formula for its
        // hit test.
        int scrollbarX = x + width + 8 - SCROLLBAR_WIDTH;
        int top = contentAreaTop();
        int bottom = contentAreaBottom();
        int areaH = contentAreaHeight();

        graphics.method_25294(scrollbarX, top, scrollbarX + SCROLLBAR_WIDTH, bottom, 0x80000000);

        // Only called when rows overflow, so the total height is never zero here.
        float visibleRatio = (float) areaH / totalContentHeight();
        // 200 visible of 300 gives a 133-pixel thumb; the 20-pixel floor keeps it grabbable for
        // long lists.
        int thumbHeight = Math.max(20, (int) (areaH * visibleRatio));
        int max = maxScroll();
        // Fraction scrolled, 0 at the top and 1 at the bottom; the guard avoids dividing by zero
        // when nothing can scroll.
        float scrollRatio = (max > 0) ? ((float) scrollOffset / max) : 0f;
        // The thumb moves through the track minus its own height; at ratio 0.5 with a 133 thumb in
        // 200 it sits 33 pixels down.
        int thumbY = top + (int) ((areaH - thumbHeight) * scrollRatio);

        boolean hovered = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int thumbColor = (isDraggingScrollbar || hovered) ? 0xFFAAAAAA : 0xFF666666;
        graphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Returns false when nothing overflows so the event can go elsewhere.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!needsScrollbar()) return false;
        // Positive wheel values move the list back up; one notch of 1.0 subtracts 10 pixels.
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        // Clamps to 0..maxScroll so overscrolling at either end has no effect.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        return true;
    }

    /**
     * Handles left clicks only, routing them to the delete overlay, the info overlay, the
     * scrollbar or the rows, in that order.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any other mouse button is ignored and passed on.
        if (button != 0) return false;

        // Handle delete confirmation overlay clicks
        if (deleteSongId != null) {
            // The rectangle was filled by the last delete-overlay render, so it matches what the
            // user sees.
            if (mouseX >= deleteConfirmBtnX && mouseX < deleteConfirmBtnX + deleteConfirmBtnW
                    && mouseY >= deleteConfirmBtnY && mouseY < deleteConfirmBtnY + deleteConfirmBtnH) {
                // Confirm delete
                SongMetadata deleteSong = SongLibrary.getSong(deleteSongId);
                if (deleteSong != null) {
                    // Stop playback if this song is currently playing
                    boolean isCurrentSong = BridaVanSoundManager.getCurrentSong() != null
                            && BridaVanSoundManager.getCurrentSong().songId().equals(deleteSongId);
                    // Playback is stopped before removal so the sound manager is not left playing
                    // a deleted song.
                    if (isCurrentSong) {
                        BridaVanSoundManager.stop();
                    }
                    // Deselect if this song was selected
                    if (deleteSongId.equals(selectedSongId)) {
                        // Clearing the static selection here means the next init builds no name
                        // field for the removed song.
                        selectedSongId = null;
                    }
                    // Remove from library
                    SongLibrary.removeSong(deleteSongId);
                    // The list shrinks, so the scroll is clamped to the new maximum; with 9 rows
                    // instead of 10, a scroll of 100 becomes 70.
                    refreshSongs();
                    if (scrollOffset > maxScroll()) {
                        scrollOffset = maxScroll();
                    }
                }
                // Cleared even when the song had already vanished, so the overlay always closes
                // after Delete is clicked.
                deleteSongId = null;
                // Rebuild to remove name field if the deleted song was selected
                screen.rebuild();
                return true;
            }
            // Cancel only closes the overlay; the song and selection are untouched.
            if (mouseX >= deleteCancelBtnX && mouseX < deleteCancelBtnX + deleteCancelBtnW
                    && mouseY >= deleteCancelBtnY && mouseY < deleteCancelBtnY + deleteCancelBtnH) {
                // Cancel delete
                deleteSongId = null;
                return true;
            }
            // Click outside closes overlay
            if (mouseX < deleteOverlayX || mouseX > deleteOverlayX + deleteOverlayW
                    || mouseY < deleteOverlayY || mouseY > deleteOverlayY + deleteOverlayH) {
                deleteSongId = null;
                return true;
            }
            // Clicks inside the box but not on a button are consumed, so nothing behind the
            // overlay reacts.
            return true; // Block other interactions while overlay open
        }

        // If info overlay is open, handle clicks inside it
        if (infoSongId != null) {
            // May be null if the song was removed; the copy buttons then do nothing and only
            // closing still works.
            SongMetadata infoSong = SongLibrary.getSong(infoSongId);
            // X button closes overlay
            if (mouseX >= closeButtonX && mouseX < closeButtonX + closeButtonW
                    && mouseY >= closeButtonY && mouseY < closeButtonY + closeButtonH) {
                infoSongId = null;
                return true;
            }
            // Copy Prompt button
            if (infoSong != null
                    && mouseX >= copyPromptBtnX && mouseX < copyPromptBtnX + copyPromptBtnW
                    && mouseY >= copyPromptBtnY && mouseY < copyPromptBtnY + copyPromptBtnH) {
                // Puts the raw prompt on the system clipboard and marks the prompt button for two
                // seconds of "Copied!" feedback.
                class_310.method_1551().field_1774.method_1455(infoSong.prompt());
                copiedPrompt = true;
                copiedFeedbackUntil = System.currentTimeMillis() + 2000;
                return true;
            }
            // Copy Lyrics button (only if lyrics exist)
            if (hasLyricsButton && infoSong != null
                    && infoSong.lyrics() != null
                    && !infoSong.lyrics().isBlank()
                    && mouseX >= copyLyricsBtnX && mouseX < copyLyricsBtnX + copyLyricsBtnW
                    && mouseY >= copyLyricsBtnY && mouseY < copyLyricsBtnY + copyLyricsBtnH) {
                // Same as the prompt copy, but clears copiedPrompt so the feedback moves to the
                // lyrics button.
                class_310.method_1551().field_1774.method_1455(infoSong.lyrics());
                copiedPrompt = false;
                copiedFeedbackUntil = System.currentTimeMillis() + 2000;
                return true;
            }
            // Click outside overlay closes it
            if (mouseX < x || mouseX > x + width || mouseY < y || mouseY > y + height) {
                // The info overlay fills the tab, so a click outside the tab's bounds closes it.
                infoSongId = null;
                return true;
            }
            // Any other click while the overlay is open is consumed.
            return true; // Block other clicks while overlay is open
        }

        // Scrollbar drag
        if (needsScrollbar()) {
            // Same position as in renderScrollbar, just beyond the tab's right edge.
            int scrollbarX = x + width + 8 - SCROLLBAR_WIDTH;
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
                    && mouseY >= contentAreaTop() && mouseY <= contentAreaBottom()) {
                // Starting a drag also jumps the list to the clicked point, and later drags
                // continue from there.
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }

        // Clicks on the header or name field area are left unhandled so the name field widget can
        // take them.
        if (mouseY < contentAreaTop() || mouseY > contentAreaBottom()) return false;

        int totalBtnWidth = BTN_WIDTH * 4 + BTN_GAP * 3; // info + play + broadcast + delete, gaps
        // Buttons are shifted left by the scrollbar gutter exactly as in render, so hit areas line
        // up with what is drawn.
        int btnStartX = x + width - totalBtnWidth - (needsScrollbar() ? SCROLLBAR_WIDTH + 4 : 0);

        // Loops over every row with the same positions as render; the first button or row that
        // matches handles the click.
        for (int i = 0; i < songs.size(); i++) {
            int entryY = contentAreaTop() + (i * ENTRY_HEIGHT) - (int) scrollOffset;
            int btnY = entryY + 4; // Match render position
            
            // Rows scrolled out of view cannot be clicked even though clipping hides them.
            if (entryY + ENTRY_HEIGHT < contentAreaTop() || entryY > contentAreaBottom()) continue;

            SongMetadata song = songs.get(i);
            boolean isCurrentSong = BridaVanSoundManager.getCurrentSong() != null
                    && BridaVanSoundManager.getCurrentSong().songId().equals(song.songId());

            // Check if in the button row
            if (mouseY >= btnY && mouseY <= btnY + BTN_HEIGHT) {
                // "i" button → open info overlay
                if (mouseX >= btnStartX && mouseX < btnStartX + BTN_WIDTH) {
                    // Opens the info overlay for this row; it takes effect on the next render.
                    infoSongId = song.songId();
                    return true;
                }
                // Play button
                int playX = btnStartX + BTN_WIDTH + BTN_GAP;
                // Plays this song and rebuilds so the pause mark, highlight and name field reflect
                // the new state.
                if (mouseX >= playX && mouseX < playX + BTN_WIDTH) {
                    BridaVanSoundManager.playSong(song);
                    // Rebuild screen to refresh the play state and name field
                    screen.rebuild();
                    return true;
                }
                // BC button (broadcast - only if cached)
                int bcX = btnStartX + (BTN_WIDTH + BTN_GAP) * 2;
                // A click on the broadcast slot is consumed whether or not it sends anything.
                if (mouseX >= bcX && mouseX < bcX + BTN_WIDTH) {
                    // Only send if cached
                    if (SongCache.isCached(song.songId())) {
                        // Asks the server to broadcast this song, sending its id, audio URL,
                        // duration and prompt.
                        ClientPlayNetworking.send(
                                new BroadcastRequestC2S(
                                        song.songId(), song.audioUrl(), song.duration(), song.prompt()));
                    }
                    return true;
                }
                // Delete button → show confirmation overlay
                int delX = btnStartX + (BTN_WIDTH + BTN_GAP) * 3;
                if (mouseX >= delX && mouseX < delX + BTN_WIDTH) {
                    // Deletion is deferred to the confirmation overlay; nothing is removed yet.
                    deleteSongId = song.songId();
                    return true;
                }
            }

            // Check if click is on the main row area (for selecting/deselecting)
            if (mouseY >= entryY && mouseY < entryY + ENTRY_HEIGHT - 2) {
                // Only the text part to the left of the buttons selects, so button clicks never
                // change the selection.
                if (mouseX >= x && mouseX < btnStartX) {
                    // Toggle selection: if already selected, deselect; otherwise select
                    if (song.songId().equals(selectedSongId)) {
                        // Clicking the selected row again deselects it, and the rebuild then
                        // removes the name field.
                        selectedSongId = null; // Deselect
                    } else {
                        selectedSongId = song.songId(); // Select new song
                    }
                    // Rebuild screen to update the name field
                    screen.rebuild();
                    // Rebuilding makes init recreate the name field for the new selection, which
                    // also moves the list area.
                    return true;
                }
            }
        }
        // Clicks in the gaps between rows or past the last row fall through unhandled.
        return false;
    }

    /**
     * Only a left release ends a drag; other releases are passed on.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        return false;
    }

    /**
     * Drags update the list only after a click on the scrollbar started one; button and deltas are
     * not used.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button,
                                double deltaX, double deltaY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Maps the pointer's height within the content area straight to a scroll position rather than
     * moving by the drag delta.
     */
    private void updateScrollFromMouse(double mouseY) {
        // A pointer three quarters of the way down gives 0.75; points above or below the area
        // clamp to 0 or 1.
        float ratio = (float) (mouseY - contentAreaTop()) / contentAreaHeight();
        ratio = Math.max(0, Math.min(1, ratio));
        // With maxScroll 100, a ratio of 0.75 gives an offset of 75.
        scrollOffset = ratio * maxScroll();
    }

    /**
     * Escape, key code 256, closes the delete overlay first, then the info overlay, with one
     * overlay closed per key press.
     */
    public boolean keyPressed(class_11908 input) {
        // Close delete confirmation overlay with Escape
        if (deleteSongId != null && input.comp_4795() == 256) {
            // The delete overlay is closed before the info one, matching the order in render.
            deleteSongId = null;
            return true;
        }
        // Close info overlay with Escape
        if (infoSongId != null && input.comp_4795() == 256) {
            infoSongId = null;
            return true;
        }
        // An open overlay takes the keys, so none reach the name field behind it
        if (deleteSongId != null || infoSongId != null) return true;
        // Without an overlay, keys go to the name field only while it has focus; otherwise they
        // are passed on.
        if (nameField != null && nameField.method_25370()) {
            return nameField.method_25404(input);
        }
        return false;
    }

    /**
     * Typed characters follow the same rules: swallowed under an overlay, sent to a focused name
     * field, otherwise passed on.
     */
    public boolean charTyped(class_11905 input) {
        if (deleteSongId != null || infoSongId != null) return true;
        if (nameField != null && nameField.method_25370()) {
            return nameField.method_25400(input);
        }
        return false;
    }

    /**
     * True only when a name field exists and passes the same focus check used to route keys and
     * characters to it.
     */
    public boolean hasTextFieldFocused() {
        return nameField != null && nameField.method_25370();
    }

    // --- Info overlay rendering ---

    private void renderInfoOverlay(class_332 graphics, int mouseX, int mouseY) {
        // Looked up fresh each frame; if the song was removed meanwhile, the overlay closes and
        // nothing is drawn this frame.
        SongMetadata song = SongLibrary.getSong(infoSongId);
        if (song == null) {
            infoSongId = null;
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        // Inner margin shared by the text column and the copy buttons.
        int pad = 8;
        // Overlay covers the whole tab area
        int overlayX = x;
        // Uses the tab's own bounds, which is why mouseClicked closes the overlay on clicks
        // outside the tab.
        int overlayY = y;
        int overlayW = width;
        int overlayH = height;

        // Opaque dark background
        graphics.method_25294(overlayX, overlayY, overlayX + overlayW, overlayY + overlayH, 0xFF101010);
        // Border
        graphics.method_51738(overlayX, overlayX + overlayW - 1, overlayY, 0xFF606060);
        // One-pixel border on all four sides, inset so it lies inside the filled area.
        graphics.method_51738(overlayX, overlayX + overlayW - 1, overlayY + overlayH - 1, 0xFF606060);
        graphics.method_51742(overlayX, overlayY, overlayY + overlayH - 1, 0xFF606060);
        graphics.method_51742(overlayX + overlayW - 1, overlayY, overlayY + overlayH - 1, 0xFF606060);

        // X button in top-right
        closeButtonX = overlayX + overlayW - closeButtonW - 4;
        // Recorded before drawing so mouseClicked tests the same rectangle that is shown.
        closeButtonY = overlayY + 4;
        renderButton(graphics, closeButtonX, closeButtonY, closeButtonW, closeButtonH, "X", mouseX, mouseY, true);

        // cy is the running text baseline, moved down after each block so later items stack
        // beneath it.
        int textX = overlayX + pad;
        int textW = overlayW - pad * 2;
        int cy = overlayY + pad;

        // Title
        class_2561 titleText = class_2561.method_43470("Song Info")
                .method_27696(class_2583.field_24360.method_10982(true));
        // Bold title in cyan, followed by a 14-pixel step.
        graphics.method_27535(font, titleText, textX, cy, 0xFF55FFFF);
        cy += 14;

        // Name (if set)
        if (song.name() != null && !song.name().isBlank()) {
            graphics.method_25303(font, "Name: " + song.name(), textX, cy, 0xFFE0E0E0);
            cy += 12;
        }

        // Prompt label
        cy += 4;
        graphics.method_27535(font, class_2561.method_43470("Prompt:").method_27696(class_2583.field_24360.method_10982(true)),
                textX, cy, 0xFFA0A0A0);
        cy += 12;

        // Prompt text (wrapped)
        List<class_5481> promptLines =
                font.method_1728(class_2561.method_43470(song.prompt()), textW);
        for (class_5481 line : promptLines) {
            // Wrapped lines stop 30 pixels above the overlay's bottom, leaving room for the hint,
            // so long prompts are cut off rather than scrolled.
            if (cy + 10 > overlayY + overlayH - 30) break;
            graphics.method_35720(font, line, textX, cy, 0xFFE0E0E0);
            cy += 10;
        }

        cy += 4;
        // Copy Prompt button
        long now = System.currentTimeMillis();
        // Shows "Copied!" only if the last copy was the prompt and its two-second window has not
        // passed.
        boolean promptCopiedFeedback = copiedPrompt && now < copiedFeedbackUntil;
        String copyPromptLabel = promptCopiedFeedback ? "Copied!" : "Copy Prompt";
        // Right-aligned inside the margin, directly under wherever the prompt text ended.
        copyPromptBtnX = overlayX + overlayW - copyPromptBtnW - pad;
        copyPromptBtnY = cy;
        renderButton(graphics, copyPromptBtnX, copyPromptBtnY, copyPromptBtnW, copyPromptBtnH,
                copyPromptLabel, mouseX, mouseY, true);
        // The button's position depends on how many prompt lines were drawn, which is why its
        // rectangle is stored on every render.
        cy += copyPromptBtnH + 4;

        // Lyrics (if available)
        hasLyricsButton = false;
        // Null or blank lyrics skip the whole section, so no lyrics button exists and
        // hasLyricsButton stays false.
        if (song.lyrics() != null && !song.lyrics().isBlank()) {
            cy += 2;
            graphics.method_27535(font, class_2561.method_43470("Lyrics:").method_27696(class_2583.field_24360.method_10982(true)),
                    textX, cy, 0xFFA0A0A0);
            cy += 12;
            List<class_5481> lyricsLines =
                    font.method_1728(class_2561.method_43470(song.lyrics()), textW);
            for (class_5481 line : lyricsLines) {
                // Uses the same 30-pixel bottom reserve as the prompt.
                if (cy + 10 > overlayY + overlayH - 30) break;
                graphics.method_35720(font, line, textX, cy, 0xFFE0E0E0);
                cy += 10;
            }
            cy += 4;
            // The lyrics button shows the feedback when the last copy was lyrics, so at most one
            // of the two buttons says "Copied!".
            boolean lyricsCopiedFeedback = !copiedPrompt && now < copiedFeedbackUntil;
            String copyLyricsLabel = lyricsCopiedFeedback ? "Copied!" : "Copy Lyrics";
            copyLyricsBtnX = overlayX + overlayW - copyLyricsBtnW - pad;
            copyLyricsBtnY = cy;
            renderButton(graphics, copyLyricsBtnX, copyLyricsBtnY, copyLyricsBtnW, copyLyricsBtnH,
                    copyLyricsLabel, mouseX, mouseY, true);
            // Set only after drawing, which enables the lyrics hit test in mouseClicked for this
            // layout.
            hasLyricsButton = true;
            cy += copyLyricsBtnH + 4;
        }

        // Duration, seed, date
        cy += 2;
        String durationStr = formatDuration(song.duration());
        String dateStr = DATE_FMT.format(Instant.ofEpochMilli(song.generatedAt()));
        // Same details as in the row, with a space after "seed:"; a seed of 0 is omitted.
        String details = durationStr + " | " + dateStr
                + (song.seed() != 0 ? " | seed: " + song.seed() : "");
        graphics.method_25303(font, details, textX, cy, 0xFF808080);

        // Hint at bottom
        graphics.method_25300(font, "Escape to close", overlayX + overlayW / 2,
                overlayY + overlayH - 14, 0xFF606060);
    }

    // --- Delete confirmation overlay rendering ---

    private void renderDeleteConfirmOverlay(class_332 graphics, int mouseX, int mouseY) {
        // If the song disappeared, the confirmation is dropped instead of asking about a missing
        // song.
        SongMetadata song = SongLibrary.getSong(deleteSongId);
        if (song == null) {
            deleteSongId = null;
            return;
        }

        class_327 font = class_310.method_1551().field_1772;

        // Box dimensions, centered in the tab
        int overlayW = 200;
        // Fixed 200 by 80 box centred in the tab; a 300-wide tab places it 50 pixels from the left
        // edge.
        int overlayH = 80;
        // Integer division rounds the centring down, so odd leftovers put the box one pixel toward
        // the top and left.
        int overlayX = x + (width - overlayW) / 2;
        int overlayY = y + (height - overlayH) / 2;

        // Stored so mouseClicked can tell a click outside the box, which cancels, from one inside,
        // which is consumed.
        deleteOverlayX = overlayX;
        deleteOverlayY = overlayY;
        deleteOverlayW = overlayW;
        deleteOverlayH = overlayH;

        // Semi-transparent background over whole content area
        graphics.method_25294(x, y, x + width, y + height, 0xC0000000);

        // Dark background box
        graphics.method_25294(overlayX, overlayY, overlayX + overlayW, overlayY + overlayH, 0xFF1A1A1A);
        // Thin border
        graphics.method_51738(overlayX, overlayX + overlayW - 1, overlayY, 0xFF606060);
        graphics.method_51738(overlayX, overlayX + overlayW - 1, overlayY + overlayH - 1, 0xFF606060);
        graphics.method_51742(overlayX, overlayY, overlayY + overlayH - 1, 0xFF606060);
        graphics.method_51742(overlayX + overlayW - 1, overlayY, overlayY + overlayH - 1, 0xFF606060);

        // 6-pixel margin, giving a 188-pixel wide text column.
        int pad = 6;
        int textX = overlayX + pad;
        int textW = overlayW - pad * 2;
        int cy = overlayY + pad;

        // Song name (display name, truncated)
        String displayName = song.displayName();
        // The name is shortened the same way as in the list rows, to fit the text column with
        // "...".
        if (font.method_1727(displayName) > textW) {
            while (displayName.length() > 3 && font.method_1727(displayName + "...") > textW) {
                displayName = displayName.substring(0, displayName.length() - 1);
            }
            displayName += "...";
        }
        graphics.method_25303(font, displayName, textX, cy, 0xFFE0E0E0);
        cy += 12;

        // Warning text (word-wrapped within box)
        List<class_5481> warnLines =
                font.method_1728(class_2561.method_43470("Are you sure you want to delete this song? This cannot be undone."), textW);
        // The warning is wrapped to the column without a height check, so every line is drawn.
        for (class_5481 line : warnLines) {
            graphics.method_35720(font, line, textX, cy, 0xFFFF8080);
            cy += 10;
        }

        // Cancel and Confirm buttons at the bottom right
        int btnY = overlayY + overlayH - deleteConfirmBtnH - pad;
        // Delete sits 6 pixels in from the right: overlayX + 200 − 6 − 50 = overlayX + 144, with
        // Cancel at overlayX + 92, both 58 pixels below the top.
        deleteConfirmBtnX = overlayX + overlayW - pad - deleteConfirmBtnW;
        deleteConfirmBtnY = btnY;
        // Places Cancel 2 pixels left of Delete, so Delete is the rightmost button.
        deleteCancelBtnX = deleteConfirmBtnX - 2 - deleteCancelBtnW;
        deleteCancelBtnY = btnY;

        // Cancel button (left)
        renderButton(graphics, deleteCancelBtnX, deleteCancelBtnY, deleteCancelBtnW, deleteCancelBtnH,
                "Cancel", mouseX, mouseY, true);

        // Confirm button (right) - red bg
        renderDeleteButton(graphics, deleteConfirmBtnX, deleteConfirmBtnY, deleteConfirmBtnW, deleteConfirmBtnH,
                "Delete", mouseX, mouseY);
    }

    /**
     * Like renderButton but always active and in red tones, so the destructive action stands out.
     */
    private void renderDeleteButton(class_332 graphics, int bx, int by, int bw, int bh,
                                    String label, int mouseX, int mouseY) {
        class_327 font = class_310.method_1551().field_1772;
        // Uses the same half-open bounds as the click test in mouseClicked.
        boolean hovered = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh;

        // Red background for confirm button, lighter when hovered
        int bgColor = hovered ? 0xFF7A3030 : 0xFF5A2020;
        int borderColor = 0xFF8A4040;
        int textColor = hovered ? 0xFFFFFFFF : 0xFFE0E0E0;

        graphics.method_25294(bx, by, bx + bw, by + bh, bgColor);
        graphics.method_51738(bx, bx + bw - 1, by, borderColor);
        graphics.method_51738(bx, bx + bw - 1, by + bh - 1, borderColor);
        graphics.method_51742(bx, by, by + bh - 1, borderColor);
        graphics.method_51742(bx + bw - 1, by, by + bh - 1, borderColor);

        int textWidth = font.method_1727(label);
        graphics.method_25303(font, label, bx + (bw - textWidth) / 2, by + (bh - 8) / 2, textColor);
    }

    /**
     * Formats whole seconds compactly: 45 gives "45s", 120 gives "2m", and 125 gives "2m5s".
     */
    private static String formatDuration(int seconds) {
        // Anything under a minute, including 0 or negative values, is printed as plain seconds.
        if (seconds < 60) return seconds + "s";
        int m = seconds / 60;
        int s = seconds % 60;
        // Exact minutes drop the seconds part instead of showing "0s".
        return s > 0 ? m + "m" + s + "s" : m + "m";
    }
}
