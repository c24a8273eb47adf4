package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C→S: Playback action ("stop_broadcast", "leave_queue").
 */
public record PlaybackActionC2S(String action) implements class_8710 {
    public static final class_8710.class_9154<PlaybackActionC2S> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "playback_action"));

    public static final class_9139<class_9129, PlaybackActionC2S> CODEC =
        class_9139.method_56437(PlaybackActionC2S::write, PlaybackActionC2S::read);

    /**
     * Only the action name is sent, and its meaning comes from the text alone. Sender and receiver
     * must spell names such as "stop_broadcast" exactly alike.
     */
    private static void write(class_9129 buf, PlaybackActionC2S payload) {
        buf.method_10814(payload.action);
    }

    private static PlaybackActionC2S read(class_9129 buf) {
        return new PlaybackActionC2S(buf.method_19772());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
