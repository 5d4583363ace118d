package org.ralvirio.asn1.cmp;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

/**
 * Stand-in for the cipher-card vendor's BouncyCastle constructor
 * KeyRecRepContent(PKIStatusInfo, byte[] signCert, CertifiedKeyPair), which no BouncyCastle release has
 * (the real class can only be parsed). It writes the real KeyRecRepContent SEQUENCE: status, newSigCert [0]
 * and keyPairHist [2] holding the one key pair, so that PKIBody reads it as BouncyCastle's KeyRecRepContent.
 */
public class KeyRecRepContent extends ASN1Object {
    private final PKIStatusInfo status;
    private final byte[] signCert;
    private final CertifiedKeyPair keyPair;

    public KeyRecRepContent(PKIStatusInfo status, byte[] signCert, CertifiedKeyPair keyPair) {
        this.status = status;
        this.signCert = signCert;
        this.keyPair = keyPair;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(status);
        if (signCert != null) {
            v.add(new DERTaggedObject(true, 0, CertOrEncCert.toCMPCertificate(signCert)));
        }
        if (keyPair != null) {
            v.add(new DERTaggedObject(true, 2, new DERSequence(keyPair)));
        }
        return new DERSequence(v);
    }
}
