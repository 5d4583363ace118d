package org.ralvirio.zkgm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.DSAEncoding;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 signatures (SM3 over Z(id, public key) || data) on the sm2p256v1 curve.
 * Public keys are 04||X||Y (65 bytes), private keys the 32-byte D.
 */
public class SM2Utils {
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

	/** Signs data; returns the DER signature as hex text (ASCII), or null when it cannot sign. */
	public static byte[] sign(byte[] id, byte[] privateKey, byte[] data)
	{
		try
		{
			SM2Signer signer = new SM2Signer();
			signer.init(true, new ParametersWithID(new ECPrivateKeyParameters(new java.math.BigInteger(1, privateKey), DOMAIN), id));
			signer.update(data, 0, data.length);
			return Hex.toHexString(signer.generateSignature()).toUpperCase().getBytes();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Verifies a DER SEQUENCE{r, s} signature. */
	public static boolean verifySignEx(byte[] id, byte[] publicKey, byte[] data, byte[] signData)
	{
		return verify(StandardDSAEncoding.INSTANCE, id, publicKey, data, signData);
	}

	/** Verifies a signature given as r||s (32 bytes each), the form the cipher card returns. */
	public static boolean verifySignEx2(byte[] id, byte[] publicKey, byte[] data, byte[] signData)
	{
		return verify(PlainDSAEncoding.INSTANCE, id, publicKey, data, signData);
	}

	/** Verifies a signature given as the hex text that sign returns. */
	public static boolean verifySignOct(byte[] id, byte[] publicKey, byte[] data, byte[] signData)
	{
		try
		{
			return verifySignEx(id, publicKey, data, Hex.decode(new String(signData)));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static boolean verify(DSAEncoding encoding, byte[] id, byte[] publicKey, byte[] data, byte[] signData)
	{
		try
		{
			SM2Signer signer = new SM2Signer(encoding);
			signer.init(false, new ParametersWithID(new ECPublicKeyParameters(SM2.getCurve().decodePoint(publicKey), DOMAIN), id));
			signer.update(data, 0, data.length);
			return signer.verifySignature(signData);
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
