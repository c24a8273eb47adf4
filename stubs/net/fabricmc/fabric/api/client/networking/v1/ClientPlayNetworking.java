package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

/**
 * Stand-in for Fabric API's client networking: a payload is encoded through its registered codec,
 * travels to the server and is decoded and handled there on the server's thread.
 */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean hasReceiver(class_2960 id) {
        return RECEIVERS.containsKey(id);
    }

    public static void send(class_8710 payload) {
        class_634 handler = class_310.method_1551().networkHandler;
        if (handler == null) {
            throw new IllegalStateException("Cannot send packets when not in game");
        }
        class_9129 buf = PayloadTypeRegistry.encode(PayloadTypeRegistry.playC2S(), payload);
        class_2960 id = payload.method_56479().id();
        class_3222 player = handler.connection.method_32311();
        player.method_51469().method_8503().execute(() -> ServerPlayNetworking.receive(player, id, buf));
    }

    /** Runs on the client thread: decodes a server's payload and hands it to its receiver. */
    public static void receive(class_2960 id, class_9129 buf) {
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) return;
        handler.receive(PayloadTypeRegistry.decode(PayloadTypeRegistry.playS2C(), id, buf), new Context(class_310.method_1551()));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {}
}
