/*
 * Builds and drives a scrollable form for song generation: a template picker, prompt and lyrics
 * fields, duration and quality selectors, a generate button and a status line. init lays out every
 * widget and label at a fixed logical Y, records those positions, and then derives each one's
 * on-screen Y from scrollOffset. render, the mouse handlers and keyPressed all read or change that
 * offset and the tracked lists, so init must run before they do anything useful. Static fields
 * hold the template index and field text across rebuilds. onGenerate sends the request, and
 * BridaVanClientState carries the pending status back for display.
 */
package com.bridavan.client.screen;

import com.bridavan.BridaVanConstants;
import com.bridavan.client.BridaVanClientState;
import com.bridavan.client.config.BridaVanClientConfig;
import com.bridavan.network.payloads.GenerateRequestC2S;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_5676;

/**
 * Generate tab with prompt text field, lyrics text field, and generate button.
 * Features a scrollable content area with a thin scrollbar that appears when
 * content overflows, and a prompt template selector at the top.
 */
@Environment(EnvType.CLIENT)
public class GenerateTab {

    private static final int SECTION_HEADER_COLOR = 0xFF55FFFF; // Aqua
    private static final int LABEL_COLOR = 0xFF808080;          // Gray
    private static final int WARNING_COLOR = 0xFFFFAA00;        // Orange for duration warning
    /**
     * The track sits just right of the content area: its left edge is x + width + 8 -
     * SCROLLBAR_WIDTH, which is x + width + 2 with the value of 6.
     */
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Pixels moved per unit of wheel movement, so one notch (verticalAmount 1) shifts the content
     * by 10 px.
     */
    private static final int SCROLL_SPEED = 10;
    private static final int TOP_PADDING = 8;

    /**
     * Prompt template presets for common generation scenarios.
     */
    @Environment(EnvType.CLIENT)
    private record PromptTemplate(String label, String prompt) {}

    /**
     * Index 0 ("Custom") has an empty prompt and acts as the "leave the prompt alone" choice:
     * every selection path skips overwriting the prompt text when the index is 0.
     */
    private static final PromptTemplate[] TEMPLATES = {
        new PromptTemplate("Custom", ""),
        new PromptTemplate("Overworld",
            "Ambient instrumental, gentle piano melody, warm synth pads, soft strings, "
            + "reverb-heavy, calm, nostalgic, sparse arrangement, no drums, 80 bpm, contemplative"),
        new PromptTemplate("Cave Mining",
            "Dark ambient instrumental, echoing piano notes, deep reverb, mysterious synth drones, "
            + "minor key, 65 bpm, sparse, celesta accents, cold and distant, eerie undertones"),
        new PromptTemplate("Combat",
            "Tense electronic instrumental, driving rhythm, urgent synth bass, staccato strings, "
            + "minor key, 140 bpm, dramatic percussion, cinematic action, intense, powerful drums"),
        new PromptTemplate("Nighttime",
            "Ambient instrumental, soft piano, ethereal synth pads, nocturnal atmosphere, "
            + "dreamy, delicate celesta, gentle bells, 60 bpm, minor key, lonely, melancholic, wide reverb"),
        new PromptTemplate("Village",
            "Folk instrumental, acoustic guitar, warm piano, light pizzicato strings, cheerful, "
            + "pastoral, 85 bpm, major key, whimsical, rustic, gentle flute, wholesome"),
        new PromptTemplate("Ocean",
            "Ambient instrumental, flowing piano arpeggios, wide reverb, soft synth pads, "
            + "oceanic atmosphere, 75 bpm, gentle swaying rhythm, harp, celesta accents, serene"),
        new PromptTemplate("Nether",
            "Dark ambient instrumental, ominous drone, industrial textures, distorted deep synth, "
            + "minor key, 90 bpm, menacing, dissonant, rumbling bass, sinister, oppressive"),
        new PromptTemplate("End",
            "Ambient instrumental, alien atmosphere, ethereal synth choir, vast empty space, "
            + "haunting, minimalist, 55 bpm, sparse piano, cosmic, surreal, otherworldly"),
        new PromptTemplate("Creative",
            "Lo-fi instrumental, calm piano, warm rhodes, gentle synth pads, relaxed, "
            + "90 bpm, major key, soft brushed drums, cozy, focused, productive mood, easy-going"),
        new PromptTemplate("Rainy Day",
            "Lo-fi ambient instrumental, melancholic piano, soft vinyl warmth, gentle rain atmosphere, "
            + "70 bpm, minor key, introspective, cozy, nostalgic, bittersweet, intimate"),
    };

    /**
     * Static so the choice survives the screen rebuilds triggered by the arrow buttons and arrow
     * keys; each init copies it into selectedTemplateIndex.
     */
    private static int savedTemplateIndex = 0;

    private final BridaVanMenuScreen screen;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private class_342 promptField;
    private class_342 lyricsField;
    private class_4185 generateButton;

    /**
     * Instance fields, unlike the saved text: they keep their values across repeated init calls on
     * the same tab, but a new tab starts from the defaults.
     */
    private int selectedDuration = BridaVanConstants.DEFAULT_DURATION;
    /**
     * Read from config at construction and used as an index into QUALITY_LABELS and QUALITY_STEPS,
     * so it must lie in 0..2.
     */
    private int selectedQuality = BridaVanClientConfig.getGenerationQuality();
    private int selectedTemplateIndex = 0;

    // Saved field state
    private static String savedPromptText = "";
    /**
     * Kept in sync by the fields' change listeners, so typed text reappears after any rebuild; an
     * empty value means "nothing saved".
     */
    private static String savedLyricsText = "";

    // Scrolling state
    private double scrollOffset = 0;
    /**
     * Set only by a left click on the track and cleared on left release; while set, drags scroll
     * and the thumb draws highlighted.
     */
    private boolean isDraggingScrollbar = false;
    private int totalContentHeight; // Logical total content height (from top padding to bottom)

    // Tracked widget positions for scroll repositioning
    private final List<WidgetEntry> trackedWidgets = new ArrayList<>();
    private final List<LabelEntry> trackedLabels = new ArrayList<>();
    /**
     * Logical Y values recorded by init for the parts render draws itself (status line, Options
     * header and warning); render subtracts the scroll offset from them.
     */
    private int statusLogicalY;
    private int optionsHeaderX;
    private int optionsHeaderY;

    /**
     * Only stores the bounds; widgets, labels and content height stay empty until init runs.
     */
    public GenerateTab(BridaVanMenuScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Rebuilds the whole layout from scratch, walking cy downward and recording each element's
     * logical Y; it finishes by clamping the scroll offset, applying it, and syncing the button
     * label.
     */
    public void init() {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        // Without clearing, each repeated init would append a second copy of every entry and
        // render stale widgets.
        trackedWidgets.clear();
        trackedLabels.clear();

        // Clear failed generation state
        String status = BridaVanClientState.getPendingGenerationStatus();
        // An error from a previous attempt is dropped on init so the form reopens clean;
        // submitting, generating and complete states are kept and still shown.
        if (status != null && status.startsWith("error:")) {
            BridaVanClientState.setPendingGenerationStatus(null);
            BridaVanClientState.setPendingGenerationCallId(null);
        }

        // Compute field width
        final int fieldWidth = Math.min(250, width);
        // Fields are at most 250 px wide and centred: with width 300 they start at x + 25, and
        // with width 200 they fill the area starting at x.
        final int fieldX = x + (width - fieldWidth) / 2;

        // All positions are logical (scroll-independent). Visual position = logicalY - scrollOffset.
        int cy = y + TOP_PADDING;

        // Restore template selection
        selectedTemplateIndex = savedTemplateIndex;

        // --- Prompt template selector ---
        trackedLabels.add(new LabelEntry("Describe Your Song", true, SECTION_HEADER_COLOR, fieldX, cy));
        cy += 14;

        // Template row: [<] [Dropdown] [>]
        // Arrows at edges, dropdown fills the rest
        final int arrowW = 20;
        final int gap = 2;
        final int templateRowHeight = 20;

        // Left arrow
        class_4185 prevTemplateBtn = class_4185.method_46430(
            class_2561.method_43470("<"),
            btn -> {
                // Adding TEMPLATES.length before the modulo keeps the result non-negative: from 0
                // with 11 templates, (0 - 1 + 11) % 11 = 10, wrapping to "Rainy Day".
                savedTemplateIndex = (savedTemplateIndex - 1 + TEMPLATES.length) % TEMPLATES.length;
                // The arrows change only the static state; the new index reaches the dropdown and
                // the prompt field when init next reads savedTemplateIndex and savedPromptText.
                if (savedTemplateIndex != 0) {
                    savedPromptText = TEMPLATES[savedTemplateIndex].prompt();
                }
                screen.rebuild();
            }
        ).method_46433(fieldX, cy).method_46437(arrowW, templateRowHeight).method_46431();
        screen.addScreenWidget(prevTemplateBtn);
        trackedWidgets.add(new WidgetEntry(prevTemplateBtn, cy));

        // Dropdown centered between arrows — wider to fill the row
        int templateBtnX = fieldX + arrowW + gap;
        // The dropdown takes what the two arrows and their gaps leave: 250 - 2 * (20 + 2) = 206 px
        // at full width.
        int templateBtnW = fieldWidth - 2 * (arrowW + gap);
        // The cycle button needs boxed values; it cycles through indices 0..10 and renders each as
        // its template label.
        Integer[] templateIndices = new Integer[TEMPLATES.length];
        for (int i = 0; i < TEMPLATES.length; i++) {
            templateIndices[i] = i;
        }
        class_5676<Integer> templateBtn = class_5676.method_32606(
            val -> class_2561.method_43470(TEMPLATES[val].label()),
            selectedTemplateIndex
        ).method_32624(templateIndices)
         .method_32617(templateBtnX, cy, templateBtnW, templateRowHeight,
            class_2561.method_43470("Templates"),
            (btn, val) -> {
                // Unlike the arrows, this path writes the prompt straight into the live field
                // without a rebuild, and also records it in the static copy.
                selectedTemplateIndex = val;
                savedTemplateIndex = val;
                if (val != 0 && promptField != null) {
                    // Fill prompt, keep lyrics as-is
                    promptField.method_1852(TEMPLATES[val].prompt());
                    savedPromptText = TEMPLATES[val].prompt();
                }
            });
        screen.addScreenWidget(templateBtn);
        trackedWidgets.add(new WidgetEntry(templateBtn, cy));

        // Right arrow
        class_4185 nextTemplateBtn = class_4185.method_46430(
            class_2561.method_43470(">"),
            btn -> {
                savedTemplateIndex = (savedTemplateIndex + 1) % TEMPLATES.length;
                if (savedTemplateIndex != 0) {
                    savedPromptText = TEMPLATES[savedTemplateIndex].prompt();
                }
                screen.rebuild();
            }
        ).method_46433(fieldX + fieldWidth - arrowW, cy).method_46437(arrowW, templateRowHeight).method_46431();
        screen.addScreenWidget(nextTemplateBtn);
        trackedWidgets.add(new WidgetEntry(nextTemplateBtn, cy));

        // cy += 20 (button) + 6 (gap) = 26
        cy += templateRowHeight + 6;

        // Prompt section
        trackedLabels.add(new LabelEntry("Prompt", false, LABEL_COLOR, fieldX, cy));
        cy += 12;

        // Each text field is placed at the current cy, and the same cy is stored in its
        // WidgetEntry so scrolling can move it later.
        promptField = new class_342(font, fieldX, cy, fieldWidth, 20,
            class_2561.method_43471("bridavan.generate.prompt"));
        promptField.method_1880(BridaVanConstants.MAX_PROMPT_LENGTH);
        promptField.method_47404(class_2561.method_43471("bridavan.generate.prompt"));
        // Restore saved prompt
        if (!savedPromptText.isEmpty()) {
            promptField.method_1852(savedPromptText);
        }
        // The listener runs on every edit, so savedPromptText always matches the field and
        // survives the next rebuild.
        promptField.method_1863(text -> savedPromptText = text);
        screen.addScreenWidget(promptField);
        trackedWidgets.add(new WidgetEntry(promptField, cy));

        cy += 26;

        // Lyrics section
        trackedLabels.add(new LabelEntry("Lyrics", false, LABEL_COLOR, fieldX, cy));
        cy += 12;

        lyricsField = new class_342(font, fieldX, cy, fieldWidth, 20,
            class_2561.method_43471("bridavan.generate.lyrics"));
        lyricsField.method_1880(BridaVanConstants.MAX_LYRICS_LENGTH);
        // Restore saved lyrics or default to [Instrumental]
        if (!savedLyricsText.isEmpty()) {
            lyricsField.method_1852(savedLyricsText);
        } else {
            // With no saved lyrics the field is seeded with the default lyrics constant rather
            // than left blank.
            lyricsField.method_1852(BridaVanConstants.DEFAULT_LYRICS);
        }
        lyricsField.method_1863(text -> savedLyricsText = text);
        screen.addScreenWidget(lyricsField);
        trackedWidgets.add(new WidgetEntry(lyricsField, cy));

        cy += 30;

        // Options section
        optionsHeaderX = fieldX;
        // Stored separately so render can place the duration warning beside the bold "Options"
        // text.
        optionsHeaderY = cy;
        trackedLabels.add(new LabelEntry("Options", true, SECTION_HEADER_COLOR, fieldX, cy));
        cy += 14;

        // Duration dropdown
        Integer[] durationValues = Arrays.stream(BridaVanConstants.DURATION_OPTIONS).boxed().toArray(Integer[]::new);
        // Labels durations compactly: 45 shows "45s", 120 shows "2m", and 90 shows "1m30s".
        class_5676<Integer> durationBtn = class_5676.method_32606(
            val -> {
                if (val < 60) return class_2561.method_43470(val + "s");
                if (val % 60 == 0) return class_2561.method_43470((val / 60) + "m");
                return class_2561.method_43470((val / 60) + "m" + (val % 60) + "s");
            },
            selectedDuration
        ).method_32624(durationValues)
         .method_32617(fieldX, cy, fieldWidth, 20,
            class_2561.method_43470("Duration"),
            (btn, val) -> selectedDuration = val);
        screen.addScreenWidget(durationBtn);
        trackedWidgets.add(new WidgetEntry(durationBtn, cy));

        cy += 26;

        // Quality cycle button
        class_5676<Integer> qualityBtn = class_5676.method_32606(
            val -> class_2561.method_43470(BridaVanConstants.QUALITY_LABELS[val]),
            selectedQuality
        ).method_32624(new Integer[]{0, 1, 2})
         .method_32617(fieldX, cy, fieldWidth, 20,
            class_2561.method_43470("Quality"),
            (btn, val) -> {
                // The choice is written to config right away, so it becomes the starting quality
                // for later tabs.
                selectedQuality = val;
                BridaVanClientConfig.setGenerationQuality(val);
            });
        screen.addScreenWidget(qualityBtn);
        trackedWidgets.add(new WidgetEntry(qualityBtn, cy));

        cy += 32;

        // Generate button
        final int btnWidth = 120;
        // Centres the 120 px button within the field column: (250 - 120) / 2 = 65 px in from
        // fieldX at full width.
        final int btnX = fieldX + (fieldWidth - btnWidth) / 2;
        generateButton = class_4185.method_46430(
            class_2561.method_43471("bridavan.generate.button"),
            button -> onGenerate()
        ).method_46433(btnX, cy).method_46437(btnWidth, 20).method_46431();
        screen.addScreenWidget(generateButton);
        trackedWidgets.add(new WidgetEntry(generateButton, cy));

        cy += 28;

        // Status text (rendered with scissor, position tracked for scroll)
        statusLogicalY = cy;
        // Tracing the offsets: cy starts at y + 8 and reaches y + 244 here, so totalContentHeight
        // is 236; in a 200 px tall tab the content can then scroll at most 36 px.
        cy += 16; // approximate height of status line

        // Total content height
        totalContentHeight = cy - (y + TOP_PADDING);

        // Clamp scroll offset after reinit
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        // Apply current scroll to widget visuals
        repositionWidgets();
        // Called so the button shows the generating label and disabled state straight away if a
        // request is still in flight when the tab is rebuilt.
        updateButtonState();
    }

    /**
     * Zero whenever everything fits, which keeps every clamp of scrollOffset at 0 in that case.
     */
    private int maxScroll() {
        return Math.max(0, totalContentHeight - height);
    }

    private boolean needsScrollbar() {
        return totalContentHeight > height;
    }

    /**
     * Reposition all tracked widgets based on current scroll offset.
     * Visual Y = logicalY - scrollOffset.
     */
    private void repositionWidgets() {
        // The offset is a double because wheel deltas can be fractional; it is truncated once here
        // so every widget shifts by the same whole number of pixels.
        int offset = (int) scrollOffset;
        for (WidgetEntry entry : trackedWidgets) {
            int screenY = entry.logicalY - offset;
            entry.widget.method_46419(screenY);
            int widgetBottom = screenY + entry.widget.method_25364();
            // A widget counts as visible if any part of it overlaps [y, y + height); render draws
            // only these, and the clip trims any partly visible ones.
            entry.widget.field_22764 = widgetBottom > y && screenY < y + height;
        }
    }

    /**
     * A blank prompt returns silently with nothing sent; blank lyrics fall back to the default
     * lyrics constant.
     */
    private void onGenerate() {
        String prompt = promptField.method_1882().trim();
        if (prompt.isEmpty()) {
            return;
        }

        String lyrics = lyricsField.method_1882().trim();
        if (lyrics.isEmpty()) {
            lyrics = BridaVanConstants.DEFAULT_LYRICS;
        }

        // Store lyrics
        BridaVanClientState.setPendingGenerationLyrics(lyrics);

        // The quality index chooses the number of inference steps sent with the request, not the
        // label shown.
        int inferenceSteps = BridaVanConstants.QUALITY_STEPS[selectedQuality];
        ClientPlayNetworking.send(new GenerateRequestC2S(prompt, lyrics, selectedDuration, inferenceSteps));
        // Marks a request as in flight before any reply arrives, so the status line shows
        // "Submitting..." until state updates come back.
        BridaVanClientState.setPendingGenerationCallId("pending");
        BridaVanClientState.setPendingGenerationStatus("submitting");

        updateButtonState();
    }

    /**
     * The button is turned off and relabelled whenever BridaVanClientState reports a generation in
     * progress; the null check covers calls made before init has built it.
     */
    private void updateButtonState() {
        if (generateButton != null) {
            boolean generating = BridaVanClientState.isGenerating();
            generateButton.field_22763 = !generating;
            if (generating) {
                generateButton.method_25355(class_2561.method_43471("bridavan.generate.generating"));
            } else {
                generateButton.method_25355(class_2561.method_43471("bridavan.generate.button"));
            }
        }
    }

    /**
     * Draws labels, widgets and the status line inside a clip rectangle matching the tab bounds,
     * then draws the scrollbar after the clip is removed, since the bar lies outside those bounds.
     */
    public void render(class_332 graphics, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        int offset = (int) scrollOffset;

        // Enable scissor for content area
        graphics.method_44379(x, y, x + width, y + height);

        // Render tracked labels at scrolled Y positions
        for (LabelEntry label : trackedLabels) {
            // The 10 px allowance approximates text height, so a label partly above the top edge
            // is still drawn and then clipped.
            int drawY = label.logicalY - offset;
            // Skip if outside visible area
            if (drawY + 10 < y || drawY > y + height) continue;
            if (label.bold) {
                graphics.method_27535(font,
                    class_2561.method_43470(label.text).method_27694(s -> s.method_10982(true)),
                    label.logicalX, drawY, label.color);
            } else {
                graphics.method_25303(font, label.text, label.logicalX, drawY, label.color);
            }
        }

        // Duration warning next to "Options" header
        if (selectedDuration > 60) {
            // Shown only for durations above 60 s, placed 6 px after the measured width of the
            // bold "Options" text.
            int warningDrawY = optionsHeaderY - offset;
            if (warningDrawY + 10 >= y && warningDrawY <= y + height) {
                class_2561 optionsText = class_2561.method_43470("Options").method_27694(s -> s.method_10982(true));
                int afterOptions = optionsHeaderX + font.method_27525(optionsText) + 6;
                graphics.method_25303(font, "Longer durations may reduce quality", afterOptions, warningDrawY, WARNING_COLOR);
            }
        }

        // Render widgets (only those whose field_22764 is true)
        for (WidgetEntry entry : trackedWidgets) {
            // Hidden widgets are skipped; repositionWidgets sets this flag whenever the scroll
            // offset changes.
            if (entry.widget.field_22764) {
                entry.widget.method_25394(graphics, mouseX, mouseY, delta);
            }
        }

        // Status text
        String status = BridaVanClientState.getPendingGenerationStatus();
        if (status != null && !status.isEmpty()) {
            int statusDrawY = statusLogicalY - offset;
            if (statusDrawY + 10 >= y && statusDrawY <= y + height) {
                // Red for errors, green for complete, and yellow for anything else, including
                // unknown status strings.
                int statusColor = status.startsWith("error:") ? 0xFFFF5555
                    : "complete".equals(status) ? 0xFF55FF55 : 0xFFFFFF55;
                String displayStatus = switch (status) {
                    case "submitting" -> "Submitting...";
                    case "generating" -> "Generating your song...";
                    case "complete" -> "Song ready!";
                    // substring(6) strips the "error:" prefix and underscores become spaces, so
                    // "error:bad_input" displays as "Error: bad input".
                    default -> status.startsWith("error:") ? "Error: " + status.substring(6).replace("_", " ") : status;
                };
                graphics.method_25300(font, displayStatus,
                    x + width / 2, statusDrawY, statusColor);
            }
        }

        // Disable scissor
        graphics.method_44380();

        // Render thin scrollbar outside scissor
        if (needsScrollbar()) {
            renderScrollbar(graphics, mouseX, mouseY);
        }

        // Running this every frame lets the button follow status changes made outside this tab
        // without any explicit notification.
        updateButtonState();
    }

    private void renderScrollbar(class_332 graphics, int mouseX, int mouseY) {
        int scrollbarX = x + width + 8 - SCROLLBAR_WIDTH;
        int top = y;
        int bottom = y + height;
        int areaH = bottom - top;

        graphics.method_25294(scrollbarX, top, scrollbarX + SCROLLBAR_WIDTH, bottom, 0x80000000);

        // The thumb is sized by the visible share of content, with a 20 px minimum: for areaH 200
        // and content 236 it is (int) (200 * 0.847) = 169 px.
        float visibleRatio = (float) areaH / totalContentHeight;
        int thumbHeight = Math.max(20, (int) (areaH * visibleRatio));
        int max = maxScroll();
        float scrollRatio = max > 0 ? (float) scrollOffset / max : 0;
        // The thumb travels over areaH - thumbHeight; with offset 18 of a maximum of 36 the ratio
        // is 0.5, so the thumb starts 15 px below the top.
        int thumbY = top + (int) ((areaH - thumbHeight) * scrollRatio);

        // Hover covers only the thumb, while a click anywhere on the track starts a drag.
        boolean hovered = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
            && mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        int thumbColor = isDraggingScrollbar || hovered ? 0xFFAAAAAA : 0xFF666666;
        graphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    // --- Input forwarding ---

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Returning false when nothing overflows lets the caller pass the scroll event on to other
        // handlers.
        if (!needsScrollbar()) return false;
        // Subtracted because a positive vertical amount means scrolling up, which moves the
        // content back toward offset 0.
        scrollOffset -= verticalAmount * SCROLL_SPEED;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        repositionWidgets();
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button interacts with the scrollbar; widget clicks are not handled here.
        if (button != 0) return false;
        if (needsScrollbar()) {
            int scrollbarX = x + width + 8 - SCROLLBAR_WIDTH;
            // A click anywhere on the track jumps straight to the matching position and starts a
            // drag.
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
        // Consumes the release only when it ends a scrollbar drag, leaving other releases to the
        // caller.
        if (button == 0 && isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Once a drag has started, the pointer position alone sets the offset, even if the pointer
        // leaves the track.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    public boolean keyPressed(class_11908 event) {
        // Text fields get priority
        if (promptField != null && promptField.method_25370()) {
            // A focused text field consumes every key and returns true even when unhandled, so
            // arrow keys move its cursor instead of switching templates.
            promptField.method_25404(event);
            return true;
        }
        if (lyricsField != null && lyricsField.method_25370()) {
            lyricsField.method_25404(event);
            return true;
        }

        // Arrow keys for template navigation
        int keyCode = event.comp_4795();
        if (keyCode == 263) { // Left arrow
            // Same wrap and prompt rules as the on-screen arrow buttons, including the rebuild.
            savedTemplateIndex = (savedTemplateIndex - 1 + TEMPLATES.length) % TEMPLATES.length;
            if (savedTemplateIndex != 0) {
                savedPromptText = TEMPLATES[savedTemplateIndex].prompt();
            }
            screen.rebuild();
            return true;
        }
        if (keyCode == 262) { // Right arrow
            savedTemplateIndex = (savedTemplateIndex + 1) % TEMPLATES.length;
            if (savedTemplateIndex != 0) {
                savedPromptText = TEMPLATES[savedTemplateIndex].prompt();
            }
            screen.rebuild();
            return true;
        }

        return false;
    }

    /**
     * Reports whether either text field currently has focus.
     */
    public boolean hasTextFieldFocused() {
        return (promptField != null && promptField.method_25370())
            || (lyricsField != null && lyricsField.method_25370());
    }

    /**
     * Typed characters go only to whichever text field is focused; the prompt field is checked
     * first.
     */
    public boolean charTyped(class_11905 event) {
        if (promptField != null && promptField.method_25370()) {
            promptField.method_25400(event);
            return true;
        }
        if (lyricsField != null && lyricsField.method_25370()) {
            lyricsField.method_25400(event);
            return true;
        }
        return false;
    }

    private void updateScrollFromMouse(double mouseY) {
        // The pointer's position down the whole tab height maps linearly onto the scroll range:
        // halfway down with a maximum of 36 gives offset 18, and positions outside the tab clamp
        // to 0 or the maximum.
        float ratio = (float) (mouseY - y) / height;
        ratio = Math.max(0, Math.min(1, ratio));
        scrollOffset = ratio * maxScroll();
        repositionWidgets();
    }

    // --- Tracking records ---

    @Environment(EnvType.CLIENT)
    private record WidgetEntry(class_339 widget, int logicalY) {}

    /**
     * Both records store unscrolled positions; WidgetEntry keeps only a Y because scrolling is
     * vertical, and LabelEntry also carries the X, colour and bold flag that render needs to draw
     * the text.
     */
    @Environment(EnvType.CLIENT)
    private record LabelEntry(String text, boolean bold, int color, int logicalX, int logicalY) {}
}
