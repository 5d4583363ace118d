package com.sc.kmip.types;

/**
 * A KMIP TTLV value: its item type (see EnumType constants) and its value bytes, unpadded and
 * big-endian. The tag is held by whatever carries the value (attribute, field or object).
 */
public abstract class KMIPType {

    /** The TTLV item type, one of the EnumType constants. */
    public abstract int getType();

    /** The value as it goes on the wire, without the padding to 8 bytes. */
    public abstract byte[] getValueBytes();

    /** Text for text strings, hex for byte strings, decimal for numbers and enumerations. */
    public abstract String getValueString();

    @Override
    public String toString() {
        return getValueString();
    }
}
