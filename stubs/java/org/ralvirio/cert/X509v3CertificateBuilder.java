package org.ralvirio.cert;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentSigner;
import org.ralvirio.hsm.HsmCrypto;
import org.ralvirio.operator.HsmContentSigner;

/**
 * STAND-IN for the vendor's BouncyCastle X509v3CertificateBuilder, which adds
 * zaykBuild(signer, hsm): the TBSCertificate is signed by HsmCrypto.hsmSignSm2 under the signer's algorithm.
 */
public class X509v3CertificateBuilder extends org.bouncycastle.cert.X509v3CertificateBuilder {

	public X509v3CertificateBuilder(X500Name issuer, BigInteger serial, Date notBefore, Date notAfter,
			X500Name subject, SubjectPublicKeyInfo publicKeyInfo)
	{
		super(issuer, serial, notBefore, notAfter, subject, publicKeyInfo);
	}

	public X509CertificateHolder zaykBuild(ContentSigner signer, HsmCrypto hsm)
	{
		return build(new HsmContentSigner(signer.getAlgorithmIdentifier(), hsm));
	}
}
