/*
 * Validates X.509 certificates with the Bouncy Castle provider and maps signature-algorithm OIDs
 * to readable names. matchCert and VerifyCert run similar checks: parsing, validity period,
 * issuer/subject DN match, signature against the parent's public key and an optional CRL
 * revocation lookup. matchCert reports a failure by throwing CertException with a message, while
 * VerifyCert returns one of the static int codes and never throws. VerifyCert calls getAlgEn to
 * choose between the SM2 verification in SM2CertUtil and the standard JCA verify.
 * formatCertificate strips PEM armour and whitespace from a certificate string.
 */
package com.selnelix.common.core.utils;

import com.selnelix.common.core.exception.CertException;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertUtils {
	
	
	static {
		// Runs once when the class loads. matchCert asks CertificateFactory for the provider named
		// "BC", and without this registration that lookup fails and surfaces as the parse-failure
		// CertException.
		Security.addProvider(new BouncyCastleProvider());
	}
	//业务正确返回结果
	private static  int  OK = 0;
	/**
	 * VerifyCert returns Err both when the user certificate is listed on the CRL and when any
	 * exception escapes its checks, such as a bad encoding, an empty array or an unparsable CRL.
	 */
	private static  int   Err =100;
	//证书DN字段不一致。
	private static  int DNErr = -1;
	//证书不是根证或用户证书。
	private static  int   NOTROOTCERTERR =101;
	//证书签名验证失败。
	private static  int   SignErr = 102;
	private static  int   SignErr1 = 103;
	//证书时间失效。
	private static  int   DateErr = 104;
	
	/**
	 * The PEM armour lines that formatCertificate removes.
	 */
	public static final String X509_BEGIN = "-----BEGIN CERTIFICATE-----";
	public static final String X509_END = "-----END CERTIFICATE-----";
	private static  Logger  logger = LoggerFactory.getLogger(CertUtils.class);
	
	/**
	 * Input without the BEGIN marker comes back unchanged. For example, "-----BEGIN
	 * CERTIFICATE-----\r\nMIIB\r\nAA==\r\n-----END CERTIFICATE-----" loses its CRLFs, then the
	 * leading and trailing markers, and ends as "MIIBAA==".
	 */
	public static String formatCertificate(String certificate){
		if(certificate.contains(X509_BEGIN)){
			String replace = org.apache.commons.lang3.StringUtils.replace(certificate, "\r\n", "");
			String removeStart = org.apache.commons.lang3.StringUtils.removeStart(replace, X509_BEGIN);
			String removeEnd = org.apache.commons.lang3.StringUtils.removeEnd(removeStart, X509_END);
			// removeEnd only works when the END marker is the very last text. With a trailing "\n"
			// after it, this replaceAll still drops the marker, and the whitespace pass below
			// removes the leftover newline.
			String top = removeEnd.replaceAll(X509_END, "");
			return top.replaceAll("\\s+", "");
		}
		return certificate;
	}
	/**
	 * Checks run in a fixed order and the first failure throws: parse, own validity, then parent
	 * parse, parent validity, DN match and signature, then CRL. A null superCert skips every
	 * parent check, and a null or empty crl skips revocation.
	 */
	public static  void matchCert(byte[] cert, byte[] superCert, byte[] crl) throws CertException {
		if(cert == null){
			throw new CertException("校验前请选择证书");
		}
		CertificateFactory fact = null;
		X509Certificate x509Cert = null;
		try {
			// This one factory also parses superCert below, so both certificates go through the BC
			// provider.
			fact = CertificateFactory.getInstance("X.509", "BC");
			x509Cert = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(cert));
		} catch (Exception e) {
			throw new CertException("解析证书失败");
		}
		
		//校验当前证书
		try {
			x509Cert.checkValidity();
		} catch (CertificateExpiredException e1) {
			e1.printStackTrace();
			throw new CertException("当前证书已过期");
		} catch (CertificateNotYetValidException e1) {
			e1.printStackTrace();
			throw new CertException("当前证书尚未生效");
		}
		//校验上级证书
		if(superCert != null){
			X509Certificate x509SuperCert = null;
			try {
				x509SuperCert = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(superCert));
			} catch (Exception e) {
				throw new CertException("解析证书失败");
			}
			try {
				x509SuperCert.checkValidity();
			} catch (CertificateExpiredException e1) {
				e1.printStackTrace();
				throw new CertException("上级证书已过期");
			} catch (CertificateNotYetValidException e1) {
				e1.printStackTrace();
				throw new CertException("上级证书尚未生效");
			}
			// The DN comparison runs before the signature check, so a certificate from a different
			// issuer gets the plain mismatch message rather than the verification-failure one.
			Principal issuerDN = x509Cert.getIssuerDN();
			Principal subjectDN = x509SuperCert.getSubjectDN();
			if(!issuerDN.equals(subjectDN)){
				throw new CertException("当前证书与上级证书不匹配");
			}
			try {
				x509Cert.verify(x509SuperCert.getPublicKey());
			} catch (Exception e) {
				e.printStackTrace();
				throw new CertException("当前证书与上级证书不匹配,校验失败");
			}
			
		}
		try {
			if(crl != null && crl.length != 0){
				X509CRLHolder   crlHolder = new X509CRLHolder(crl);
				X509CRL x509CRL = new JcaX509CRLConverter().getCRL(crlHolder);
				boolean revoked = x509CRL.isRevoked(x509Cert);
				if(revoked){
					throw new CertException("当前证书已被吊销,校验失败");
				}
			}
		} catch (CertException e) {
			throw e;
		} catch (Exception e) {
			throw  new CertException("解析CRL失敗,校验失败");
		}
		return ;
	
	}

	
	/**
	 * 验证证书链
	 */
	public static int VerifyCert(byte[] rootCert, byte[] userCert, byte[] crl) {
		X509Certificate rootCertificate = null;
		X509Certificate userCertificate = null;
		try {
			// 0x30 is the DER SEQUENCE tag that begins an encoded certificate. Any other first
			// byte is treated as Base64 text. A null or empty array throws here and falls through
			// to the outer catch, giving Err.
			if(rootCert[0]==0x30) {
				rootCertificate= SM2CertUtil.getX509Certificate(rootCert);
			}else{
				rootCertificate= SM2CertUtil.getX509Certificate(Base64.decode(rootCert));
		     }
			
			if(userCert[0]==0x30){
				userCertificate = SM2CertUtil.getX509Certificate(userCert);
			}else
			{
				userCertificate = SM2CertUtil.getX509Certificate(Base64.decode(userCert));
			}
			// getAlgEn returns "SM3withSM2" for the SM2 OID, and that is the only name containing
			// "SM2". Every other OID, including unknown ones mapped to "", takes the standard
			// verify branch.
			String algStr = userCertificate.getSigAlgOID();
			String algen = getAlgEn(algStr);
			logger.info("VerifyCert------------>getAlgEn = " + algen);
	    	if(algen.contains("SM2")){
				BCECPublicKey bcRootPub =  SM2CertUtil.getBCECPublicKey(rootCertificate);
				if( SM2CertUtil.verifyCertificate(bcRootPub, userCertificate) == false)
					return SignErr;
			}else{
				try{
					userCertificate.verify(rootCertificate.getPublicKey());
				}catch(Exception e){
					return SignErr;
				}
			}
			
			// This runs after the signature check, so a bad signature reports SignErr even when
			// the DNs also differ. The comparison ignores case.
			String rootSub = rootCertificate.getSubjectDN().getName();
			String certSub = userCertificate.getIssuerDN().getName();
            logger.info("rootSub ============ " + rootSub.toString());
            logger.info("certSub ============ " + certSub.toString());
			 if (!rootSub.equalsIgnoreCase(certSub)){
	                return DNErr;
			 }
			// Both certificates must be inside their validity windows. If either one is expired or
			// not yet valid, the result is DateErr.
			try {
				rootCertificate.checkValidity();
				userCertificate.checkValidity();
			} catch (CertificateExpiredException | CertificateNotYetValidException e) {
				return DateErr;
			}
		 
			if((crl == null || crl.length == 0)) //空的CRL。只做签名与有效期验证。
				return OK;
			X509CRLHolder   crlHolder = new X509CRLHolder(crl);
			X509CRL x509CRL = new JcaX509CRLConverter().getCRL(crlHolder);
			boolean revoked = x509CRL.isRevoked(userCertificate);
			if(revoked)
				return Err;

			return OK;
		} catch (Exception ex) {
			logger.info("VerifyCert  ERR------------>" + ex.getMessage());
			ex.printStackTrace();
		}

		return Err;
	}

	/**
	 * Returns "" for any OID not listed, and callers must treat that as unknown. A null alg throws
	 * NullPointerException on the first equals.
	 */
	public static String getAlgEn(String alg) {
		String algen = "";
		if (alg.equals(GMObjectIdentifiers.sm2sign_with_sm3.toString())) {
			algen = "SM3withSM2";
		} else if (alg.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption.toString())) {
			algen = "SHA1withRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption.toString())) {
			algen = "SHA224withRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption.toString())) {
			algen = "SHA256withRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption.toString())) {
			algen = "SHA384withRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption.toString())) {
			algen = "SHA512withRSA";
		} else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA1.toString())) {
			algen = "SHA1withECDSA";
		} else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA224.toString())) {
			algen = "SHA224withECDSA";
		} else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA256.toString())) {
			algen = "SHA256withECDSA";
		} else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA384.toString())) {
			algen = "SHA384withECDSA";
		} else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA512.toString())) {
			algen = "SHA512withECDSA";
		} else if (alg.equals(PKCSObjectIdentifiers.md2WithRSAEncryption.toString())) {
			algen = "MD2WithRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.md4WithRSAEncryption.toString())) {
			algen = "MD4WithRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.md5WithRSAEncryption.toString())) {
			algen = "MD5WithRSA";
		} else if (alg.equals(PKCSObjectIdentifiers.srsaOAEPEncryptionSET.toString())) {
			algen = "srsaOAEPEncryptionSET";
		} else if (alg.equals("1.3.101.112")) {
			algen = "ED25519";
		}
		return algen;
	}
	
	
	
	
}
