/*
 * Names the key format type codes 1 to 7. The constructor wraps any int as an enumeration value,
 * in range or not.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Key Format Type. */
public class EnumKeyFormatType extends KMIPEnumeration {

    public static final int RAW = 1;
    public static final int OPAQUE = 2;
    public static final int PKCS_1 = 3;
    public static final int PKCS_8 = 4;
    public static final int X_509 = 5;
    public static final int EC_PRIVATE_KEY = 6;
    public static final int TRANSPARENT_SYMMETRIC_KEY = 7;

    public EnumKeyFormatType(int value) {
        super(value);
    }
}
