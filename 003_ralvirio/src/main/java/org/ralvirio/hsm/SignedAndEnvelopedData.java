/*
 * Represents a signed-and-enveloped message as an ASN.1 SEQUENCE of version, recipient infos,
 * digest algorithms, encrypted content, an optional [0]-tagged certificate and signer infos. One
 * constructor parses such a sequence and the other takes the parts directly. toASN1Primitive
 * writes the parts back as a BER SEQUENCE in the same order, so getInstance can read its output.
 */
package org.ralvirio.hsm;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;

public class SignedAndEnvelopedData extends ASN1Object{
	private ASN1Integer version;
    private ASN1Set recipientInfos;
    private ASN1Set digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
    private X509CertificateHolder certificateHolder;
    private ASN1Set signerInfos;
    
   //解析
    public SignedAndEnvelopedData(ASN1Sequence seq)
    {

        // Elements 0–3 are read by fixed position; the sequence needs at least five elements,
        // because the last one is always taken as the signer infos.
        version = ASN1Integer.getInstance(seq.getObjectAt(0));
        recipientInfos=ASN1Set.getInstance(seq.getObjectAt(1));
        digestAlgorithms=ASN1Set.getInstance(seq.getObjectAt(2));
        encryptedContentInfo=EncryptedContentInfo.getInstance(seq.getObjectAt(3));
        
        int index = 4;

        // 中间的元素须为标签对象：[0] 为证书，其余不做处理
        while (index < (seq.size() - 1))
        {
            ASN1TaggedObject o = ASN1TaggedObject.getInstance(seq.getObjectAt(index++));

            switch (o.getTagNo())
            {
                case 0:
                    certificateHolder = new X509CertificateHolder(Certificate.getInstance(o.getObject()));
                    break;
                default:
                    break;
            }
        }
        signerInfos =  ASN1Set.getInstance(seq.getObjectAt(seq.size() - 1));
    }
    
    
    //封装ANS1格式
    public static SignedAndEnvelopedData getInstance(Object o)
    {
        // Returns an existing instance as it is, parses anything else as a sequence, and maps null
        // to null.
        if (o instanceof SignedAndEnvelopedData)
        {
            return (SignedAndEnvelopedData)o;
        }

        if (o != null)
        {
            return new SignedAndEnvelopedData(ASN1Sequence.getInstance(o));
        }

        return null;
    }


	public SignedAndEnvelopedData(ASN1Integer version, DERSet recipientInfos, DERSet digestAlgorithms,
                                  EncryptedContentInfo encryptedContentInfo, X509CertificateHolder certificateHolder, DERSet signerInfos) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificateHolder = certificateHolder;
        this.signerInfos = signerInfos;
    }
	

    public ASN1Integer getVersion() {
        return version;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }
    
    
    @Override
    public ASN1Primitive toASN1Primitive() {
    	ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(recipientInfos);
		v.add(digestAlgorithms);
		v.add(encryptedContentInfo);
		// The certificate is written as an explicit [0] only when present, which matches what the
		// parsing loop accepts.
		if(certificateHolder != null)
			v.add(new DERTaggedObject(true, 0, certificateHolder.toASN1Structure()));
		v.add(signerInfos);
        return new BERSequence(v);
    }

}
