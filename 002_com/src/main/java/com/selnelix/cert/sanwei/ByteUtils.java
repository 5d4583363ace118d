package com.selnelix.cert.sanwei;

import org.bouncycastle.util.encoders.Hex;

public class ByteUtils {

	/** Lower-case hex text of the bytes. */
	public static String bytesToHex(byte[] bytes) {
		return Hex.toHexString(bytes);
	}
}
