package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: Server answer to the handshake with its versions and license validity.
 */
public record HandshakeResponseS2C(
    String serverModVersion,
    int protocolVersion,
    boolean licenseValid,
    String message
) implements class_8710 {
    public static final class_8710.class_9154<HandshakeResponseS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "handshake_response"));

    public static final class_9139<class_9129, HandshakeResponseS2C> CODEC =
        class_9139.method_56437(HandshakeResponseS2C::write, HandshakeResponseS2C::read);

    private static void write(class_9129 buf, HandshakeResponseS2C payload) {
        buf.method_10814(payload.serverModVersion);
        buf.method_53002(payload.protocolVersion);
        // The boolean sits between the protocol int and the message, and read takes it with
        // readBoolean at the same spot.
        buf.method_52964(payload.licenseValid);
        buf.method_10814(payload.message);
    }

    private static HandshakeResponseS2C read(class_9129 buf) {
        return new HandshakeResponseS2C(
            buf.method_19772(),
            buf.readInt(),
            buf.readBoolean(),
            buf.method_19772()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
