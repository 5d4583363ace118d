/*
 * Describes a request to restore a user's key as a five-element ASN.1 SEQUENCE. It holds three
 * algorithm identifiers for the returned material (asymmetric, symmetric, hash), the user
 * certificate number and the user public key. CARequestMaker builds it through the long-number
 * constructor. Parsing goes through getInstance or the sequence constructor, and toASN1Primitive
 * writes the fields in parse order.
 */
package com.selnelix.cert.maker.carequest;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RestoreKeyReq extends ASN1Object {
    private AlgorithmIdentifier retAsymAlg;
    private AlgorithmIdentifier retSymAlg;
    private AlgorithmIdentifier retHashAlg;
    private ASN1Integer userCertNo;
    private SubjectPublicKeyInfo userPubKey;


    /**
     * For use when the sequence sits under a context tag: explicit true means the tag wraps a
     * complete sequence, and false means the tag replaces the sequence's own tag.
     */
    public static RestoreKeyReq getInstance(
            ASN1TaggedObject obj,
            boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Returns an existing instance unchanged, null for null, and otherwise parses a sequence.
     */
    public static RestoreKeyReq getInstance(
            Object obj) {
        if (obj instanceof RestoreKeyReq) {
            return (RestoreKeyReq) obj;
        }

        if (obj != null) {
            return new RestoreKeyReq(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public RestoreKeyReq(AlgorithmIdentifier retAsymAlg, AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg, ASN1Integer userCertNo, SubjectPublicKeyInfo userPubKey) {
        this.retAsymAlg = retAsymAlg;
        this.retSymAlg = retSymAlg;
        this.retHashAlg = retHashAlg;
        this.userCertNo = userCertNo;
        this.userPubKey = userPubKey;
    }

    /**
     * Wraps the certificate number as an ASN.1 INTEGER.
     */
    public RestoreKeyReq(AlgorithmIdentifier retAsymAlg, AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg, long userCertNo, SubjectPublicKeyInfo userPubKey) {
        this(retAsymAlg, retSymAlg, retHashAlg, new ASN1Integer(userCertNo), userPubKey);
    }

    /**
     * Reads positions 0 to 4 in fixed order, so a shorter sequence fails on the missing index.
     */
    public RestoreKeyReq(
            ASN1Sequence seq) {
        retAsymAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        retSymAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        retHashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        userCertNo = ASN1Integer.getInstance(seq.getObjectAt(3));
        userPubKey = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(4));
    }


    public ASN1Integer getUserCertNo() {
        return userCertNo;
    }

    public SubjectPublicKeyInfo getUserPubKey() {
        return userPubKey;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(retAsymAlg);
        asn1EncodableVector.add(retSymAlg);
        asn1EncodableVector.add(retHashAlg);
        asn1EncodableVector.add(userCertNo);
        asn1EncodableVector.add(userPubKey);
        return new DERSequence(asn1EncodableVector);
    }
}
