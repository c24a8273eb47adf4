package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: The broadcast has stopped.
 */
public record BroadcastStopS2C(String reason) implements class_8710 {
    public static final class_8710.class_9154<BroadcastStopS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "broadcast_stop"));

    public static final class_9139<class_9129, BroadcastStopS2C> CODEC =
        class_9139.method_56437(BroadcastStopS2C::write, BroadcastStopS2C::read);

    private static void write(class_9129 buf, BroadcastStopS2C payload) {
        buf.method_10814(payload.reason);
    }

    private static BroadcastStopS2C read(class_9129 buf) {
        return new BroadcastStopS2C(buf.method_19772());
    }

    /**
     * Returns the shared TYPE constant, so every instance reports the same id.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
