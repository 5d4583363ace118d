/*
 * Holds a 64-bit KMIP Long Integer, the base of Boolean and Date-Time, and encodes it as eight
 * big-endian bytes.
 */
package com.sc.kmip.types;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Long Integer (8 bytes). */
public class KMIPLongInteger extends KMIPType {

    private final long value;

    public KMIPLongInteger(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public int getType() {
        return EnumType.LONG_INTEGER;
    }

    @Override
    public byte[] getValueBytes() {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The shift runs 56, 48, ... 0, so byte 0 is the most significant; the value 1 gives
            // seven zero bytes and then 01.
            b[i] = (byte) (value >> (56 - 8 * i));
        }
        return b;
    }

    @Override
    public String getValueString() {
        return String.valueOf(value);
    }
}
