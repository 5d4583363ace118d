/*
 * JNA mapping of a native struct holding an int bits, five 512-byte arrays and one 256-byte array,
 * laid out in the order getFieldOrder lists. The array sizes are part of that layout, so the
 * argument constructor refuses arrays of any other length. The nested subclasses select passing by
 * reference or by value.
 */
package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class RSArefPrivateKeyEx extends Structure {
    public int bits;
    public byte[] m = new byte[512];
    public byte[] e = new byte[512];
    public byte[] d = new byte[512];
    public byte[] prime = new byte[512];
    public byte[] pexp = new byte[512];
    public byte[] coef = new byte[256];

    public RSArefPrivateKeyEx(){
        initFieldOrder();
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[] { "bits", "m", "e", "d", "prime", "pexp", "coef" });
    }

    protected void initFieldOrder() {
        Arrays.asList(new String[] { "bits", "m", "e", "d", "prime", "pexp", "coef" });
    }

    /**
     * Checks each array against its field's default length (512, or 256 for coef) and throws
     * IllegalArgumentException at the first mismatch. The arrays are stored as given, not copied,
     * so later changes by the caller show in this structure. A null array fails with
     * NullPointerException at its length check.
     */
    public RSArefPrivateKeyEx(int bits, byte[] m, byte[] e, byte[] d, byte[] prime, byte[] pexp, byte[] coef) {
        this.bits = bits;
        if (m.length != this.m.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.m = m;
        if (e.length != this.e.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.e = e;
        if (d.length != this.d.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.d = d;
        if (prime.length != this.prime.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.prime = prime;
        if (pexp.length != this.pexp.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.pexp = pexp;
        if (coef.length != this.coef.length){
            throw new IllegalArgumentException("Wrong array size !");
        }
        this.coef = coef;
        initFieldOrder();
    }

    public static class ByReference extends RSArefPrivateKeyEx implements Structure.ByReference { }
    public static class ByValue extends RSArefPrivateKeyEx implements Structure.ByValue { }
}
