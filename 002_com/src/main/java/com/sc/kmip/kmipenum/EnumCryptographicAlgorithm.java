/*
 * Names cryptographic algorithm codes as int constants for use with the enumeration wrapper. The
 * constructor accepts any int, listed or not.
 */
package com.sc.kmip.kmipenum;

import com.sc.kmip.types.KMIPEnumeration;

/** KMIP Cryptographic Algorithm (KMIP 1.2 values; SM2/SM3/SM4 are vendor extensions in the 0x8XXXXXXX range). */
public class EnumCryptographicAlgorithm extends KMIPEnumeration {

    public static final int DES = 1;
    public static final int TRIPLE_DES = 2;
    public static final int AES = 3;
    public static final int RSA = 4;
    public static final int DSA = 5;
    public static final int ECDSA = 6;
    public static final int HMAC_SHA1 = 7;
    /**
     * The codes are not contiguous. 8 has no constant, and the next listed code after 9 is 26.
     */
    public static final int HMAC_SHA256 = 9;
    public static final int EC = 26;
    /**
     * These vendor codes set the top bit, so as Java ints they are negative. For example,
     * 0x80000001 equals Integer.MIN_VALUE + 1.
     */
    public static final int SM2 = 0x80000001;
    public static final int SM3 = 0x80000002;
    public static final int SM4 = 0x80000003;

    public EnumCryptographicAlgorithm(int value) {
        super(value);
    }
}
