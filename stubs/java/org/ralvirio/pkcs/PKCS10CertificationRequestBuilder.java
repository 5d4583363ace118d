package org.ralvirio.pkcs;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.ralvirio.hsm.HsmCrypto;
import org.ralvirio.operator.HsmContentSigner;

/**
 * STAND-IN for the vendor's BouncyCastle PKCS10CertificationRequestBuilder, which adds
 * buildSm2(signer, hsm): the request is signed by HsmCrypto.hsmSignSm2 under the signer's algorithm.
 */
public class PKCS10CertificationRequestBuilder extends org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder {

	public PKCS10CertificationRequestBuilder(X500Name subject, SubjectPublicKeyInfo publicKeyInfo)
	{
		super(subject, publicKeyInfo);
	}

	public PKCS10CertificationRequest buildSm2(ContentSigner signer, HsmCrypto hsm)
	{
		return build(new HsmContentSigner(signer.getAlgorithmIdentifier(), hsm));
	}
}
