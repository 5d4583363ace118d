package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * SM2 private key: D right-aligned in 64 bytes (a 256-bit key at bytes 32..63).
 */
public class ECCrefPrivateKey extends Structure {

    public int bits;

    public byte[] D = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("bits", "D");
    }
}
