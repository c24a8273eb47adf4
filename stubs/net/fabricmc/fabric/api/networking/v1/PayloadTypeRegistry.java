package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Stand-in for Fabric API's payload type registry: the codec of each payload id, one per direction. */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    /**
     * Only play-phase registries exist here, while Fabric API also offers configuration-phase
     * ones.
     */
    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    /**
     * This stub returns nothing, while Fabric API's register returns the registered type with its
     * codec. A duplicate id throws in both.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered");
        }
    }

    /** Encodes a payload through its registered codec. */
    @SuppressWarnings("unchecked")
    public static class_9129 encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_9139<class_9129, class_8710> codec =
                (class_9139<class_9129, class_8710>) registry.codecs.get(payload.method_56479().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " is not registered");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return buf;
    }

    /** Decodes a payload of the given id through its registered codec. */
    @SuppressWarnings("unchecked")
    public static <P extends class_8710> P decode(PayloadTypeRegistry<class_9129> registry, class_2960 id, class_9129 buf) {
        class_9139<class_9129, ? extends class_8710> codec = (class_9139<class_9129, ? extends class_8710>) registry.codecs.get(id);
        return (P) codec.decode(buf);
    }
}
