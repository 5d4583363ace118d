/*
 * Packs SM2 encryption output and an SM2 public key into a DER envelope with BouncyCastle, and
 * parses such an envelope back. The two encode helpers each build one inner SEQUENCE.
 * GetSM2EnvelopData splits a flat X(32) | Y(32) | M(32) | C buffer into fields, passes them to
 * SM2CipherEncode, and wraps the result with a key type, an algorithm id, the public key SEQUENCE
 * and an encrypted key OCTET STRING. SetSM2EnvelopData walks the same outer and inner SEQUENCEs in
 * the same order, checks field lengths and rebuilds the flat buffers. All methods are static and
 * share no state; failures are printed to standard output and signalled by null or a status code.
 */
package com.selnelix.cert.provider.sinocipher;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * SM2数字信封的ASN.1编码与解析
 */
public class SM2Envelop {
	
	/**
	 *	SM2公钥编码为ASN1
	 *	@param keyBit 密钥位数
	 *	@param X x坐标
	 *	@param Y y坐标 
	 *	@return ASN1编码
	 */
	public static DERSequence SM2PublicEncode(int keyBit,byte[] X,byte[] Y)
	{
		try{
			// Builds SEQUENCE { INTEGER keyBit, OCTET STRING X, OCTET STRING Y }.
			// SetSM2EnvelopData skips the INTEGER and requires X and Y to be exactly 32 bytes, so
			// coordinates must be passed at that fixed width.
			ASN1EncodableVector EncodeVector = new ASN1EncodableVector();

			EncodeVector.add(new ASN1Integer(keyBit));
			EncodeVector.add(new DEROctetString(X));
			EncodeVector.add(new DEROctetString(Y));
			
			return new DERSequence(EncodeVector);
			
		}catch (Exception ee){
			ee.printStackTrace();
			return null;
		}
	}
	
	/**
	 *	SM2加密数据编码为ASN1
	 *	@param cipherX 密文x坐标
	 *	@param cipherY 密文y坐标
	 *	@param cipherM HASH值
	 *	@param cipherLen 密文长度
	 *	@param cipherC 密文数据
	 *	@return ASN1编码
	 */
	public static DERSequence SM2CipherEncode(byte[] cipherX,byte[] cipherY,byte[] cipherM,int cipherLen,byte[] cipherC)
	{
		try{
			// The field order X, Y, M, length, C is the order SetSM2EnvelopData reads them back.
			// cipherLen is written as given, and the reader rejects the envelope unless it equals
			// cipherC's length.
			ASN1EncodableVector EncodeVector = new ASN1EncodableVector();
			
			EncodeVector.add(new DEROctetString(cipherX));
			EncodeVector.add(new DEROctetString(cipherY));
			EncodeVector.add(new DEROctetString(cipherM));
			EncodeVector.add(new ASN1Integer(cipherLen));
			EncodeVector.add(new DEROctetString(cipherC));
			
			return new DERSequence(EncodeVector);
			
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	

	/**
	 *	GetSM2EnvelopData 产生SM2加密数据
	 *	@param receiverIndex 接收方SM2密钥对索引
	 *	@return DER编码的SM2信封数据，失败时返回null
	 */
	public static byte[] GetSM2EnvelopData(int receiverIndex)
	{
		
		byte[] pairDEnc=null;
		byte[] SM2EncData=null;
		// The 32-byte buffers match the fixed coordinate and hash width that the reader checks.
		byte[] pubX=new byte[32];
		byte[] pubY= new byte[32];
		
		byte[] cipherX=new byte[32];
		byte[] cipherY=new byte[32];
		byte[] cipherM=new byte[32];
		byte[] cipherD=new byte[32];
		
		System.out.println("==========================>GetSM2EnvelopData begain");
		
		if (pairDEnc==null){
			System.out.println("----------------->GetSM2EnvelopData SM4ECBEncrypt Err");
			return null;
		}
		
		// 256 is the key size in bits, written as the first INTEGER of the public key SEQUENCE;
		// the reader skips it without checking.
		DERSequence SM2DERPub=SM2PublicEncode(256,pubX, pubY);
		if(SM2DERPub==null){
			System.out.println("----------------->GetSM2EnvelopData SM4ECBEncrypt Err");
			return null;
		}
		if(SM2EncData==null){
			System.out.println("----------------->GetSM2EnvelopData SM2PublicEnc Err");
			return null;
		}

		// SM2密文布局：X(32) | Y(32) | M(32) | C
		System.arraycopy(SM2EncData, 0, cipherX, 0, 32);
		System.arraycopy(SM2EncData, 32, cipherY, 0, 32);
		System.arraycopy(SM2EncData, 64, cipherM, 0, 32);
		
		// C is everything after the first 96 bytes, so a 112-byte buffer yields a 16-byte C and a
		// cipherLen of 16. A buffer shorter than 96 bytes makes these copies throw, and because
		// they are outside any try, the exception reaches the caller.
		cipherD=new byte[SM2EncData.length - 96];
		System.arraycopy(SM2EncData, 96, cipherD, 0, SM2EncData.length - 96);
		
		/*	SM2公钥加密数据
		 *	SEQUENCE {
		 *		cipherX  -- 密文x坐标
		 *		cipherY  -- 密文y坐标
		 *		cipherM  -- hash
		 *		cipherL  -- 密文长度
		 *		cipherD  -- 密文
		 *	}
		 */
		DERSequence SM2DEREnc = SM2CipherEncode(cipherX,cipherY,cipherM,cipherD.length,cipherD);
		if(SM2DEREnc==null){
			System.out.println("----------------->GetSM2EnvelopData SM2CipherEncode Err");
			return null;
		}
		
		/*
		 *    SEQUENCE {
		 *    	keytype    INTEGER       -- SM2密钥类型
		 *    	algoid     INTEGER       -- SM4算法标识
		 *    	SM2Enc     SEQUENCE      -- 保护密钥
		 *    	pub        SEQUENCE      -- 公钥
		 *    	key        OCTET STRING  -- 用保护密钥加密数据
		 *    }
		 */
		byte[] retVal=null;
		try
		{
			ASN1EncodableVector MainVector = new ASN1EncodableVector();
			
			// SGD_SM2_2 and SGD_SMS4_ECB are compile-time constants copied into this class, so
			// using them does not initialize MMKSDFLibrary or load its native library.
			MainVector.add(new ASN1Integer(MMKSDFLibrary.SGD_SM2_2));
			MainVector.add(new ASN1Integer(MMKSDFLibrary.SGD_SMS4_ECB));
			MainVector.add(SM2DEREnc);
			MainVector.add(SM2DERPub);
			MainVector.add(new DEROctetString(pairDEnc));
			// If getEncoded throws, the catch only prints the message and retVal stays null, so a
			// caller sees the same null for an encoding failure as for the earlier error returns.
			retVal = new DERSequence(MainVector).getEncoded();
		}
		catch(Exception e)
		{
			System.out.println("Exception="+e.getMessage());
		}
		return retVal;
	}
	
	/**
	 *	SM2SetEncData 拆封SM2加密数据
	 *	@param decIndex 解密密钥索引
	 *	@param iKeyIndex 发送方密钥索引
	 *	@param pDeriEncData 接收到的DER编码SM2信封数据
	 *	@return 程序状态
	 */
	public static int SetSM2EnvelopData(int decIndex,int iKeyIndex, byte[] pDeriEncData)  
	{
		int retErrCode=0;
		int encCLen=0;
		byte[] pubX=new byte[32];
		byte[] pubY= new byte[32];
		byte[] encX=new byte[32];
		byte[] encY=new byte[32];
		byte[] encM=new byte[32];
		byte[] encC=new byte[32];
		Enumeration seqSeq= null;
		byte[] priD=null;
		byte[] sm4Enc=null;
		byte[] sm4Key=null;
		byte[] tmp=null;
		
		iKeyIndex*=2;
		
		System.out.println("==========================>SetSM2EnvelopData begain");

		// Returns -1 for null or malformed input, wrong field lengths or any exception; returns 1
		// when a decryption or import step produced no result; returns 0 on success.
		if(pDeriEncData==null)
			return -1;
		
		// Only the first DER object is read, so any bytes after it are ignored.
		ASN1InputStream aIn = new ASN1InputStream(pDeriEncData);
		try {
			Object obj = aIn.readObject();
			// Every cast in this method assumes the writer's layout; a wrong ASN.1 type raises
			// ClassCastException, which the final catch turns into -1.
			Enumeration e = ((ASN1Sequence)obj).getObjects();
			
			// The key type here and the algorithm id below are consumed only to advance the
			// enumeration; their values are not compared with what GetSM2EnvelopData writes.
			if(e.hasMoreElements()){//密钥类型
				((ASN1Integer)e.nextElement()).getValue();
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\u01f6\u0533\ufffd\ufffd\u3de8 Err");
				return -1;
			}
			
			if(e.hasMoreElements()){//算法标识
				int algoId;
				algoId=((ASN1Integer)e.nextElement()).getValue().intValue();
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\u0533\ufffd\ufffd\u3de8 Err");
				return -1;
			}
			
			if(e.hasMoreElements()){//SM2密文
				obj = e.nextElement();
				seqSeq= ((ASN1Sequence)obj).getObjects();
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 Err");
				return -1;
			}
			
			// Inner cipher fields are read in the writer's order X, Y, M, length, C, and X and Y
			// must each be exactly 32 bytes.
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				encX=((DEROctetString)obj).getOctets();
				if(encX.length!=32){
					System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 length Err");
					return -1;
				}
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 X Err");
				return -1;
			}
			
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				encY=((DEROctetString)obj).getOctets();
				if(encY.length!=32){
					System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 length Err");
					return -1;
				}
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79  Y Err");
				return -1;
			}
			
			// M gets no length check here; if it is shorter than 32 bytes, the later copy into tmp
			// throws and the method returns -1.
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				encM=((DEROctetString)obj).getOctets();
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79  M Err");
				return -1;
			}
			
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				// intValue keeps only the low 32 bits of the INTEGER.
				encCLen=((ASN1Integer)obj).getValue().intValue();
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 CLen Err");
				return -1;
			}
			
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				encC=((DEROctetString)obj).getOctets();
				// Requiring equality lets encC fit exactly into the 96 + encCLen buffer built
				// below.
				if(encC.length!=encCLen){
					System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 length Err");
					return -1;
				}
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 C Err");
				return -1;
			}
					
			// The public key SEQUENCE follows the cipher SEQUENCE, in the same position
			// SM2PublicEncode's output takes in the writer.
			if(e.hasMoreElements()){
				obj = e.nextElement();
				seqSeq= ((ASN1Sequence)obj).getObjects();
			}else{
				return -1;
			}
			
			// 跳过公钥位数
			if(seqSeq.hasMoreElements()){
				seqSeq.nextElement();
			}
					
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				pubX=((DEROctetString)obj).getOctets();
				if(pubX.length!=32){
					System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79length Err");
					return -1;
				}
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79 pubX Err");
				return -1;
			}
			
			if(seqSeq.hasMoreElements()){
				obj = seqSeq.nextElement();
				pubY=((DEROctetString)obj).getOctets();
				if(pubY.length!=32){
					System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79length Err");
					return -1;
				}
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79 pubY Err");
				return -1;
			}
			
			if(e.hasMoreElements()){
				obj = e.nextElement();
				sm4Enc=((DEROctetString)obj).getOctets();
				// The encrypted key must be 48 bytes, which is three 16-byte SM4 blocks.
				if(sm4Enc.length!=48){
					System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffdSM4\ufffd\ufffd\ufffd\u073a\ufffd\ufffd\u02fd\u053f length Err");
					return -1;
				}
			}else{
				System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffdSM4\ufffd\ufffd\ufffd\u073a\ufffd\ufffd\u02fd\u053f Err");
				return -1;
			}
			
			// Rebuilds the flat layout that GetSM2EnvelopData splits: with encCLen 16, tmp is 112
			// bytes, with X at 0, Y at 32, M at 64 and C at 96.
			tmp=new byte[96+encCLen];
			System.arraycopy(encX,0,tmp,0,32);
			System.arraycopy(encY,0,tmp,32,32);
			System.arraycopy(encM,0,tmp,64,32);
			System.arraycopy(encC,0,tmp,96,encCLen);
			
			if(sm4Key==null){
				System.out.println("----------------->SetSM2EnvelopData SM2PriDec  Err");
				return 1;
			}
			// 16 bytes is the SM4 key size.
			if(sm4Key.length!=16){
				System.out.println("----------------->SetSM2EnvelopData SM2PriDec  length Err");
				return -1;
			}
			
			if(priD==null){
				System.out.println("----------------->SetSM2EnvelopData SM4ECBDecrypt  Err");
				return 1;
			}
			// The private scalar must be 32 bytes, the same as ECC_KEY_BYTE_LEN.
			if(priD.length!=32){
				System.out.println("----------------->SetSM2EnvelopData SM4ECBDecrypt D  length Err");
				return -1;
			}
			
			// 公钥X | 公钥Y | 私钥D
			tmp=new byte[96];
			// Reuses tmp as a 96-byte key pair buffer, with public X at 0, public Y at 32 and
			// private D at 64.
			System.arraycopy(pubX,0,tmp,0,32);
			System.arraycopy(pubY,0,tmp,32,32);
			System.arraycopy(priD,0,tmp,64,32);
			if(retErrCode!=0){
				System.out.println("----------------->SetSM2EnvelopData ImportSM2  Err");
				return 1;
			}
			
		}catch(Exception e){
			System.out.println("----------------->SetSM2EnvelopData Ex="+e.getMessage());
			return -1;
		}

		System.out.println("======================>SetSM2EnvelopData OK");
		return 0;
			
	}
	
}
