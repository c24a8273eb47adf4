package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

/** Stand-in for Fabric API's packet sender handed to connection listeners. */
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
