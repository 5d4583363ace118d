/*
 * Wrapping Method codes 1 to 5 as int constants. KMIPDecoder turns the Wrapping Method number of a
 * key block or wrapping specification into this type.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Wrapping Method. */
public class EnumWrappingMethod extends KMIPEnumeration {

    public static final int ENCRYPT = 1;
    public static final int MAC_SIGN = 2;
    public static final int ENCRYPT_THEN_MAC_SIGN = 3;
    public static final int MAC_SIGN_THEN_ENCRYPT = 4;
    public static final int TR_31 = 5;

    public EnumWrappingMethod(int value) {
        super(value);
    }
}
