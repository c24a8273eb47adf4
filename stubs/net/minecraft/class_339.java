package net.minecraft;

/**
 * Stand-in for Minecraft's clickable widget: a box with a message that can be shown, enabled, focused and
 * clicked with the left button.
 */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25364() {
        return height;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            draw(graphics, isOver(mouseX, mouseY));
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Unlike Minecraft's widget, no click sound is played before onClick runs.
        if (field_22763 && field_22764 && click.method_74245() == 0 && isOver(click.comp_4798(), click.comp_4799())) {
            onClick(click);
            return true;
        }
        return false;
    }

    boolean isOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    abstract void draw(class_332 graphics, boolean hovered);

    abstract void onClick(class_11909 click);

    /** Draws the usual button face: a bordered box with the message centred in it. */
    void drawButton(class_332 g, boolean hovered) {
        class_327 font = class_310.method_1551().field_1772;
        boolean lit = field_22763 && (hovered || focused);
        g.method_25294(x, y, x + width, y + height, lit ? 0xFFFFFFFF : 0xFF000000);
        g.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, !field_22763 ? 0xFF2C2C2C : lit ? 0xFF7A86B8 : 0xFF6F6F6F);
        // This stub draws flat colour boxes with unclipped centred text, where Minecraft draws a
        // textured sprite and scrolls a message too long to fit.
        g.method_25300(font, message.getString(), x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
