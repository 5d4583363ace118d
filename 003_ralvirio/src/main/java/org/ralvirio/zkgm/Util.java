package org.ralvirio.zkgm;

import org.bouncycastle.util.encoders.Hex;

public class Util {

	/** Hex text (either case) to bytes; null when the text is not hex. */
	public static byte[] hexToByte(String hex)
	{
		try {
			return Hex.decode(hex);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
