/*
 * Holds exactly one of three request kinds with its context tag number, and converts that choice
 * to and from an explicitly tagged DER object. The public constructors set the tag from the
 * argument's type, so tagNo and request always agree, and getInstance reads the tag number first
 * and passes the tagged object to the matching type's getInstance.
 */
package com.selnelix.cert.maker.carequest;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * GM/T 0014 Request ::= CHOICE { applyKeyReq [0] ApplyKeyReq, restoreKeyReq [1] RestoreKeyReq,
 * revokeKeyReq [2] RevokeKeyReq }, written with explicit tags.
 */
public class Request extends ASN1Object implements ASN1Choice {
    public static final int APPLY_KEY_REQ = 0;
    public static final int RESTORE_KEY_REQ = 1;
    public static final int REVOKE_KEY_REQ = 2;

    private int tagNo;
    private ASN1Encodable request;

    public static Request getInstance(Object obj) {
        if (obj instanceof Request) {
            return (Request) obj;
        }
        if (obj != null) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(obj);
            switch (tagged.getTagNo()) {
                case APPLY_KEY_REQ:
                    return new Request(ApplyKeyReq.getInstance(tagged, true));
                case RESTORE_KEY_REQ:
                    return new Request(RestoreKeyReq.getInstance(tagged, true));
                case REVOKE_KEY_REQ:
                    return new Request(RevokeKeyReq.getInstance(tagged, true));
                default:
                    // Any other tag, such as [3], throws instead of returning null.
                    throw new IllegalArgumentException("unknown Request tag: " + tagged.getTagNo());
            }
        }
        return null;
    }

    public Request(ApplyKeyReq applyKeyReq) {
        this(APPLY_KEY_REQ, applyKeyReq);
    }

    public Request(RestoreKeyReq restoreKeyReq) {
        this(RESTORE_KEY_REQ, restoreKeyReq);
    }

    public Request(RevokeKeyReq revokeKeyReq) {
        this(REVOKE_KEY_REQ, revokeKeyReq);
    }

    /**
     * Private so outside code cannot pair a tag with a request of another type.
     */
    private Request(int tagNo, ASN1Encodable request) {
        this.tagNo = tagNo;
        this.request = request;
    }

    /** 0 apply, 1 restore, 2 revoke. */
    public int getTagNo() {
        return tagNo;
    }

    /** The ApplyKeyReq, RestoreKeyReq or RevokeKeyReq, as getTagNo says. */
    public ASN1Encodable getRequest() {
        return request;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Explicit tagging wraps the whole inner SEQUENCE, matching the true that each getInstance
        // passes when decoding; changing one side alone breaks the round trip.
        return new DERTaggedObject(true, tagNo, request);
    }
}
