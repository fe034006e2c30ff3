/*
 * Wraps a 16-bit unsigned value held in an int, read from and written as two little-endian bytes.
 */
package com.tencent.gamehelper.utils;

public final class UInt16 implements Cloneable {

    private int value;

    public UInt16(byte b[]) {
        this(b, 0);
    }

    public UInt16(byte b[], int p) {
        // Byte p is the low byte and p+1 the high one; for example, {0x34, 0x12} gives 0x1234.
        value = b[p + 1] << 8 & 0xff00;
        value += b[p] & 0xff;
    }

    /**
     * The value is stored unmasked; toBytes keeps only its low 16 bits.
     */
    public UInt16(int i) {
        value = i;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof UInt16 && value == ((UInt16) obj).getValue();
    }

    public byte[] toBytes() {
        byte b[] = new byte[2];
        b[0] = (byte) (value & 255);
        b[1] = (byte) ((value & 65280) >> 8);
        return b;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
