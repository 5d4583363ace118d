/*
 * Models one application user as an ASN.1 SEQUENCE that can be built from Java values or parsed
 * from encoded form, and written back with DER. The sequence holds four positional fields
 * (certificate number, public key, validity start and validity end), followed by up to three
 * optional fields, each under its own context tag 0, 1 or 2. Parsing and toASN1Primitive use the
 * same positions and tags, so an object read from a sequence re-encodes with the same field
 * layout.
 */
package com.selnelix.cert.maker.carequest;

import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class AppUserInfo extends ASN1Object {
    private ASN1Integer userCertNo;
    private SubjectPublicKeyInfo userPubKey;
    private ASN1GeneralizedTime notBefore;
    private ASN1GeneralizedTime notAfter;
    private ASN1OctetString userName;
    private DERUTF8String dsCode;
    private DERUTF8String extendInfo;

    /**
     * Returns the argument unchanged when it is already an AppUserInfo and null for null. Anything
     * else is coerced to a sequence and parsed, so input that ASN1Sequence.getInstance rejects
     * fails there.
     */
    public static AppUserInfo getInstance(Object obj) {
        if (obj instanceof AppUserInfo) {
            return (AppUserInfo) obj;
        }
        if (obj != null) {
            return new AppUserInfo(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public AppUserInfo(ASN1Integer userCertNo, SubjectPublicKeyInfo userPubKey, ASN1GeneralizedTime notBefore, ASN1GeneralizedTime notAfter, ASN1OctetString userName, DERUTF8String dsCode, DERUTF8String extendInfo) {
        this.userCertNo = userCertNo;
        this.userPubKey = userPubKey;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.userName = userName;
        this.dsCode = dsCode;
        this.extendInfo = extendInfo;
    }

    /**
     * Leaves all three optional fields null, so toASN1Primitive emits exactly four elements.
     */
    public AppUserInfo(long userCertNo, SubjectPublicKeyInfo userPubKey, Date notBefore, Date notAfter) {
        this(new ASN1Integer(userCertNo), userPubKey, new ASN1GeneralizedTime(notBefore), new ASN1GeneralizedTime(notAfter), null, null, null);
    }

    /**
     * The sequence must hold at least four elements in this order; optional fields that are not
     * present stay null.
     */
    public AppUserInfo(ASN1Sequence seq) {
        userCertNo = ASN1Integer.getInstance(seq.getObjectAt(0));
        userPubKey = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(1));
        notBefore = ASN1GeneralizedTime.getInstance(seq.getObjectAt(2));
        notAfter = ASN1GeneralizedTime.getInstance(seq.getObjectAt(3));

        // optional fields follow as tagged objects
        for (int i = 4; i < seq.size(); i++) {
            // Every element from index 4 on must be a tagged object, or this cast throws
            // ClassCastException.
            ASN1TaggedObject extra = (ASN1TaggedObject)seq.getObjectAt(i);
            // Tags other than 0, 1 and 2 fall through and are ignored, and a repeated tag
            // overwrites the value read earlier.
            switch (extra.getTagNo()) {

                case 0:
                    userName = ASN1OctetString.getInstance(extra.getObject());
                    break;
                case 1:
                    dsCode = DERUTF8String.getInstance(extra.getObject());
                    break;
                case 2:
                    extendInfo = DERUTF8String.getInstance(extra.getObject());
                    break;

            }
        }
    }

    public ASN1Integer getUserCertNo() {
        return userCertNo;
    }

    public SubjectPublicKeyInfo getUserPubKey() {
        return userPubKey;
    }

    public ASN1GeneralizedTime getNotBefore() {
        return notBefore;
    }

    public ASN1GeneralizedTime getNotAfter() {
        return notAfter;
    }

    public ASN1OctetString getUserName() {
        return userName;
    }

    public DERUTF8String getDsCode() {
        return dsCode;
    }

    public DERUTF8String getExtendInfo() {
        return extendInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(userCertNo);
        asn1EncodableVector.add(userPubKey);
        asn1EncodableVector.add(notBefore);
        asn1EncodableVector.add(notAfter);
        // Optional fields are appended in tag order 0, 1, 2 and only when set. For example, with
        // only dsCode set the sequence has five elements and index 4 is [1] wrapping the UTF8
        // string, which matches the tag switch in the parsing constructor.
        if (userName != null) {
            asn1EncodableVector.add(new DERTaggedObject(0, userName));
        }
        if (dsCode != null) {
            asn1EncodableVector.add(new DERTaggedObject(1, dsCode));
        }
        if (extendInfo != null) {
            asn1EncodableVector.add(new DERTaggedObject(2, extendInfo));
        }
        return new DERSequence(asn1EncodableVector);
    }
}
