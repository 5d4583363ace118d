/*
 * Stores a KMIP Boolean as the long 1 or 0, so the parent's 8-byte big-endian encoding applies.
 */
package com.sc.kmip.types;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Boolean: 8 bytes, 0 or 1. */
public class KMIPBoolean extends KMIPLongInteger {

    public KMIPBoolean(boolean value) {
        super(value ? 1 : 0);
    }

    /**
     * Any nonzero value reads as true.
     */
    public boolean isTrue() {
        return getValue() != 0;
    }

    @Override
    public int getType() {
        return EnumType.BOOLEAN;
    }

    @Override
    public String getValueString() {
        return String.valueOf(isTrue());
    }
}
