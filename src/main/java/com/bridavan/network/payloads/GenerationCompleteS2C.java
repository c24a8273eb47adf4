package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: A finished song for the requesting player.
 */
public record GenerationCompleteS2C(
    String songId,
    String prompt,
    int duration,
    int seed,
    String audioUrl,
    long generatedAt
) implements class_8710 {
    public static final class_8710.class_9154<GenerationCompleteS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "generation_complete"));

    public static final class_9139<class_9129, GenerationCompleteS2C> CODEC =
        class_9139.method_56437(GenerationCompleteS2C::write, GenerationCompleteS2C::read);

    private static void write(class_9129 buf, GenerationCompleteS2C payload) {
        buf.method_10814(payload.songId);
        buf.method_10814(payload.prompt);
        // duration and seed are adjacent ints, so swapping them on one side only would silently
        // swap their values rather than fail.
        buf.method_53002(payload.duration);
        buf.method_53002(payload.seed);
        buf.method_10814(payload.audioUrl);
        // generatedAt is the one long field and goes last, so read takes it with readLong after
        // the audio URL.
        buf.method_52974(payload.generatedAt);
    }

    private static GenerationCompleteS2C read(class_9129 buf) {
        return new GenerationCompleteS2C(
            buf.method_19772(),
            buf.method_19772(),
            buf.readInt(),
            buf.readInt(),
            buf.method_19772(),
            buf.readLong()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
