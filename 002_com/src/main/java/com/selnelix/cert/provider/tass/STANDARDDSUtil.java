/*
 * Converts RSA and ECC key structures into byte encodings by taking the trailing bytes of each
 * fixed-size component array. The ECC path copies 32 bytes of X and of Y into a raw 64-byte X|Y
 * buffer. The RSA paths cut each component to the length implied by the bit count. They then call
 * RsaPubEnc, which builds a DER SubjectPublicKeyInfo around a PKCS#1 RSAPublicKey, or RsaPriEnc,
 * which builds a PKCS#8 PrivateKeyInfo around a PKCS#1 RSAPrivateKey. RsaPubEnc_Ex writes a flat
 * layout that is not ASN.1.
 */
package com.selnelix.cert.provider.tass;

import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class STANDARDDSUtil {
    public static final String PUBLICKEY = "publicKey";
    public static final String PRIVATEKEY = "privateKey";
    public static final String ENCRYPTEDPRIVATEKEY = "encryptedPrivateKey";
    /***
     * 将SDF定义的ECC公钥转换成字节形式
     * 
     * @param publicKey
     * @return
     * @throws Exception
     */
    public static byte[] ECCrefPublicKeyTobyte(ECCrefPublicKey publicKey) throws Exception {
        try {
        	byte[] bytePubKey= new byte[64];  
        	// Takes bytes 32 to 63 of x and of y, so each array must hold at least 64 bytes. A
        	// shorter array makes arraycopy throw, and that error is rethrown with the cause in
        	// the message.
        	System.arraycopy(publicKey.x,32, bytePubKey, 0, 32);  
        	System.arraycopy(publicKey.y,32, bytePubKey, 32, 32);  
            return bytePubKey;
        } catch (Exception e) {
            throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】",e));  
        }
    }
    /***
     * 将SDF定义的RSA公钥转换成字节形式
     * 
     * @param publicKey
     * @return
     * @throws Exception
     */    
    public static byte[] RSArefPublicKeyTobyte(RSArefPublicKey publicKey) throws Exception {
    	// mlen is the modulus length in bytes; for example, 2048 bits gives 256. The last mlen
    	// bytes of m and the last 3 bytes of e are taken, so each value is read from the end of
    	// its array.
    	int mlen = publicKey.bits / 8;  
    	byte[] e = new byte[3]; 
    	byte[] m=new byte[mlen];
    	System.arraycopy(publicKey.e,publicKey.e.length-3, e, 0, 3);  
    	System.arraycopy(publicKey.m,publicKey.m.length-mlen, m, 0, mlen);  
        return RsaPubEnc(m,e);
    }

    public static byte[] RsaPubEnc_Ex(byte[] m, byte[] e) {
        // The layout is type byte, then modulus, then 0x00, then a 3-byte exponent, which gives
        // m.length + 5 bytes. A 128-byte modulus gives 133 bytes starting with 0x01, and a
        // 256-byte modulus starts with 0x02. Any other length leaves the first byte 0.
        byte[] rsaPub = new byte[m.length + 5];
        if (m.length == 128) {
            rsaPub[0] = 0x01;
        } else if (m.length == 256) {
            rsaPub[0] = 0x02;
        }
        // 模
        System.arraycopy(m, 0, rsaPub, 1, m.length);
        rsaPub[m.length + 1] = 0x00;
        // 公钥
        System.arraycopy(e, e.length - 3, rsaPub, 2 + m.length, 3);
        return rsaPub;
    }
    /***
     * 将SDF定义的RSA私钥转换成字节形式
     * 
     * @param privateKey
     * @return
     * @throws Exception
     */    
    public static byte[] RSArefPrivateKeyTobyte(RSArefPrivateKey privateKey) throws Exception {
    	int mlen = privateKey.bits / 8; 
    	byte[] e = new byte[3]; 
    	byte[] m=new byte[mlen]; 
    	byte[] d=new byte[mlen]; 
    	byte[] Prime1=new byte[mlen/2]; 
    	byte[] Prime2=new byte[mlen/2]; 
    	byte[] Prime1Ex=new byte[mlen/2]; 
    	byte[] Prime2Ex=new byte[mlen/2]; 
    	byte[] coef=new byte[mlen/2]; 
    	System.arraycopy(privateKey.e,privateKey.e.length-3, e, 0, 3);  
    	System.arraycopy(privateKey.m,privateKey.m.length-mlen, m, 0, mlen);  
    	System.arraycopy(privateKey.d,privateKey.d.length-mlen, d, 0, mlen);  
    	// prime and pexp each hold two values, one in each half, and each value is the last mlen/2
    	// bytes of its half. Example: 1024 bits and a 256-byte prime give mlen/2 = 64, so Prime1
    	// is bytes 64 to 127 and Prime2 is bytes 192 to 255.
    	System.arraycopy(privateKey.prime,(privateKey.prime.length/2)-(mlen/2), Prime1, 0, mlen/2);  
    	System.arraycopy(privateKey.prime,privateKey.prime.length-(mlen/2), Prime2, 0, mlen/2);  
    	System.arraycopy(privateKey.pexp,(privateKey.pexp.length/2)-(mlen/2), Prime1Ex, 0, mlen/2);  
    	System.arraycopy(privateKey.pexp,privateKey.pexp.length-(mlen/2), Prime2Ex, 0, mlen/2);  
    	System.arraycopy(privateKey.coef,privateKey.coef.length-(mlen/2), coef, 0, mlen/2); 
    	return RsaPriEnc(m,e,d,Prime1,Prime2,Prime1Ex,Prime2Ex,coef);
    }    

	/**
	 * RsaPubEnc.
	 *
	 * @param m
	 * @param e
	 * @return
	 */
	public static byte[] RsaPubEnc(byte[] m,byte[] e)
	{
		byte[] pubEnc=null;
		byte[] mTmp=null;    		
		// 最高位为1时补0，保证模为正数
		if((m[0]&0xff)>0x7f)
		{
			mTmp=new byte[m.length+1];
			mTmp[0]=0x00;
			System.arraycopy(m,0,mTmp,1,m.length);
		}
		else
		{
			mTmp=new byte[m.length];
			System.arraycopy(m,0,mTmp,0,m.length);
		}
        try
        {
        	ASN1EncodableVector RSA = new ASN1EncodableVector();
        	ASN1EncodableVector v = new ASN1EncodableVector();
        	v.add(new ASN1Integer(mTmp));
        	v.add(new ASN1Integer(e));
        	// The inner SEQUENCE { modulus, exponent } is encoded first so its bytes can go into
        	// the BIT STRING of the outer SEQUENCE { AlgorithmIdentifier(rsaEncryption, NULL), BIT
        	// STRING }.
        	pubEnc = new DERSequence(v).getEncoded();
        	
        	v = new ASN1EncodableVector();
        	v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"));
        	v.add(DERNull.INSTANCE);
        	RSA.add(new DERSequence(v));
        	RSA.add(new DERBitString(pubEnc));
        	return new DERSequence(RSA).getEncoded();
        }
        catch(Exception Ex)
        {
        	Ex.printStackTrace();
        }
        // Reached only after an exception, so null means encoding failed.
        return null; 
	}
	
	/**
	 * RsaPriEnc.
	 *
	 * @param Modulus RSA模
	 * @param pube RSA公钥
	 * @param prie RSA私钥
	 * @param Prime1 私钥因子1
	 * @param Prime2 私钥因子2
	 * @param Prime1Ex 私钥因含项1
	 * @param Prime2Ex 私钥因含项2
	 * @param Coefficient 私钥因子系数
	 * @return
	 */
	public static byte[] RsaPriEnc(byte[] Modulus,byte[] pube,byte[] prie,byte[] Prime1,byte[] Prime2,byte[] Prime1Ex,byte[] Prime2Ex,byte[] Coefficient)
	{
        try
        {
               ASN1EncodableVector v = new ASN1EncodableVector();
               // BigInteger(1, ...) reads each array as unsigned, so no sign padding is needed
               // here. The fields follow the PKCS#1 order: version 0, n, e, d, p, q, dP, dQ, qInv.
               v.add(new ASN1Integer(0L));
               v.add(new ASN1Integer(new BigInteger(1, Modulus)));
               v.add(new ASN1Integer(new BigInteger(1, pube)));
               v.add(new ASN1Integer(new BigInteger(1, prie)));
               v.add(new ASN1Integer(new BigInteger(1, Prime1)));
               v.add(new ASN1Integer(new BigInteger(1, Prime2)));
               v.add(new ASN1Integer(new BigInteger(1, Prime1Ex)));
               v.add(new ASN1Integer(new BigInteger(1, Prime2Ex)));
               v.add(new ASN1Integer(new BigInteger(1, Coefficient)));
               byte[] priEnc=(new DERSequence(v)).getEncoded();
               
               v=new ASN1EncodableVector();
               v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"));
	           v.add(DERNull.INSTANCE);
	           ASN1EncodableVector RSA = new ASN1EncodableVector();
	           // The outer PKCS#8 wrapper holds version 0, the rsaEncryption algorithm identifier
	           // and the PKCS#1 encoding as an OCTET STRING. Any exception makes the method return
	           // null.
	           RSA.add(new ASN1Integer(0L));
	           RSA.add(new DERSequence(v));
	           RSA.add(new DEROctetString(priEnc));
	           return new DERSequence(RSA).getEncoded();
        }
        catch(Exception Ex)
        {
        	Ex.printStackTrace();
        }
        return null;
	}

}
