/*
 * Encodes a request to revoke the key of one user certificate as a one-element ASN.1 SEQUENCE
 * holding only the certificate number. getInstance and the sequence constructor parse that same
 * shape.
 */
package com.selnelix.cert.maker.carequest;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;

public class RevokeKeyReq extends ASN1Object {

    private ASN1Integer userCertNo;


    /**
     * Handles a sequence under a context tag, explicitly wrapped when explicit is true and
     * implicitly tagged otherwise.
     */
    public static RevokeKeyReq getInstance(
            ASN1TaggedObject obj,
            boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static RevokeKeyReq getInstance(
            Object obj) {
        if (obj instanceof RevokeKeyReq) {
            return (RevokeKeyReq) obj;
        }

        if (obj != null) {
            return new RevokeKeyReq(ASN1Sequence.getInstance(obj));
        }

        return null;
    }


    public RevokeKeyReq(
            ASN1Sequence seq) {
        // Only the first element is read; any further elements are ignored.
        userCertNo = ASN1Integer.getInstance(seq.getObjectAt(0));
    }

    public RevokeKeyReq(long userCertNo) {
        this(new ASN1Integer(userCertNo));
    }

    public RevokeKeyReq(ASN1Integer userCertNo) {
        this.userCertNo = userCertNo;
    }


    public ASN1Integer getUserCertNo() {
        return userCertNo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(userCertNo);
        return new DERSequence(asn1EncodableVector);
    }
}
