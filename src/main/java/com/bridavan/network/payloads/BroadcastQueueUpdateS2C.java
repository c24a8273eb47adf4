/*
 * Carries a server-to-client update of the broadcast queue: its size, the receiving player's
 * position in it and the current DJ's name. CODEC pairs write with read, and method_56479 returns
 * TYPE, which is built from "bridavan" and "broadcast_queue_update".
 */
package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: Broadcast queue size, the player's position and the current DJ.
 */
public record BroadcastQueueUpdateS2C(
    int queueSize,
    int playerPosition,
    String currentDj
) implements class_8710 {
    public static final class_8710.class_9154<BroadcastQueueUpdateS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "broadcast_queue_update"));

    public static final class_9139<class_9129, BroadcastQueueUpdateS2C> CODEC =
        class_9139.method_56437(BroadcastQueueUpdateS2C::write, BroadcastQueueUpdateS2C::read);

    /**
     * Field order here must match read exactly: two ints, then the string. Swapping either side
     * alone would shift every later value.
     */
    private static void write(class_9129 buf, BroadcastQueueUpdateS2C payload) {
        buf.method_53002(payload.queueSize);
        buf.method_53002(payload.playerPosition);
        buf.method_10814(payload.currentDj);
    }

    private static BroadcastQueueUpdateS2C read(class_9129 buf) {
        return new BroadcastQueueUpdateS2C(
            buf.readInt(),
            buf.readInt(),
            buf.method_19772()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
