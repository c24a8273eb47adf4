package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

/**
 * Stand-in for Minecraft's sound manager: opens the OpenAL device and makes its context current (so AL calls
 * work), and keeps the set of sound instances that are playing.
 */
public class class_1144 {
    private final Set<class_1113> playing = ConcurrentHashMap.newKeySet();

    class_1144() {
        try {
            long device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0) {
                throw new IllegalStateException("no OpenAL device");
            }
            long context = ALC10.alcCreateContext(device, (IntBuffer) null);
            ALC10.alcMakeContextCurrent(context);
            AL.createCapabilities(ALC.createCapabilities(device));
        } catch (Throwable e) {
            System.err.println("[sound] OpenAL unavailable: " + e);
        }
    }

    /** Starts a sound instance. */
    public void play(class_1113 sound) {
        // Records only: no audio plays and nothing ends on its own, unlike the game.
        playing.add(sound);
    }

    public boolean isPlaying(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Stops a sound instance. */
    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }
}
