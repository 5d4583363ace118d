/*
 * Holds a 32-bit KMIP Integer and encodes it big-endian for the TTLV writer.
 */
package com.sc.kmip.types;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Integer (4 bytes, padded to 8 on the wire). */
public class KMIPInteger extends KMIPType {

    private final int value;

    public KMIPInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int getType() {
        return EnumType.INTEGER;
    }

    @Override
    public byte[] getValueBytes() {
        // The top byte is shifted out first: 258 gives 00 00 01 02, and -1 gives FF FF FF FF by
        // two's complement.
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    @Override
    public String getValueString() {
        return String.valueOf(value);
    }
}
