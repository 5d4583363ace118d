/*
 * Builds PKCS#10 requests and X.509 certificates for SM2, RSA and ECC keys, and checks
 * certificates, CRLs and detached SM2 signatures. A key comes either from a device slot, through
 * ZaykManageClass and an HsmCrypto descriptor, or from an in-memory KeyPair used through Bouncy
 * Castle. The Verify methods parse a root plus a certificate or CRL, then check the signature, the
 * issuer name and the dates, and map each failure to one of the static int codes. They turn any
 * caught exception into Err. The Gen methods build a subject name that starts with C=CN, get or
 * take the public key and sign it; they return null on rejected input and log then rethrow
 * exceptions. On the device paths, the HsmCrypto fields are filled in before buildSm2 or zaykBuild
 * is called.
 */
package org.ralvirio.hsm;

import com.rentetia.ciphercard.ZaykManageClass;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509CRL;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.ralvirio.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.ralvirio.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.ralvirio.operator.bc.BcContentSignerBuilder;
import org.ralvirio.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.ralvirio.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.ralvirio.zkgm.SM2Utils;

/**
 * All methods are static and keep no state between calls; each call creates its own finders,
 * parsers and device handle, and the result codes below are never reassigned here.
 */
public class ZAYKCert {
	/**
	 * Result codes of the Verify methods: 0 success, 100 any caught exception, 101 issuer name
	 * mismatch, 102 RSA-path signature failure, 103 SM2-path signature failure, 104 out of date
	 * now, 105 certificate period outside the root's, 106 null input.
	 */
	private static int OK = 0;
	private static int Err = 100;
	private static int DNErr = 101;
	private static int SignErr = 102;
	private static int SignErr1 = 103;
	private static int DateErr = 104;
	private static int DateErr1 = 105;
	private static int InputDataErr = 106;
	
	public static byte[] getRandomFromPool(int randLen)
	{
		return null;
	}
	
	/**
	 * Checks a DER request against the public key it carries, so it shows the request was signed
	 * with the matching private key. It names provider "BC", which both callers register with
	 * Security.addProvider just before calling.
	 */
	private static boolean isP10SignatureValid(byte[] p10Cert) throws Exception
	{
		// The bytes must already be DER here; callers Base64-decode text input before passing it
		// in.
		JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(p10Cert).setProvider("BC");
		return req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(req.getPublicKey()));
	}
	
	// 证书有效性校验 (RSA/SM2)证书均可
	public static int VerifyCert(byte[] rootCert,byte[] userCert)
	{
		// Returns 0 or the first failing code, in this order: signature, issuer name, current
		// date, then nesting inside the root's period. So a certificate under the wrong root
		// usually reports 102 or 103 rather than 101.
		ZAYKLog.ZAYK_LOG("==========================>VerifyCert begain",0);
		// An empty but non-null array passes this test and then fails on the first-byte index
		// below; the catch turns that into Err.
		if(rootCert==null || userCert==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->VerifyCert InputData ERR",0);
			return InputDataErr;
		}
		
		// Both inputs are logged in full as Base64, whatever form they arrived in.
		ZAYKLog.ZAYK_LOG("rootCert="+new String(Base64.encode(rootCert)),0);
		ZAYKLog.ZAYK_LOG("userCert="+new String(Base64.encode(userCert)),0);
		
		try
		{
			X509CertificateHolder hldrRoot = null;
			X509CertificateHolder hldrCert = null;
			
			DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
			
			// 0x30 is the DER SEQUENCE tag that begins an encoded certificate; any other first
			// byte makes the input be treated as Base64 text and decoded first.
			if(rootCert[0]==0x30)
			{
				hldrRoot = new X509CertificateHolder(rootCert);
			}
			else
			{
				hldrRoot = new X509CertificateHolder(Base64.decode(rootCert));
			}
			
			if(userCert[0]==0x30)
			{
				hldrCert = new X509CertificateHolder(userCert);
			}
			else
			{
				hldrCert = new X509CertificateHolder(Base64.decode(userCert));
			}
			
			// The user certificate's own signature algorithm OID picks the verifier: only the
			// exact OID below goes to SM2Utils, and every other value goes to the RSA verifier
			// built from the root.
			String algStr = hldrCert.getSignatureAlgorithm().getAlgorithm().getId();

			// RSA
			if(!"1.2.156.10197.1.501".equalsIgnoreCase(algStr))
			{
				// The provider is built from the root certificate, so the root's public key checks
				// the user certificate; the digest finder supplies the hash named by the signature
				// algorithm.
				ContentVerifierProvider contentProvider = new BcRSAContentVerifierProviderBuilder(digAlgFinder).build(hldrRoot);
				
				// isSignatureValid recomputes over the certificate's TBS part; a false result
				// gives 102, while an exception during the check lands in the catch as 100.
				boolean verifyResult = hldrCert.isSignatureValid(contentProvider);
				if(!verifyResult)
				{
					ZAYKLog.ZAYK_LOG("--------------------->VerifyCert RSA VerifyData ERR",0);
					return SignErr;
				}
			}
			else
			{
				 // SM2 path: passes a fixed 16-byte ID string, the root key's raw bit-string
				 // bytes, the DER of the TBSCertificate and the signature value; the same ID
				 // string is used in every SM2 verification call in this class.
				 boolean vs = SM2Utils.verifySignEx("1234567812345678".getBytes(),hldrRoot.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(),hldrCert.toASN1Structure().getTBSCertificate().getEncoded(), hldrCert.getSignature());
				 
				 if(!vs)
					{
						ZAYKLog.ZAYK_LOG("--------------------->VerifyCert SM2 VerifyData ERR",0);
						return SignErr1;
					}
			}

			// The root's subject must equal the user certificate's issuer.
			X500Name rootSub = hldrRoot.getSubject();
			X500Name certSub = hldrCert.getIssuer();
			
			// Names are compared by their string forms, ignoring case, so the same attributes in a
			// different RDN order count as a mismatch and give 101.
			if(!rootSub.toString().equalsIgnoreCase(certSub.toString()))
			{
				ZAYKLog.ZAYK_LOG("--------------------->VerifyCert Isser DN ERR",0);
				return DNErr;
			}
			
			// isValidOn compares now with notBefore and notAfter; because it runs after the name
			// check, an expired certificate under the wrong root reports 101, not 104.
			if(!hldrCert.isValidOn(new Date()))
			{
				ZAYKLog.ZAYK_LOG("--------------------->VerifyCert Date ERR",0);
				return DateErr;
			}
			
			// The user period must sit inside the root's: a root valid from day 0 to day 3650 and
			// a user notAfter at day 4000 gives 105, as does a user notBefore earlier than day 0.
			if(hldrCert.getNotBefore().before(hldrRoot.getNotBefore())  || hldrCert.getNotAfter().after(hldrRoot.getNotAfter()))
			{
				ZAYKLog.ZAYK_LOG("--------------------->VerifyCert Date Not In CA Cert ERR",0);
				return DateErr1;
			}
		}
		catch(Exception e)
		{
			// Parse errors, bad Base64 and verifier exceptions all end here as 100; only the
			// exception message is logged.
			ZAYKLog.ZAYK_LOG("--------------------->VerifyCert Exe="+e.getMessage(),0);
			return Err;
		}
		
		ZAYKLog.ZAYK_LOG("==========================>VerifyCert end",0);
		return OK;
	}
	
	// CRL有效性校验 (RSA必须支持)
	public static int VerifyCrl(byte[] rootCert,byte[] CrlCert)
	{
		// Same input rules as VerifyCert, but the checks run signature, then CRL update dates,
		// then issuer name.
		ZAYKLog.ZAYK_LOG("==========================>VerifyCrl begain",0);
		if(rootCert==null || CrlCert==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->VerifyCrl InputData ERR",0);
			return InputDataErr;
		}
		
		ZAYKLog.ZAYK_LOG("rootCert="+new String(Base64.encode(rootCert)),0);
		ZAYKLog.ZAYK_LOG("CrlCert="+new String(Base64.encode(CrlCert)),0);
		
		try
		{
			X509CertificateHolder hldrRoot = null;
			X509CRLHolder crlHolder = null;
			
			DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
			
			if(rootCert[0]==0x30)
			{
				hldrRoot = new X509CertificateHolder(rootCert);
			}
			else
			{
				hldrRoot = new X509CertificateHolder(Base64.decode(rootCert));
			}
			
			if(CrlCert[0]==0x30)
			{
				crlHolder = new X509CRLHolder(CrlCert);
			}
			else
			{
				crlHolder = new X509CRLHolder(Base64.decode(CrlCert));
			}
			
			// The verifier is chosen from the root certificate's own signature algorithm, not the
			// CRL's, so the root's OID decides which path reads the CRL signature.
			String algStr = hldrRoot.getSignatureAlgorithm().getAlgorithm().getId();

			if(!"1.2.156.10197.1.501".equalsIgnoreCase(algStr))
			{
				// The RSA-path provider is built from the root certificate, whose public key then
				// checks the CRL signature.
				ContentVerifierProvider contentProvider = new BcRSAContentVerifierProviderBuilder(digAlgFinder).build(hldrRoot);
				
				boolean verifyResult = crlHolder.isSignatureValid(contentProvider);
				if(!verifyResult)
				{
					ZAYKLog.ZAYK_LOG("--------------------->VerifyCrl RSA VerifyData ERR",0);
					return SignErr;
				}
			}
			else
			{
				 // SM2 path: the signed data is the DER of the TBSCertList and the signature is
				 // the raw bit-string content of the CRL's signature field, with the same fixed ID
				 // string as for certificates.
				 boolean vs = SM2Utils.verifySignEx("1234567812345678".getBytes(),hldrRoot.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(),crlHolder.toASN1Structure().getTBSCertList().getEncoded(), crlHolder.toASN1Structure().getSignature().getBytes());
				 
				 if(!vs)
					{
						ZAYKLog.ZAYK_LOG("--------------------->VerifyCrl SM2 VerifyData ERR",0);
						return SignErr1;
					}
			}

			// The JCA form is used only to read thisUpdate and nextUpdate below.
			X509CRL crl  = new JcaX509CRLConverter().getCRL(crlHolder);
			
			// The CRL is out of date if nextUpdate exists and has passed, or if thisUpdate is
			// still in the future; a CRL without nextUpdate is judged only by thisUpdate.
			if((crl.getNextUpdate()!=null && crl.getNextUpdate().before(new Date())) || crl.getThisUpdate().after(new Date()))
			{
				ZAYKLog.ZAYK_LOG("--------------------->VerifyCrl Date ERR",0);
				return DateErr;
			}
			
			X500Name rootSub = hldrRoot.getSubject();
			X500Name crlSub = crlHolder.getIssuer();
			
			// Same case-insensitive string comparison as in VerifyCert: the root's subject against
			// the CRL's issuer.
			if(!rootSub.toString().equalsIgnoreCase(crlSub.toString()))
			{
				ZAYKLog.ZAYK_LOG("--------------------->VerifyCert Isser DN ERR",0);
				return DNErr;
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from the JCA conversion, returns 100.
			ZAYKLog.ZAYK_LOG("--------------------->VerifyCrl Exe="+e.getMessage(),0);
			return Err;
		}
		
		ZAYKLog.ZAYK_LOG("==========================>VerifyCrl end",0);
		return OK;
	}
	
	// 用户证书验签 (SM2)
	public static int UserCertVerifyData(byte[] userCert,byte[] inputData,byte[] signData)
	{
		// Checks a detached SM2 signature over inputData with the public key from userCert; the
		// certificate's dates, issuer and signature are not examined.
		ZAYKLog.ZAYK_LOG("==========================>UserCertVerifyData begain",0);
		// signData is not part of this null check; it goes straight to verifySignEx2, and any
		// exception from that call becomes Err.
		if(userCert==null || inputData==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->UserCertVerifyData InputData ERR",0);
			return InputDataErr;
		}
		
		ZAYKLog.ZAYK_LOG("rootCert="+new String(Base64.encode(userCert)),0);
		
		try
		{
			X509CertificateHolder hldrCert = null;
			
			DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
			
			// Same DER-or-Base64 choice by first byte as in VerifyCert; an empty array ends in the
			// catch as 100.
			if(userCert[0]==0x30)
			{
				hldrCert = new X509CertificateHolder(userCert);
			}
			else
			{
				hldrCert = new X509CertificateHolder(Base64.decode(userCert));
			}
			
			 // Uses verifySignEx2, not the verifySignEx used for certificates and CRLs, with the
			 // same fixed ID string and the raw bit-string bytes of the certificate's public key.
			 boolean vs = SM2Utils.verifySignEx2("1234567812345678".getBytes(),hldrCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(),inputData, signData);

			if(!vs)
			{
				ZAYKLog.ZAYK_LOG("--------------------->UserCertVerifyData SM2 VerifyData ERR",0);
					return SignErr1;
			}
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->UserCertVerifyData Exe="+e.getMessage(),0);
			return Err;
		}
		
		ZAYKLog.ZAYK_LOG("==========================>UserCertVerifyData end",0);
		return OK;
	}
	
	// 生成SM2 PKCS#10
	public static byte[] GenP10SM2(int flag,int keyNum,String name, String orgName,String OU,String title,String email,String telNum,String provincial,String city,int isTimeStamp,int devFlag) throws Exception
	{
		// Builds an SM2 request for the key in device slot keyNum; returns null when the device
		// returns no key, and logs and rethrows any exception.
		ZAYKLog.ZAYK_LOG("==========================>GenP10SM2 begain",0);
		
		try
		{
			//设置DN
			X500NameBuilder x500NameBld = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			// C=CN is always the first RDN; the rest follow in the fixed order O, CN, OU, title,
			// ST, L, email, telephone, each only when non-null, so a call with only name set gives
			// C=CN, CN=name.
			x500NameBld.addRDN(RFC4519Style.c, "CN");
			if(orgName!=null)
			{
				x500NameBld.addRDN(RFC4519Style.o, orgName);
			}
			if(name!=null)
			{
				x500NameBld.addRDN(RFC4519Style.cn, name);
			}
			if(OU!=null)
			{
				x500NameBld.addRDN(RFC4519Style.ou, OU);
			}
			if(title!=null)
			{
				x500NameBld.addRDN( RFC4519Style.title, title);
			}
			if(provincial!=null)
			{
				x500NameBld.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				x500NameBld.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				x500NameBld.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				x500NameBld.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
			// Each call creates its own ZaykManageClass and initializes it with devFlag before
			// asking for the key.
			ZaykManageClass zaykClass = new ZaykManageClass();
			zaykClass.Initialize(devFlag);
			//生成并获取SM2公钥
			byte[] pubKey = zaykClass.getSM2PublicKey(keyNum,flag);
			
			if(pubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenP10SM2 getSM2PublicKey Err",0);
				return null;
			}
			
			ZAYKLog.ZAYK_LOG("==========================>GenP10SM2 getSM2PublicKey DataLen="+pubKey.length+" Data="+new String(Base64.encode(pubKey)),0);
			
			// The first 64 key bytes are prefixed with 0x04, the uncompressed point marker, giving
			// the 65-byte form written into SubjectPublicKeyInfo; a key shorter than 64 bytes
			// makes arraycopy throw, and that is rethrown.
			byte[] smKey = new byte[1+64];
			smKey[0] = 0x04;
			System.arraycopy(pubKey, 0, smKey, 1, 64);
			
			HsmCrypto zaykHsm = new HsmCrypto();
			// HsmCrypto keeps the same 64 bytes without the prefix in xy, together with the slot,
			// algorithm code, flag and device flag set just below; all of these must be set before
			// buildSm2 receives the object.
			System.arraycopy(pubKey, 0, zaykHsm.xy, 0, 64);
			
			zaykHsm.keyNum = keyNum;										
			zaykHsm.alg = 1;      //SM2
			zaykHsm.enKey = flag;
			zaykHsm.devFlag = devFlag;
			
			X500Name subject = x500NameBld.build();
			DefaultSignatureAlgorithmIdentifierFinder sigAlgFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		    DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
		    // The key's AlgorithmIdentifier comes from the digest finder's "SM2" entry, and the
		    // same value is passed to the signer builder as its digest id.
		    AlgorithmIdentifier sigAlgId = sigAlgFinder.find("SM3WITHSM2");
		    AlgorithmIdentifier digAlgId = digAlgFinder.find("SM2");
		    
		    PKCS10CertificationRequestBuilder requestBuilder = new PKCS10CertificationRequestBuilder(subject, new SubjectPublicKeyInfo(digAlgId, smKey));
		    
		    // Only isTimeStamp == 1 adds the time-stamping extended key usage as a request
		    // attribute; any other value leaves that attribute out.
		    if(isTimeStamp==1)
		    {
		    	requestBuilder.addAttribute(Extension.extendedKeyUsage, new DERSequence(KeyPurposeId.id_kp_timeStamping));
		    }
		    // The signer comes from buildSm2, and requestBuilder.buildSm2 receives both it and the
		    // HsmCrypto descriptor for slot keyNum, instead of the JCA signer used by the software
		    // methods.
		    BcContentSignerBuilder contentSignerBuilder = new BcRSAContentSignerBuilder(sigAlgId, digAlgId);
		    PKCS10CertificationRequest reqSM2 = requestBuilder.buildSm2(contentSignerBuilder.buildSm2(),zaykHsm);
		    ZAYKLog.ZAYK_LOG("==========================>GenP10SM2 end",0);
		    return reqSM2.getEncoded();
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenP10SM2 Exp="+e.getMessage(),0);
			throw e;
		}
	}
	
	// 生成RSA PKCS#10
	public static byte[] GenP10RSA(int flag,int keyNum,String name, String orgName,String OU,String title,String email,String telNum,String provincial,String city,int isTimeStamp,int devFlag) throws Exception
	{
		// Same flow as GenP10SM2 for an RSA key from slot keyNum. There are two more ways to get
		// null: the key cannot be ASN.1-encoded, or its size is neither 1024 nor 2048 bits.
		ZAYKLog.ZAYK_LOG("==========================>GenP10RSA begain",0);
		
		try
		{
			//设置DN
			X500NameBuilder x500NameBld = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			x500NameBld.addRDN(RFC4519Style.c, "CN");
			if(orgName!=null)
			{
				x500NameBld.addRDN(RFC4519Style.o, orgName);
			}
			if(name!=null)
			{
				x500NameBld.addRDN(RFC4519Style.cn, name);
			}
			if(OU!=null)
			{
				x500NameBld.addRDN(RFC4519Style.ou, OU);
			}
			if(title!=null)
			{
				x500NameBld.addRDN( RFC4519Style.title, title);
			}
			if(provincial!=null)
			{
				x500NameBld.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				x500NameBld.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				x500NameBld.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				x500NameBld.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
			ZaykManageClass zaykClass = new ZaykManageClass();
			zaykClass.Initialize(devFlag);
			//生成并获取RSA公钥
			byte[] pubKey = zaykClass.getRSAPublicKey(keyNum,flag);
			
			if(pubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenP10RSA getRSAPublicKey Err",0);
				return null;
			}
			// 公钥指数 65537
			byte[] e = new byte[3];
			
			// Big-endian bytes 0x01 0x00 0x01 give 65536 + 1.
			e[0] = 0x1;
			e[1] = 0x0;
			e[2] = 0x1;
			
			HsmCrypto zaykHsm = new HsmCrypto();
			
			// ASN1Encode receives the device key bytes with this exponent; a null result means no
			// usable key encoding, and the method returns null.
			byte[] pubKeyEncode = zaykHsm.ASN1Encode(pubKey,e);
			
			if(pubKeyEncode==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenP10RSA zaykHsm.ASN1Encod Err",0);
				return null;
			}
			
			zaykHsm.keyNum = keyNum;										
			zaykHsm.alg = 2;      //RSA
			zaykHsm.enKey = flag;
			// The bit size comes from the byte length: 128 bytes give 1024 and 256 bytes give
			// 2048; the hash below is chosen from this value.
			zaykHsm.rsaBit = pubKey.length*8;
			zaykHsm.devFlag = devFlag;
			
			X500Name subject = x500NameBld.build();
			DefaultSignatureAlgorithmIdentifierFinder sigAlgFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		    DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
		    
		    AlgorithmIdentifier sigAlgId = null;
		    
		    // A 1024-bit key signs with SHA1WITHRSA and a 2048-bit key with SHA256WITHRSA; a
		    // 384-byte key gives 3072 bits and the method returns null.
		    if(zaykHsm.rsaBit==1024)
		    {
		    	sigAlgId = sigAlgFinder.find("SHA1WITHRSA");
		    }
		    else if(zaykHsm.rsaBit==2048)
		    {
		    	sigAlgId = sigAlgFinder.find("SHA256WITHRSA");
		    }
		    else
		    {
		    	ZAYKLog.ZAYK_LOG("--------------------->GenP10RSA zaykHsm.rsaBit Err",0);
		    	return null;
		    }
		    
		    // The SubjectPublicKeyInfo algorithm comes from the digest finder's "RSA" entry and
		    // wraps the encoding returned by ASN1Encode.
		    AlgorithmIdentifier digAlgId = digAlgFinder.find("RSA");
		    
		    PKCS10CertificationRequestBuilder requestBuilder = new PKCS10CertificationRequestBuilder(subject, new SubjectPublicKeyInfo(digAlgId, pubKeyEncode));
		    
		    if(isTimeStamp==1)
		    {
		    	requestBuilder.addAttribute(Extension.extendedKeyUsage, new DERSequence(KeyPurposeId.id_kp_timeStamping));
		    }
		    
		    BcContentSignerBuilder contentSignerBuilder = new BcRSAContentSignerBuilder(sigAlgId, digAlgId);
		    PKCS10CertificationRequest reqRSA = requestBuilder.buildSm2(contentSignerBuilder.buildSm2(),zaykHsm);
		    ZAYKLog.ZAYK_LOG("==========================>GenP10RSA end",0);
		    return reqRSA.getEncoded();
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenP10RSA Exp="+e.getMessage(),0);
			throw e;
		}
	}
	
	// 生成RSA PKCS#10
	public static byte[] GenP10RSASoft(KeyPair kp,String name, String orgName,String OU,String title,String email,String telNum,String provincial,String city) throws Exception
	{
		// Software RSA request: both keys come from kp, and signing always uses SHA1withRSA. No
		// provider is named here, so the JCA default provider lookup applies, unlike the ECC
		// variant.
		ZAYKLog.ZAYK_LOG("==========================>GenP10RSASoft begain",0);
		
		// name, orgName and OU are required and added unconditionally; title and the later fields
		// remain optional.
		if(name==null || orgName==null || OU==null || kp==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenP10RSA InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("name="+name+"  orgName="+orgName+"  OU="+OU,0);
		
		try
		{
			//设置DN
			X500NameBuilder x500NameBld = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			x500NameBld.addRDN(RFC4519Style.c, "CN");
			x500NameBld.addRDN(RFC4519Style.o, orgName);
			x500NameBld.addRDN(RFC4519Style.cn, name);
			x500NameBld.addRDN(RFC4519Style.ou, OU);
			if(title!=null)
			{
				x500NameBld.addRDN( RFC4519Style.title, title);
			}
			
			if(provincial!=null)
			{
				x500NameBld.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				x500NameBld.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				x500NameBld.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				x500NameBld.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
			
			X500Name subject = x500NameBld.build();

			// The public key's own encoding is parsed as SubjectPublicKeyInfo, so its algorithm
			// identifier carries over unchanged.
			PKCS10CertificationRequestBuilder requestBuilder = new PKCS10CertificationRequestBuilder(subject,SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
			ContentSigner contentSigner = new JcaContentSignerBuilder("SHA1withRSA").build(kp.getPrivate());
		    PKCS10CertificationRequest reqRSA = requestBuilder.build(contentSigner);

		    ZAYKLog.ZAYK_LOG("==========================>GenP10RSASoft end",0);
		    return reqRSA.getEncoded();
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenP10RSASoft Exp="+e.getMessage(),0);
			throw e;
		}
	}
	
	// 生成ECC PKCS#10
	public static byte[] GenP10ECCSoft(KeyPair kp,String signDigestAlg,String name, String orgName,String OU,String title,String email,String telNum,String provincial,String city) throws Exception
	{
		// ECC request signed with the algorithm named by signDigestAlg through the BC provider;
		// same required fields as GenP10RSASoft.
		ZAYKLog.ZAYK_LOG("==========================>GenP10ECCSoft begain",0);
		
		if(name==null || orgName==null || OU==null || kp==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenP10ECCSoft InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("name="+name+"  orgName="+orgName+"  OU="+OU,0);
		
		try
		{
			// Registers BC so that setProvider("BC") below can find it; if a provider with that
			// name is already installed, addProvider leaves the list unchanged.
			Security.addProvider(new BouncyCastleProvider());
			//设置DN
			X500NameBuilder x500NameBld = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			x500NameBld.addRDN(RFC4519Style.c, "CN");
			x500NameBld.addRDN(RFC4519Style.o, orgName);
			x500NameBld.addRDN(RFC4519Style.cn, name);
			x500NameBld.addRDN(RFC4519Style.ou, OU);
			if(title!=null)
			{
				x500NameBld.addRDN( RFC4519Style.title, title);
			}
			
			if(provincial!=null)
			{
				x500NameBld.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				x500NameBld.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				x500NameBld.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				x500NameBld.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
			X500Name subject = x500NameBld.build();

			PKCS10CertificationRequestBuilder requestBuilder = new PKCS10CertificationRequestBuilder(subject,SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));

			// signDigestAlg must be a name BC knows for the key type, such as "SHA256withECDSA"
			// for an EC key; an unknown name throws, and that is logged and rethrown.
			ContentSigner contentSigner = new JcaContentSignerBuilder(signDigestAlg).setProvider("BC").build(kp.getPrivate());
			
		    PKCS10CertificationRequest reqEcDSA = requestBuilder.build(contentSigner);

		    ZAYKLog.ZAYK_LOG("==========================>GenP10ECCSoft end",0);
		    return reqEcDSA.getEncoded();
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenP10ECCSoft Exp="+e.getMessage(),0);
			throw e;
		}
	}
	
	// 自生成SM2根证书
	public static byte[] GenSM2CACert(int keyNum,String certSerial,int dayNum,String name, String orgName,String OU,String orgCode,String email,String telNum,String provincial,String city,int devFlag) throws Exception
	{
		// Self-signed SM2 root: one name built from the arguments is both issuer and subject. The
		// key from slot keyNum is certified, and an HsmCrypto for that same slot is passed to
		// zaykBuild.
		ZAYKLog.ZAYK_LOG("==========================>GenSM2CACert begain",0);
		
		if(name==null || orgName==null || OU==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenSM2CACert InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("keyNum="+keyNum+"  dayNum="+dayNum+"  name="+name+"  orgName="+orgName+"  OU="+OU,0);
		
		byte[] certData=null;
		
		try
		{
			DefaultSignatureAlgorithmIdentifierFinder sigAlgFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		    DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
			
			//设置DN
			X500NameBuilder builder = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			builder.addRDN(RFC4519Style.c, "CN");
			builder.addRDN(RFC4519Style.o, orgName);
			builder.addRDN(RFC4519Style.cn, name);
			builder.addRDN(RFC4519Style.ou, OU);
			// orgCode is stored under the title attribute type.
			if(orgCode!=null)
			{
				builder.addRDN( RFC4519Style.title, orgCode);
			}
			
			if(provincial!=null)
			{
				builder.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				builder.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				builder.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				builder.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
			AlgorithmIdentifier digAlgId = digAlgFinder.find("SM2");
			AlgorithmIdentifier sigAlg = sigAlgFinder.find("SM3WITHSM2");

			ZaykManageClass zaykClass = new ZaykManageClass();
			zaykClass.Initialize(devFlag);
			//生成并获取SM2公钥
			byte[] pubKey = zaykClass.getSM2PublicKey(keyNum,1);
			
			if(pubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenSM2CACert getSM2PublicKey Err",0);
				return null;
			}
			
			// The same 0x04-prefixed 65-byte point is built as in GenP10SM2.
			byte[] smKey = new byte[1+64];
			smKey[0] = 0x04;
			System.arraycopy(pubKey, 0, smKey, 1, 64);
			
			HsmCrypto zaykHsm = new HsmCrypto();
			System.arraycopy(pubKey, 0, zaykHsm.xy, 0, 64);
			
			// Here the flag is fixed at 1, both in getSM2PublicKey and in enKey, where the request
			// builders take it from their flag argument.
			zaykHsm.enKey = 1;
			zaykHsm.keyNum = keyNum;										
			zaykHsm.alg = 1;      //SM2
			zaykHsm.devFlag = devFlag;
		    
		    // The end date is now plus dayNum calendar days: dayNum 365 ends 365 days later at the
		    // same clock time, and a negative dayNum puts the end before the start.
		    Date endDate = new Date();      
		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期
		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlg,digAlgId).buildSm2();

		    // certSerial is parsed as a decimal string, so "1001" gives 1001 and non-digits throw
		    // NumberFormatException, which is logged and rethrown; notBefore is read from the
		    // clock just after the Calendar snapshot.
		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(builder.build(),new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, builder.build(),
	        new SubjectPublicKeyInfo(digAlgId, smKey));
		    
		    X509CertificateHolder certHolder = null;
		    
		    // zaykBuild receives the signer plus the HsmCrypto descriptor; the software methods
		    // call build with a JCA signer instead.
		    certHolder = certGen.zaykBuild(sigGen,zaykHsm);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenSM2CACert Exp="+e.getMessage(),0);
			throw e;
		}
		// Runs after the try, so the Base64 certificate is printed to standard output only on
		// success.
		System.out.println("SM2Cert="+new String(Base64.encode(certData)));
	    ZAYKLog.ZAYK_LOG("==========================>GenSM2CACert end",0);
		return certData;
	}
	
	// 签发SM2用户证书
	public static byte[] GenSM2UserCertFromP10(int dayNum,String certSerial,int keyUse,String caCert,String p10Data,int caKeyNum,int devFlag) throws Exception
	{
		// Issues an SM2 user certificate. The issuer name is the CA certificate's subject, and the
		// subject and key come from the request. The request's own signature must verify before
		// the device is initialized.
		ZAYKLog.ZAYK_LOG("==========================>GenSM2UserCertFromP10 begain",0);
		
		if(certSerial==null || caCert==null || p10Data==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenSM2UserCertFromP10 InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("certSerial="+certSerial+"  caKeyNum="+caKeyNum+"  dayNum="+dayNum+"  keyUse="+keyUse,0);
		ZAYKLog.ZAYK_LOG("p10Data="+p10Data,0);
		ZAYKLog.ZAYK_LOG("caCert="+caCert,0);
		
		byte[] certData=null;
		
		try
		{
			DefaultSignatureAlgorithmIdentifierFinder sigAlgFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		    DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
		    
		    // caCert is turned into bytes with the platform charset, then taken as DER if it
		    // starts with 0x30, else decoded from Base64; an empty string throws on the index and
		    // is rethrown.
		    byte[] rootCert = caCert.getBytes();
			
			if(rootCert[0]!=0x30)
			{
				rootCert = Base64.decode(rootCert);
			}
			
			// Only the CA certificate's subject name is used, as the issuer of the new
			// certificate.
			X509CertificateHolder certHldr = new X509CertificateHolder(rootCert);
			X500Name iss = certHldr.getSubject();
			
			byte[] p10Cert = p10Data.getBytes();
			if(p10Cert[0]!=0x30)
			{
				p10Cert = Base64.decode(p10Cert);
			}
			
			BcPKCS10CertificationRequest req2 = new BcPKCS10CertificationRequest(p10Cert);
		    X500Name subject = req2.getSubject();
			AlgorithmIdentifier digAlgId = digAlgFinder.find("SM2");
			AlgorithmIdentifier sigAlg = sigAlgFinder.find("SM3WITHSM2");

			byte[] userPubKey = req2.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			
			// Only a 65-byte key, the size of a 0x04-prefixed 64-byte point, is accepted from the
			// request; any other size returns null.
			if(userPubKey.length!=65)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenSM2UserCertFromP10 getSM2PublicKey For P10 Err",0);
				return null;
			}
			
			// Verifies the request's signature over its DER CertificationRequestInfo with the
			// request's own key and the fixed ID string; a failure returns null before the device
			// is touched.
			if(!SM2Utils.verifySignEx("1234567812345678".getBytes(),userPubKey,req2.toASN1Structure().getCertificationRequestInfo().getEncoded(),req2.getSignature()))
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenSM2UserCertFromP10 P10 VerifyData ERR",0);
				return null;
			}
			
			ZaykManageClass zaykClass = new ZaykManageClass();
			zaykClass.Initialize(devFlag);
			//生成并获取SM2公钥
			byte[] caPubKey = zaykClass.getSM2PublicKey(caKeyNum,1);
			
			if(caPubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenSM2UserCertFromP10 getSM2PublicKey For HSM Err",0);
				return null;
			}
			
			HsmCrypto zaykHsm = new HsmCrypto();
			// Only the first 64 bytes of the CA key go into xy; the CA key is not written into
			// this certificate, so no prefixed form is built.
			System.arraycopy(caPubKey, 0, zaykHsm.xy, 0, 64);
			
			zaykHsm.enKey = 1;
			zaykHsm.keyNum = caKeyNum;										
			zaykHsm.alg = 1;      //SM2
			zaykHsm.devFlag = devFlag;
		    
		    Date endDate = new Date();      
		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期
		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlg,digAlgId).buildSm2();
		    
		    // The request's 65-byte key is rewrapped under the SM2 AlgorithmIdentifier from the
		    // digest finder, not copied with the request's own identifier.
		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(iss,new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, subject,
	        new SubjectPublicKeyInfo(digAlgId, userPubKey));
		    
		    certGen.addExtension(new ASN1ObjectIdentifier("2.5.29.15"), true, new X509KeyUsage(keyUse));

		    X509CertificateHolder certHolder = null;
		    certHolder = certGen.zaykBuild(sigGen,zaykHsm);

			certData = certHolder.getEncoded();
			
			System.out.println("SM2Cert="+new String(Base64.encode(certData)));
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenSM2UserCertFromP10 Exp="+e.getMessage(),0);
			throw e;
		}
		
	    ZAYKLog.ZAYK_LOG("==========================>GenSM2UserCertFromP10 end",0);
		return certData;
	}
	
	// 签发ECC用户证书
	public static byte[] GenECCUserCertSoftFromP10(KeyPair kp,String alg,String certSerial,int dayNum,int keyUse,String caCert,String p10Data) throws Exception
	{
		// Software ECC issuance: the CA private key comes from kp and the signature algorithm name
		// from alg; the CA certificate supplies only the issuer name.
		ZAYKLog.ZAYK_LOG("==========================>GenECCUserCertSoftFromP10 begain",0);
		
		if(kp==null || certSerial==null || caCert==null || p10Data==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenECCUserCertSoftFromP10 InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("certSerial="+certSerial+"  dayNum="+dayNum+"  keyUse="+keyUse,0);
		ZAYKLog.ZAYK_LOG("p10Data="+p10Data,0);
		ZAYKLog.ZAYK_LOG("caCert="+caCert,0);
		
		byte[] certData=null;
		
		try
		{
			// BC must be registered before isP10SignatureValid, which names it as provider.
			Security.addProvider(new BouncyCastleProvider());
			
		    byte[] rootCert = caCert.getBytes();
			
			if(rootCert[0]!=0x30)
			{
				rootCert = Base64.decode(rootCert);
			}
			
			X509CertificateHolder certHldr = new X509CertificateHolder(rootCert);
			X500Name iss = certHldr.getSubject();
			
			byte[] p10Cert = p10Data.getBytes();
			if(p10Cert[0]!=0x30)
			{
				p10Cert = Base64.decode(p10Cert);
			}
			
			// The request is parsed here for its subject and key, and parsed again inside
			// isP10SignatureValid for the signature check.
			BcPKCS10CertificationRequest req2 = new BcPKCS10CertificationRequest(p10Cert);
		    X500Name subject = req2.getSubject();
		    
		    if(!isP10SignatureValid(p10Cert))
		    {
		    	ZAYKLog.ZAYK_LOG("--------------------->GenECCUserCertSoftFromP10 P10 VerifyData ERR",0);
		    	return null;
		    }
		    
		    Date endDate = new Date();      

		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期

		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new JcaContentSignerBuilder(alg).setProvider("BC").build(kp.getPrivate());
		    
		    // The request's SubjectPublicKeyInfo is passed as is, so the certified key keeps the
		    // request's algorithm identifier.
		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(iss,new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, subject,
		    		req2.getSubjectPublicKeyInfo());
		    
		    // Critical key usage with the caller's mask, built the same way as in
		    // GenSM2UserCertFromP10.
		    certGen.addExtension(new ASN1ObjectIdentifier("2.5.29.15"), true, new X509KeyUsage(keyUse));
		    
		    X509CertificateHolder certHolder = null;
		    
		    certHolder = certGen.build(sigGen);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenECCUserCertSoftFromP10 Exp="+e.getMessage(),0);
			throw e;
		}
	    ZAYKLog.ZAYK_LOG("==========================>GenECCUserCertSoftFromP10 end",0);
		return certData;
	}
	
	// 自生成RSA根证书
	public static byte[] GenRSACACert(int keyNum,String certSerial,int dayNum,String name, String orgName,String OU,String orgCode,String email,String telNum,String provincial,String city,int devFlag) throws Exception
	{
		// Self-signed RSA root from slot keyNum. Unlike GenSM2CACert, no argument is required: any
		// of name, orgName or OU may be null, and the DN then holds only the non-null parts plus
		// C=CN.
		ZAYKLog.ZAYK_LOG("==========================>GenRSACACert begain",0);
		byte[] certData=null;
		
		try
		{
			DefaultSignatureAlgorithmIdentifierFinder sigAlgFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		    DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
			
			//设置DN
			X500NameBuilder builder = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			builder.addRDN(RFC4519Style.c, "CN");
			if(orgName!=null)
			{
				builder.addRDN(RFC4519Style.o, orgName);
			}
			if(name!=null)
			{
				builder.addRDN(RFC4519Style.cn, name);
			}
			if(OU!=null)
			{
				builder.addRDN(RFC4519Style.ou, OU);
			}
			if(orgCode!=null)
			{
				builder.addRDN( RFC4519Style.title, orgCode);
			}
			
			if(provincial!=null)
			{
				builder.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				builder.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				builder.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				builder.addRDN(RFC4519Style.telephoneNumber, telNum);
			}

			// sigAlg starts as SHA1WITHRSA and digAlgId is derived from it here; sigAlg is chosen
			// again once the key size is known.
			AlgorithmIdentifier sigAlg = sigAlgFinder.find("SHA1WITHRSA");
			AlgorithmIdentifier digAlgId = digAlgFinder.find(sigAlg);
			
			AlgorithmIdentifier rsaAlg = digAlgFinder.find("RSA");

			ZaykManageClass zaykClass = new ZaykManageClass();
			zaykClass.Initialize(devFlag);
			//生成并获取RSA公钥
			byte[] pubKey = zaykClass.getRSAPublicKey(keyNum,1);
			
			if(pubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenRSACACert getRSAPublicKey For HSM Err",0);
				return null;
			}
			
			// 公钥指数 65537
			byte[] e = new byte[3];
			e[0] = 0x1;
			e[1] = 0x0;
			e[2] = 0x1;
			HsmCrypto zaykHsm = new HsmCrypto();
			
			// Same exponent encoding as GenP10RSA; a null result returns null without a log entry.
			byte[] pubKeyEncode = zaykHsm.ASN1Encode(pubKey,e);
			
			if(pubKeyEncode==null)
			{
				return null;
			}
			
			zaykHsm.enKey = 1;
			zaykHsm.keyNum = keyNum;
			zaykHsm.alg = 2;  // RSA
			zaykHsm.rsaBit = pubKey.length*8;
			zaykHsm.devFlag = devFlag;
			// Any size other than 1024 bits picks SHA256WITHRSA: 256 bytes give 2048 and 512 bytes
			// give 4096, both with SHA-256.
			sigAlg = sigAlgFinder.find(zaykHsm.rsaBit==1024?"SHA1WITHRSA":"SHA256WITHRSA");
			
		    Date endDate = new Date();      

		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期

		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlg,digAlgId).buildSm2();

		    // The same builder is built twice, so issuer and subject are equal names.
		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(builder.build(),new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, builder.build(),
	        new SubjectPublicKeyInfo(rsaAlg, pubKeyEncode));
		    
		    X509CertificateHolder certHolder = null;
		    
		    certHolder = certGen.zaykBuild(sigGen,zaykHsm);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenRSACACert Exp="+e.getMessage(),0);
			throw e;
		}
		
	    ZAYKLog.ZAYK_LOG("==========================>GenRSACACert end",0);
		return certData;
	}
	
	// 自生成ECC根证书
	public static byte[] GenECCCACertSoft(KeyPair kp,String signDigestAlg,String certSerial,int dayNum,String name, String orgName,String OU,String orgCode,String email,String telNum,String provincial,String city) throws Exception
	{
		System.out.println("111111111111111111  GenECCCACertSoft");		
		// Self-signed root from an in-memory KeyPair, signed with signDigestAlg through BC; the
		// subject key is kp's public key in its own encoding.
		ZAYKLog.ZAYK_LOG("==========================>GenECCCACertSoft begain",0);
		
		if(kp==null || name==null || orgName==null || OU==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenECCCACertSoft InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("dayNum="+dayNum+"  name="+name+"  orgName="+orgName+"  OU="+OU,0);
		
		byte[] certData=null;
		
		try
		{
			// Registering BC is needed for setProvider("BC") on the signer below.
			Security.addProvider(new BouncyCastleProvider());

			//设置DN
			X500NameBuilder builder = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			builder.addRDN(RFC4519Style.c, "CN");
			builder.addRDN(RFC4519Style.o, orgName);
			builder.addRDN(RFC4519Style.cn, name);
			builder.addRDN(RFC4519Style.ou, OU);
			if(orgCode!=null)
			{
				builder.addRDN( RFC4519Style.title, orgCode);
			}
			
			if(provincial!=null)
			{
				builder.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				builder.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				builder.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				builder.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
		    Date endDate = new Date();      

		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期

		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new JcaContentSignerBuilder(signDigestAlg).setProvider("BC").build(kp.getPrivate());

		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(builder.build(),new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, builder.build(),
	        SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		    
		    X509CertificateHolder certHolder = null;
		    
		    // build signs with the in-memory private key through sigGen, without an HsmCrypto
		    // descriptor.
		    certHolder = certGen.build(sigGen);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenECCCACertSoft Exp="+e.getMessage(),0);
			throw e;
		}
		
	    ZAYKLog.ZAYK_LOG("==========================>GenECCCACertSoft end",0);
		return certData;
	}
	
	// 使用加密卡密钥签发RSA用户证书
	public static byte[] GenRSAUserCertFromP10(int dayNum,String certSerial,int keyUse,String caCert,String p10Data,int caKeyNum,int devFlag) throws Exception
	{
		// RSA issuance with the CA key in slot caKeyNum. The request's signature is checked with
		// its own key, its key bytes are rewrapped under the RSA identifier, and the CA key's size
		// picks the hash.
		ZAYKLog.ZAYK_LOG("==========================>GenRSAUserCertFromP10 begain",0);
		
		if(certSerial==null || caCert==null || p10Data==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertFromP10 InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("certSerial="+certSerial+"  dayNum="+dayNum+"  keyUse="+keyUse+" caKeyNum="+caKeyNum,0);
		ZAYKLog.ZAYK_LOG("p10Data="+p10Data,0);
		ZAYKLog.ZAYK_LOG("caCert="+caCert,0);
		
		byte[] certData=null;
		
		try
		{
			DefaultSignatureAlgorithmIdentifierFinder sigAlgFinder = new DefaultSignatureAlgorithmIdentifierFinder();
		    DefaultDigestAlgorithmIdentifierFinder digAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
		    
		    byte[] rootCert = caCert.getBytes();
			
			if(rootCert[0]!=0x30)
			{
				rootCert = Base64.decode(rootCert);
			}
			
			// Only the CA certificate's subject is used, as the new issuer name.
			X509CertificateHolder certHldr = new X509CertificateHolder(rootCert);
			X500Name iss = certHldr.getSubject();
			
			byte[] p10Cert = p10Data.getBytes();
			
			if(p10Cert[0]!=0x30)
			{
				p10Cert = Base64.decode(p10Cert);
			}
			
			BcPKCS10CertificationRequest req2 = new BcPKCS10CertificationRequest(p10Cert);
		    X500Name subject = req2.getSubject();
		    
			AlgorithmIdentifier sigAlg = sigAlgFinder.find("SHA1WITHRSA");
			AlgorithmIdentifier digAlgId = digAlgFinder.find(sigAlg);
			AlgorithmIdentifier rsaAlg = digAlgFinder.find("RSA");

			// For an RSA request this is the bit-string content of the key, the DER
			// modulus-and-exponent structure, not the whole SubjectPublicKeyInfo.
			byte[] pubKey = req2.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			
			if(pubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertFromP10 getRSAPublicKey For P10 Err",0);
				return null;
			}
			
			// The request is checked against its own public key with the Bc RSA verifier; false
			// returns null before the device is initialized.
			if(!req2.isSignatureValid(new BcRSAContentVerifierProviderBuilder(digAlgFinder).build(req2.getPublicKey())))
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertFromP10 P10 VerifyData ERR",0);
				return null;
			}
			
			// smKey is a plain copy of those bytes and becomes the certificate key under rsaAlg.
			byte[] smKey = new byte[pubKey.length];
			System.arraycopy(pubKey, 0, smKey, 0, pubKey.length);
			
			HsmCrypto zaykHsm = new HsmCrypto();
			
			ZaykManageClass zaykClass = new ZaykManageClass();
			zaykClass.Initialize(devFlag);
			byte[] caPubKey = zaykClass.getRSAPublicKey(caKeyNum,1);
			if(caPubKey==null)
			{
				ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertFromP10 getRSAPublicKey For HSM Err",0);
				return null;
			}
			
			zaykHsm.enKey = 1;
			zaykHsm.keyNum = caKeyNum;										
			zaykHsm.alg = 2;  //RSA
			// The CA key's byte length sets rsaBit: 128 bytes give 1024 and SHA1WITHRSA, while 256
			// bytes give 2048 and SHA256WITHRSA.
			zaykHsm.rsaBit = caPubKey.length*8;
			zaykHsm.devFlag = devFlag;
			sigAlg = sigAlgFinder.find(zaykHsm.rsaBit==1024?"SHA1WITHRSA":"SHA256WITHRSA");
		    
		    Date endDate = new Date();      
		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期
		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlg,digAlgId).buildSm2();
			
			
			X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(iss, new BigInteger(certSerial),
					new Date(System.currentTimeMillis()), endDate, subject,
					new SubjectPublicKeyInfo(rsaAlg, smKey));
			// Critical key usage extension with the caller's mask, as in the other issuers.
			certGen.addExtension(new ASN1ObjectIdentifier("2.5.29.15"), true,
					new X509KeyUsage(keyUse));

		    X509CertificateHolder certHolder = null;
		    certHolder = certGen.zaykBuild(sigGen,zaykHsm);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertFromP10 Exp="+e.getMessage(),0);
			throw e;
		}
		
	    ZAYKLog.ZAYK_LOG("==========================>GenRSAUserCertFromP10 end",0);
		return certData;
	}
	
	// 自生成软签RSA根证书
	public static byte[] GenRSACACertSoft(KeyPair kp,String signDigestAlg,String certSerial,int dayNum,String name, String orgName,String OU,String orgCode,String email,String telNum,String provincial,String city) throws Exception
	{
		// Software self-signed RSA root. The key pair is in memory, and signDigestAlg, for example
		// "SHA256withRSA", names the signature for BC.
		ZAYKLog.ZAYK_LOG("==========================>GenRSACACertSoft begain",0);
		
		if(kp==null || name==null || orgName==null || OU==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenRSACACertSoft InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("dayNum="+dayNum+"  name="+name+"  orgName="+orgName+"  OU="+OU,0);
		// BC is registered outside the try, before the DN is built; a second registration of the
		// same name leaves the provider list unchanged.
		Security.addProvider(new BouncyCastleProvider());
		
		byte[] certData=null;
		
		try
		{
			//设置DN
			X500NameBuilder builder = new X500NameBuilder(RFC4519Style.INSTANCE);
			
			builder.addRDN(RFC4519Style.c, "CN");
			builder.addRDN(RFC4519Style.o, orgName);
			builder.addRDN(RFC4519Style.cn, name);
			builder.addRDN(RFC4519Style.ou, OU);
			if(orgCode!=null)
			{
				builder.addRDN( RFC4519Style.title, orgCode);
			}
			
			if(provincial!=null)
			{
				builder.addRDN(RFC4519Style.st, provincial);
			}
			if(city!=null)
			{
				builder.addRDN( RFC4519Style.l, city);
			}
			if(email!=null)
			{
				builder.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, email);
			}
			if(telNum!=null)
			{
				builder.addRDN(RFC4519Style.telephoneNumber, telNum);
			}
			
		    Date endDate = new Date();      
		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期
		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new JcaContentSignerBuilder(signDigestAlg).setProvider("BC").build(kp.getPrivate());

		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(builder.build(),new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, builder.build(),
	        SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		    
		    X509CertificateHolder certHolder = null;
		    
		    // build signs with kp's private key through sigGen; the issuer and subject are the
		    // same name.
		    certHolder = certGen.build(sigGen);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenRSACACertSoft Exp="+e.getMessage(),0);
			throw e;
		}
		
	    ZAYKLog.ZAYK_LOG("==========================>GenRSACACertSoft end",0);
		return certData;
	}
	
	// 使用本地密钥签发RSA用户证书
	public static byte[] GenRSAUserCertSoftFromP10(KeyPair kp,String alg,String certSerial,int dayNum,int keyUse,String caCert,String p10Data) throws Exception
	{
		// Same flow as GenECCUserCertSoftFromP10 with an RSA key pair; alg names the signature,
		// for example "SHA256withRSA", and the request is checked through isP10SignatureValid.
		ZAYKLog.ZAYK_LOG("==========================>GenRSAUserCertSoftFromP10 begain",0);
		
		if(kp==null || certSerial==null || caCert==null || p10Data==null)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertSoftFromP10 InputData ERR",0);
			return null;
		}
		
		ZAYKLog.ZAYK_LOG("certSerial="+certSerial+"  dayNum="+dayNum+"  keyUse="+keyUse,0);
		ZAYKLog.ZAYK_LOG("p10Data="+p10Data,0);
		ZAYKLog.ZAYK_LOG("caCert="+caCert,0);
		
		byte[] certData=null;
		// BC must be registered before isP10SignatureValid and the BC signer below.
		Security.addProvider(new BouncyCastleProvider());
		
		try
		{
		    byte[] rootCert = caCert.getBytes();
			
			if(rootCert[0]!=0x30)
			{
				rootCert = Base64.decode(rootCert);
			}
			
			// Only the CA certificate's subject name is read, as the issuer of the new
			// certificate.
			X509CertificateHolder certHldr = new X509CertificateHolder(rootCert);
			X500Name iss = certHldr.getSubject();
			
			byte[] p10Cert = p10Data.getBytes();
			if(p10Cert[0]!=0x30)
			{
				p10Cert = Base64.decode(p10Cert);
			}
			
			BcPKCS10CertificationRequest req2 = new BcPKCS10CertificationRequest(p10Cert);
		    X500Name subject = req2.getSubject();
		    
		    if(!isP10SignatureValid(p10Cert))
		    {
		    	ZAYKLog.ZAYK_LOG("--------------------->GenRSAUserCertSoftFromP10 P10 VerifyData ERR",0);
		    	return null;
		    }
		    
		    Date endDate = new Date();      
		    Calendar ca = Calendar.getInstance();
		    ca.add(Calendar.DATE, dayNum);  //设置证书有效期
		    endDate = ca.getTime();
		    
			ContentSigner sigGen = new JcaContentSignerBuilder(alg).setProvider("BC").build(kp.getPrivate());

		    // The request's SubjectPublicKeyInfo is copied as is, so the certified RSA key keeps
		    // the request's algorithm identifier.
		    X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(iss,new BigInteger(certSerial) , 
		    		new Date(System.currentTimeMillis()), endDate, subject,
		    		req2.getSubjectPublicKeyInfo());
		    
		    // Critical key usage with the caller's bit mask, for example 128 for digitalSignature
		    // alone.
		    certGen.addExtension(new ASN1ObjectIdentifier("2.5.29.15"), true, new X509KeyUsage(keyUse));
		    
		    X509CertificateHolder certHolder = null;
		    
		    certHolder = certGen.build(sigGen);

			certData = certHolder.getEncoded();
			
		}
		catch(Exception e)
		{
			ZAYKLog.ZAYK_LOG("--------------------->GenSM2UserCertFromP10 Exp="+e.getMessage(),0);
			throw e;
		}
	    ZAYKLog.ZAYK_LOG("==========================>GenRSAUserCertSoftFromP10 end",0);
		return certData;
	}
}
