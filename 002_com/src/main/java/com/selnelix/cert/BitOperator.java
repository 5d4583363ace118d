/*
 * Converts big-endian byte arrays to int or long values and back, and joins byte arrays into one.
 */
package com.selnelix.cert;

import java.io.ByteArrayOutputStream;

/**
 * Big-endian integer/byte conversions; callers reverse little-endian data themselves.
 */
public class BitOperator {

	public int fourBytesToInteger(byte[] value) {
		// Fewer than four bytes read as if led by zeros, so {0x01,0x02} gives 258; with more than
		// four, only the last four survive the cast.
		return (int) bytes2Long(value);
	}

	public byte[] integerTo4Bytes(int value) {
		return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}

	public long bytes2Long(byte[] value) {
		long result = 0;
		for (byte b : value) {
			result = (result << 8) | (b & 0xFF);
		}
		return result;
	}

	public byte[] concatAll(byte[]... arrays) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] array : arrays) {
			out.write(array, 0, array.length);
		}
		return out.toByteArray();
	}
}
