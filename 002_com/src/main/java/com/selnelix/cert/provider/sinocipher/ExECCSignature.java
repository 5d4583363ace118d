package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * ECDSA signature of the ECC curves: curve is an ECCCURVE id, r and s are right-aligned in 96
 * bytes.
 */
public class ExECCSignature extends Structure {

    public int bits;

    public int curve;

    public byte[] r = new byte[96];

    public byte[] s = new byte[96];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("bits", "curve", "r", "s");
    }
}
