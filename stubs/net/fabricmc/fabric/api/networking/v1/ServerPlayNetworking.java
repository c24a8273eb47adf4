package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Fabric API's server networking: a payload is encoded through its registered codec,
 * travels to the player's client and is decoded and handled there on the client's thread.
 */
public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True only when the player's client registered a receiver for this type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.networkHandler != null && ClientPlayNetworking.hasReceiver(type.id());
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_3244 connection = player.networkHandler;
        if (connection == null) return;
        class_9129 buf = PayloadTypeRegistry.encode(PayloadTypeRegistry.playS2C(), payload);
        class_2960 id = payload.method_56479().id();
        connection.client.execute(() -> ClientPlayNetworking.receive(id, buf));
    }

    /** Runs on the server thread: decodes a client's payload and hands it to its receiver. */
    public static void receive(class_3222 player, class_2960 id, class_9129 buf) {
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) return;
        handler.receive(PayloadTypeRegistry.decode(PayloadTypeRegistry.playC2S(), id, buf), new Context(player));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_3222 player) {
        public MinecraftServer server() {
            return player.method_51469().method_8503();
        }
    }
}
