package org.ralvirio.hsm;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.BigIntegers;

/**
 * SM3 digest. After addId the digest starts with the SM2 user value
 * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) (GM/T 0009); without addId it is plain SM3.
 */
public class ZAYKSM3 {
	private final SM3Digest digest = new SM3Digest();

	//x, y: 32-byte coordinates of the signer's public key; id: the user ID
	public void addId(byte[] x, byte[] y, byte[] id)
	{
		X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
		SM3Digest z = new SM3Digest();
		int entl = id.length * 8;
		z.update((byte)(entl >> 8));
		z.update((byte)entl);
		z.update(id, 0, id.length);
		BigInteger[] v = { sm2.getCurve().getA().toBigInteger(), sm2.getCurve().getB().toBigInteger(),
				sm2.getG().getAffineXCoord().toBigInteger(), sm2.getG().getAffineYCoord().toBigInteger() };
		for (BigInteger b : v)
		{
			byte[] t = BigIntegers.asUnsignedByteArray(32, b);
			z.update(t, 0, 32);
		}
		z.update(x, 0, x.length);
		z.update(y, 0, y.length);
		byte[] zValue = new byte[32];
		z.doFinal(zValue, 0);
		digest.update(zValue, 0, 32);
	}

	public void update(byte[] in, int off, int len)
	{
		digest.update(in, off, len);
	}

	public int doFinal(byte[] out, int off)
	{
		return digest.doFinal(out, off);
	}
}
