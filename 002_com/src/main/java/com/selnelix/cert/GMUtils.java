/*
 * Builds a DER SEQUENCE of an algorithm identifier with NULL parameters, a caller-supplied
 * SEQUENCE and two BIT STRINGs, and returns its encoding.
 */
package com.selnelix.cert;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class GMUtils {

	public static byte[] SM2EnvEncode09(String algId, byte[] sm2Enc, byte[] xy, byte[] dEnc)
	{
		try {
			
			ASN1EncodableVector v = new ASN1EncodableVector();
			
			AlgorithmIdentifier identifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier(algId), DERNull.INSTANCE);
			v.add(identifier);
			// sm2Enc must already be a DER SEQUENCE; malformed input, like a bad algId string,
			// lands in the catch and the method returns null.
			v.add(ASN1Sequence.getInstance(sm2Enc));
			v.add(new DERBitString(xy));
			v.add(new DERBitString(dEnc));
			
			
			return new DERSequence(v).getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
