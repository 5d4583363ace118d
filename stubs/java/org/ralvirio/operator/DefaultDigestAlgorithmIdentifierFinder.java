package org.ralvirio.operator;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * STAND-IN for the vendor's BouncyCastle DefaultDigestAlgorithmIdentifierFinder, whose find("SM2")
 * and find("RSA") give the public-key algorithm of a SubjectPublicKeyInfo:
 * SM2 = id-ecPublicKey with sm2p256v1, RSA = rsaEncryption with NULL. Other names as BouncyCastle.
 */
public class DefaultDigestAlgorithmIdentifierFinder extends org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder {

	public AlgorithmIdentifier find(String name)
	{
		if ("SM2".equalsIgnoreCase(name))
			return new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1);
		if ("RSA".equalsIgnoreCase(name))
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		return super.find(name);
	}
}
