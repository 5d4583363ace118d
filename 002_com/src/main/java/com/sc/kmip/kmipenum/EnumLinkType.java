/*
 * Names link type codes as int constants. The constructor wraps any int as an enumeration value.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Link Type. */
public class EnumLinkType extends KMIPEnumeration {

    /**
     * The codes run in hex from 0x101, which is 257, to 0x10b, which is 267, without gaps. Note
     * that 0x10a and 0x10b are 266 and 267, not 10 and 11.
     */
    public static final int CERTIFICATE_LINK = 0x101;
    public static final int PUBLIC_KEY_LINK = 0x102;
    public static final int PRIVATE_KEY_LINK = 0x103;
    public static final int DERIVATION_BASE_OBJECT_LINK = 0x104;
    public static final int DERIVED_KEY_LINK = 0x105;
    public static final int REPLACEMENT_OBJECT_LINK = 0x106;
    public static final int REPLACED_OBJECT_LINK = 0x107;
    public static final int PARENT_LINK = 0x108;
    public static final int CHILD_LINK = 0x109;
    public static final int PREVIOUS_LINK = 0x10a;
    public static final int NEXT_LINK = 0x10b;

    public EnumLinkType(int value) {
        super(value);
    }
}
