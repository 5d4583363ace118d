package org.ralvirio.operator.bc;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * STAND-IN for the vendor's BouncyCastle BcRSAContentSignerBuilder: BouncyCastle's RSA signer
 * builder on top of the buildSm2() of this package's BcContentSignerBuilder.
 */
public class BcRSAContentSignerBuilder extends BcContentSignerBuilder {

	public BcRSAContentSignerBuilder(AlgorithmIdentifier sigAlgId, AlgorithmIdentifier digAlgId)
	{
		super(sigAlgId, digAlgId);
	}

	protected Signer createSigner(AlgorithmIdentifier sigAlgId, AlgorithmIdentifier digAlgId) throws OperatorCreationException
	{
		return new RSADigestSigner(digestProvider.get(digAlgId));
	}
}
