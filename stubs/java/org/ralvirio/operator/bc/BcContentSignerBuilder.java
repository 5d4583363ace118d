package org.ralvirio.operator.bc;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.ralvirio.operator.HsmContentSigner;

/**
 * STAND-IN for the vendor's BouncyCastle BcContentSignerBuilder, which adds buildSm2(): a signer
 * that needs no key and carries the signature algorithm; the signature itself is made later by
 * HsmCrypto.hsmSignSm2 (PKCS10CertificationRequestBuilder.buildSm2, X509v3CertificateBuilder.zaykBuild).
 */
public abstract class BcContentSignerBuilder extends org.bouncycastle.operator.bc.BcContentSignerBuilder {
	private final AlgorithmIdentifier sigAlgId;

	public BcContentSignerBuilder(AlgorithmIdentifier sigAlgId, AlgorithmIdentifier digAlgId)
	{
		super(sigAlgId, digAlgId);
		this.sigAlgId = sigAlgId;
	}

	public ContentSigner buildSm2()
	{
		return new HsmContentSigner(sigAlgId, null);
	}
}
