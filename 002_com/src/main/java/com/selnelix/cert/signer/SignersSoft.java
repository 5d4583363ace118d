/*
 * Signs data in software through one shared BouncyCastle provider instance. The three named
 * methods only fix the algorithm and call sign. Each algorithm hashes internally, so callers pass
 * the raw data, not a digest.
 */
package com.selnelix.cert.signer;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Software signatures for ContentSignerSoft; each returns the DER/PKCS#1 signature value.
 * SM2 uses the default user ID "1234567812345678".
 */
public class SignersSoft {

	private static final Provider BC = new BouncyCastleProvider();

	public static byte[] SM2Sign(byte[] data, PrivateKey privateKey) throws Exception {
		return sign("SM3withSM2", data, privateKey);
	}

	public static byte[] ECDSASign(byte[] data, PrivateKey privateKey) throws Exception {
		return sign("SHA256withECDSA", data, privateKey);
	}

	public static byte[] RSASign(byte[] data, PrivateKey privateKey) throws Exception {
		return sign("SHA256withRSA", data, privateKey);
	}

	public static byte[] sign(String alg, byte[] data, PrivateKey privateKey) throws Exception {
		// The provider object is passed directly, so it does not have to be registered with
		// Security. A new Signature for each call means no signing state carries over between
		// calls.
		Signature signature = Signature.getInstance(alg, BC);
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}
}
