package net.minecraft;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's text renderer: a fixed metric of 6 px per character and 9 px per line,
 * drawn with a monospaced AWT font (or plain blocks when no font can be drawn).
 */
public final class class_327 {
    static final int CHAR = 6;
    static final int LINE = 9;
    private static final Font PLAIN = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private static final Font BOLD = PLAIN.deriveFont(Font.BOLD);
    private static boolean noFonts;

    public int method_1727(String text) {
        // Every code point counts 6 px here; Minecraft's renderer uses each glyph's own width.
        return text.codePointCount(0, text.length()) * CHAR;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 line) {
        return method_1727(line.text());
    }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line is split). */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR);
        List<class_5481> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(new class_5481(line.toString(), text.style()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(new class_5481(line.substring(0, perLine), text.style()));
                    line.delete(0, perLine);
                }
            }
            lines.add(new class_5481(line.toString(), text.style()));
        }
        return lines;
    }

    /** Draws the glyphs with their top left corner at (x, y) in the given (GUI-scaled) graphics. */
    void draw(Graphics2D g, String text, int x, int y, boolean bold) {
        if (!noFonts) {
            try {
                g.setFont(bold ? BOLD : PLAIN);
                g.drawString(text, x, y + 8);
                return;
            } catch (Throwable e) {
                noFonts = true;
            }
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                g.fillRect(x + i * CHAR, y + 1, CHAR - 1, 7);
            }
        }
    }
}
