package com.selnelix.cert.sm4;

import com.selnelix.cert.gmhelper.SM4Util;

public class SM4Utils {

	/** SM4/ECB without padding; note the data comes first, then the 16-byte key. */
	public static byte[] encryptData_ECB_NoPadding(byte[] data, byte[] key) throws Exception {
		return SM4Util.encrypt_ECB_NoPadding(key, data);
	}
}
