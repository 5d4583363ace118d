/*
 * Names the padding method codes 1 to 10. The constructor wraps any int, listed or not, as an
 * enumeration value.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Padding Method. */
public class EnumPaddingMethod extends KMIPEnumeration {

    public static final int NONE = 1;
    public static final int OAEP = 2;
    public static final int PKCS5 = 3;
    public static final int SSL3 = 4;
    public static final int ZEROS = 5;
    public static final int ANSI_X9_23 = 6;
    public static final int ISO_10126 = 7;
    public static final int PKCS1_V1_5 = 8;
    public static final int X9_31 = 9;
    public static final int PSS = 10;

    public EnumPaddingMethod(int value) {
        super(value);
    }
}
