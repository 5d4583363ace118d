/*
 * Names the block cipher mode codes 1 to 9 as int constants. The constructor wraps any int as an
 * enumeration value, including codes that are not in this list.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Block Cipher Mode. */
public class EnumBlockCipherMode extends KMIPEnumeration {

    public static final int CBC = 1;
    public static final int ECB = 2;
    public static final int PCBC = 3;
    public static final int CFB = 4;
    public static final int OFB = 5;
    public static final int CTR = 6;
    public static final int CMAC = 7;
    public static final int CCM = 8;
    public static final int GCM = 9;

    public EnumBlockCipherMode(int value) {
        super(value);
    }
}
