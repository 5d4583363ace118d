package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * SM2 cipher of the swsds device: {int clength; x[32]; y[32]; C[136]; M[32]}. The same layout as
 * SDFJna.ECCCipher (there the length is named L), since both bind one library.
 */
public class SWSDSDEVICEECCCipher extends Structure {
	public int clength;
	public byte[] x = new byte[SWSDSLibrary.ECCref_MAX_LEN];
	public byte[] y = new byte[SWSDSLibrary.ECCref_MAX_LEN];
	public byte[] C = new byte[SWSDSLibrary.ECCref_MAX_CIPHER_LEN];
	public byte[] M = new byte[SWSDSLibrary.ECCref_MAX_LEN];
	protected List<String> getFieldOrder(){
		return Arrays.asList(new String[] {
				"clength","x","y","C","M"
		});
	}
	public static class ByReference extends SWSDSDEVICEECCCipher implements Structure.ByReference { }
	public static class ByValue extends SWSDSDEVICEECCCipher implements Structure.ByValue { }
}
