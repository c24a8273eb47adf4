package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: Suppress or resume vanilla music.
 */
public record VanillaMusicControlS2C(boolean suppress) implements class_8710 {
    public static final class_8710.class_9154<VanillaMusicControlS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "vanilla_music_control"));

    public static final class_9139<class_9129, VanillaMusicControlS2C> CODEC =
        class_9139.method_56437(VanillaMusicControlS2C::write, VanillaMusicControlS2C::read);

    /**
     * A single boolean: true asks the client to suppress vanilla music and false to resume it.
     * read takes back just this one field.
     */
    private static void write(class_9129 buf, VanillaMusicControlS2C payload) {
        buf.method_52964(payload.suppress);
    }

    private static VanillaMusicControlS2C read(class_9129 buf) {
        return new VanillaMusicControlS2C(buf.readBoolean());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
