/*
 * JNA mapping of a native struct of an int bits and two 512-byte arrays m and e, in
 * getFieldOrder's order, with nested subclasses for passing by reference or by value.
 */
package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class RSArefPublicKeyEx extends Structure {
    public int bits;
    public byte[] m = new byte[512];
    public byte[] e = new byte[512];

    public RSArefPublicKeyEx(){
        initFieldOrder();
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "bits", "m", "e" });
    }

    protected void initFieldOrder() {
        Arrays.asList(new String[] { "bits", "m", "e" });
    }

    /**
     * Both arrays must be exactly 512 bytes or IllegalArgumentException is thrown; they are kept
     * as given rather than copied.
     */
    public RSArefPublicKeyEx(int bits, byte[] m, byte[] e) {
        this.bits = bits;
        if (m.length != this.m.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.m = m;
        if (e.length != this.e.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.e = e;
        initFieldOrder();
    }

    public static class ByReference extends RSArefPublicKeyEx implements Structure.ByReference { }
    public static class ByValue extends RSArefPublicKeyEx implements Structure.ByValue { }
}
