/*
 * Identifies an entity by a hash algorithm, a general name, a public-key hash octet string and a
 * serial number, and converts them to and from a four-element DER SEQUENCE read and written in the
 * same order.
 */
package com.selnelix.cert.maker.common;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * GM/T 0014 EntName ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, entName GeneralName,
 * entPubKeyHash OCTET STRING, serialNumber INTEGER }. The name is written as a directoryName.
 */
public class EntName extends ASN1Object {
    private AlgorithmIdentifier hashAlgorithm;
    private GeneralName entName;
    private ASN1OctetString entPubKeyHash;
    /**
     * The value constructor takes a long, so serials built here stay within long range while
     * decoded ones can be any size.
     */
    private ASN1Integer serialNumber;

    public static EntName getInstance(Object obj) {
        if (obj instanceof EntName) {
            return (EntName) obj;
        }
        if (obj != null) {
            return new EntName(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public EntName(ASN1Sequence seq) {
        hashAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        // A decoded name may be any GeneralName choice, not only the directoryName the string
        // constructor writes.
        entName = GeneralName.getInstance(seq.getObjectAt(1));
        entPubKeyHash = ASN1OctetString.getInstance(seq.getObjectAt(2));
        serialNumber = ASN1Integer.getInstance(seq.getObjectAt(3));
    }

    /**
     * entName is a distinguished name such as "CN=CA,O=Org".
     */
    public EntName(AlgorithmIdentifier hashAlgorithm, String entName, byte[] entPubKeyHash, long serialNumber) {
        this.hashAlgorithm = hashAlgorithm;
        this.entName = new GeneralName(new X500Name(entName));
        // The hash bytes are used as given; nothing checks their length against hashAlgorithm,
        // such as 32 bytes for SM3.
        this.entPubKeyHash = new DEROctetString(entPubKeyHash);
        // A serial of 1 encodes as INTEGER 02 01 01.
        this.serialNumber = new ASN1Integer(serialNumber);
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return hashAlgorithm;
    }

    public GeneralName getEntName() {
        return entName;
    }

    public ASN1OctetString getEntPubKeyHash() {
        return entPubKeyHash;
    }

    public ASN1Integer getSerialNumber() {
        return serialNumber;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order matches the indices read in the sequence constructor.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(hashAlgorithm);
        v.add(entName);
        v.add(entPubKeyHash);
        v.add(serialNumber);
        return new DERSequence(v);
    }
}
