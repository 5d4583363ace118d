/*
 * JNA mapping of a native struct: an int bits, then a 32-byte array D, in getFieldOrder's order;
 * the nested subclasses pass it by reference or by value.
 */
package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ECCrefPrivateKey extends Structure{
	public int bits;
	public byte[] D = new byte[32];
	protected List<String> getFieldOrder(){
		return Arrays.asList(new String[] {
				"bits","D"
		});
	}
	public static class ByReference extends ECCrefPrivateKey implements Structure.ByReference { }
	public static class ByValue extends ECCrefPrivateKey implements Structure.ByValue { }
}
