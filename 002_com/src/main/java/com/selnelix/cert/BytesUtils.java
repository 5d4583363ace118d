package com.selnelix.cert;

public class BytesUtils {

	/** Index of the first 0x00 byte (end of a C string), or the length when there is none. */
	public static int findZeroIndex(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == 0) {
				return i;
			}
		}
		return bytes.length;
	}
}
