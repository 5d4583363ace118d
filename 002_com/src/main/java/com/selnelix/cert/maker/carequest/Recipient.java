/*
 * Holds one recipient entry as a four-element ASN.1 SEQUENCE: version, issuer and serial number,
 * key-encryption algorithm and the encrypted key bytes. Objects come from the field constructor or
 * are parsed from a sequence, and toASN1Primitive writes the fields in the order the parser reads
 * them.
 */
package com.selnelix.cert.maker.carequest;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class Recipient extends ASN1Object {

    private ASN1Integer version;
    private IssuerAndSerialNumber issuerAndSerialNumber;
    private AlgorithmIdentifier keyEncryptionAlgorithm;
    private ASN1OctetString encryptedKey;

    public Recipient(ASN1Integer version, IssuerAndSerialNumber issuerAndSerialNumber, AlgorithmIdentifier keyEncryptionAlgorithm, ASN1OctetString encryptedKey) {
        this.version = version;
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = encryptedKey;
    }

    /**
     * Reads the four fields by position with no optional members, so the sequence needs at least
     * four elements; extra elements are never read.
     */
    public Recipient(ASN1Sequence seq) {
        version = ASN1Integer.getInstance(seq.getObjectAt(0));
        issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(seq.getObjectAt(1));
        keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        encryptedKey = ASN1OctetString.getInstance(seq.getObjectAt(3));
    }

    /**
     * Returns an existing Recipient as is, null for null, and parses anything else as a sequence.
     */
    public static Recipient getInstance(Object obj) {
        if (obj instanceof Recipient) {
            return (Recipient) obj;
        }
        if (obj != null) {
            return new Recipient(ASN1Sequence.getInstance(obj));
        }

        return null;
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

    /**
     * Encodes with DER, so the same field values always give the same bytes.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(version);
        asn1EncodableVector.add(issuerAndSerialNumber);
        asn1EncodableVector.add(keyEncryptionAlgorithm);
        asn1EncodableVector.add(encryptedKey);
        return new DERSequence(asn1EncodableVector);
    }
}
