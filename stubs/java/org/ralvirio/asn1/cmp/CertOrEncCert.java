package org.ralvirio.asn1.cmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * Stand-in for the cipher-card vendor's BouncyCastle member CertOrEncCert(byte[] signCert, byte[] encCert),
 * which no BouncyCastle release has. Built on the real CertOrEncCert choice: the signature certificate is
 * the certificate [0] (a DER certificate, or its bytes as an OCTET STRING), the encryption certificate the
 * encryptedCert [1] (its bytes as the encValue of an EncryptedValue). Given both, both are written, in
 * that order, in one SEQUENCE.
 */
public class CertOrEncCert extends ASN1Object {
    private final CMPCertificate signCert;
    private final EncryptedValue encCert;

    public CertOrEncCert(byte[] signCert, byte[] encCert) {
        this.signCert = signCert == null ? null : toCMPCertificate(signCert);
        this.encCert = encCert == null ? null : new EncryptedValue(null, null, null, null, null, new DERBitString(encCert));
    }

    static CMPCertificate toCMPCertificate(byte[] cert) {
        try {
            return new CMPCertificate(Certificate.getInstance(cert));
        } catch (RuntimeException notCertificate) {
            return new CMPCertificate(2, new DEROctetString(cert));
        }
    }

    /** The real BouncyCastle choice: the signature certificate where there is one. */
    org.bouncycastle.asn1.cmp.CertOrEncCert toChoice() {
        return signCert != null ? new org.bouncycastle.asn1.cmp.CertOrEncCert(signCert)
                : new org.bouncycastle.asn1.cmp.CertOrEncCert(encCert);
    }

    public ASN1Primitive toASN1Primitive() {
        if (signCert == null || encCert == null) {
            return toChoice().toASN1Primitive();
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERTaggedObject(true, 0, signCert));
        v.add(new DERTaggedObject(true, 1, encCert));
        return new DERSequence(v);
    }
}
