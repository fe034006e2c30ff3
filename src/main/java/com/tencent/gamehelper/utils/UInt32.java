/*
 * Wraps a 32-bit unsigned value held in a long and writes it as four little-endian bytes.
 */
package com.tencent.gamehelper.utils;

public final class UInt32 implements Cloneable {
    private long value;

    public UInt32(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj != null) && ((obj instanceof UInt32)) && (this.value == ((UInt32)obj).getValue());
    }

    /**
     * Only the low 32 bits are written, lowest byte first.
     */
    public byte[] toBytes() {
        byte[] arrayOfByte = new byte[4];
        arrayOfByte[0] = (byte)(int)(this.value & 0xFFL);
        arrayOfByte[1] = (byte)(int)((this.value & 0xFF00L) >> 8);
        arrayOfByte[2] = (byte)(int)((this.value & 0xFF0000L) >> 16);
        arrayOfByte[3] = (byte)(int)((this.value & 0xFF000000L) >> 24);
        return arrayOfByte;
    }

    public long getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Truncates to the low 32 bits, while equality still compares the whole long.
        return (int)this.value;
    }
}
