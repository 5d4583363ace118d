/*
 * Generates SM4 keys and encrypts or decrypts with SM4 in ECB mode. Every cipher method funnels
 * into one helper that gets a new Cipher from the BC provider, inits it with the raw key and
 * finishes in one doFinal call, so no cipher state is shared between calls or threads.
 */
package com.selnelix.cert.gmhelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4 keys and ECB encryption through the BC provider (registered by GMBaseUtil).
 */
public class SM4Util extends GMBaseUtil {

	public static final String ALGORITHM_NAME = "SM4";
	/**
	 * 128 bits, so generated keys are 16 bytes.
	 */
	public static final int DEFAULT_KEY_SIZE = 128;

	public static byte[] generateKey() throws NoSuchAlgorithmException, NoSuchProviderException {
		return generateKey(DEFAULT_KEY_SIZE);
	}

	public static byte[] generateKey(int keySize) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
		kg.init(keySize, new SecureRandom());
		return kg.generateKey().getEncoded();
	}

	/**
	 * PKCS5 padding always adds 1 to 16 bytes: 20 bytes of data give 32, and 16 bytes also give
	 * 32.
	 */
	public static byte[] encrypt_ECB_Padding(byte[] key, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		return ecb("SM4/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, key, data);
	}

	/**
	 * A last block that does not decrypt to valid padding, as is likely with a wrong key, throws
	 * BadPaddingException.
	 */
	public static byte[] decrypt_ECB_Padding(byte[] key, byte[] cipherText) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		return ecb("SM4/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, cipherText);
	}

	/**
	 * Data must be a whole number of 16-byte blocks, else IllegalBlockSizeException; the output
	 * has the input's length.
	 */
	public static byte[] encrypt_ECB_NoPadding(byte[] key, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		return ecb("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, data);
	}

	private static byte[] ecb(String transformation, int mode, byte[] key, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		Cipher cipher = Cipher.getInstance(transformation, BouncyCastleProvider.PROVIDER_NAME);
		cipher.init(mode, new SecretKeySpec(key, ALGORITHM_NAME));
		return cipher.doFinal(data);
	}
}
