/*
 * Wraps the signed body of a CA request as a five-element ASN.1 SEQUENCE: version, CA entity name,
 * the list of requests, request time and task number. It can be parsed from any object
 * ASN1Sequence.getInstance accepts or built from typed or plain Java values. toASN1Primitive
 * writes the fields back in the same order the parsing constructor reads them.
 */
package com.selnelix.cert.maker.carequest;

import com.selnelix.cert.maker.common.EntName;

import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class KSRequest extends ASN1Object {
    private ASN1Integer version;
    private EntName caName;
    private ASN1Sequence requestList;
    private ASN1GeneralizedTime requestTime;
    private ASN1Integer taskNo;

    public static KSRequest getInstance(
            Object obj) {
        if (obj instanceof KSRequest) {
            return (KSRequest) obj;
        }

        if (obj != null) {
            return new KSRequest(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * All five positions are mandatory; there are no optional or tagged fields.
     */
    public KSRequest(
            ASN1Sequence seq) {
        version = ASN1Integer.getInstance(seq.getObjectAt(0));
        caName = EntName.getInstance(seq.getObjectAt(1));
        requestList = ASN1Sequence.getInstance(seq.getObjectAt(2));
        requestTime = ASN1GeneralizedTime.getInstance(seq.getObjectAt(3));
        taskNo = ASN1Integer.getInstance(seq.getObjectAt(4));
    }


    public KSRequest(ASN1Integer version, EntName caName, ASN1Sequence requestList, ASN1GeneralizedTime requestTime, ASN1Integer taskNo) {
        this.version = version;
        this.caName = caName;
        this.requestList = requestList;
        this.requestTime = requestTime;
        this.taskNo = taskNo;
    }


    /**
     * Converts plain values: for example, version 1, a Date and task number 7 become two INTEGERs
     * and a GeneralizedTime. The vector becomes a DER sequence that keeps its element order.
     */
    public KSRequest(int version, EntName caName, ASN1EncodableVector requestList, Date requestTime, long taskNo) {
        this(new ASN1Integer(version), caName, new DERSequence(requestList), new ASN1GeneralizedTime(requestTime), new ASN1Integer(taskNo));
    }


    public ASN1Integer getVersion() {
        return version;
    }

    public EntName getCaName() {
        return caName;
    }

    public ASN1Sequence getRequestList() {
        return requestList;
    }

    public ASN1GeneralizedTime getRequestTime() {
        return requestTime;
    }

    public ASN1Integer getTaskNo() {
        return taskNo;
    }

    /**
     * Field order here must stay in step with the sequence constructor, since CARequestMaker signs
     * this encoding.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(version);
        asn1EncodableVector.add(caName);
        asn1EncodableVector.add(requestList);
        asn1EncodableVector.add(requestTime);
        asn1EncodableVector.add(taskNo);
        return new DERSequence(asn1EncodableVector);
    }
}
