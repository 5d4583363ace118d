package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * SM2 ciphertext: x and y (C1) right-aligned in 64 bytes, M the 32-byte SM3 check value (C3),
 * L the length of C (C2). C holds at most MAX_CIPHER_LEN bytes; the device refuses longer data.
 */
public class ZAYKDEVICEECCCipher extends Structure {

    public static final int MAX_CIPHER_LEN = 1024;

    public byte[] x = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    public byte[] y = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    public byte[] M = new byte[32];

    public int L;

    public byte[] C = new byte[MAX_CIPHER_LEN];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("x", "y", "M", "L", "C");
    }
}
