package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * SM2 signature: r and s right-aligned in 64 bytes each (bytes 32..63 for 256 bits).
 */
public class ECCSignature extends Structure {

    public byte[] r = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    public byte[] s = new byte[ZAYKSDFLibrary.ECCref_MAX_LEN];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("r", "s");
    }
}
