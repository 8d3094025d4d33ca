package com.lanmelio.mizudroid.sipstack;

/** 16-bit little-endian samples in byte buffers. */
final class ByteConverter {

    static int readShort(byte[] buf, int pos) {
        return (short) ((buf[pos] & 0xff) | (buf[pos + 1] << 8));
    }

    static void writeShort(short value, byte[] buf, int pos) {
        buf[pos] = (byte) value;
        buf[pos + 1] = (byte) (value >> 8);
    }
}
