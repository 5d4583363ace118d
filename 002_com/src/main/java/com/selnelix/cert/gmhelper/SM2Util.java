/*
 * Encrypts data with an SM2 public key, and a separate method repacks the raw output as DER. The
 * curve and domain parameters are built once when the class loads and are public, so callers can
 * pass CURVE and DOMAIN_PARAMS into BCECUtil.createECPublicKeyParameters to make the key encrypt
 * takes.
 */
package com.selnelix.cert.gmhelper;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECCurve;

/**
 * SM2 public-key encryption on the sm2p256v1 curve.
 */
public class SM2Util extends GMBaseUtil {

	private static final X9ECParameters X9_PARAMS = GMNamedCurves.getByName("sm2p256v1");
	public static final ECCurve CURVE = X9_PARAMS.getCurve();
	public static final ECDomainParameters DOMAIN_PARAMS = new ECDomainParameters(CURVE, X9_PARAMS.getG(),
			X9_PARAMS.getN(), X9_PARAMS.getH());

	/** Cipher text C1‖C2‖C3, C1 uncompressed (65 bytes), C3 the 32-byte SM3 hash. */
	public static byte[] encrypt(ECPublicKeyParameters pubKey, byte[] data) throws InvalidCipherTextException {
		SM2Engine engine = new SM2Engine();
		// A fresh SecureRandom on each call gives a new random point each time, so equal inputs
		// yield different cipher texts.
		engine.init(true, new ParametersWithRandom(pubKey, new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}

	/**
	 * C1‖C2‖C3 to the GM/T 0009 DER form SEQUENCE{x INTEGER, y INTEGER, hash OCTET STRING, cipher OCTET STRING}.
	 */
	public static byte[] encodeSM2CipherToDER(byte[] cipher) throws IOException {
		int c1Len = 65;
		int c3Len = 32;
		// A 100-byte cipher gives c2Len 3: x at bytes 1–32 after the 0x04 prefix, y at 33–64, C2
		// at 65–67 and C3 at 68–99; below 97 bytes c2Len goes negative and a copy throws.
		int c2Len = cipher.length - c1Len - c3Len;
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(cipher, 1, 33))));
		v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(cipher, 33, 65))));
		// The hash is written before the cipher text, the reverse of their order in the input.
		v.add(new DEROctetString(Arrays.copyOfRange(cipher, c1Len + c2Len, cipher.length)));
		v.add(new DEROctetString(Arrays.copyOfRange(cipher, c1Len, c1Len + c2Len)));
		return new DERSequence(v).getEncoded(ASN1Encoding.DER);
	}
}
