/*
 * Signs data with a key held on a cipher card, using SM2 or RSA as chosen by the public alg field.
 * The caller sets the public fields before calling hsmSignSm2: xy (x then y, 32 bytes each) for
 * SM2, rsaBit for RSA, and keyNum, enKey and devFlag, which go straight to the card calls.
 * hsmSignSm2 hashes locally and sends the digest or a padded block to ZaykManageClass. For SM2 it
 * turns the card's Base64 result into a DER SEQUENCE of r and s through ASN1Encode, and pad builds
 * the RSA input block. Exceptions inside hsmSignSm2 are logged and turned into null.
 */
package org.ralvirio.hsm;

import com.rentetia.ciphercard.ZaykManageClass;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.util.encoders.Base64;

public class HsmCrypto{

	public  byte[] xy;
	public  int keyNum;
	public int alg; 
	public int rsaBit;
	public int enKey;
	public int devFlag;
	public RSAPrivateKey priPair;
	public  HsmCrypto(){
		xy=new byte[64];
		keyNum=0;
		alg=0;
		rsaBit=0;
		enKey=0; 
		devFlag=0;
		priPair=null;
	} 
	//将r,s,封装到sequence只中
	public byte[] ASN1Encode(byte []r,byte [] s)
	{
		try
		{  
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(new BigInteger(1, r)));
			v.add(new ASN1Integer(new BigInteger(1, s)));  
			return new DERSequence(v).getEncoded();	
		}catch(Exception e)
		{  
			e.printStackTrace();
			return null;
		} 
	}

	//使用密码卡签名
	public byte[] hsmSignSm2(byte [] inputData) throws IOException
	{
		ZAYKLog.ZAYK_LOG("==========================>hsmSignSm2 begain inputDataLen="+inputData.length,0);
		ZaykManageClass zaykClass=new ZaykManageClass();
		try
		{
			// alg 1 takes the SM2 path and alg 2 the RSA path; any other value is logged and
			// returns null.
			if(alg==1) 
			{
				byte[] signData;
				zaykClass.Initialize(devFlag);
				byte [] id="1234567812345678".getBytes();
				byte [] x,y;
				x=new byte[32];
				y=new byte[32];
				byte[] r,s;
				r=new byte[32];
				s=new byte[32];
				// xy must hold at least 64 bytes: the first 32 are x and the next 32 are y, and
				// both are passed with the fixed ID into the digest before the data.
				System.arraycopy(xy, 0, x, 0, 32);
				System.arraycopy(xy, 32, y, 0, 32); 
				byte[] DIGEST;
				ZAYKSM3 digest=new ZAYKSM3();
				digest.addId(x,y,id);
				digest.update(inputData, 0, inputData.length);
				DIGEST = new byte[32];  
				digest.doFinal(DIGEST, 0); 
				ZAYKLog.ZAYK_LOG("==========================>hsmSignSm2 P10 SM3="+new String(Base64.encode(DIGEST)),0);	

				signData=zaykClass.SM2Sign(keyNum, DIGEST, enKey);
				// The card result is treated as Base64 text; after decoding, bytes 0–31 become r
				// and bytes 32–63 become s.
				signData=Base64.decode(signData);
				ZAYKLog.ZAYK_LOG("==========================>hsmSignSm2 Data="+new String(Base64.encode(signData)),0);	

				System.arraycopy(signData, 0, r, 0, 32);
				System.arraycopy(signData, 32, s, 0, 32);
				signData=ASN1Encode(r,s);
				ZAYKLog.ZAYK_LOG("==========================>hsmSignSm2 SM2 end",0);
				return signData;
			}else if(alg==2)
			{ 
				byte[] signData;
				zaykClass.Initialize(devFlag);
				byte[] hashData=null;
				byte[] hashTmp=null;
				try
				{
					// Only exactly 1024 selects SHA-1 with the 15-byte prefix; every other rsaBit
					// value, such as 2048, uses SHA-256 with the 19-byte prefix.
					if(rsaBit==1024)
					{ 
						MessageDigest md=MessageDigest.getInstance("SHA1"); 
						md.update(inputData);
						hashData = md.digest(); 
						hashTmp=new byte[hashData.length+SHA1_ASN_DATA.length];
						System.arraycopy(SHA1_ASN_DATA, 0, hashTmp, 0, SHA1_ASN_DATA.length);
						System.arraycopy(hashData, 0, hashTmp, SHA1_ASN_DATA.length, hashData.length);
					}
					else
					{
						MessageDigest md=MessageDigest.getInstance("SHA-256");
						md.update(inputData);
						hashData = md.digest(); 
						hashTmp=new byte[hashData.length+SHA256_ASN_DATA.length];
						System.arraycopy(SHA256_ASN_DATA, 0, hashTmp, 0, SHA256_ASN_DATA.length);
						System.arraycopy(hashData, 0, hashTmp, SHA256_ASN_DATA.length, hashData.length);
					} 
				} catch (Exception e){
					ZAYKLog.ZAYK_LOG("--------------------->hsmSignSm2 HASH EXP="+e.getMessage(),0);
					e.printStackTrace();
				}
				byte[] prehash=null;
				// Block type 1 pads to rsaBit/8 bytes; for 2048 bits that is 256 bytes, of which
				// 51 are prefix and hash.
				prehash=pad(1, hashTmp, rsaBit/8);
				signData=zaykClass.RSASign(keyNum,prehash,enKey);  
				ZAYKLog.ZAYK_LOG("==========================>hsmSignSm2 RSA Data="+new String(Base64.encode(signData)),0);
				ZAYKLog.ZAYK_LOG("==========================>hsmSignSm2 RSA end",0);
				return signData; 
			}
			else
			{
				ZAYKLog.ZAYK_LOG("--------------------->hsmSignSm2 Alg ERR",0);
				return null;
			}
		} catch(Exception e)
		{ 
			ZAYKLog.ZAYK_LOG("--------------------->hsmSignSm2 Exp="+e.getMessage(),0);
			e.printStackTrace();
			return null; 
		}
	}
	 
    /**
     * Builds a k-byte block laid out as 00, type, padding, 00, src, where k equals len and padLen
     * = k - 3 - src.length. Example: with len 128 and a 35-byte src, padLen is 90, bytes 2–91 are
     * padding, byte 92 is the zero separator and src fills bytes 93–127.
     */
    public static byte[] pad(int type, byte[] src, int len) throws BadPaddingException
	{
        int k;
        byte ed[];
        k = (len * 8 + 7) / 8;
        ed = new byte[k];
        // Requiring src to be at most k - 11 bytes guarantees at least 8 padding bytes; for k =
        // 128 the limit is 117.
        if(src.length > k - 11)
            throw new BadPaddingException("Data too long for this modulus!");
        int padLen = k - 3 - src.length; 
        ed[2+padLen] = 0;   
        ed[0] = 0;  
        switch(type)
        {
        case 0:  
            ed[1] = 0;
            ed[2] = (byte)(padLen - 1);  
            for(int i = 3; i < 2 + padLen; i++)
                ed[i] = 0; 
            break;

        case 1: 
            ed[1] = 1;  
            // Type 1 fills every padding byte with 0xFF.
            for(int i = 2; i < 2 + padLen; i++)
                ed[i] = -1;  
            break;

        case 2:
        {  
            ed[1] = 2;
            byte b[] = new byte[1]; 
            SecureRandom sr = new SecureRandom(); 
            for(int i = 2; i < 2 + padLen; i++)
            {
                // Type 2 redraws each byte until it is non-zero, so no padding byte can be taken
                // for the zero separator.
                for(b[0] = 0; b[0] == 0;)
                    sr.nextBytes(b);
                ed[i] = b[0];
            }
            break;
        }

        default:
            throw new BadPaddingException("Wrong block type when padding!");
        }

        System.arraycopy(src, 0, ed, padLen + 3, src.length);
        return ed;
    }
	

	/**
	 * Fixed 19 bytes placed in front of the 32-byte SHA-256 hash before padding.
	 */
	private static final byte[] SHA256_ASN_DATA = new byte[] { 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01,0x05,0x00, 0x04, 0x20 }; 
	private final byte[] SHA1_ASN_DATA = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0X00, 0x04, 0x14	 }; 
}
