/*
 * Produces recipient entries for an enveloped message. makerRecipientInfo encrypts a session key
 * string to a recipient's SM2 public key on the card, through
 * SignedAndEnvelopedData_SM2.SM2PubEnc, and wraps the result with the certificate's issuer and
 * serial number in a Recipient. SM2CipherEncode_EX packs ciphertext parts into a DER SEQUENCE.
 */
package org.ralvirio.hsm;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.encoders.Base64;

public class RecipientInfoMaker {
	/**
     *@return Recipient
     *@param Key 生成的一个密钥，不能为空，subjectPublicKey 数字证书取公钥数据，不能为空.X500Name签名证书颁发DN项，不能为空
     *serialNumber签名证书序列号，不能为空 
     */
	public Recipient makerRecipientInfo(String Key,byte[] subjectPublicKey,X500Name issuer,BigInteger serialNumber) throws Exception{
		// subjectPublicKey must be Base64 text; its decoded bytes go to the card as the public
		// key, and Key is encrypted as its default-charset bytes.
		byte encrypt_ecc [] = SignedAndEnvelopedData_SM2.SM2PubEnc(Base64.decode(subjectPublicKey),Key.getBytes());
		// The algorithm identifier carries the named curve sm2p256v1 as its parameter, and the
		// version is fixed at 1.
		AlgorithmIdentifier sm2AlgorithmIdentifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.2.1"), GMObjectIdentifiers.sm2p256v1);
		ASN1OctetString encryptedKey = new DEROctetString(encrypt_ecc);
		return new Recipient(new ASN1Integer(1L), new IssuerAndSerialNumber(issuer, serialNumber), sm2AlgorithmIdentifier, encryptedKey);
	}
	
	public KeyTransRecipientInfo makerKeyTransRecipientInfo(String Key,String subjectPublicKey,X500Name issuer,BigInteger serialNumber) throws Exception{
		byte encrypt_ecc [] ="".getBytes();
		AlgorithmIdentifier sm2AlgorithmIdentifier = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt, DERNull.INSTANCE);
		ASN1OctetString encryptedKey = new DEROctetString(encrypt_ecc);
		return new KeyTransRecipientInfo(
	                new RecipientIdentifier(new IssuerAndSerialNumber(issuer, serialNumber)),
	                sm2AlgorithmIdentifier, encryptedKey);
	}
	
	/**
	 *将输入参数顺序封装为ASN1结构数据：X、Y为整数，M、C为八位串
	 *@return 封装后的格式
	 */
	public static DERSequence SM2CipherEncode_EX(byte []X,byte []Y,byte []M,byte [] C)
	{
		try
		{  
			// X and Y are read as unsigned integers and M and C are copied into OCTET STRINGs, in
			// the order X, Y, M, C; any exception is printed and yields null.
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(new BigInteger(1, X)));
			v.add(new ASN1Integer(new BigInteger(1, Y)));
			v.add(new DEROctetString(M));
			v.add(new DEROctetString(C));
			
			return new DERSequence(v);	
		}catch(Exception e)
		{  
			e.printStackTrace();
			return null;
		} 
	}
	
}
