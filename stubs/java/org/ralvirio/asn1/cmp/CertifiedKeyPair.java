package org.ralvirio.asn1.cmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.crmf.PKIPublicationInfo;

/**
 * Stand-in for the cipher-card vendor's BouncyCastle constructor
 * CertifiedKeyPair(CertOrEncCert, DERBitString privateKey, PKIPublicationInfo): real BouncyCastle takes an
 * EncryptedValue as the private key. Written as the real one is, with the private key as a BIT STRING in [0].
 */
public class CertifiedKeyPair extends org.bouncycastle.asn1.cmp.CertifiedKeyPair {
    private final CertOrEncCert certOrEncCert;
    private final DERBitString privateKey;
    private final PKIPublicationInfo publicationInfo;

    public CertifiedKeyPair(CertOrEncCert certOrEncCert, DERBitString privateKey, PKIPublicationInfo publicationInfo) {
        super(certOrEncCert.toChoice());
        this.certOrEncCert = certOrEncCert;
        this.privateKey = privateKey;
        this.publicationInfo = publicationInfo;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certOrEncCert);
        if (privateKey != null) {
            v.add(new DERTaggedObject(true, 0, privateKey));
        }
        if (publicationInfo != null) {
            v.add(new DERTaggedObject(true, 1, publicationInfo));
        }
        return new DERSequence(v);
    }
}
