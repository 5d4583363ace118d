/*
 * Static helpers that sign with SM2 keys and encrypt to them through the cipher card, each calling
 * Initialize(3) first, plus a DER encoder for a private key with its public key.
 */
package org.ralvirio.hsm;

import com.rentetia.ciphercard.ZaykManageClass;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;

public class SignedAndEnvelopedData_SM2 {
	
	public static byte[] SM2Sign(int keyIndex,byte[] inputData)
 {
	ZaykManageClass zaykClass=new ZaykManageClass();
	zaykClass.Initialize(3); 
	byte [] id="1234567812345678".getBytes();
    byte [] x,y;
    x=new byte[32];
    y=new byte[32];

	// The card's public key for keyIndex supplies x (first 32 bytes) and y (next 32 bytes) for the
	// digest; without it no signature is attempted and null is returned.
	byte[] pubKey=zaykClass.getSM2PublicKey(keyIndex,0xff);
	if(pubKey==null)
	{
		ZAYKLog.ZAYK_LOG("--------------------->GenP10SM2 getSM2PublicKey Err",0);
		return null;
	}
    System.arraycopy(pubKey, 0, x, 0, 32);
    System.arraycopy(pubKey, 32, y, 0, 32); 
    byte[] DIGEST;
    ZAYKSM3 digest=new ZAYKSM3();
    digest.addId(x,y,id);
    digest.update(inputData, 0, inputData.length);
	DIGEST = new byte[32];  
  	digest.doFinal(DIGEST, 0); 
  	// The card's signature is returned unchanged, with no Base64 decoding or ASN.1 wrapping,
  	// unlike hsmSignSm2 in HsmCrypto.
  	return zaykClass.SM2Sign(keyIndex, DIGEST, 0xff);
 }
	
	
  public static byte[] SM2PubEnc(byte[] xy, byte[] inputData)
  {
  	byte [] encData;
	ZaykManageClass zaykClass=new ZaykManageClass();
	zaykClass.Initialize(3);
	encData=zaykClass.ZaykEncrypt_ECC(xy,inputData);
	return encData;
  }

   public byte[] SignedAndEnvelopedData_SM2_Encode(int ExportKeyIndex,byte[] encCert,int SignKeyIndex,byte[] signCert)
   {
	   return null;
   }
   
   public byte[] privateEncode(byte[] privateKey,byte[] publicKey) throws IOException 
   {
	   // Same SEQUENCE layout as privateEncode in EncryptedContentInfoMaker: version 1, the
	   // private key as an unsigned INTEGER, a fixed OID, and the public key as a BIT STRING.
	   ASN1EncodableVector v = new ASN1EncodableVector();
       v.add(new DERInteger(1L));
       v.add(new ASN1Integer(new BigInteger(1, privateKey)));
       v.add(new ASN1ObjectIdentifier("1.2.156.10197.1.301"));  
       v.add(new DERBitString((publicKey)));
       return new DERSequence(v).getEncoded();
   }
}
