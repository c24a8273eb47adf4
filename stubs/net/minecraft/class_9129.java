package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's packet byte buffer: written by the sender, then read by the receiver. */
public class class_9129 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public class_9129 method_10814(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        // Writes a fixed four-byte int length with no length check, unlike Minecraft, which writes
        // a VarInt length and enforces a maximum.
        method_53002(utf8.length);
        return write(() -> out.write(utf8));
    }

    public String method_19772() {
        int length = readInt();
        return new String(read(() -> input().readNBytes(length)), StandardCharsets.UTF_8);
    }

    public class_9129 method_53002(int value) {
        return write(() -> out.writeInt(value));
    }

    public int readInt() {
        return read(() -> input().readInt());
    }

    public class_9129 method_52964(boolean value) {
        return write(() -> out.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(() -> input().readBoolean());
    }

    public class_9129 method_52974(long value) {
        return write(() -> out.writeLong(value));
    }

    public long readLong() {
        return read(() -> input().readLong());
    }

    private DataInputStream input() {
        // Copies the bytes at the first read, so later writes are never read back, unlike a Netty
        // buffer.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }

    private class_9129 write(IoAction action) {
        read(() -> { action.run(); return null; });
        return this;
    }

    private static <T> T read(IoRead<T> read) {
        try {
            return read.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private interface IoAction { void run() throws IOException; }

    private interface IoRead<T> { T get() throws IOException; }
}
