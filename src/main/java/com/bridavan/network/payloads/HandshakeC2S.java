/*
 * Carries the client's mod version string and protocol number to the server as a custom payload.
 * CODEC pairs write with read. TYPE is built from "bridavan" and "handshake" through
 * BridaVanVersionAdapter, and method_56479 reports it.
 */
package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C→S: Client capability handshake carrying mod and protocol versions.
 */
public record HandshakeC2S(String modVersion, int protocolVersion) implements class_8710 {
    public static final class_8710.class_9154<HandshakeC2S> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "handshake"));

    public static final class_9139<class_9129, HandshakeC2S> CODEC =
        class_9139.method_56437(HandshakeC2S::write, HandshakeC2S::read);

    /**
     * write puts modVersion first and protocolVersion second. read must take them back in the same
     * order and types, or every value after the first mismatch is misread.
     */
    private static void write(class_9129 buf, HandshakeC2S payload) {
        buf.method_10814(payload.modVersion);
        buf.method_53002(payload.protocolVersion);
    }

    private static HandshakeC2S read(class_9129 buf) {
        return new HandshakeC2S(buf.method_19772(), buf.readInt());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
