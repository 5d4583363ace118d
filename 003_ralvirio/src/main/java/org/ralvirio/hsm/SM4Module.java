package org.ralvirio.hsm;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 in ECB mode with a 16-byte key. The padded forms use PKCS#7; the others take whole blocks.
 * Each returns null when the key or the data does not fit.
 */
public class SM4Module {

	public static final int SM4_ENCRYPT = 1;
	public static final int SM4_DECRYPT = 0;

	public byte[] SM4ECBEncrypt(byte[] key, byte[] data) {
		return crypt(new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding()), key, data, data == null ? 0 : data.length, true);
	}

	public byte[] SM4ECBDecrypt(byte[] key, byte[] data) {
		return crypt(new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding()), key, data, data == null ? 0 : data.length, false);
	}

	public byte[] SM4ECBEncryptNoPading(byte[] key, byte[] data) {
		return sm4ECB(data, data == null ? 0 : data.length, key, SM4_ENCRYPT);
	}

	public byte[] SM4ECBDecryptNoPading(byte[] key, byte[] data) {
		return sm4ECB(data, data == null ? 0 : data.length, key, SM4_DECRYPT);
	}

	/** The first len bytes of in (whole 16-byte blocks) under key; mode 1 encrypts, any other decrypts. */
	public byte[] sm4ECB(byte[] in, int len, byte[] key, int mode) {
		return crypt(new BufferedBlockCipher(new SM4Engine()), key, in, len, mode == SM4_ENCRYPT);
	}

	private static byte[] crypt(BufferedBlockCipher cipher, byte[] key, byte[] in, int len, boolean encrypt) {
		if (key == null || key.length != 16 || in == null || len > in.length) {
			return null;
		}
		try {
			cipher.init(encrypt, new KeyParameter(key));
			byte[] buf = new byte[cipher.getOutputSize(len)];
			int n = cipher.processBytes(in, 0, len, buf, 0);
			n += cipher.doFinal(buf, n);
			if (n == buf.length) {
				return buf;
			}
			byte[] out = new byte[n];
			System.arraycopy(buf, 0, out, 0, n);
			return out;
		} catch (InvalidCipherTextException | RuntimeException e) {
			return null;
		}
	}
}
