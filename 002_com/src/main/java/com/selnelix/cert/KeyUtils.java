package com.selnelix.cert;

import com.selnelix.cert.provider.sinocipher.CurveUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.BigIntegers;

/**
 * Conversions between the raw key bytes the cipher cards use and JCA keys.
 * SM2 public keys are 64 bytes X‖Y (a leading 0x04 is accepted), SM2 private keys the 32-byte D.
 */
public class KeyUtils {

	private static final Provider BC = new BouncyCastleProvider();
	private static final ECNamedCurveParameterSpec SM2_SPEC = ECNamedCurveTable.getParameterSpec("sm2p256v1");

	/** SM2 (and other EC) keys as X‖Y, each coordinate padded to the field length; RSA keys as SubjectPublicKeyInfo DER. */
	public static byte[] convert2PublicKeyByte(PublicKey publicKey) {
		if (publicKey instanceof ECPublicKey) {
			ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
			int len = (ecPublicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
			byte[] out = new byte[len * 2];
			System.arraycopy(BigIntegers.asUnsignedByteArray(len, ecPublicKey.getW().getAffineX()), 0, out, 0, len);
			System.arraycopy(BigIntegers.asUnsignedByteArray(len, ecPublicKey.getW().getAffineY()), 0, out, len, len);
			return out;
		}
		return publicKey.getEncoded();
	}

	public static PublicKey getPublicKey(SubjectPublicKeyInfo subjectPublicKeyInfo) throws Exception {
		String oid = subjectPublicKeyInfo.getAlgorithm().getAlgorithm().getId();
		String alg = "1.2.840.113549.1.1.1".equals(oid) ? "RSA" : "EC";
		return KeyFactory.getInstance(alg, BC).generatePublic(new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded()));
	}

	/** The key's params are an ECNamedCurveSpec named "sm2p256v1". */
	public static PrivateKey convert2SM2PrivateKey(byte[] d) throws Exception {
		ECPrivateKeySpec spec = new ECPrivateKeySpec(BigIntegers.fromUnsignedByteArray(d), SM2_SPEC);
		return KeyFactory.getInstance("EC", BC).generatePrivate(spec);
	}

	public static PublicKey convert2SM2PublicKey(byte[] xy) throws Exception {
		return convert2EcPublicKey(xy, SM2_SPEC);
	}

	/**
	 * Takes SubjectPublicKeyInfo DER, PKCS#1 RSAPublicKey DER, or the device form of
	 * ZAYKDSUtil.RsaPubEnc_Ex: a size tag, the modulus, one zero byte, 3 bytes of exponent.
	 */
	public static PublicKey convert2RSAPublicKey(byte[] pub) throws Exception {
		KeyFactory kf = KeyFactory.getInstance("RSA", BC);
		if (pub[0] == 0x30) {
			ASN1Sequence seq = ASN1Sequence.getInstance(pub);
			if (seq.getObjectAt(0) instanceof ASN1Sequence) {
				return kf.generatePublic(new X509EncodedKeySpec(pub));
			}
			org.bouncycastle.asn1.pkcs.RSAPublicKey k = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(seq);
			return kf.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
		}
		int mlen = pub.length - 5;
		BigInteger m = new BigInteger(1, java.util.Arrays.copyOfRange(pub, 1, 1 + mlen));
		BigInteger e = new BigInteger(1, java.util.Arrays.copyOfRange(pub, pub.length - 3, pub.length));
		return kf.generatePublic(new RSAPublicKeySpec(m, e));
	}

	/** curve is a CurveUtils/ECCCURVE id; xy is X‖Y of the curve's field length. */
	public static PublicKey convert2EccPublicKey(byte[] xy, int curve) throws Exception {
		String name = CurveUtils.getCurveNameById(curve);
		if (name.isEmpty()) {
			throw new IllegalArgumentException("unknown curve id: " + curve);
		}
		return convert2EcPublicKey(xy, ECNamedCurveTable.getParameterSpec(name));
	}

	public static KeyPair generateRSAKeyPair(int keyLength) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", BC);
		kpg.initialize(keyLength);
		return kpg.generateKeyPair();
	}

	private static PublicKey convert2EcPublicKey(byte[] xy, ECNamedCurveParameterSpec spec) throws Exception {
		int start = xy.length % 2; // skips a leading 0x04
		int len = (xy.length - start) / 2;
		BigInteger x = new BigInteger(1, java.util.Arrays.copyOfRange(xy, start, start + len));
		BigInteger y = new BigInteger(1, java.util.Arrays.copyOfRange(xy, start + len, xy.length));
		ECPublicKeySpec keySpec = new ECPublicKeySpec(spec.getCurve().createPoint(x, y), spec);
		return KeyFactory.getInstance("EC", BC).generatePublic(keySpec);
	}
}
