/*
 * Signs data for a Bouncy Castle ContentSigner consumer in software, with an RSA, SM2 or secp256k1
 * private key. A constructor fixes a key kind code and a default algorithm name from the key it is
 * given. The caller writes the bytes to be signed into the buffer from getOutputStream, then calls
 * getSignature, which picks a SignersSoft routine from the key kind code. getAlgorithmIdentifier
 * resolves the current algorithm name, which setSignAlg can replace beforehand.
 */
package com.selnelix.cert.signer;

import com.selnelix.cert.KeyUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * 用于生成CSR的签名方法<br>
 * 1、调软算法进行证书签名
 * 2、密钥类型校验，用于接受RSA、ECC私钥
 *
 *
 * <br>
 */
public class ContentSignerSoft implements ContentSigner {
	
    PrivateKey caPriKey;
	String caSignAlg;
	/**
	 * Key kind code read by getSignature: 0 is RSA, 1 is SM2 and 2 is secp256k1 ECDSA; any other
	 * value makes signing fail.
	 */
	int caKeyType;
	final byte[] sm2id = new byte[]{0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38};
    /**
     * Collects every byte the caller writes; nothing here clears it, so a second use would sign
     * the old and new bytes together.
     */
    ByteArrayOutputStream buf  = new ByteArrayOutputStream();

    /**
     * 用于SM2签名的签名器
     * @param caSM2PriKey SM2签名私钥，长度必须为32字节
     * @throws Exception 构造异常
     */
    public ContentSignerSoft( byte[] caSM2PriKey) throws Exception
    {
    	// A raw SM2 private scalar must be exactly 32 bytes; for example, a 31-byte array throws
    	// before any key conversion.
    	if(caSM2PriKey.length!=32) {
    		throw new IllegalArgumentException("caSM2PriKey Size Error:caSM2PriKey.length="+caSM2PriKey.length);
    	}
    	caSignAlg="SM3WITHSM2";
    	caKeyType=1;
        caPriKey=KeyUtils.convert2SM2PrivateKey(caSM2PriKey);
    }
    
    /**
     * 用于RSA、ECC签名的签名器
     * @param caPriKey 签名私钥，支持RSA、sm2p256v1、secp256k1
     */
    public ContentSignerSoft( PrivateKey caPriKey)
    {
        this.caPriKey=caPriKey;
    	if(caPriKey instanceof RSAPrivateKey) {
        	caKeyType=0;
        	caSignAlg="SHA256WITHRSA";
    	}else if(caPriKey instanceof ECPrivateKey) {
        	   // The cast expects Bouncy Castle named-curve parameters, so the curve can be chosen
        	   // by name below.
        	   ECNamedCurveSpec curSpec=(ECNamedCurveSpec) ((ECPrivateKey) caPriKey).getParams();
        	   // The curve name decides both the key kind code and the default algorithm; curves
        	   // other than these two are rejected.
        	   if(curSpec.getName().equals("sm2p256v1")) {
        		   caKeyType=1;
                   caSignAlg="SM3WITHSM2";
               }else if(curSpec.getName().equals("secp256k1")) {
            	   caKeyType=2;
            	   caSignAlg="SHA256WITHECDSA";
               }else{
            	   throw new IllegalArgumentException("caSM2PriKey Type Error:"+caPriKey.toString());
               }
       }else {
		   throw new IllegalArgumentException("caSM2PriKey Type Error:"+caPriKey.toString());
       }
    }

    /**
     * 覆盖默认签名算法
     * @param caSignAlg 签名算法
     */
    public void setSignAlg(String caSignAlg)
    {
        // Changes only the name reported by getAlgorithmIdentifier; getSignature still picks its
        // routine from caKeyType, so the name must belong to the same key kind for the identifier
        // to match the signature.
        this.caSignAlg=caSignAlg;
    }

    /**
     * 返回签名算法标识
     */
    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier()
    {
        //本地签名时需要实现此方法
        return new DefaultSignatureAlgorithmIdentifierFinder().find(caSignAlg);
    }

    /**
     * 待签名信息
     */
    @Override
    public OutputStream getOutputStream()
    {
        return buf;
    }

    /**
     * 计算签名值<br>
     * 调用软算法进行签名运算<br>
     */
    @Override
    public byte[] getSignature()
    {
        byte[] signatureData = null;
        try {
			// The whole buffer is signed in one call, so every write must happen before this
			// method runs.
			if(caKeyType==1) {
				signatureData = SignersSoft.SM2Sign(buf.toByteArray(),caPriKey);
			}else if(caKeyType==2) {
				signatureData=SignersSoft.ECDSASign(buf.toByteArray(),caPriKey);
			}else if(caKeyType==0) {
				signatureData=SignersSoft.RSASign(buf.toByteArray(),caPriKey);
			}else {
				throw new IllegalArgumentException("caKeyType Error:"+caKeyType);
			}


		} catch (Exception e) {
			// Any failure, including an unknown key kind, is printed and the method returns null
			// instead of throwing.
			e.printStackTrace();
		}
        return signatureData;
    }
}
