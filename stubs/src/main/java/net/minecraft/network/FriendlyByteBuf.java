// Stand-in for Minecraft's network buffer: a growable byte buffer with reader and writer indexes and the game's encodings (VarInt, UTF-8 strings).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    /** A buffer whose readable bytes are a copy of these. */
    public FriendlyByteBuf(byte[] bytes) {
        this.data = Arrays.copyOf(bytes, Math.max(bytes.length, 16));
        this.writerIndex = bytes.length;
    }

    // ---- indexes ----

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public boolean isReadable() {
        return writerIndex > readerIndex;
    }

    /** The readable bytes, copied. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    private void ensureWritable(int count) {
        if (writerIndex + count > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + count));
        }
    }

    private void checkReadable(int count) {
        if (readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count
                + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    // ---- fixed-size values (big-endian, as on the wire) ----

    /** Writes the low 8 bits. */
    public FriendlyByteBuf writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    /** Reads one byte, signed (-128..127). */
    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        ensureWritable(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            data[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    public int readInt() {
        checkReadable(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | (data[readerIndex++] & 0xFF);
        }
        return value;
    }

    /**
     * Private in this stub, though the game's buffer has public writeLong and readLong.
     */
    private FriendlyByteBuf writeLong(long value) {
        ensureWritable(8);
        for (int shift = 56; shift >= 0; shift -= 8) {
            data[writerIndex++] = (byte) (value >>> shift);
        }
        return this;
    }

    private long readLong() {
        checkReadable(8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (data[readerIndex++] & 0xFFL);
        }
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToRawIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToRawLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    private FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    // ---- variable-length values ----

    /** Seven bits a byte, low first, high bit set while more follow; negatives take five bytes. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        int bytes = 0;
        byte in;
        do {
            in = readByte();
            value |= (in & 0x7F) << bytes++ * 7;
            if (bytes > 5) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((in & 0x80) != 0);
        return value;
    }

    // ---- strings ----

    /** A VarInt byte length then the UTF-8 bytes; at most 32767 characters. */
    public FriendlyByteBuf writeUtf(String string) {
        // Throws IllegalArgumentException here; Minecraft throws Netty's EncoderException for a
        // string over the limit.
        if (string.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String of " + string.length() + " characters is over " + MAX_STRING_LENGTH);
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public String readUtf() {
        int length = readVarInt();
        // Unlike Minecraft, which throws Netty's DecoderException and also rejects a decoded
        // string of more than 32767 characters, this stub throws IllegalStateException and checks
        // only the byte count.
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("Bad string length " + length);
        }
        checkReadable(length);
        String string = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return string;
    }
}
