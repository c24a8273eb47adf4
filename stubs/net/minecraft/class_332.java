package net.minecraft;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for Minecraft's draw context: draws into a BufferedImage in GUI coordinates (each GUI pixel is
 * scale x scale image pixels), with ARGB colours blended over what is there and a stack of scissor boxes.
 */
public final class class_332 {
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(BufferedImage image, int scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Fills the box with a vertical gradient, top colour to bottom colour. */
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** Horizontal line from x1 to x2 (both included) at y. */
    public void method_51738(int x1, int x2, int y, int argb) {
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, argb);
    }

    /** Vertical line from y1 to y2 (both included) at x. */
    public void method_51742(int x, int y1, int y2, int argb) {
        method_25294(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, argb);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int argb) {
        text(font, text, class_2583.field_24360, centerX - font.method_1727(text) / 2, y, argb, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int argb) {
        text(font, text.getString(), text.style(), centerX - font.method_27525(text) / 2, y, argb, true);
    }

    public void method_25303(class_327 font, String text, int x, int y, int argb) {
        text(font, text, class_2583.field_24360, x, y, argb, true);
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int argb) {
        text(font, text.getString(), text.style(), x, y, argb, true);
    }

    public void method_35720(class_327 font, class_5481 line, int x, int y, int argb) {
        text(font, line.text(), line.style(), x, y, argb, true);
    }

    public void method_51430(class_327 font, class_5481 line, int x, int y, int argb, boolean shadow) {
        text(font, line.text(), line.style(), x, y, argb, shadow);
    }

    public void method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        text(font, text, class_2583.field_24360, x, y, argb, shadow);
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), text.style(), x, y, argb, shadow);
    }

    /** Pushes a scissor box: drawing is kept inside it (and inside the boxes under it) until the pop. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle box = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) {
            box = box.intersection(scissors.peek());
        }
        scissors.push(box);
        g.setClip(box);
    }

    public void method_44380() {
        scissors.pop();
        g.setClip(scissors.peek());
    }

    /** Moves the origin, for drawing a toast at its place. */
    void translate(int dx, int dy) {
        g.translate(dx, dy);
    }

    private void text(class_327 font, String text, class_2583 style, int x, int y, int argb, boolean shadow) {
        int color = style.tint(argb);
        if (shadow) {
            int dark = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            g.setColor(new Color(dark, true));
            font.draw(g, text, x + 1, y + 1, style.isBold());
        }
        g.setColor(new Color(color, true));
        font.draw(g, text, x, y, style.isBold());
    }
}
