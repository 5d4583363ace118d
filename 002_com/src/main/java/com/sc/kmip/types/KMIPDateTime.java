/*
 * Carries a Date-Time through KMIPLongInteger's 8-byte big-endian encoding, overriding only the
 * item type.
 */
package com.sc.kmip.types;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Date-Time: seconds since 1970-01-01 UTC, 8 bytes. */
public class KMIPDateTime extends KMIPLongInteger {

    public KMIPDateTime(long seconds) {
        super(seconds);
    }

    @Override
    public int getType() {
        return EnumType.DATE_TIME;
    }
}
