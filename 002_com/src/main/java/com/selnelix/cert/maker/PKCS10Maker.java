/*
 * Builds DER-encoded PKCS#10 certification requests for SM2 or RSA keys, and reads the subject and
 * public key back out of Base64 requests. A maker is set up once with a key type, a subject and
 * either a device key index or a software private key. makePKCS10 then self-signs the request,
 * using the ZAYK device signer when the index is not -1 and the software signer when it is. The
 * static readers each decode their own Base64 argument and share no state.
 */
package com.selnelix.cert.maker;

import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.signer.ContentSignerSoft;
import com.selnelix.cert.signer.ContentSignerZAYK;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

public class PKCS10Maker {
	String keyType;
	X500Name subject;
	/**
	 * -1 selects software signing with subjectPriKey; any other value names a device key.
	 */
	int subjectKeyIndex; // 主体密钥索引

	PublicKey subjectPubKey;
	PrivateKey subjectPriKey;
	
	/**
	 * Only "SM2" and "RSA" are accepted, compared case-sensitively; any other keyType throws
	 * before the key is stored.
	 */
	public PKCS10Maker(String keyType, String subject, PublicKey subjectPubKey, Integer subjectKeyIndex) throws Exception {
		this.keyType = keyType;
		this.subject = new X500Name(subject);
		this.subjectKeyIndex = subjectKeyIndex;
		
		if(keyType.equals("SM2")){
			this.subjectPubKey= subjectPubKey;
		} else if(keyType.equals("RSA")) {
			this.subjectPubKey= subjectPubKey;
		} else{
			throw new Exception("keyType Error:"+keyType);
		}
		
	}

	/**
	 * 软证书: signs with subjectPriKey (index -1).
	 */
	public PKCS10Maker(String keyType, String subject, PublicKey subjectPubKey, PrivateKey subjectPriKey) throws Exception {
		this(keyType, subject, subjectPubKey, Integer.valueOf(-1));
		// Assigned after delegation, so an unsupported keyType throws before the private key is
		// kept.
		this.subjectPriKey = subjectPriKey;
	}

	public byte[] makePKCS10() throws Exception {
		
		SubjectPublicKeyInfo subjectPublicKeyInfo =  SubjectPublicKeyInfo.getInstance(subjectPubKey.getEncoded());
		PKCS10CertificationRequest p10r = null;

		PKCS10CertificationRequestBuilder p10rb = new PKCS10CertificationRequestBuilder(subject,subjectPublicKeyInfo);

		ContentSigner cs = null;
		
		// A non -1 index signs inside the device with the key at that index, given the KeyUtils
		// public key bytes; -1 signs in software with subjectPriKey.
		if(subjectKeyIndex!=-1){
			cs = new ContentSignerZAYK(keyType, KeyUtils.convert2PublicKeyByte(subjectPubKey), subjectKeyIndex);
		}else{
			cs = new ContentSignerSoft(subjectPriKey);
		}


		p10r = p10rb.build(cs);

		// Returns raw DER, not Base64, while the static readers below expect Base64 input.
		return p10r.getEncoded();
	}

	/**
	 * The signature is not checked here; the subject comes back in X500Name string form.
	 */
	public static String  getSubject(String p10) throws Exception {
		PKCS10CertificationRequest pkcs10CertificationRequest = new PKCS10CertificationRequest(Base64.decode(p10));
		String subject=pkcs10CertificationRequest.getSubject().toString();
		return subject;
	}

	public static String getPublicKey(String p10) throws Exception {
		PKCS10CertificationRequest pkcs10CertificationRequest = new PKCS10CertificationRequest(Base64.decode(p10));
		SubjectPublicKeyInfo subjectPublicKeyInfo = pkcs10CertificationRequest.getSubjectPublicKeyInfo();
		PublicKey publicKey = KeyUtils.getPublicKey(subjectPublicKeyInfo);
		// The verifier uses the request's own public key, so a valid result shows possession of
		// the matching private key.
		ContentVerifierProvider prov = new JcaContentVerifierProviderBuilder().build(subjectPublicKeyInfo);
		boolean signatureValid = pkcs10CertificationRequest.isSignatureValid(prov);
		System.out.println("P10签名结果：" + signatureValid);  //P10验签
		if (!signatureValid) {
			throw new Exception("P10 Signature Error");
		}
		
		// EC (SM2) keys come back in the KeyUtils byte form and RSA keys as the full
		// SubjectPublicKeyInfo encoding, both as Base64; any other key class throws.
		if (publicKey instanceof ECPublicKey) {
			byte[] publicKeyByte = KeyUtils.convert2PublicKeyByte(publicKey);
			return Base64.toBase64String(publicKeyByte);
		}
		else if (publicKey instanceof RSAPublicKey) {
			byte[] publicKeyByte = publicKey.getEncoded();
			return Base64.toBase64String(publicKeyByte);
		} else {
			throw new Exception("PublicKey Type Error:" + publicKey.getClass());
		}
	}

	/**
	 * 获取p10里的pubKey
	 *
	 * @param csr
	 * @return
	 */
	public static String getPubKeyByCsr(String csr) {
		try {
			PKCS10CertificationRequest pkcs10 = new PKCS10CertificationRequest(Base64.decode(csr));
			// Returns only the key's bit-string content, without the algorithm identifier, and
			// skips the signature check; any decode or parse failure yields null instead of an
			// exception.
			return Base64.toBase64String(pkcs10.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
		} catch (Exception e) {
			return null;
		}
	}
}
