package net.minecraft;

import java.util.function.Consumer;

/**
 * Stand-in for Minecraft's button: a widget that runs its action when clicked (or Enter/Space while focused),
 * if it is active and visible. Made through the builder of method_46430.
 */
public class class_4185 extends class_339 {
    private final Consumer<class_4185> onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, Consumer<class_4185> onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, Consumer<class_4185> onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        int k = key.comp_4795();
        // These are the same Enter, Space and keypad Enter keys as Minecraft's button, but no
        // click sound is played.
        if (method_25370() && (k == 257 || k == 32 || k == 335)) {
            onClick(null);
            return true;
        }
        return false;
    }

    @Override
    void draw(class_332 graphics, boolean hovered) {
        drawButton(graphics, hovered);
    }

    @Override
    void onClick(class_11909 click) {
        if (field_22763 && field_22764) {
            onPress.accept(this);
        }
    }

    /** Collects a button's place and size (150x20 at 0,0 unless given). */
    public static final class Builder {
        private final class_2561 message;
        private final Consumer<class_4185> onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 message, Consumer<class_4185> onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46433(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder method_46437(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            return method_46433(x, y).method_46437(width, height);
        }

        /**
         * This builder keeps no tooltip or narration supplier, unlike Minecraft's button builder.
         */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
