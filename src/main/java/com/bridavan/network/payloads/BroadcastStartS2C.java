package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: A broadcast has started.
 */
public record BroadcastStartS2C(
    String songId,
    String audioUrl,
    String djName,
    int durationSeconds,
    String prompt
) implements class_8710 {
    public static final class_8710.class_9154<BroadcastStartS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "broadcast_start"));

    public static final class_9139<class_9129, BroadcastStartS2C> CODEC =
        class_9139.method_56437(BroadcastStartS2C::write, BroadcastStartS2C::read);

    /**
     * durationSeconds is the only int and sits fourth. read mirrors this layout, so adding a field
     * means changing both methods in step.
     */
    private static void write(class_9129 buf, BroadcastStartS2C payload) {
        buf.method_10814(payload.songId);
        buf.method_10814(payload.audioUrl);
        buf.method_10814(payload.djName);
        buf.method_53002(payload.durationSeconds);
        buf.method_10814(payload.prompt);
    }

    private static BroadcastStartS2C read(class_9129 buf) {
        return new BroadcastStartS2C(
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.readInt(),
            buf.method_19772()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
