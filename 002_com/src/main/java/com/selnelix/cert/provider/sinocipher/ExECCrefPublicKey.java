package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Public key of the ECC (non-SM2) curves: curve is an ECCCURVE id, x and y are right-aligned in
 * 96 bytes, (bits + 7) / 8 bytes long.
 */
public class ExECCrefPublicKey extends Structure {

    public int bits;

    public int curve;

    public byte[] x = new byte[96];

    public byte[] y = new byte[96];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("bits", "curve", "x", "y");
    }
}
