/*
 * Models a recipient entry as an ASN.1 object carrying a version, an issuer and serial number, a
 * key-encryption algorithm and an encrypted key. The values are set once in the constructor and
 * read through getters. toASN1Primitive emits them as a DER SEQUENCE in that fixed order, which is
 * the order a reader must expect.
 */
package org.ralvirio.hsm;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class Recipient extends ASN1Object{
    private ASN1Integer version;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private AlgorithmIdentifier keyEncryptionAlgorithm;
    private ASN1OctetString encryptedKey;

    /**
     * Arguments are stored as given, without checks.
     */
    public Recipient(ASN1Integer version, IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmIdentifier keyEncryptionAlgorithm, ASN1OctetString encryptedKey) {
        this.version = version;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = encryptedKey;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    public ASN1OctetString getEncryptedKey() {
        return encryptedKey;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Fields are added in declaration order on every call, so reordering these lines changes
        // the encoded structure.
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(version);
        asn1EncodableVector.add(issuerAndSerialNumber);
        asn1EncodableVector.add(keyEncryptionAlgorithm);
        asn1EncodableVector.add(encryptedKey);
        return new DERSequence(asn1EncodableVector);
    }
	
}
