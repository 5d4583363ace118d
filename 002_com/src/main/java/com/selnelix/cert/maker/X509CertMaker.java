/*
 * Issues X.509 v3 certificates for a subject key, signed by an issuer key held either in a ZAYK
 * device or as a software private key. It also offers static readers for the validity dates and
 * serial number of Base64 certificates. Constructors fix the issuer name, public key, key type and
 * key index. makeCertificate then adds server and client extensions from JSON through
 * ExtensionsMaker, picks the signer and signature algorithm, and converts the signed result
 * through the BC provider. In this class a key index of 0, not -1, selects software signing.
 */
package com.selnelix.cert.maker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.signer.ContentSignerSoft;
import com.selnelix.cert.signer.ContentSignerZAYK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.util.encoders.Base64;

public class X509CertMaker {

	String keyType;

	X500Name issuer;

    PrivateKey issuerPrivateKey;
	PublicKey issuerPublicKey;
	/**
	 * Maps a CATD string to an issuer name and is filled by the four-argument constructor; as an
	 * instance field, each maker has its own map.
	 */
	public HashMap<String, X500Name> x500 = new HashMap<String, X500Name>();

	/**
	 * A non-zero value selects the device key at that index; 0, the default left by the
	 * soft-certificate constructor, selects issuerPrivateKey.
	 */
	int issuerKeyIndex;// 颁发者密钥索引

	/**
	 *
	 * @param issuer
	 * @param issuerPublicKey
	 * @throws Exception
	 */
	private X509CertMaker(String issuer, PublicKey issuerPublicKey) throws Exception {

		// A null key is classed as RSA and an EC key as SM2; any other key class throws.
		if(issuerPublicKey == null || issuerPublicKey instanceof RSAPublicKey) {
			this.keyType = "RSA";
		} else if(issuerPublicKey instanceof ECPublicKey) {
			this.keyType = "SM2";
		} else {
			throw new Exception("PublicKey Type Error:" + issuerPublicKey.getClass());
		}

		this.issuer= new X500Name(issuer);
		this.issuerPublicKey = issuerPublicKey;
	}

	/**
	 * 设备
	 * @param issuer
	 * @param issuerPublicKey
	 * @param issuerKeyIndex
	 * @throws Exception
	 */
	public X509CertMaker(String issuer, PublicKey issuerPublicKey, int issuerKeyIndex) throws Exception {
		this(issuer, issuerPublicKey);
		this.issuerKeyIndex = issuerKeyIndex;
	}

    /**
     * 软证书
     * @param issuer
     * @param issuerPublicKey
     * @param issuerPrivateKey
     * @throws Exception
     */
	public X509CertMaker(String issuer, PublicKey issuerPublicKey, PrivateKey issuerPrivateKey) throws Exception {
	    // Delegating straight to the private constructor leaves issuerKeyIndex at 0, which makes
	    // makeCertificate use the software signer.
	    this(issuer, issuerPublicKey);
	    this.issuerPrivateKey = issuerPrivateKey;
    }
	
	/**
	 * @param CATD
	 * @param certData
	 * @param issuerPublicKey
	 * @param issuerKeyIndex
	 * @throws Exception
	 */
	public X509CertMaker(String CATD, String certData, PublicKey issuerPublicKey, int issuerKeyIndex)throws Exception{
		
		// Repeats the private constructor's key-type choice because this constructor takes its
		// issuer name from a certificate instead of a string.
		if(issuerPublicKey == null || issuerPublicKey instanceof RSAPublicKey) {
			this.keyType = "RSA";
		} else if(issuerPublicKey instanceof ECPublicKey) {
			this.keyType = "SM2";
		} else {
			throw new Exception("PublicKey Type Error:" + issuerPublicKey.getClass());
		}

		// The issuer name is the subject of certData, cached under CATD; a cached entry is used
		// even if certData differs.
		X500Name x500Name = this.x500.get(CATD);
		if (x500Name == null) {
			x500Name = this.getSubjectByCert(certData);
			this.x500.put(CATD, x500Name);
		}

		this.issuer = x500Name;
		this.issuerPublicKey = issuerPublicKey;
		this.issuerKeyIndex = issuerKeyIndex;
		
	}
	

	/**
	 * 
	 * 
	 * @param subject
	 * @param notBefore
	 * @param notAfter
	 * @param serialNumber
	 * @param subjectPublicKey
	 * @param spki
	 * @param extensionsServer 服务器端扩展项（json格式）
	 * @param extensionsClient 客户端扩展项（json格式）
	 * @return
	 * @throws Exception
	 */
	public X509Certificate makeCertificate(X500Name subject, Date notBefore, Date notAfter, BigInteger serialNumber,
			PublicKey subjectPublicKey, SubjectPublicKeyInfo spki, 
			String extensionsServer, String extensionsClient) throws Exception {
		// spki is the key written into the certificate, while subjectPublicKey only supplies an
		// encoding to the extension code, so both are expected to describe the same key.
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, serialNumber, notBefore, notAfter, subject,
				spki);
		
		// 证书扩展项
		if(StringUtils.isNotEmpty(extensionsServer)){
			// Both the issuer and subject key encodings are passed on for extensions derived from
			// those keys.
			ExtensionsMaker.addServerExtension(builder, issuerPublicKey.getEncoded(), subjectPublicKey.getEncoded(), extensionsServer);
		}
		if(StringUtils.isNotEmpty(extensionsClient)){
			JSONArray client = JSONArray.parseArray(extensionsClient);
			// Client extensions are skipped when the JSON parses to null or to an empty array such
			// as "[]".
			if(client!=null && client.size()>0){
				ExtensionsMaker.addExtension(builder, issuerPublicKey.getEncoded(), subjectPublicKey.getEncoded(), extensionsClient);
			}
		}

		ContentSigner cs = null;
		
		// 签名算法
		if(StringUtils.isNotEmpty(extensionsServer)){
			// extensionsServer must parse as a JSON object here, otherwise this throws before any
			// signer is made.
			JSONObject jsonObject = JSONObject.parseObject(extensionsServer);
			String signatureAlgorithm = jsonObject.getString("signatureAlgorithm");
			// The signatureAlgorithm field, or SM3WITHSM2 by default, reaches only the device
			// signer; ContentSignerSoft takes just the private key.
			if(signatureAlgorithm == null) {
				signatureAlgorithm = "SM3WITHSM2";
			}

			// 签名
			if (issuerKeyIndex != 0) {
				cs = new ContentSignerZAYK(keyType, KeyUtils.convert2PublicKeyByte(issuerPublicKey), issuerKeyIndex, signatureAlgorithm);
			}else{
			    cs = new ContentSignerSoft(issuerPrivateKey);
            }
		}else{
			// Without server extensions, the device signer is given SM3WITHSM2.
			if (issuerKeyIndex != 0) {
				cs = new ContentSignerZAYK(keyType, KeyUtils.convert2PublicKeyByte(issuerPublicKey), issuerKeyIndex, "SM3WITHSM2");
			}else{
                cs = new ContentSignerSoft(issuerPrivateKey);
            }
		}

		if(cs == null){
			throw new Exception("证书签名失败！");
		}

		// Conversion by provider name needs BouncyCastle already registered with Security; the
		// constructors do not register it.
		X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(builder.build(cs));

		return cert;
	}
	
	public X509Certificate makeCertificate(X500Name subject, Date notBefore, Date notAfter, BigInteger serialNumber,
			PublicKey subjectPublicKey, String extensionsServer, String extensionsClient) throws Exception {

		// The SubjectPublicKeyInfo is taken from the key's own X.509 encoding, so the key written
		// to the certificate matches the one handed to the extensions.
		SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(subjectPublicKey.getEncoded());


		return this.makeCertificate(subject, notBefore, notAfter, serialNumber, subjectPublicKey, subjectPublicKeyInfo, 
				extensionsServer, extensionsClient);
	}
	
	public static Date getNotBefore(String cert) throws Exception{
		
		// Registers BouncyCastle on every call; Security.addProvider returns -1 without adding a
		// duplicate when the provider is already installed, so repeated calls keep a single
		// instance.
		Security.addProvider(new BouncyCastleProvider());
		InputStream inputStream = new ByteArrayInputStream(Base64.decode(cert));
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
		X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
		
		return x509Certificate.getNotBefore();
		
	}

	public static BigInteger getSerialNumber(String cert) throws Exception{

		Security.addProvider(new BouncyCastleProvider());
		InputStream inputStream = new ByteArrayInputStream(Base64.decode(cert));
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
		X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

		return x509Certificate.getSerialNumber();
	}

    public static byte[] getSerialString(String cert) throws Exception{

        Security.addProvider(new BouncyCastleProvider());
        InputStream inputStream = new ByteArrayInputStream(Base64.decode(cert));
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

        // toByteArray gives big-endian two's complement, keeping a leading zero byte when the top
        // bit is set: serial 255 yields {0x00, 0xFF}, and serial 127 yields {0x7F}.
        return x509Certificate.getSerialNumber().toByteArray();
    }
	
	public static Date getNotAfter(String cert) throws Exception{
		
		Security.addProvider(new BouncyCastleProvider());
		InputStream inputStream = new ByteArrayInputStream(Base64.decode(cert));
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
		X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
		
		return x509Certificate.getNotAfter();
	}
	
	public X500Name getSubjectByCert(String certData) throws IOException{

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(certData));
		ASN1InputStream asn1InputStream = new ASN1InputStream(byteArrayInputStream);
		// Only the first ASN.1 object is read and cast to a sequence, so input that is not a DER
		// certificate throws here or in the structure constructor.
		ASN1Sequence seq = (ASN1Sequence) asn1InputStream.readObject();

		X509CertificateStructure x509CertificateStructure = new X509CertificateStructure(seq);
		return x509CertificateStructure.getSubject();
	}

}
