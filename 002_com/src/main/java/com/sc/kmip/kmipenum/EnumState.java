/*
 * Object State codes 1 to 6 as int constants, wrapped into a KMIPEnumeration by the constructor.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP State. */
public class EnumState extends KMIPEnumeration {

    public static final int PRE_ACTIVE = 1;
    public static final int ACTIVE = 2;
    public static final int DEACTIVATED = 3;
    public static final int COMPROMISED = 4;
    public static final int DESTROYED = 5;
    public static final int DESTROYED_COMPROMISED = 6;

    public EnumState(int value) {
        super(value);
    }
}
