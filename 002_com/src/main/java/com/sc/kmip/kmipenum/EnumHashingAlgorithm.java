/*
 * Names hashing algorithm codes starting at 3. The constructor wraps any int, listed or not, as an
 * enumeration value.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Hashing Algorithm (SM3 is a vendor extension). */
public class EnumHashingAlgorithm extends KMIPEnumeration {

    public static final int MD5 = 3;
    public static final int SHA_1 = 4;
    public static final int SHA_224 = 5;
    public static final int SHA_256 = 6;
    public static final int SHA_384 = 7;
    public static final int SHA_512 = 8;
    /**
     * This is the same number as EnumCryptographicAlgorithm.SM2 but in a separate enumeration, so
     * codes only mean something within one enum. As an int it is negative.
     */
    public static final int SM3 = 0x80000001;

    public EnumHashingAlgorithm(int value) {
        super(value);
    }
}
