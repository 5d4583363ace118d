/*
 * Names object type codes 1 to 8 as int constants. The constructor wraps any int as an enumeration
 * value, even one outside this list.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Object Type. */
public class EnumObjectType extends KMIPEnumeration {

    public static final int CERTIFICATE = 1;
    public static final int SYMMETRIC_KEY = 2;
    public static final int PUBLIC_KEY = 3;
    public static final int PRIVATE_KEY = 4;
    public static final int SPLIT_KEY = 5;
    public static final int TEMPLATE = 6;
    public static final int SECRET_DATA = 7;
    public static final int OPAQUE_OBJECT = 8;

    public EnumObjectType(int value) {
        super(value);
    }
}
