/*
 * Builds a CMS EncryptedContentInfo whose content is a DER-encoded private-key structure encrypted
 * with SM4 in ECB mode. privateEncode packs the raw private key and public key into a SEQUENCE,
 * and makerEncryptedContentInfo encrypts those bytes with the session key and wraps the ciphertext
 * with fixed content-type and algorithm identifiers.
 */
package org.ralvirio.hsm;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class EncryptedContentInfoMaker {
	/**
    *@return EncryptedContentInfo
    *@param privateKey  私钥，userPublicKey 公钥，sm4Key SM4会话密钥（16字节，RecipientInfo中加密传递的同一密钥）
    */
	public EncryptedContentInfo makerEncryptedContentInfo(byte[] privateKey,byte[] userPublicKey,String sm4Key ) throws Exception{
		byte[] pairD = privateEncode(privateKey,userPublicKey);
		SM4Module sm4Module = new SM4Module();
		// The key bytes come from String.getBytes with the platform default charset, so a
		// 16-character ASCII string gives the 16-byte key the Javadoc asks for.
		byte[] pairDEnc = sm4Module.SM4ECBEncrypt(sm4Key.getBytes(),pairD );
		ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
		AlgorithmIdentifier sm4AlgorithmIdentifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104"));
		ASN1OctetString encryptedContent = new DEROctetString(pairDEnc);
		return new EncryptedContentInfo(contentType, sm4AlgorithmIdentifier, encryptedContent);
	} 
	//整理为数字信封格式；
	public byte[] privateEncode(byte[] privateKey,byte[] publicKey) throws IOException 
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(1L));
        // Sign 1 makes BigInteger read the bytes as unsigned, so a key whose first byte has its
        // high bit set still encodes as a positive INTEGER.
        v.add(new ASN1Integer(new BigInteger(1, privateKey)));
        v.add(new ASN1ObjectIdentifier("1.2.156.10197.1.301"));  
        v.add(new DERBitString((publicKey)));
        return new DERSequence(v).getEncoded();
    }
}
