package org.ralvirio.zkgm;

import org.bouncycastle.util.encoders.Hex;

public class Util {

	/** Hex text (either case) to bytes; throws on characters that are not hex. */
	public static byte[] hexToByte(String hex)
	{
		return Hex.decode(hex);
	}
}
