/*
 * Parses certificate bytes with the BouncyCastle provider, takes the EC public key from a
 * certificate, and checks one certificate's SM3withSM2 signature against an issuer key. A typical
 * use parses issuer and subject, then passes getBCECPublicKey of the issuer and the subject to
 * verifyCertificate.
 */
package com.selnelix.common.core.utils;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM2 certificate reading and SM3withSM2 signature checks (BC provider).
 */
public class SM2CertUtil
{
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public static X509Certificate getX509Certificate(byte[] certBytes) throws Exception
    {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", BC);
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
    }

    public static BCECPublicKey getBCECPublicKey(X509Certificate cert)
    {
        // A certificate whose key is not EC, such as RSA, makes this cast throw
        // ClassCastException.
        return (BCECPublicKey) cert.getPublicKey();
    }

    /** true when cert's signature checks under the issuer's SM2 key (default user ID). */
    public static boolean verifyCertificate(BCECPublicKey issuerPubKey, X509Certificate cert) throws Exception
    {
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initVerify(issuerPubKey);
        // Only the TBS bytes and the signature value are checked; validity dates, extensions and
        // the algorithm named in the certificate are not examined.
        signature.update(cert.getTBSCertificate());
        return signature.verify(cert.getSignature());
    }
}
