/*
 * JNA structure mirroring a native ECC private key: bit size, curve number, then a fixed 96-byte K
 * buffer. ByValue and ByReference choose how it is passed to native calls.
 */
package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ExECCrefPrivateKey extends Structure {
	
	public int bits;
	
	public int curve;
	
	public byte[] K = new byte[96];

    @Override
    protected List<String> getFieldOrder() {
        // This order sets the memory layout and must match the native struct.
        return Arrays.asList("bits", "curve", "K");
    }
 
    public static class ByValue extends ExECCrefPrivateKey implements Structure.ByValue {
    }

    public static class ByReference extends ExECCrefPrivateKey implements Structure.ByReference {
    }

}
