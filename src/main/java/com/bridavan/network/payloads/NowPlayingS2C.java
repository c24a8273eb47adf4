/*
 * Tells the client which song is playing, its prompt, the DJ name and the elapsed and total
 * seconds, as a custom payload identified by "now_playing". write and read carry the three strings
 * first and then the two ints, and method_56479 returns TYPE.
 */
package com.bridavan.network.payloads;

import com.bridavan.compat.BridaVanVersionAdapter;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S→C: Update the client's music state.
 */
public record NowPlayingS2C(
    String songId,
    String prompt,
    String djName,
    int elapsedSeconds,
    int totalSeconds
) implements class_8710 {
    public static final class_8710.class_9154<NowPlayingS2C> TYPE =
        new class_8710.class_9154(BridaVanVersionAdapter.INSTANCE.createId("bridavan", "now_playing"));

    public static final class_9139<class_9129, NowPlayingS2C> CODEC =
        class_9139.method_56437(NowPlayingS2C::write, NowPlayingS2C::read);

    /**
     * The write order is songId, prompt, djName, elapsedSeconds, totalSeconds. It must match the
     * argument order in read, because reordering one side alone swaps values between fields.
     */
    private static void write(class_9129 buf, NowPlayingS2C payload) {
        buf.method_10814(payload.songId);
        buf.method_10814(payload.prompt);
        buf.method_10814(payload.djName);
        buf.method_53002(payload.elapsedSeconds);
        buf.method_53002(payload.totalSeconds);
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads consume the buffer in
     * exactly the order write filled it.
     */
    private static NowPlayingS2C read(class_9129 buf) {
        return new NowPlayingS2C(
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.readInt(),
            buf.readInt()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
