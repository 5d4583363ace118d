/*
 * Holds a key-application request and converts it to and from a six-element DER SEQUENCE. The
 * value constructor wraps the key length as an ASN1Integer, the sequence constructor reads each
 * field by position, and toASN1Primitive writes them back in the same order, so a decoded object
 * re-encodes to the same fields. Request decodes its choice [0] through the tagged getInstance.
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

/**
 * ASN.1 SEQUENCE of six mandatory fields: appKeyType, appKeyLen, retAsymAlg, retSymAlg,
 * retHashAlg, appUserInfo (GM/T 0014 ApplyKeyReq).
 */
public class ApplyKeyReq extends ASN1Object {
    private AlgorithmIdentifier appKeyType;
    /**
     * Kept as an ASN1Integer so decoded lengths of any size fit; callers read a number through its
     * value.
     */
    private ASN1Integer appKeyLen;
    private AlgorithmIdentifier retAsymAlg;
    private AlgorithmIdentifier retSymAlg;
    private AlgorithmIdentifier retHashAlg;
    private AppUserInfo appUserInfo;

    /**
     * Explicit true expects the tag to wrap a complete SEQUENCE, the form Request writes.
     */
    public static ApplyKeyReq getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static ApplyKeyReq getInstance(Object obj) {
        if (obj instanceof ApplyKeyReq) {
            return (ApplyKeyReq) obj;
        }
        if (obj != null) {
            return new ApplyKeyReq(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public ApplyKeyReq(AlgorithmIdentifier appKeyType, int appKeyLen, AlgorithmIdentifier retAsymAlg, AlgorithmIdentifier retSymAlg, AlgorithmIdentifier retHashAlg, AppUserInfo appUserInfo) {
        this.appKeyType = appKeyType;
        // An int such as 256 becomes INTEGER 02 02 01 00.
        this.appKeyLen = new ASN1Integer(appKeyLen);
        this.retAsymAlg = retAsymAlg;
        this.retSymAlg = retSymAlg;
        this.retHashAlg = retHashAlg;
        this.appUserInfo = appUserInfo;
    }

    /**
     * A sequence with fewer than six elements throws when an index is missing; elements after the
     * sixth are ignored.
     */
    public ApplyKeyReq(ASN1Sequence seq) {
        appKeyType = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        appKeyLen = ASN1Integer.getInstance(seq.getObjectAt(1));
        retAsymAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        retSymAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(3));
        retHashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(4));
        appUserInfo = AppUserInfo.getInstance(seq.getObjectAt(5));
    }

    public AlgorithmIdentifier getAppKeyType() {
        return appKeyType;
    }

    public ASN1Integer getAppKeyLen() {
        return appKeyLen;
    }

    public AlgorithmIdentifier getRetAsymAlg() {
        return retAsymAlg;
    }

    public AlgorithmIdentifier getRetSymAlg() {
        return retSymAlg;
    }

    public AlgorithmIdentifier getRetHashAlg() {
        return retHashAlg;
    }

    public AppUserInfo getAppUserInfo() {
        return appUserInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The add order must match the indices read in the sequence constructor, or decoding a
        // written request puts fields in the wrong slots.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(appKeyType);
        v.add(appKeyLen);
        v.add(retAsymAlg);
        v.add(retSymAlg);
        v.add(retHashAlg);
        v.add(appUserInfo);
        return new DERSequence(v);
    }
}
