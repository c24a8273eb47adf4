package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C→S: Request to broadcast a cached song to everyone.
 */
public record BroadcastRequestC2S(
    String songId,
    String audioUrl,
    int duration,
    String prompt
) implements class_8710 {
    public static final class_8710.class_9154<BroadcastRequestC2S> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "broadcast_request"));

    public static final class_9139<class_9129, BroadcastRequestC2S> CODEC =
        class_9139.method_56437(BroadcastRequestC2S::write, BroadcastRequestC2S::read);

    /**
     * The buffer holds no field names, so read must take back the three strings, with the duration
     * third, in this same order.
     */
    private static void write(class_9129 buf, BroadcastRequestC2S payload) {
        buf.method_10814(payload.songId);
        buf.method_10814(payload.audioUrl);
        buf.method_53002(payload.duration);
        buf.method_10814(payload.prompt);
    }

    private static BroadcastRequestC2S read(class_9129 buf) {
        return new BroadcastRequestC2S(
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
