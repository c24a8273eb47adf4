package net.minecraft;

import java.util.function.Consumer;

/**
 * Stand-in for Minecraft's text field: one line of editable text with a cursor. A click inside focuses it;
 * while focused, typed characters go in at the cursor and Backspace, Delete, Left, Right, Home and End edit.
 * Every change is reported to the changed listener.
 */
public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int first;
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            change(text.substring(0, maxLength), maxLength);
        }
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1852(String text) {
        String t = text.length() > maxLength ? text.substring(0, maxLength) : text;
        change(t, t.length());
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public String method_1882() {
        return text;
    }

    @Override
    public boolean method_25400(class_11905 chr) {
        int c = chr.codepoint();
        if (!method_25370() || !field_22763 || c < 32 || c == 127 || c == 167) {
            return false;
        }
        String s = new String(Character.toChars(c));
        if (text.length() + s.length() <= maxLength) {
            change(text.substring(0, cursor) + s + text.substring(cursor), cursor + s.length());
        }
        return true;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!method_25370() || !field_22763) {
            return false;
        }
        // Only these plain edit keys work here: there is no Shift selection, no Ctrl word moves or
        // deletes, and no select-all or clipboard keys as in Minecraft's field.
        switch (key.comp_4795()) {
            case 259 -> {
                if (cursor > 0) {
                    change(text.substring(0, cursor - 1) + text.substring(cursor), cursor - 1);
                }
            }
            case 261 -> {
                if (cursor < text.length()) {
                    change(text.substring(0, cursor) + text.substring(cursor + 1), cursor);
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (!super.method_25402(click, doubleClick)) {
            return false;
        }
        method_25365(true);
        return true;
    }

    @Override
    void onClick(class_11909 click) {
        int col = (int) ((click.comp_4798() - x - 4) / class_327.CHAR + 0.5);
        cursor = Math.max(0, Math.min(text.length(), first + col));
    }

    private void change(String newText, int newCursor) {
        boolean changed = !newText.equals(text);
        text = newText;
        cursor = newCursor;
        if (changed && listener != null) {
            listener.accept(text);
        }
    }

    /**
     * This stub draws flat boxes, where Minecraft's field draws a textured background.
     */
    @Override
    void draw(class_332 g, boolean hovered) {
        g.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        int room = Math.max(1, (width - 8) / class_327.CHAR);
        first = Math.max(Math.min(first, cursor), cursor - room);
        first = Math.max(0, Math.min(first, text.length()));
        String shown = text.substring(first, Math.min(text.length(), first + room));
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            g.method_25303(font, placeholder.getString(), x + 4, textY, 0xFF707070);
        }
        g.method_25303(font, shown, x + 4, textY, field_22763 ? 0xFFE0E0E0 : 0xFF707070);
        // The cursor here is a steady bar, while Minecraft's blinks and shows an underscore at the
        // end of the text.
        if (method_25370()) {
            int cx = x + 4 + (cursor - first) * class_327.CHAR;
            g.method_25294(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
