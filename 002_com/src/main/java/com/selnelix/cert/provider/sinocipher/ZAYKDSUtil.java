/*
 * Converts fixed-width key structures, whose numbers sit right-aligned in larger byte fields, into
 * compact byte forms and DER encodings built with Bouncy Castle. EC public keys become x followed
 * by y. RSA public keys become an X.509 SubjectPublicKeyInfo through RsaPubEnc, or a flat tagged
 * layout through RsaPubEnc_Ex. RSA private keys become a PKCS#8 PrivateKeyInfo through the
 * eight-argument RsaPriEnc, or a bare PKCS#1 RSAPrivateKey through the seven-argument one. The RSA
 * struct methods slice their fields by the bits count before calling the encoders, and the static
 * methods share no state.
 */
package com.selnelix.cert.provider.sinocipher;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

public class ZAYKDSUtil {

	
	public static final String PUBLICKEY = "publicKey";
	public static final String PRIVATEKEY = "privateKey";
	public static final String ENCRYPTEDPRIVATEKEY = "encryptedPrivateKey";
	
	/** SM2公钥结构转换成bytes，公钥格式 xy 各32byte
	 * @param publicKey - 公钥xy分量，64byte
	 * @return 公钥byte数组，64byte
	 * @throws Exception 
	 * */
	public static byte [] ECCrefPublicKeyTobyte(ECCrefPublicKey publicKey) throws Exception {
		byte[] bytePubKey=null;
		try{
		    bytePubKey=new byte[64];
			// Takes the last 32 bytes of each coordinate field, so x and y must be at least 64
			// bytes long. A shorter or null field raises an exception that is rewrapped below. The
			// bits field is not read, so the output is always 64 bytes.
			System.arraycopy(publicKey.x,32,bytePubKey,0,32);
			System.arraycopy(publicKey.y,32,bytePubKey,32,32);
			
			return bytePubKey;
		}catch (Exception exception){
			// The new Exception keeps only the cause's toString text in its message; the cause
			// object itself is not attached.
			throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】",exception));
		}
	}
	
	public static byte [] ExECCrefPublicKeyTobyte(ExECCrefPublicKey publicKey) throws Exception {
		byte[] bytePubKey=null;
		try{
			//compute valid byte length of 'bits'
			int len = (publicKey.bits+7)/8;
			bytePubKey=new byte[len*2];
			//x and y are right-aligned in 96-byte fields
			System.arraycopy(publicKey.x,96-len,bytePubKey,0,len);
			System.arraycopy(publicKey.y,96-len,bytePubKey,bytePubKey.length-len,len);
			
			return bytePubKey;
		}catch (Exception exception){
			throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】",exception));
		}
	}
	
	
	public static byte[] RSArefPublicKeyTobyte(RSArefPublicKey publicKey) throws Exception{
		// mlen is the modulus length in bytes, so 2048 bits gives 256. Only the last 3 bytes of
		// the exponent field are kept, which holds exponents up to 0xFFFFFF such as 65537.
		int mlen = publicKey.bits/8;
		byte [] e = new byte[3];
		byte [] m = new byte[mlen];
		
		System.arraycopy(publicKey.e, publicKey.e.length-3, e, 0, 3);
		System.arraycopy(publicKey.m, publicKey.m.length-mlen, m, 0, mlen);
		
		// Writes the modulus and exponent hex to standard output on every call.
		System.out.println("e:" + Hex.toHexString(e));
		System.out.println("m:" + Hex.toHexString(m));
		
		// The encoding is built from the whole m field and the 3-byte exponent. Leading zero
		// padding in m does not change the integer that RsaPubEnc derives from it.
		return RsaPubEnc(publicKey.m,e);
	}
	
	
	/**
	 * Here bits is a byte count, not a bit count. The output is one tag byte, bits bytes of
	 * modulus, a zero byte, then 3 exponent bytes, bits+5 in all. For bits 256 the array is 261
	 * bytes, with m at 1..256, the zero at 257 and e at 258..260. The tag is 0x01, 0x02 or 0x04
	 * for 128, 256 or 512, and stays 0 for any other length.
	 */
	public static byte[] RsaPubEnc_Ex(int bits,byte[] m, byte[] e){
		byte[] rsaPub = new byte[bits+5];
		
		if(bits == 128)
			rsaPub[0] = 0x01;
		else if(bits == 256)
			rsaPub[0] = 0x02;
		else if(bits == 512)
			rsaPub[0] =0x04;
		
		System.arraycopy(m, m.length-bits, rsaPub, 1, bits);
		rsaPub[bits+1] =0;
		
		System.arraycopy(e, e.length-3, rsaPub, 2+bits, 3);
		
		return rsaPub;
	}
	
	
	public static byte[] RSArefPrivateKeyTobyte(RSArefPrivateKey privateKey) throws Exception{
		// Every field is right-aligned. The prime and pexp fields each hold two values in equal
		// halves, so the last mlen/2 bytes of each half are taken.
		int mlen = privateKey.bits/8;
		
		byte [] e = new byte[3];
		byte [] m = new byte[mlen];
		byte [] d = new byte[mlen];
		byte [] Prime1 = new byte[mlen/2];
		byte [] Prime2 = new byte[mlen/2];
		byte [] Prime1Ex = new byte[mlen/2];
		byte [] Prime2Ex = new byte[mlen/2];
		byte [] coef = new byte[mlen/2];
		
		
		System.arraycopy(privateKey.e, privateKey.e.length-3, e, 0, 3);
		System.arraycopy(privateKey.m, privateKey.m.length-mlen, m, 0, mlen);
		System.arraycopy(privateKey.d, privateKey.d.length-mlen, d, 0, mlen);
		// For bits 1024 and a 256-byte prime field, mlen/2 is 64, so Prime1 comes from bytes
		// 64..127 and Prime2 from bytes 192..255.
		System.arraycopy(privateKey.prime, privateKey.prime.length/2-mlen/2, Prime1, 0, mlen/2);
		System.arraycopy(privateKey.prime, privateKey.prime.length-mlen/2, Prime2, 0, mlen/2);
		System.arraycopy(privateKey.pexp, privateKey.pexp.length/2-mlen/2, Prime1Ex, 0, mlen/2);
		System.arraycopy(privateKey.pexp, privateKey.pexp.length-mlen/2, Prime2Ex, 0, mlen/2);
		System.arraycopy(privateKey.coef, privateKey.coef.length-mlen/2, coef, 0, mlen/2);
		
		
		// Only the modulus and public exponent are printed to standard output, not the private
		// values.
		System.out.println("m:" + Hex.toHexString(m));
		System.out.println("e:" + Hex.toHexString(e));
		
		// Calls the eight-argument RsaPriEnc, so the result is a PKCS#8 PrivateKeyInfo rather than
		// a bare RSAPrivateKey.
		return RsaPriEnc(m,e,d,Prime1,Prime2,Prime1Ex,Prime2Ex,coef);
		
	}
	

	public static byte[] RsaPubEnc(byte[] m, byte[] e){
		//prefix a zero byte so the modulus stays positive
		byte[] mTmp = null;
		if(m[0] > 0x7F){
			mTmp = new byte[m.length+1];
			mTmp[0] = 0x00;
			System.arraycopy(m, 0, mTmp, 1, m.length);
		}else{
			mTmp = new byte[m.length];
			System.arraycopy(m, 0, mTmp, 0, m.length);
		}

        try{
			ASN1EncodableVector RSA = new ASN1EncodableVector();
			ASN1EncodableVector v = new ASN1EncodableVector();
			// fromUnsignedByteArray reads the bytes as unsigned, so the modulus integer is
			// non-negative whether or not a zero byte was prefixed.
			BigInteger mt = BigIntegers.fromUnsignedByteArray(mTmp);
            v.add(new ASN1Integer(mt));
            // ASN1Integer(byte[]) takes e as a ready two's-complement encoding, so the 3 bytes 01
            // 00 01 yield 65537.
            v.add(new ASN1Integer(e));
            
            //RSAPublicKey ::= SEQUENCE {
            //    modulus            INTEGER,           -- n
            //    publicExponent     INTEGER            -- e
            //}
            byte[] pubEnc = new DERSequence(v).getEncoded();
            v = new ASN1EncodableVector();
            // The rsaEncryption OID with NULL parameters forms the AlgorithmIdentifier, and the
            // BIT STRING wraps the RSAPublicKey DER.
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"));
            v.add(DERNull.INSTANCE);
            RSA.add(new DERSequence(v));
            RSA.add(new DERBitString(pubEnc));
            //SubjectPublicKeyInfo
			return new DERSequence(RSA).getEncoded();
        }
        catch (Exception Ex) { Ex.printStackTrace();}
        // An encoding failure is only printed, so callers must handle a null result.
        return null;
	}
	
	
	/**
	 * Builds a PKCS#8 PrivateKeyInfo whose OCTET STRING holds a version 0 RSAPrivateKey, with the
	 * eight numbers in PKCS#1 order.
	 */
	public static byte[] RsaPriEnc(byte[] Modulus, byte[] pube, byte[] prie, byte[] Prime1, byte[] Prime2,
			byte[] Prime1Ex, byte[] Prime2Ex, byte[] Coefficient){
		byte priEnc[];
        try{
        	
        	//prefix a zero byte so each value stays positive
        	byte[] mTmp = null;
    		// The modulus is masked with 0xFF so that its top bit is tested as unsigned. The zero
    		// prefix matters here because ASN1Integer(byte[]) below reads mTmp as two's
    		// complement, so a leading byte of 0x80 or more would otherwise encode a negative
    		// number.
    		if((Modulus[0] & 0xFF) > 0x7F){
    			mTmp = new byte[Modulus.length+1];
    			mTmp[0] = 0x00;
    			System.arraycopy(Modulus, 0, mTmp, 1, Modulus.length);
    		}else{
    			mTmp = new byte[Modulus.length];
    			System.arraycopy(Modulus, 0, mTmp, 0, Modulus.length);
    		}
    		
    		byte[] dTmp = null;
    		if(prie[0] > 0x7F){
    			dTmp = new byte[prie.length+1];
    			dTmp[0] = 0x00;
    			System.arraycopy(prie, 0, dTmp, 1, prie.length);
    		}else{
    			dTmp = new byte[prie.length];
    			System.arraycopy(prie, 0, dTmp, 0, prie.length);
    		}
    		
    		byte[] p1Tmp = null;
    		if(Prime1[0] > 0x7F){
    			p1Tmp = new byte[Prime1.length+1];
    			p1Tmp[0] = 0x00;
    			System.arraycopy(Prime1, 0, p1Tmp, 1, Prime1.length);
    		}else{
    			p1Tmp = new byte[Prime1.length];
    			System.arraycopy(Prime1, 0, p1Tmp, 0, Prime1.length);
    		}
    		
    		byte[] p2Tmp = null;
    		if(Prime2[0] > 0x7F){
    			p2Tmp = new byte[Prime2.length+1];
    			p2Tmp[0] = 0x00;
    			System.arraycopy(Prime2, 0, p2Tmp, 1, Prime2.length);
    		}else{
    			p2Tmp = new byte[Prime2.length];
    			System.arraycopy(Prime2, 0, p2Tmp, 0, Prime2.length);
    		}
    		
    		
    		byte[] p1xTmp = null;
    		if(Prime1Ex[0] > 0x7F){
    			p1xTmp = new byte[Prime1Ex.length+1];
    			p1xTmp[0] = 0x00;
    			System.arraycopy(Prime1Ex, 0, p1xTmp, 1, Prime1Ex.length);
    		}else{
    			p1xTmp = new byte[Prime1Ex.length];
    			System.arraycopy(Prime1Ex, 0, p1xTmp, 0, Prime1Ex.length);
    		}
    		
    		byte[] p2xTmp = null;
    		if(Prime2Ex[0] > 0x7F){
    			p2xTmp = new byte[Prime2Ex.length+1];
    			p2xTmp[0] = 0x00;
    			System.arraycopy(Prime2Ex, 0, p2xTmp, 1, Prime2Ex.length);
    		}else{
    			p2xTmp = new byte[Prime2Ex.length];
    			System.arraycopy(Prime2Ex, 0, p2xTmp, 0, Prime2Ex.length);
    		}
    		
    		byte[] cTmp = null;
    		if(Coefficient[0] > 0x7F){
    			cTmp = new byte[Coefficient.length+1];
    			cTmp[0] = 0x00;
    			System.arraycopy(Coefficient, 0, cTmp, 1, Coefficient.length);
    		}else{
    			cTmp = new byte[Coefficient.length];
    			System.arraycopy(Coefficient, 0, cTmp, 0, Coefficient.length);
    		}
        	
            
            ASN1EncodableVector v = new ASN1EncodableVector();
            
            v.add(new ASN1Integer(0));
            v.add(new ASN1Integer(mTmp));


            // new BigInteger(pube) reads the exponent as signed two's complement, so the array 01
            // 00 01 gives 65537.
            BigInteger pub = new BigInteger(pube);

            v.add(new ASN1Integer(pub));
            
            // The remaining values go through fromUnsignedByteArray, which reads the bytes as
            // unsigned, so each of them is non-negative.
            BigInteger pri = BigIntegers.fromUnsignedByteArray(dTmp);
            v.add(new ASN1Integer(pri));
            
            BigInteger pri1 = BigIntegers.fromUnsignedByteArray(p1Tmp);
            v.add(new ASN1Integer(pri1));
            BigInteger pri2 = BigIntegers.fromUnsignedByteArray(p2Tmp);
            v.add(new ASN1Integer(pri2));
            BigInteger pri1Ex = BigIntegers.fromUnsignedByteArray(p1xTmp);
            v.add(new ASN1Integer(pri1Ex));
            BigInteger pri2Ex = BigIntegers.fromUnsignedByteArray(p2xTmp);
            v.add(new ASN1Integer(pri2Ex));
            BigInteger Coeffi = BigIntegers.fromUnsignedByteArray(cTmp);
            v.add(new ASN1Integer(Coeffi));
            priEnc =  new DERSequence(v).getEncoded();
            
            v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1"));
            v.add(DERNull.INSTANCE);
            
            //PrivateKeyInfo: version, AlgorithmIdentifier, RSAPrivateKey
            ASN1EncodableVector RSA = new ASN1EncodableVector();
            // PrivateKeyInfo version 0 comes first, then the rsaEncryption AlgorithmIdentifier,
            // then the RSAPrivateKey DER as an OCTET STRING.
            RSA.add(new ASN1Integer(0)); 
            RSA.add(new DERSequence(v));
            RSA.add(new DEROctetString(priEnc));

			return new DERSequence(RSA).getEncoded();
        }
        catch (Exception Ex) { Ex.printStackTrace();}
        // Failures print a stack trace and return null.
        return null;
	}
	
	
	/**
	 * Builds a bare PKCS#1 RSAPrivateKey with the public exponent fixed at 0x10001 (65537). Every
	 * other value goes as raw bytes to ASN1Integer(byte[]), which reads them as two's complement,
	 * so callers must add a leading zero to any value whose top bit is set. On failure it prints
	 * the stack trace and returns null.
	 */
	public static byte[] RsaPriEnc(byte[] Modulus, byte[] prie, byte[] Prime1, byte[] Prime2,
			byte[] Prime1Ex, byte[] Prime2Ex, byte[] Coefficient){
		try{
            
            ASN1EncodableVector v = new ASN1EncodableVector();
            
            v.add(new ASN1Integer(0));

            v.add(new ASN1Integer(Modulus));
            v.add(new ASN1Integer(0x10001));

            v.add(new ASN1Integer(prie));
            v.add(new ASN1Integer(Prime1));
            v.add(new ASN1Integer(Prime2));
            v.add(new ASN1Integer(Prime1Ex));
            v.add(new ASN1Integer(Prime2Ex));
            v.add(new ASN1Integer(Coefficient));

            
            //RSAPrivateKey ::= SEQUENCE {
            //    version           Version,
            //    modulus           INTEGER,  -- n
            //    publicExponent    INTEGER,  -- e
            //    privateExponent   INTEGER,  -- d
            //    prime1            INTEGER,  -- p
            //    prime2            INTEGER,  -- q
            //    exponent1         INTEGER,  -- d mod (p-1)
            //    exponent2         INTEGER,  -- d mod (q-1) 
            //    coefficient       INTEGER,  -- (inverse of q) mod p
            //    otherPrimeInfos   OtherPrimeInfos OPTIONAL 
            //}
            
			return new DERSequence(v).getEncoded();
        }
        catch (Exception Ex) { Ex.printStackTrace();}
        return null; 	
	}
	
}
