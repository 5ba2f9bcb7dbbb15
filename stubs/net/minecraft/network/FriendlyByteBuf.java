// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer. Not the real class.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readerIndex;

    public FriendlyByteBuf writeByte(int value) {
        written.write(value);
        return this;
    }

    public byte readByte() {
        byte[] bytes = written.toByteArray();
        if (readerIndex >= bytes.length) throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " past " + bytes.length);
        return bytes[readerIndex++];
    }
}
