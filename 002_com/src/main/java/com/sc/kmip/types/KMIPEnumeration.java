package com.sc.kmip.types;

import com.sc.kmip.kmipenum.EnumType;

/** KMIP Enumeration (4 bytes, padded to 8). The parent of the classes in com.sc.kmip.kmipenum. */
public class KMIPEnumeration extends KMIPInteger {

    public KMIPEnumeration(int value) {
        super(value);
    }

    @Override
    public int getType() {
        return EnumType.ENUMERATION;
    }
}
