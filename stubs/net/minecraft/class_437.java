package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's screen: a titled full-window GUI holding child elements (input goes to them;
 * the focused one gets keys and characters) and drawables (rendered over the background each frame).
 * Escape closes it. Input is routed over a copy of the children, as a callback may rebuild the screen.
 */
public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called when the screen is opened (or rebuilt): adds its widgets. */
    protected void method_25426() {
    }

    /** Darkens what is behind the screen. */
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_25420(graphics, mouseX, mouseY, delta);
        for (class_4068 d : new ArrayList<>(drawables)) {
            d.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 c : new ArrayList<>(children)) {
            if (c.method_25401(mouseX, mouseY, horizontal, vertical)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_364 c : new ArrayList<>(children)) {
            if (c.method_25402(click, doubleClick)) {
                if (children.contains(c)) {
                    focus(c);
                    dragging = click.method_74245() == 0;
                }
                return true;
            }
        }
        focus(null);
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        dragging = false;
        for (class_364 c : new ArrayList<>(children)) {
            if (c.method_25406(click)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return dragging && focused != null && focused.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Escape always closes here, and Tab never moves the focus as it does in Minecraft's
        // screens.
        if (key.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(key);
    }

    @Override
    public boolean method_25400(class_11905 chr) {
        return focused != null && focused.method_25400(chr);
    }

    /** Closes this screen (opens none). */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Removes every widget and runs init again. */
    protected void method_41843() {
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    private void focus(class_364 element) {
        if (focused != null && focused != element) {
            focused.method_25365(false);
        }
        focused = element;
        if (element != null) {
            element.method_25365(true);
        }
    }

    /** Called by the client when it opens this screen at the given GUI size. */
    void open(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }
}
