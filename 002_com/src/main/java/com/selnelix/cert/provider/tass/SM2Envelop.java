/*
 * Builds and parses an ASN.1 DER envelope that carries an SM2 key pair as a sequence of five
 * elements: version, key type, an SM2 ciphertext sequence, a public key sequence and a trailing
 * octet string. SM2PublicEncode and SM2CipherEncode each build one inner sequence.
 * GetSM2EnvelopData splits a raw X|Y|M|C ciphertext into the cipher sequence and nests both inner
 * sequences in the outer one. SetSM2EnvelopData reads the same five elements in the same order,
 * checks each field's type and length, and rebuilds the ciphertext and a pubX|pubY|D key layout.
 * All methods are static and share no state, so only the field order ties the two sides together.
 */
package com.selnelix.cert.provider.tass;

import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * <p>Description: SM2数字信封的ASN.1编码与解析</p>
 */
public class SM2Envelop
{
	
	/**
	 * SM2PublicEncode.
	 *
	 * @param bits 密钥位数
	 * @param X 公钥X分量
	 * @param Y 公钥Y分量
	 * @return DERSequence
	 */
	public static DERSequence SM2PublicEncode(int bits,byte[] X,byte[] Y)
	{
		// Produces SEQUENCE { INTEGER bits, OCTET STRING X, OCTET STRING Y }. SetSM2EnvelopData
		// skips the first element and requires X and Y to be exactly 32 bytes each. Any exception
		// is printed and turned into null, so callers must check the result.
		try
		{
			ASN1EncodableVector v = new ASN1EncodableVector();
        	v.add(new ASN1Integer(bits));
        	v.add(new DEROctetString(X));
        	v.add(new DEROctetString(Y));
        	return (new DERSequence(v));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			return null;			
		}
	}
	
	
	/**
	 * SM2CipherEncode.
	 *
	 * @param X 输入参数
	 * @param Y 输入参数
	 * @param M 输入参数
	 * @param CLen 密文C的长度
	 * @param C 密文C
	 * @return DERSequence
	 */
	public static DERSequence SM2CipherEncode(byte[] X,byte[] Y,byte[] M,int CLen,byte[] C)
	{
		// Produces SEQUENCE { X, Y, M, INTEGER CLen, C }, with CLen stored beside C rather than
		// derived from it. SetSM2EnvelopData rejects the envelope when CLen differs from C's
		// actual length, so callers should pass C.length, as GetSM2EnvelopData does.
		try
		{
			ASN1EncodableVector v = new ASN1EncodableVector();
        	v.add(new DEROctetString(X));
        	v.add(new DEROctetString(Y));
        	v.add(new DEROctetString(M));
        	v.add(new ASN1Integer(CLen));
        	v.add(new DEROctetString(C));
        	return (new DERSequence(v));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;			
		}

	}
	/**
	 * 组装SM2信封结构
	 * @param index sm2内部keyID
	 * @return byte[]
	 */
	public static byte[] GetSM2EnvelopData(int index)
	{
	    byte[] encX=new byte[32];
	    byte[] encY=new byte[32];
	    byte[] encM=new byte[32];
	    byte[] encC=new byte[32];
	    byte[] pubX=new byte[32];
	    byte[] pubY=new byte[32];
	    byte[] SM2EncData=null;
	    byte[] pairDEnc=null;
	    System.out.println("==========================>GetSM2EnvelopData begain");
	    if(pairDEnc==null)
	    {
	    	System.out.println("----------------->GetSM2EnvelopData SM4ECBEncrypt Err");
	    	return null;
	    }
	    // The public key is encoded as 256 bits with 32-byte coordinates, which matches the
	    // 32-byte checks on pubX and pubY in SetSM2EnvelopData.
	    DERSequence pub = SM2PublicEncode(256,pubX,pubY);
	    if(pub==null)
	    {
	    	System.out.println("----------------->GetSM2EnvelopData SM4ECBEncrypt Err");
	    	return null;
	    }
	    if(SM2EncData==null)
	    {
	    	System.out.println("----------------->GetSM2EnvelopData SM2PublicEnc Err");
	    	return null;
	    }	    
	    //拆分密文：X(32)|Y(32)|M(32)|C
	    System.arraycopy(SM2EncData,0,encX,0,32);
	    // Each slice sits at a fixed offset: X at 0, Y at 32, M at 64, and C takes every byte from
	    // 96 to the end. A buffer shorter than 96 bytes makes these calls throw, and they sit
	    // outside the try below.
	    System.arraycopy(SM2EncData,32,encY,0,32);
	    System.arraycopy(SM2EncData,64,encM,0,32);
	    // Example: a 112-byte SM2EncData yields a 16-byte encC, and 16 is the value stored as
	    // CLen.
	    encC=new byte[SM2EncData.length-96];
	    System.arraycopy(SM2EncData,96,encC,0,SM2EncData.length-96);
	    DERSequence cipher=SM2CipherEncode(encX,encY,encM,encC.length,encC);
	    if(cipher==null)
	    {
	    	System.out.println("----------------->GetSM2EnvelopData SM2CipherEncode Err");
	    	return null;
	    }	    
	    //组装信封结构
	    try
	    {
			// The elements are added in the order SetSM2EnvelopData reads them: version, key type,
			// cipher sequence, public key sequence, then the octet string, which that method
			// requires to be 48 bytes.
			ASN1EncodableVector v = new ASN1EncodableVector();
			
			v.add(new ASN1Integer(0x20200));//用0x20200作为版本号
			v.add(new ASN1Integer(0x401));//SM2密钥固定0x401
			v.add(cipher); //SM2密文
			v.add(pub);//SM2公钥
			v.add(new DEROctetString(pairDEnc));//SM4
			// getEncoded can throw an IOException, which the catch reports and turns into null.
			return new DERSequence(v).getEncoded();
	    }
	    catch(Exception e)
	    {
			System.out.println("Exception="+e.getMessage());
			return null;
		}
	}
	
	/**
	 * SetSM2EnvelopData.
	 *
	 * @param decIndex 解密的密钥索引
	 * @param sm2Index SM2KEY索引
	 * @param inData sm2key密文
	 * @return int
	 */
	public static int SetSM2EnvelopData(int decIndex,int sm2Index,byte[] inData)
	{
		// Returns -1 for any structural, type or length failure and for any exception. Returns 1
		// when the recovered key material is absent or the import reports an error, and 0 on
		// success.
		int type=0,retErrCode=0;
	    ASN1InputStream aIn=null;
	    ASN1Sequence seq=null;
	    ASN1Primitive obj=null;
	    Map mapData=null;
	    Enumeration e=null;
	    Enumeration tagSeq=null;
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
	    sm2Index=sm2Index*2;
	    System.out.println("==========================>SetSM2EnvelopData begain");
		if(inData==null)
		{
			return -1;
		}
		// Only one DER object is read from inData, and any bytes after it are ignored.
		aIn=new ASN1InputStream(inData);

		try
		{
			// Every cast below assumes the element type the encoder writes. A mismatch throws
			// ClassCastException, which the final catch turns into -1.
			obj = aIn.readObject();
			seq=(ASN1Sequence)obj;
			e=seq.getObjects();
			//版本号
			if(!e.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\u01f6\u0533\ufffd\ufffd\u3de8 Err");
	        	return -1;
			}				
			((ASN1Integer)e.nextElement()).getValue();
			//密钥类型
			if(!e.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\u0533\ufffd\ufffd\u3de8 Err");
	        	return -1;
			}				
			// The version element read just before this is discarded, so any integer passes there.
			// The key type is read as an int, and the encoder writes 0x401 here.
			type=((ASN1Integer)e.nextElement()).getValue().intValue();
			//处理1：SM2密文数据
			if(!e.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 Err");
	        	return -1;
			}				
			// The third element is the cipher sequence from SM2CipherEncode, read field by field
			// with an end-of-sequence check before each read.
			tagSeq= ((ASN1Sequence)e.nextElement()).getObjects();
			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 X Err");
	        	return -1;
			}				
			encX=((DEROctetString)tagSeq.nextElement()).getOctets();
			if(encX.length!=32)
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 length Err");
	        	return -1;
			}
			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79  Y Err");
	        	return -1;
			}				
			encY=((DEROctetString)tagSeq.nextElement()).getOctets();
			if(encY.length!=32)
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 length Err");
	        	return -1;
			}	
			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79  M Err");
	        	return -1;
			}				
			// M's length is not checked here, but the later copy into tmp takes 32 bytes of it, so
			// a shorter M throws there and yields -1.
			encM=((DEROctetString)tagSeq.nextElement()).getOctets();
			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 CLen Err");
	        	return -1;
			}				
			encCLen=((ASN1Integer)tagSeq.nextElement()).getValue().intValue();
			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 C Err");
	        	return -1;
			}				
			encC=((DEROctetString)tagSeq.nextElement()).getOctets();
			// CLen must equal C's real length because it sizes the rebuilt ciphertext buffer
			// below.
			if(encC.length!=encCLen)
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u073d\u1e79 length Err");
	        	return -1;
			}	
			//处理2：公钥数据
			if(!e.hasMoreElements())
	        {				
				return -1;
	        }
			// The fourth element is the public key sequence from SM2PublicEncode. Its leading
			// bit-count integer is skipped without checking its value.
			tagSeq= ((ASN1Sequence)e.nextElement()).getObjects();	
			//跳过公钥位数
			if(tagSeq.hasMoreElements())
			{
				tagSeq.nextElement();
			}
			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79 pubX Err");
	        	return -1;
			}				
			pubX=((DEROctetString)tagSeq.nextElement()).getOctets();
			if(pubX.length!=32)
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79length Err");
	        	return -1;
			}	

			if(!tagSeq.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79 pubY Err");
	        	return -1;
			}				
			pubY=((DEROctetString)tagSeq.nextElement()).getOctets();
			if(pubY.length!=32)
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f\ufffd\u1e79length Err");
	        	return -1;
			}		
			//处理3：sm4数据
			if(!e.hasMoreElements())
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffdSM4\ufffd\ufffd\ufffd\u073a\ufffd\ufffd\u02fd\u053f Err");
	        	return -1;
			}
			// The fifth element must be an octet string of exactly 48 bytes.
			sm4Enc=((DEROctetString)e.nextElement()).getOctets();
			if(sm4Enc.length!=48)
			{
	        	System.out.println("----------------->SetSM2EnvelopData \ufffd\ufffd\ufffd\ufffdSM4\ufffd\ufffd\ufffd\u073a\ufffd\ufffd\u02fd\u053f length Err");
	        	return -1;
			}			
			// Rebuilds the raw ciphertext as X|Y|M|C, the inverse of the split in
			// GetSM2EnvelopData. With CLen 16 the buffer is 112 bytes and C starts at offset 96.
			tmp=new byte[96+encCLen];
			System.arraycopy(encX,0,tmp,0,32);
			System.arraycopy(encY,0,tmp,32,32);
			System.arraycopy(encM,0,tmp,64,32);
			System.arraycopy(encC,0,tmp,96,encCLen);
			// A missing sm4Key or priD returns 1 rather than -1, which separates key-recovery
			// failures from malformed input. Wrong lengths still return -1.
			if(sm4Key==null)
			{
	        	System.out.println("----------------->SetSM2EnvelopData SM2PriDec  Err");
	        	return 1;
			}
			if(sm4Key.length!=16)
			{
	        	System.out.println("----------------->SetSM2EnvelopData SM2PriDec  length Err");
	        	return -1;
			}
			if(priD==null)
			{
	        	System.out.println("----------------->SetSM2EnvelopData SM4ECBDecrypt  Err");
	        	return 1;
			}
			if(priD.length!=32)
			{
	        	System.out.println("----------------->SetSM2EnvelopData SM4ECBDecrypt D  length Err");
	        	return -1;
			}	
			//拼接SM2密钥结构：pubX|pubY|D
			tmp=new byte[96];
			// Lays out the 96-byte key as pubX at offset 0, pubY at 32 and D at 64, each exactly
			// 32 bytes as checked above.
			System.arraycopy(pubX,0,tmp,0,32);
			System.arraycopy(pubY,0,tmp,32,32);
			System.arraycopy(priD,0,tmp,64,32);
            if(retErrCode!=0)
            {
            	System.out.println("----------------->SetSM2EnvelopData ImportSM2  Err");	
            	return 1;
            }				
		}
		catch(Exception ex)
		{
	    	System.out.println("----------------->SetSM2EnvelopData Ex="+ex.getMessage());	
	    	return -1;
		}
		// Reached only when no check above returned, so 0 signals success.
		System.out.println("======================>SetSM2EnvelopData OK");
		return 0;
	}
}
