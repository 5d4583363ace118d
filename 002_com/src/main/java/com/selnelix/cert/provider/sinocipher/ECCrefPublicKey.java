package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * SM2 public key (GM/T 0018 layout, ECCref_MAX_LEN = 64): x and y right-aligned, a 256-bit
 * coordinate at bytes 32..63.
 */
public class ECCrefPublicKey extends Structure {

    public int bits;

    public byte[] x = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    public byte[] y = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("bits", "x", "y");
    }
}
