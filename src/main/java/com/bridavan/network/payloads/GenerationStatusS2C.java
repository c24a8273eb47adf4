package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: Generation progress or error for the requesting player.
 */
public record GenerationStatusS2C(String callId, String status) implements class_8710 {
    public static final class_8710.class_9154<GenerationStatusS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "generation_status"));

    public static final class_9139<class_9129, GenerationStatusS2C> CODEC =
        class_9139.method_56437(GenerationStatusS2C::write, GenerationStatusS2C::read);

    /**
     * Both fields are strings, so swapping their order on one side only would exchange the values
     * without any read failure.
     */
    private static void write(class_9129 buf, GenerationStatusS2C payload) {
        buf.method_10814(payload.callId);
        buf.method_10814(payload.status);
    }

    private static GenerationStatusS2C read(class_9129 buf) {
        return new GenerationStatusS2C(buf.method_19772(), buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
