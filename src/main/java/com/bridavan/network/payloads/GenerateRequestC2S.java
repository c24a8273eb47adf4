package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C→S: Request a song generation.
 */
public record GenerateRequestC2S(
    String prompt,
    String lyrics,
    int duration,
    int inferenceSteps
) implements class_8710 {
    public static final class_8710.class_9154<GenerateRequestC2S> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "generate_request"));

    public static final class_9139<class_9129, GenerateRequestC2S> CODEC =
        class_9139.method_56437(GenerateRequestC2S::write, GenerateRequestC2S::read);

    /**
     * Both strings go first, then the two ints, and read consumes them in the same order.
     */
    private static void write(class_9129 buf, GenerateRequestC2S payload) {
        buf.method_10814(payload.prompt);
        buf.method_10814(payload.lyrics);
        buf.method_53002(payload.duration);
        buf.method_53002(payload.inferenceSteps);
    }

    private static GenerateRequestC2S read(class_9129 buf) {
        return new GenerateRequestC2S(
            buf.method_19772(),
            buf.method_19772(),
            buf.readInt(),
            buf.readInt()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
