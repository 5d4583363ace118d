package org.ralvirio.asn1.cmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.crmf.PKIPublicationInfo;

/**
 * Stand-in for the cipher-card vendor's BouncyCastle constructor
 * CertifiedKeyPair(CertOrEncCert, DERBitString privateKey, PKIPublicationInfo): real BouncyCastle takes an
 * EncryptedValue as the private key, so the BIT STRING becomes that EncryptedValue's encValue.
 */
public class CertifiedKeyPair extends org.bouncycastle.asn1.cmp.CertifiedKeyPair {
    private final CertOrEncCert certOrEncCert;

    public CertifiedKeyPair(CertOrEncCert certOrEncCert, DERBitString privateKey, PKIPublicationInfo publicationInfo) {
        super(certOrEncCert.toChoice(), privateKey == null ? null : new EncryptedValue(null, null, null, null, null, privateKey), publicationInfo);
        this.certOrEncCert = certOrEncCert;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certOrEncCert);
        if (getPrivateKey() != null) {
            v.add(new DERTaggedObject(true, 0, getPrivateKey()));
        }
        if (getPublicationInfo() != null) {
            v.add(new DERTaggedObject(true, 1, getPublicationInfo()));
        }
        return new DERSequence(v);
    }
}
