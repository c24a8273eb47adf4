package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for Minecraft's cycling button: shows "Label: value" and, when clicked, moves to the next value
 * (wrapping round) and calls back with it.
 */
public class class_5676<T> extends class_339 {
    private final class_2561 label;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final BiConsumer<class_5676<T>, T> callback;
    private T value;

    private class_5676(int x, int y, int w, int h, class_2561 label, Builder<T> b, BiConsumer<class_5676<T>, T> callback) {
        super(x, y, w, h, label);
        this.label = label;
        this.values = b.values;
        this.valueToText = b.valueToText;
        this.callback = callback;
        setValue(b.initial);
    }

    public static <T> Builder<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        return new Builder<>(valueToText, initial);
    }

    private void setValue(T v) {
        value = v;
        // The label is always shown, while Minecraft's builder can be told to omit it.
        method_25355(class_2561.method_43470(label.getString() + ": " + valueToText.apply(v).getString()));
    }

    @Override
    void draw(class_332 graphics, boolean hovered) {
        drawButton(graphics, hovered);
    }

    /**
     * This always steps forward, while Minecraft's button steps back when Shift is held and also
     * cycles on mouse scroll.
     */
    @Override
    void onClick(class_11909 click) {
        if (!values.isEmpty()) {
            setValue(values.get((values.indexOf(value) + 1) % values.size()));
            callback.accept(this, value);
        }
    }

    /** Collects the values to cycle through before the button is made. */
    public static final class Builder<T> {
        private final Function<T, class_2561> valueToText;
        private final T initial;
        private List<T> values = List.of();

        private Builder(Function<T, class_2561> valueToText, T initial) {
            this.valueToText = valueToText;
            this.initial = initial;
        }

        public Builder<T> method_32624(T[] values) {
            this.values = Arrays.asList(values);
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label,
                                          BiConsumer<class_5676<T>, T> callback) {
            return new class_5676<>(x, y, width, height, label, this, callback);
        }
    }
}
