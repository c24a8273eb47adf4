/*
 * Plays one OGG Vorbis file at a time through OpenAL. play reads the whole file and decodes it
 * fully to 16-bit PCM with stb_vorbis. It uploads that PCM into a single OpenAL buffer attached to
 * one source and starts the source. The instance owns alSource and alBuffer until cleanup deletes
 * them, and play calls stop first, so each play replaces the previous sound. The loaded flag
 * guards pause, resume, volume updates, seek and most state queries, which return 0 or false when
 * nothing is loaded.
 */
package com.bridavan.client.audio;

import com.bridavan.client.BridaVanClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * OGG Vorbis audio player using OpenAL + stb_vorbis (LWJGL).
 *
 * Uses LWJGL's STBVorbis to decode to PCM, then plays via OpenAL.
 */
@Environment(EnvType.CLIENT)
public final class OggAudioPlayer {

    /**
     * Zero means no source; every guard in this class tests it alongside loaded.
     */
    private int alSource = 0;
    private int alBuffer = 0;
    private float totalSeconds = 0;
    /**
     * Kept within 0..1 by setVolume and not touched by cleanup, so the level carries over to the
     * next play call.
     */
    private float volume = 1.0f; // 0~1 (full by default)
    private boolean loaded = false;

    /**
     * Load and play an OGG Vorbis file.
     */
    public void play(Path oggFile) {
        // stop ends in cleanup, so the old source and buffer are deleted before new ones are
        // generated.
        stop(); // Stop the previous one first

        try {
            byte[] fileBytes = Files.readAllBytes(oggFile);
            // stb_vorbis_open_memory reads from a direct buffer, so the bytes are copied into
            // native memory from memAlloc, which must be released with memFree.
            ByteBuffer fileBuffer = MemoryUtil.memAlloc(fileBytes.length);
            fileBuffer.put(fileBytes).flip();

            try (MemoryStack stack = MemoryStack.stackPush()) {
                IntBuffer errorBuf = stack.mallocInt(1);
                long decoder = STBVorbis.stb_vorbis_open_memory(fileBuffer, errorBuf, null);
                // A zero handle means the data could not be opened as Vorbis; the reason code is
                // written into errorBuf.
                if (decoder == 0) {
                    BridaVanClient.LOGGER.error("Failed to decode OGG: error code {}",
                            errorBuf.get(0));
                    MemoryUtil.memFree(fileBuffer);
                    return;
                }

                try (STBVorbisInfo info = STBVorbisInfo.malloc()) {
                    STBVorbis.stb_vorbis_get_info(decoder, info);
                    int channels = info.channels();
                    int sampleRate = info.sample_rate();
                    int totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
                    // The length is counted per channel, so 2,646,000 samples at 44100 Hz give
                    // 60.0 seconds for mono or stereo alike.
                    totalSeconds = (float) totalSamples / sampleRate;

                    // Decode all PCM
                    ShortBuffer pcm = MemoryUtil.memAllocShort(totalSamples * channels);
                    // decoded counts samples per channel, so 1000 stereo frames set the limit to
                    // 2000 shorts and only the filled part is uploaded.
                    int decoded = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, pcm);
                    pcm.limit(decoded * channels);

                    STBVorbis.stb_vorbis_close(decoder);
                    MemoryUtil.memFree(fileBuffer);

                    // Create the OpenAL buffer
                    alBuffer = AL10.alGenBuffers();
                    // Any channel count other than 1 is treated as stereo.
                    int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
                    AL10.alBufferData(alBuffer, format, pcm, sampleRate);
                    MemoryUtil.memFree(pcm);

                    // On a buffer error loaded is still false, and cleanup deletes the buffer that
                    // was just generated.
                    int alError = AL10.alGetError();
                    if (alError != 0) {
                        BridaVanClient.LOGGER.error("OpenAL buffer error: {}", alError);
                        cleanup();
                        return;
                    }

                    // Create the source and play
                    alSource = AL10.alGenSources();
                    AL10.alSourcei(alSource, AL10.AL_BUFFER, alBuffer);
                    // The gain is set before play so the sound starts at the computed level.
                    AL10.alSourcef(alSource, AL10.AL_GAIN, computeVolume());

                    AL10.alSourcePlay(alSource);
                    // Set only after the source has started, so every guarded method treats a
                    // failed play as nothing loaded.
                    loaded = true;

                    BridaVanClient.LOGGER.info(
                            "Playing OGG: {}ch, {}Hz, {}s", channels, sampleRate,
                            String.format("%.1f", totalSeconds));
                }
            }
        } catch (IOException e) {
            // The IOException comes from readAllBytes, before any native memory or OpenAL object
            // has been created.
            BridaVanClient.LOGGER.error("Failed to read OGG file: {}", e.getMessage());
            cleanup();
        }
    }

    /** Pause. */
    public void pause() {
        if (loaded && alSource != 0) {
            AL10.alSourcePause(alSource);
        }
    }

    /** Resume. */
    public void resume() {
        if (loaded && alSource != 0) {
            AL10.alSourcePlay(alSource);
        }
    }

    /** Stop and release. */
    public void stop() {
        // cleanup also stops any source it still holds, so this stop matters only for ordering.
        if (loaded && alSource != 0) {
            AL10.alSourceStop(alSource);
        }
        cleanup();
    }

    /** Sets the volume (0~1), multiplied by Minecraft's master volume. */
    public void setVolume(float volume) {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0f, Math.min(1f, volume));
        updateVolume();
    }

    /** Updates the OpenAL gain. */
    public void updateVolume() {
        if (loaded && alSource != 0) {
            AL10.alSourcef(alSource, AL10.AL_GAIN, computeVolume());
        }
    }

    private float computeVolume() {
        class_310 mc = class_310.method_1551();
        float master = mc.field_1690.method_1630(class_3419.field_15250);
        // For example, a player volume of 0.5 with a game setting of 0.8 gives a gain of 0.4.
        return volume * master;
    }

    /** Whether loading succeeded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Playback progress (0~1). */
    public float getProgress() {
        // The totalSeconds check avoids dividing by zero; 30 seconds into a 120-second file gives
        // 0.25.
        if (!loaded || alSource == 0 || totalSeconds <= 0) return 0f;
        return getElapsedSeconds() / totalSeconds;
    }

    /** Current playback position in seconds. */
    public float getElapsedSeconds() {
        if (!loaded || alSource == 0) return 0f;
        return AL10.alGetSourcef(alSource, AL11.AL_SEC_OFFSET);
    }

    /** Total duration. */
    public float getTotalSeconds() {
        return totalSeconds;
    }

    /** Whether it is playing. */
    public boolean isPlaying() {
        if (!loaded || alSource == 0) return false;
        return AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
    }

    /** Whether it is paused. */
    public boolean isPaused() {
        if (!loaded || alSource == 0) return false;
        return AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE) == AL10.AL_PAUSED;
    }

    /** Whether playback has finished. */
    public boolean isDone() {
        // With nothing loaded this reports done, so a failed or stopped player reads as finished.
        if (!loaded || alSource == 0) return !loaded; // loaded=false means not loaded or already cleaned up
        // A paused source is not done; only a source that reached its end or was stopped reports
        // AL_STOPPED.
        return AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED;
    }

    /** Seeks to the given fraction of the song (0~1). */
    public void seek(float progress) {
        if (!loaded || alSource == 0 || totalSeconds <= 0) return;
        // For a 200-second file, progress 0.5 seeks to 100 seconds and progress 1.2 is clamped to
        // 200.
        float seconds = Math.max(0f, Math.min(totalSeconds, progress * totalSeconds));
        AL10.alSourcef(alSource, AL11.AL_SEC_OFFSET, seconds);
    }

    /** Releases resources. */
    public void cleanup() {
        // The source is stopped and deleted before the buffer, because OpenAL will not delete a
        // buffer still attached to a source.
        if (alSource != 0) {
            AL10.alSourceStop(alSource);
            AL10.alDeleteSources(alSource);
            alSource = 0;
        }
        if (alBuffer != 0) {
            AL10.alDeleteBuffers(alBuffer);
            alBuffer = 0;
        }
        loaded = false;
        // Resetting the length makes getTotalSeconds and getProgress report 0 after stop.
        totalSeconds = 0;
    }
}
