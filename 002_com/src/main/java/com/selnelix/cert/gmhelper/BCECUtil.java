/*
 * Builds a Bouncy Castle EC public key from separate X and Y coordinate bytes on a curve and
 * domain the caller supplies.
 */
package com.selnelix.cert.gmhelper;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECCurve;

public class BCECUtil {

	/** Public-key parameters from the unsigned affine coordinates. */
	public static ECPublicKeyParameters createECPublicKeyParameters(byte[] xBytes, byte[] yBytes, ECCurve curve,
			ECDomainParameters domainParameters) {
		// Signum 1 reads each array as unsigned, so a leading 0x80 byte stays positive.
		return new ECPublicKeyParameters(
				curve.createPoint(new BigInteger(1, xBytes), new BigInteger(1, yBytes)), domainParameters);
	}
}
