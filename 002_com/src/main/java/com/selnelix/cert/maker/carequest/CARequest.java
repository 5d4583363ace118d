/*
 * Holds a key-service request together with the algorithm and bytes of its signature, and converts
 * it to and from a three-element DER SEQUENCE decoded and written in the same field order.
 */
package com.selnelix.cert.maker.carequest;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * GM/T 0014 CARequest ::= SEQUENCE { ksRequest KSRequest, signatureAlgorithm AlgorithmIdentifier,
 * signatureValue OCTET STRING }.
 */
public class CARequest extends ASN1Object {
    private KSRequest ksRequest;
    private AlgorithmIdentifier signatureAlgorithm;
    /**
     * Typed as ASN1OctetString so any decoded octet string fits, while the value constructor takes
     * a DEROctetString.
     */
    private ASN1OctetString signatureValue;

    /** Takes a CARequest, its DER bytes or a parsed SEQUENCE; null gives null. */
    public static CARequest getInstance(Object obj) {
        if (obj instanceof CARequest) {
            return (CARequest) obj;
        }
        if (obj != null) {
            return new CARequest(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public CARequest(KSRequest ksRequest, AlgorithmIdentifier signatureAlgorithm, DEROctetString signatureValue) {
        this.ksRequest = ksRequest;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signatureValue = signatureValue;
    }

    /**
     * Fields are read by position through each type's getInstance; fewer than three elements
     * throws and extra ones are ignored.
     */
    public CARequest(ASN1Sequence seq) {
        ksRequest = KSRequest.getInstance(seq.getObjectAt(0));
        signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        signatureValue = ASN1OctetString.getInstance(seq.getObjectAt(2));
    }

    public KSRequest getKsRequest() {
        return ksRequest;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public ASN1OctetString getSignatureValue() {
        return signatureValue;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The add order must match the positions read in the sequence constructor, or a written
        // request decodes with its fields swapped.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(ksRequest);
        v.add(signatureAlgorithm);
        v.add(signatureValue);
        return new DERSequence(v);
    }
}
