/*
 * Builds and opens SM2 digital envelopes that carry an SM2 key pair, using BouncyCastle DER
 * encoding and a ZaykManageClass device handle. The Get methods have the device make a new key
 * pair, encrypt its 32-byte private value D with a fresh random 16-byte SM4 key, have the device
 * encrypt that SM4 key with the SM2 public key at the given index, and DER-encode the pieces.
 * GetSM2EnvelopData builds its parts with SM2PublicEncode and SM2CipherEncode, while
 * GetSM2EnvelopData_EX uses GenAlgID and SM2CipherEncode_EX. The Set methods reverse this: they
 * parse an envelope, have the device decrypt the SM4 key with the key at decIndex, SM4-decrypt D,
 * and import the public and private parts at sm2Index. Get methods return null on any failure, and
 * Set methods return 0 on success or a numeric code for the step that failed.
 */
package org.ralvirio.hsm;

import com.rentetia.ciphercard.ZaykManageClass;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Map;
import java.util.Random;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

/**
 * Has only static methods and no fields, and each Get and Set method creates its own
 * ZaykManageClass and SM4Module, so calls share no state on the Java side.
 */
public class SM2Envelop {

	
	/**
	 * 编码SM2的公钥
	 * @param bitLen
	 * @param X
	 * @param Y
	 * @return
	 */
    public static DERSequence SM2PublicEncode(int bitLen, byte[] X, byte[] Y)   
    { 
    	// The order is INTEGER bitLen, then OCTET STRING X, then Y; SetSM2EnvelopData skips the
    	// first element and reads X then Y, so the order must match. Any exception is printed and
    	// turned into null.
    	try{
	    	ASN1EncodableVector v = new ASN1EncodableVector();   
	         
	        v.add(new DERInteger(bitLen));   
	        v.add(new DEROctetString(X));   
	        v.add(new DEROctetString(Y));
	         
	        return new DERSequence(v);
    	}catch(Exception ee){
    		ee.printStackTrace();
    		return null;
    	}
    } 
    
    /**
     * 编码SM2密文
     * @param X
     * @param Y
     * @param M
     * @param L
     * @param C
     * @return
     */
    public static DERSequence SM2CipherEncode(byte[] X, byte[] Y, byte[] M, int L, byte[] C)   
    { 
    	// The element order X, Y, M, INTEGER L, C is the order SetSM2EnvelopData reads. That
    	// method uses L as the count of C bytes to copy, so an L larger than C makes its copy
    	// throw and return 36890.
    	try {
	    	ASN1EncodableVector v = new ASN1EncodableVector();   
	          
	        v.add(new DEROctetString(X));   
	        v.add(new DEROctetString(Y));
	        v.add(new DEROctetString(M));
	        v.add(new DERInteger(L));
	        v.add(new DEROctetString(C));
	          
	        return new DERSequence(v);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
        return null;
    }
    /**
     * 获取算法标示ID
     * @return
     */
    public static DERSequence GenAlgID() {
        try {
        	ASN1EncodableVector v = new ASN1EncodableVector();   
            // The sequence holds only this one object identifier. GetSM2EnvelopData_EX puts it
            // first in the envelope, and SetSM2EnvelopData009 skips that element without
            // inspecting it.
            v.add( new DERObjectIdentifier("1.2.156.10197.1.104"));
			return new DERSequence(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
    /**
     * 编码SM2密文
     * @param X
     * @param Y
     * @param M
     * @param C
     * @return
     */
    public static DERSequence SM2CipherEncode_EX(byte[] X, byte[] Y, byte[] M,  byte[] C)   
    { 
    	try {
	    	ASN1EncodableVector v = new ASN1EncodableVector();   
	          
	        // X and Y become positive INTEGERs (signum 1), so their DER form may lose leading zero
	        // bytes or gain one when the top bit is set. SetSM2EnvelopData009 restores a 32-byte
	        // width; for example, an X starting with 0x00 encodes in 31 bytes and decodes back to
	        // 32. M and C stay octet strings, and there is no length field.
	        v.add(new ASN1Integer(new BigInteger(1, X)));   
	        v.add(new ASN1Integer(new BigInteger(1, Y)));
	        v.add(new DEROctetString(M));
	        v.add(new DEROctetString(C));
	          
	        return new DERSequence(v);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
        return null;
    }
    
    
    /**
	 * 获得SM2数字信封  组包格式 (标准)
	 * @param index
	 * @return
	 */
	public static byte[] GetSM2EnvelopData_EX(int index){
		SM4Module SM4Mod=new SM4Module();
		byte sm4Key[]=new byte[16];
		byte[] pubX=new byte[32];
		byte[] pubY=new byte[32];
		byte[] X=new byte[32];
		byte[] Y=new byte[32];
		byte[] M=new byte[32];
		byte[] D=new byte[32];
        byte[] pairDEnc=null;
        byte[] SM2EncData=null;
        // Sized for a 0x04 prefix byte plus 32-byte X and 32-byte Y.
        byte[] SM2PublicKey=new byte[65];
        ZAYKLog.ZAYK_LOG("==========================>GetSM2EnvelopData begain", 0);
    
        ZaykManageClass zaykClass = new ZaykManageClass();
        // Initialize(1) fixes the device mode here, while the Set methods pass the caller's
        // devFlag.
        zaykClass.Initialize(1);
        byte[] Data=zaykClass.GenSM2KeyPair();
        if(Data==null){
        	ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData GenSM2KeyPair Err", 0);
        	return null;
        }
        
        // The key pair result is read as X at bytes 0..31, Y at 32..63 and D at 64..95, so it must
        // hold at least 96 bytes.
        System.arraycopy(Data, 0, pubX, 0, 32);
        System.arraycopy(Data, 32, pubY, 0, 32);
        System.arraycopy(Data, 64, D, 0, 32);
        
		// A new random SM4 key is made for each envelope. It protects only D and travels
		// SM2-encrypted.
		Random ra=new SecureRandom();
		ra.nextBytes(sm4Key);
		
		// The Set methods accept this encrypted D only when it is exactly 32 bytes long.
		pairDEnc=SM4Mod.SM4ECBEncryptNoPading(sm4Key, D);
		if(pairDEnc==null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM4ECBEncrypt Err", 0);
			return null;
		}
		
		// Builds 0x04, X, Y. This 65-byte array goes into a BIT STRING, and SetSM2EnvelopData009
		// takes X and Y from its last 64 bytes, so the prefix is skipped on reading.
		SM2PublicKey[0]=0x04;
		System.arraycopy(pubX, 0, SM2PublicKey, 1, 32);
        System.arraycopy(pubY, 0, SM2PublicKey, 33, 32);
        
		// The device encrypts the SM4 key with the public key in slot index. The result is split
		// into X (0..31), Y (32..63), M (64..95) and the remainder as C; for example, a 112-byte
		// result leaves 16 bytes of C.
		SM2EncData=zaykClass.SM2PublicEnc(index, sm4Key);
		if(SM2EncData==null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM2PublicEnc Err", 0);
			return null;
		}
		System.arraycopy(SM2EncData, 0, X, 0, 32);
        System.arraycopy(SM2EncData, 32, Y, 0, 32);
        System.arraycopy(SM2EncData, 64, M, 0, 32);
        // D is reused to hold the C part, since the private value is already stored encrypted in
        // pairDEnc. A result under 96 bytes gives a negative size and throws.
        D=new byte[SM2EncData.length-96];//ciphtext ENC SM2
        System.arraycopy(SM2EncData, 96, D, 0, SM2EncData.length-96);
        
        DERSequence cipher=SM2CipherEncode_EX(X, Y, M, D);
        if(cipher == null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM2CipherEncode Err", 0);
			return null;
		}
        
        try {
        	
        	// The envelope holds, in order, the algorithm id sequence, the ciphertext sequence,
        	// the public key BIT STRING and the encrypted D BIT STRING. SetSM2EnvelopData009 reads
        	// these same four positions.
        	ASN1EncodableVector v = new ASN1EncodableVector();   
            v.add(SM2Envelop.GenAlgID());
            v.add(cipher);
            v.add(new DERBitString(SM2PublicKey));
            v.add(new DERBitString(pairDEnc));
			// Returns the DER bytes of the whole envelope; any encoding exception is logged and
			// gives null.
			return new DERSequence(v).getEncoded();
		} catch (Exception e) {
			ZAYKLog.ZAYK_LOG("Exception="+e.getMessage(), 0);
			return null;
		}      
	}
	
	/**
	 * 获得SM2数字信封
	 * @param index
	 * @return
	 */
	public static byte[] GetSM2EnvelopData(int index){
		SM4Module SM4Mod=new SM4Module();
		byte sm4Key[]=new byte[16];
		byte[] pubX=new byte[32];
		byte[] pubY=new byte[32];
		byte[] X=new byte[32];
		byte[] Y=new byte[32];
		byte[] M=new byte[32];
		byte[] D=new byte[32];
        byte[] pairDEnc=null;
        byte[] SM2EncData=null;
        ZAYKLog.ZAYK_LOG("==========================>GetSM2EnvelopData begain", 0);
        
        ZaykManageClass zaykClass = new ZaykManageClass();
        zaykClass.Initialize(1);
        byte[] Data=zaykClass.GenSM2KeyPair();
        if(Data==null){
        	ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData GenSM2KeyPair Err", 0);
        	return null;
        }
        System.arraycopy(Data, 0, pubX, 0, 32);
        System.arraycopy(Data, 32, pubY, 0, 32);
        System.arraycopy(Data, 64, D, 0, 32);
        
		Random ra=new SecureRandom();
		ra.nextBytes(sm4Key);
		
		pairDEnc=SM4Mod.SM4ECBEncryptNoPading(sm4Key, D);
		if(pairDEnc==null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM4ECBEncrypt Err", 0);
			return null;
		}
		
		// 256 is written as the bit-length field, which SetSM2EnvelopData skips when reading.
		DERSequence pub =SM2PublicEncode(256, pubX, pubY);
		if(pub == null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM4ECBEncrypt Err", 0);
			return null;
		}
			
		SM2EncData=zaykClass.SM2PublicEnc(index, sm4Key);
		if(SM2EncData==null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM2PublicEnc Err", 0);
			return null;
		}
		System.arraycopy(SM2EncData, 0, X, 0, 32);
        System.arraycopy(SM2EncData, 32, Y, 0, 32);
        System.arraycopy(SM2EncData, 64, M, 0, 32);
        D=new byte[SM2EncData.length-96];//ciphtext ENC SM2
        System.arraycopy(SM2EncData, 96, D, 0, SM2EncData.length-96);
        
        // D.length becomes the L field, which tells the receiver how many C bytes to copy; here it
        // equals C's actual length.
        DERSequence cipher=SM2CipherEncode(X, Y, M, D.length, D);
        if(cipher == null){
			ZAYKLog.ZAYK_LOG("----------------->GetSM2EnvelopData SM2CipherEncode Err", 0);
			return null;
		}
        
        try {
        	
        	ASN1EncodableVector v = new ASN1EncodableVector();   
            // These two integers fill the first two envelope slots. SetSM2EnvelopData requires
            // both to be present and to be INTEGERs.
            v.add(new DERInteger(0x20400L));   
            v.add(new DERInteger(0x401L));
            v.add(cipher);
            v.add(pub);
            // Unlike the _EX layout, the public key is the SM2PublicEncode sequence and the
            // encrypted D is an OCTET STRING, which matches what SetSM2EnvelopData casts to.
            v.add(new DEROctetString(pairDEnc));
			return new DERSequence(v).getEncoded();
		} catch (Exception e) {
			ZAYKLog.ZAYK_LOG("Exception="+e.getMessage(), 0);
			return null;
		}      
	}
	
	/**
	 * 设置SM2数字信封
	 * @param decIndex
	 * @param sm2Index
	 * @param inData
	 * @return
	 */
	public static int SetSM2EnvelopData(int decIndex,int sm2Index,byte[] inData,int devFlag){
		// Each missing or wrong-length field returns its own code before any device call. An
		// element of an unexpected ASN.1 type throws ClassCastException and ends as 36890.
		int type=0,retErrCode=0;
		Object obj=null;
		Map mapData=null;
		
		byte[] encX=new byte[32];
		byte[] encY=new byte[32];
		byte[] encM=new byte[32];
		byte[] encC=new byte[32];
		int encCLen=0;
		byte[] pubX=new byte[32];
		byte[] pubY=new byte[32];
		byte[] priD=null;
		byte[] sm4Enc=null;
		byte[] sm4Key=null;
		byte[] tmp=null;
		
		// A null input returns 36866 before any logging or parsing.
		if(inData==null)
			return 36866;
		
		ZAYKLog.ZAYK_LOG("==========================>SetSM2EnvelopData begain", 0);
		ZAYKLog.ZAYK_LOG("==========================>SetSM2EnvelopData decIndex="+decIndex
				+"sm2Index="+sm2Index+" inData="+new String(Base64.encode(inData)), 0);
		
		SM4Module SM4Mod=new SM4Module();
		
		ASN1InputStream aIn = new ASN1InputStream(inData);
		ASN1Sequence seq=null;
		Enumeration e,tagSeq;
		ASN1Primitive derObj=null;
		ASN1Sequence derSeq=null;
		try {
			// Only the first DER object is read, and any bytes after it are ignored. A top object
			// that is not a sequence throws, and so does a null result from empty input at
			// getObjects; both end as 36890.
			derObj=aIn.readObject();
			seq = (ASN1Sequence)derObj;
			e = seq.getObjects();
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析非对称算法 Err", 0);
				return 36867;
			}
			
			type=((ASN1Integer)e.nextElement()).getValue().intValue();
			
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析对称算法 Err", 0);
				return 36868;
			}
			type=((ASN1Integer)e.nextElement()).getValue().intValue();
			
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 Err", 0);
				return 36869;
			}
			
			derSeq=(ASN1Sequence)e.nextElement();
			tagSeq=derSeq.getObjects();
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 X Err", 0);
				return 36871;
			}
			encX=((DEROctetString)tagSeq.nextElement()).getOctets();
			// X and Y may be 32 or 64 bytes long. The copy below takes the last 32 bytes, so a
			// 64-byte X contributes its bytes 32..63.
			if(encX.length!=64 && encX.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 length Err", 0);
				return 36870;
			}
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构  Y Err", 0);
				return 36873;
			}
			encY=((DEROctetString)tagSeq.nextElement()).getOctets();
			if(encY.length!=64 && encY.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 length Err", 0);
				return 36872;
			}
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构  M Err", 0);
				return 36874;
			}
			// M's length is not tested here, but the later copy takes its first 32 bytes, so a
			// shorter M throws and returns 36890.
			encM=((DEROctetString)tagSeq.nextElement()).getOctets();
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 CLen Err", 0);
				return 36875;
			}
			// encCLen comes from the sender's L field and sets how many C bytes are copied. A
			// value above C's length, or a negative one, makes the buffer sizing or copy throw and
			// return 36890.
			encCLen=((ASN1Integer)tagSeq.nextElement()).getValue().intValue();
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 C Err", 0);
				return 36877;
			}
			encC=((DEROctetString)tagSeq.nextElement()).getOctets();
			
			
			// A missing public key structure returns 36878 without a log line.
			if(e.hasMoreElements()==false){
				return 36878;
			}
			
			derSeq=(ASN1Sequence)e.nextElement();
			tagSeq=derSeq.getObjects();
			// The first public-structure element (the bit length) is skipped whatever it is. With
			// a two-element sequence holding only X and Y, X would be skipped, Y read as pubX, and
			// the method would return 36882.
			if(tagSeq.hasMoreElements())
				tagSeq.nextElement();
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析公钥结构 pubX Err", 0);
				return 36880;
			}
			// pubX and pubY are used as their first 32 bytes each in the import buffer, so shorter
			// values throw there.
			pubX=((DEROctetString)tagSeq.nextElement()).getOctets();
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析公钥结构 pubY Err", 0);
				return 36882;
			}
			pubY=((DEROctetString)tagSeq.nextElement()).getOctets();
			
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析SM4加密后的私钥 Err", 0);
				return 36884;
			}
			sm4Enc=((DEROctetString)e.nextElement()).getOctets();
			if(sm4Enc.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析SM4加密后的私钥 length Err", 0);
				return 36883;
			}
			
			ZaykManageClass zaykClass = new ZaykManageClass();
		    // devFlag both initializes the device and later selects SM2PriDec when it is 1, or
		    // ZaykSM2PriDec for any other value.
		    zaykClass.Initialize(devFlag);
			
			// Rebuilds the flat ciphertext X, Y, M, C, the same layout the Get methods split
			// apart; for example, an encCLen of 16 gives a 112-byte buffer.
			tmp=new byte[96+encCLen];
			System.arraycopy(encX, encX.length-32, tmp, 0, 32);
			System.arraycopy(encY, encY.length-32, tmp, 32, 32);
			System.arraycopy(encM, 0, tmp, 64, 32);
			System.arraycopy(encC, 0, tmp, 96, encCLen);
			
			if(devFlag==1)
				sm4Key=zaykClass.SM2PriDec(decIndex, tmp);
			else
				sm4Key=zaykClass.ZaykSM2PriDec(decIndex, tmp);
			
			if(sm4Key==null){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM2PriDec  Err", 0);
				return 36885;
			}
			
			// A decrypted key of any length other than 16 returns 36886.
			if(sm4Key.length!=16){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM2PriDec  length Err", 0);
				return 36886;
			}
			
			ZAYKLog.ZAYK_LOG("sm4Enc="+new String(Base64.encode(sm4Enc)), 0);
			
			// The recovered SM4 key decrypts the 32-byte block back to D, and a result other than
			// 32 bytes returns 36888.
			priD=SM4Mod.SM4ECBDecryptNoPading(sm4Key, sm4Enc);
			if(priD==null){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM4ECBDecrypt  Err", 0);
				return 36887;
			}
			
			if(priD.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM4ECBDecrypt D  length Err", 0);
				return 36888;
			}
			// The import material is public X, public Y and then D, 32 bytes each, the same layout
			// GenSM2KeyPair returned on the Get side.
			tmp=new byte[96];
			System.arraycopy(pubX, 0, tmp, 0, 32);
			System.arraycopy(pubY, 0, tmp, 32, 32);
			System.arraycopy(priD, 0, tmp, 64, 32);
			
			// Stores the pair in slot sm2Index with the fixed string argument; any nonzero return
			// maps to 36889.
			retErrCode=zaykClass.ImportSM2(sm2Index, "12345678", tmp);
			if(retErrCode!=0){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData ImportSM2  Err", 0);
				return 36889;
			}
			
		} catch (Exception ex) {
			// Any exception from decoding, casting, copying or device calls ends here as 36890.
			ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData Ex="+ex.getMessage(), 0);
			return 36890;
		}
		
		ZAYKLog.ZAYK_LOG("======================>SetSM2EnvelopData OK", 0);
		return 0;
	}
	
	/**
	 * 设置SM2数字信封 009
	 * @param decIndex
	 * @param sm2Index
	 * @param inData
	 * @return
	 */
	public static int SetSM2EnvelopData009(int decIndex,int sm2Index,byte[] inData,int devFlag){
		// Reads the GetSM2EnvelopData_EX layout: an algorithm id, a ciphertext with INTEGER X and
		// Y and no length field, a BIT STRING public key, and a BIT STRING encrypted D. Error
		// codes match SetSM2EnvelopData for the same fields.
		int type=0,retErrCode=0;
		Object obj=null;
		Map mapData=null;
		byte[] encX=new byte[32];
		byte[] encY=new byte[32];
		byte[] encM=new byte[32]; 
		byte[] encC=new byte[32];
		int encCLen=0;
		byte[] pubXY=new byte[64];
		byte[] pubX=new byte[32];
		byte[] pubY=new byte[32];
		byte[] priD=null;
		byte[] sm4Enc=null;
		byte[] sm4Key=null;
		byte[] tmp=null;
		
		if(inData==null)
			return 36866;
		
		ZAYKLog.ZAYK_LOG("==========================>SetSM2EnvelopData begain", 0);
		ZAYKLog.ZAYK_LOG("==========================>SetSM2EnvelopData decIndex="+decIndex
				+"sm2Index="+sm2Index+" inData="+new String(Base64.encode(inData)), 0);
		
		SM4Module SM4Mod=new SM4Module();
		
		ASN1InputStream aIn = new ASN1InputStream(inData);
		ASN1Sequence seq=null;
		Enumeration e,tagSeq;
		ASN1Primitive derObj=null;
		ASN1Sequence derSeq=null;
		try {
			derObj=aIn.readObject();
			seq = (ASN1Sequence)derObj;
			e = seq.getObjects();
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析非对称算法 Err", 0);
				return 36867;
			}
			
			// The algorithm id element is skipped without looking at its content.
			e.nextElement();
			
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 Err", 0);
				return 36869;
			}
			
			derSeq=(ASN1Sequence)e.nextElement();
			tagSeq=derSeq.getObjects();
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 X Err", 0);
				return 36871;
			}
			// asUnsignedByteArray left-pads to 32 bytes, so a 31-byte DER integer comes back as 32
			// bytes.
			encX=BigIntegers.asUnsignedByteArray(32, ((ASN1Integer)tagSeq.nextElement()).getPositiveValue());
			if(encX.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 length Err", 0);
				return 36870;
			}
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构  Y Err", 0);
				return 36873;
			}
			encY=BigIntegers.asUnsignedByteArray(32, ((ASN1Integer)tagSeq.nextElement()).getPositiveValue());
			if(encY.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 length Err", 0);
				return 36872;
			}
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构  M Err", 0);
				return 36874;
			}
			encM=((DEROctetString)tagSeq.nextElement()).getOctets();
			
			if(tagSeq.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析加密结构 C Err", 0);
				return 36877;
			}
			// C's length comes from the octet string itself, since this layout has no L field.
			encC=((DEROctetString)tagSeq.nextElement()).getOctets();
			
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析公钥结构 pubY Err", 0);
				return 36882;
			}
			// The public key's content bytes are kept whole; only the last 64 are used later as X
			// and Y, so the 65-byte 0x04-prefixed key from GetSM2EnvelopData_EX fits.
			pubXY=((DERBitString)e.nextElement()).getBytes();
			
			if(e.hasMoreElements()==false){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析SM4加密后的私钥 Err", 0);
				return 36884;
			}
			// Here encrypted D is a BIT STRING rather than an OCTET STRING, but it still must be
			// exactly 32 bytes.
			sm4Enc=((DERBitString)e.nextElement()).getBytes();
			if(sm4Enc.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData 解析SM4加密后的私钥 length Err", 0);
				return 36883;
			}
			
			ZaykManageClass zaykClass = new ZaykManageClass();
		    zaykClass.Initialize(devFlag);
			
		    encCLen=encC.length;
			tmp=new byte[96+encCLen];
			// X and Y were already padded to 32 bytes, so they are copied from offset 0 rather
			// than from the tail.
			System.arraycopy(encX, 0, tmp, 0, 32);
			System.arraycopy(encY, 0, tmp, 32, 32);
			System.arraycopy(encM, 0, tmp, 64, 32);
			System.arraycopy(encC, 0, tmp, 96, encCLen);
			
			if(devFlag==1)
				sm4Key=zaykClass.SM2PriDec(decIndex, tmp);
			else
				sm4Key=zaykClass.ZaykSM2PriDec(decIndex, tmp);
			
			if(sm4Key==null){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM2PriDec  Err", 0);
				return 36885;
			}
			
			if(sm4Key.length!=16){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM2PriDec  length Err", 0);
				return 36886;
			}
			
			ZAYKLog.ZAYK_LOG("sm4Enc="+new String(Base64.encode(sm4Enc)), 0);
			
			priD=SM4Mod.SM4ECBDecryptNoPading(sm4Key, sm4Enc);
			if(priD==null){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM4ECBDecrypt  Err", 0);
				return 36887;
			}
			
			if(priD.length!=32){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM4ECBDecrypt D  length Err", 0);
				return 36888;
			}
			tmp=new byte[96];
			// For a 65-byte pubXY, X comes from bytes 1..32 and Y from bytes 33..64; a value under
			// 64 bytes gives a negative offset and throws.
			System.arraycopy(pubXY, pubXY.length-64, tmp, 0, 32);
			System.arraycopy(pubXY, pubXY.length-32, tmp, 32, 32);
			System.arraycopy(priD, 0, tmp, 64, 32);
			
			// The import and its error mapping are the same as in SetSM2EnvelopData.
			retErrCode=zaykClass.ImportSM2(sm2Index, "12345678", tmp);
			if(retErrCode!=0){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData ImportSM2  Err", 0);
				return 36889;
			}
			
		} catch (Exception ex) {
			ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData Ex="+ex.getMessage(), 0);
			return 36890;
		}
		
		ZAYKLog.ZAYK_LOG("======================>SetSM2EnvelopData OK", 0);
		return 0;
	}
	
	
	/**
	 * 设置SM2数字信封
	 * @param decIndex
	 * @param sm2Index
	 * @param inData
	 * @return
	 */
	public static int SetSM2EnvelopData_Ex(int decIndex,int sm2Index,byte[] inData,int devFlag){
		// Runs the decrypt-and-import steps on Base64 constants in the method body: an SM2
		// ciphertext, an SM4-encrypted block and a 64-byte public key. The return codes are the
		// same as in the other Set methods.
		int type=0,retErrCode=0;
		Object obj=null;
		Map mapData=null;
		
		byte[] encX=new byte[32];
		byte[] encY=new byte[32];
		byte[] encM=new byte[32];
		byte[] encC=new byte[32];
		int encCLen=0;
		byte[] pubX=new byte[32];
		byte[] pubY=new byte[32];
		byte[] priD=null;
		byte[] sm4Enc=null;
		byte[] sm4Key=null;
		byte[] tmp=null;
		
		if(inData==null)
			return 36866;
		
		ZAYKLog.ZAYK_LOG("==========================>SetSM2EnvelopData begain", 0);
		ZAYKLog.ZAYK_LOG("==========================>SetSM2EnvelopData decIndex="+decIndex
				+"sm2Index="+sm2Index+" inData="+new String(Base64.encode(inData)), 0);
		
		SM4Module SM4Mod=new SM4Module();
		try {
			ZaykManageClass zaykClass = new ZaykManageClass();
		    zaykClass.Initialize(devFlag);
		    
			//测试数据
			tmp=Base64.decode(("Nzgf+/6Vd1KvetZJQVZ+nWI28tuEEwUuv/4dvHk7kELB"
	                +"dw220p+R8kkQPiGQESze4+bzNmtYA00Agcnlo/BhnI7+6Z9rSSU"
	                +"pyTpsvL7VyDznN5DNIq/osBNhnihnbmlJZfF/ugOf9/oV77f/2U"
	                +"TeFA==").getBytes());
			// The decoded ciphertext goes to the device as is, in the flat form that the other Set
			// methods assemble in tmp.
			if(devFlag==1)
				sm4Key=zaykClass.SM2PriDec(decIndex, tmp);
			else
				sm4Key=zaykClass.ZaykSM2PriDec(decIndex, tmp);
			
			if(sm4Key==null){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM2PriDec  Err", 0);
				return 36885;
			}
			
			if(sm4Key.length!=16){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM2PriDec  length Err", 0);
				return 36886;
			}
			
			sm4Enc=Base64.decode(("zeS0t/VvoyFAFh6wud1Dj83ktLf"
               +"1b6MhQBYesLndQ48Q1vSpe9qWT8j"
               +"pAa8RYcOz1b9Sb0rc4NaL2Xxf+gmOew==").getBytes());
			
			System.out.println("sm4Enc="+new String(Base64.encode(sm4Enc)));
			
			// priD must hold at least 64 bytes, because the private value is taken from its bytes
			// 32..63 below; a shorter result throws and returns 36890.
			priD=SM4Mod.SM4ECBDecryptNoPading(sm4Key, sm4Enc);
			if(priD==null){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData SM4ECBDecrypt  Err", 0);
				return 36887;
			}
			
			tmp=new byte[96];
			byte[] pub=Base64.decode(("kH71SWNMPCUNlsu3h4h13J9PV4spcVM7Tg20zBiEAUdQ"
                    +"KhCXv23do0LGjhGMCqhTpLHGmnd8Wp+vMPEXgZjHEg==").getBytes());			
			// The first 64 bytes of pub fill X and Y, and priD bytes 32..63 then fill D.
			System.arraycopy(pub, 0, tmp, 0, 64);
			System.arraycopy(priD, 32, tmp, 64, 32);

			// The import uses the same fixed string argument and error code as the other Set
			// methods.
			retErrCode=zaykClass.ImportSM2(sm2Index, "12345678", tmp);
			if(retErrCode!=0){
				ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData ImportSM2  Err", 0);
				return 36889;
			}
			
		} catch (Exception ex) {
			ZAYKLog.ZAYK_LOG("----------------->SetSM2EnvelopData Ex="+ex.getMessage(), 0);
			return 36890;
		}
		
		ZAYKLog.ZAYK_LOG("======================>SetSM2EnvelopData OK", 0);
		return 0;
	}
	
}
