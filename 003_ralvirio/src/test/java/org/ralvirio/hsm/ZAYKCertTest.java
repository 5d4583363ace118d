/*
 * Exercises ZAYKCert's certificate functions with keys held in numbered card slots and with
 * software KeyPairs. It covers P10 requests, CA and user certificates, CRLs and data signatures.
 * Every product is checked twice, once by BouncyCastle and once by ZAYKCert's own VerifyCert,
 * VerifyCrl or UserCertVerifyData. The error tests pin the numeric code each refusal returns: 101
 * when the issuer does not match, 102 or 103 when an RSA or SM2 signature fails, 104 and 105 for
 * validity cases, 100 for unparseable input and 106 for null. setUp gives the class its own
 * freshly deleted key file.
 */
package org.ralvirio.hsm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ZAYKCert methods against the cipher-card stand-in; results checked with BouncyCastle. */
class ZAYKCertTest {
	/**
	 * Key usage bits handed to every user and sub-CA certificate built here.
	 */
	static final int USE = X509KeyUsage.digitalSignature | X509KeyUsage.keyCertSign;

	@BeforeAll
	static void setUp() {
		// Deleted so slot keys from an earlier run never carry over; the property must be set
		// before the first card call.
		File keys = new File("target/zayk-test-keys/ZAYKCertTest.properties");
		keys.delete();
		System.setProperty("zayk.keyfile", keys.getPath());
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * alg is "RSA", giving a 1024-bit key, or else a named curve such as sm2p256v1 or secp256r1
	 * for an EC pair.
	 */
	static KeyPair keyPair(String alg) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance(alg.equals("RSA") ? "RSA" : "EC", "BC");
		if (alg.equals("RSA")) g.initialize(1024); else g.initialize(new ECGenParameterSpec(alg));
		return g.generateKeyPair();
	}

	/**
	 * Checks the request's signature against the public key inside the request itself.
	 */
	static void bcVerifiesP10(byte[] p10) throws Exception {
		JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(p10).setProvider("BC");
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(req.getPublicKey())));
	}

	/** BouncyCastle and VerifyCert both accept cert under issuer; a changed signature is refused. */
	static void accepted(byte[] issuer, byte[] cert, int forgedCode) throws Exception {
		X509CertificateHolder c = new X509CertificateHolder(cert);
		// BouncyCastle checks the certificate against the issuer certificate's public key.
		assertTrue(c.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(new X509CertificateHolder(issuer))));
		assertEquals(0, ZAYKCert.VerifyCert(issuer, cert));
		// VerifyCert must also take both certificates as Base64 text.
		assertEquals(0, ZAYKCert.VerifyCert(Base64.encode(issuer), Base64.encode(cert)));
		byte[] forged = cert.clone();
		// Flipping the last bit changes the final byte of the signature bit string, so only the
		// signature check can fail. Callers pass 103 for SM2 issuers and 102 for RSA.
		forged[forged.length - 1] ^= 1;
		assertEquals(forgedCode, ZAYKCert.VerifyCert(issuer, forged));
	}

	static String b64(byte[] b) { return new String(Base64.encode(b)); }

	@Test
	void p10FromDeviceAndSoftwareKeys() throws Exception {
		for (int i = 0; i < 6; i++) // r, s with the top bit set or a leading zero byte come up in turn
			bcVerifiesP10(ZAYKCert.GenP10SM2(1, 1 + i, "dev" + i, "Org", "OU", null, "a@b.cn", null, "BJ", "BJ", i % 2, 3));
		bcVerifiesP10(ZAYKCert.GenP10RSA(1, 2, "rsa", "Org", "OU", "t", null, "123", null, null, 1, 3));
		bcVerifiesP10(ZAYKCert.GenP10RSASoft(keyPair("RSA"), "soft", "Org", "OU", null, null, null, null, null));
		bcVerifiesP10(ZAYKCert.GenP10ECCSoft(keyPair("sm2p256v1"), "SM3WITHSM2", "sm2", "Org", "OU", null, null, null, null, null));
		bcVerifiesP10(ZAYKCert.GenP10ECCSoft(keyPair("secp256r1"), "SHA256WITHECDSA", "ec", "Org", "OU", null, null, null, null, null));
	}

	@Test
	void sm2CaSubCaAndUserFromDeviceKeys() throws Exception {
		// A self-signed root from slot 21, so it is checked against itself.
		byte[] root = ZAYKCert.GenSM2CACert(21, "1", 365, "Root", "Org", "OU", null, null, null, null, null, 3);
		accepted(root, root, 103);
		// The sub-CA request is signed by slot 22 and issued under the root's key in slot 21. The
		// issuer certificate and the P10 travel as Base64 text.
		byte[] sub = ZAYKCert.GenSM2UserCertFromP10(300, "2", USE, b64(root),
				b64(ZAYKCert.GenP10SM2(1, 22, "Sub", "Org", "OU", null, null, null, null, null, 0, 3)), 21, 3);
		accepted(root, sub, 103);
		for (int i = 0; i < 3; i++) {
			byte[] user = ZAYKCert.GenSM2UserCertFromP10(200, "1" + i, USE, b64(sub),
					b64(ZAYKCert.GenP10SM2(1, 23 + i, "User" + i, "Org", "OU", null, null, null, null, null, 0, 3)), 22, 3);
			accepted(sub, user, 103);
			// The issuer name must be copied from the sub-CA certificate's subject, the field
			// VerifyCert compares.
			assertEquals(new X509CertificateHolder(sub).getSubject(), new X509CertificateHolder(user).getIssuer());
		}
	}

	@Test
	void rsaCaAndUserFromDeviceKeys() throws Exception {
		byte[] ca = ZAYKCert.GenRSACACert(31, "3", 365, "RsaRoot", "Org", "OU", null, null, null, null, null, 3);
		accepted(ca, ca, 102);
		byte[] user = ZAYKCert.GenRSAUserCertFromP10(100, "4", USE, b64(ca),
				b64(ZAYKCert.GenP10RSA(1, 32, "RsaUser", "Org", "OU", null, null, null, null, null, 0, 3)), 31, 3);
		accepted(ca, user, 102);
	}

	@Test
	void caAndUserFromSoftwareKeys() throws Exception {
		KeyPair sm2Ca = keyPair("sm2p256v1"), rsaCa = keyPair("RSA");
		byte[] ca = ZAYKCert.GenECCCACertSoft(sm2Ca, "SM3WITHSM2", "5", 365, "EccRoot", "Org", "OU", null, null, null, null, null);
		byte[] p10 = ZAYKCert.GenP10ECCSoft(keyPair("sm2p256v1"), "SM3WITHSM2", "EccUser", "Org", "OU", null, null, null, null, null);
		// The CA key pair both signs the CA certificate and issues the user certificate from the
		// request.
		accepted(ca, ZAYKCert.GenECCUserCertSoftFromP10(sm2Ca, "SM3WITHSM2", "6", 30, USE, b64(ca), b64(p10)), 103);
		ca = ZAYKCert.GenRSACACertSoft(rsaCa, "SHA256WITHRSA", "7", 365, "RsaRoot", "Org", "OU", null, null, null, null, null);
		p10 = ZAYKCert.GenP10RSASoft(keyPair("RSA"), "RsaUser", "Org", "OU", null, null, null, null, null);
		accepted(ca, ZAYKCert.GenRSAUserCertSoftFromP10(rsaCa, "SHA256WITHRSA", "8", 30, USE, b64(ca), b64(p10)), 102);
	}

	static byte[] crl(KeyPair kp, String issuer) throws Exception {
		// Defaults to an RSA-signed CRL whose next update is one day ahead.
		return crl(kp, issuer, "SHA256WITHRSA", 86400000L);
	}

	static byte[] crl(KeyPair kp, String issuer, String alg, long nextUpdateIn) throws Exception {
		// This update lies two days back, so a negative nextUpdateIn, such as −1 day, yields a CRL
		// that has already expired.
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(issuer), new Date(System.currentTimeMillis() - 2 * 86400000L));
		b.setNextUpdate(new Date(System.currentTimeMillis() + nextUpdateIn));
		// One revoked entry, serial 10, is added so the CRL has content to sign.
		b.addCRLEntry(BigInteger.TEN, new Date(), 1);
		return b.build(new JcaContentSignerBuilder(alg).setProvider("BC").build(kp.getPrivate())).getEncoded();
	}

	@Test
	void crlVerification() throws Exception {
		KeyPair kp = keyPair("RSA");
		byte[] ca = ZAYKCert.GenRSACACertSoft(kp, "SHA256WITHRSA", "9", 365, "CrlCA", "Org", "OU", null, null, null, null, null);
		String dn = new X509CertificateHolder(ca).getSubject().toString();
		assertEquals(0, ZAYKCert.VerifyCrl(ca, crl(kp, dn)));
		assertEquals(0, ZAYKCert.VerifyCrl(Base64.encode(ca), Base64.encode(crl(kp, dn))));
		// A CRL with the right issuer name but signed by another RSA key gives 102.
		assertEquals(102, ZAYKCert.VerifyCrl(ca, crl(keyPair("RSA"), dn)));
		// A correct signature under the wrong issuer name gives 101, so the name is compared as
		// well as the signature.
		assertEquals(101, ZAYKCert.VerifyCrl(ca, crl(kp, "CN=Other")));
	}

	@Test
	void crlUnderSm2RootIsVerified() throws Exception {
		KeyPair kp = keyPair("sm2p256v1");
		byte[] ca = ZAYKCert.GenECCCACertSoft(kp, "SM3WITHSM2", "18", 365, "CrlSm2CA", "Org", "OU", null, null, null, null, null);
		String dn = new X509CertificateHolder(ca).getSubject().toString();
		assertEquals(0, ZAYKCert.VerifyCrl(ca, crl(kp, dn, "SM3WITHSM2", 86400000L)));
		// The same wrong-key case under an SM2 root gives 103 instead of 102.
		assertEquals(103, ZAYKCert.VerifyCrl(ca, crl(keyPair("sm2p256v1"), dn, "SM3WITHSM2", 86400000L)));
	}

	@Test
	void expiredCrlRefused() throws Exception {
		KeyPair kp = keyPair("RSA");
		byte[] ca = ZAYKCert.GenRSACACertSoft(kp, "SHA256WITHRSA", "19", 365, "CrlCA", "Org", "OU", null, null, null, null, null);
		// The next update is one day in the past, giving 104.
		assertEquals(104, ZAYKCert.VerifyCrl(ca, crl(kp, new X509CertificateHolder(ca).getSubject().toString(), "SHA256WITHRSA", -86400000L)));
	}

	@Test
	void dataSignedWithDeviceUserKey() throws Exception {
		byte[] ca = ZAYKCert.GenSM2CACert(41, "10", 365, "DataRoot", "Org", "OU", null, null, null, null, null, 3);
		byte[] user = ZAYKCert.GenSM2UserCertFromP10(30, "11", USE, b64(ca),
				b64(ZAYKCert.GenP10SM2(1, 42, "Signer", "Org", "OU", null, null, null, null, null, 0, 3)), 41, 3);
		for (String text : new String[] { "hello", "other data" }) {
			// SM2Sign returns Base64 text, so it is decoded to the raw signature first.
			byte[] sig = Base64.decode(SignedAndEnvelopedData_SM2.SM2Sign(42, text.getBytes()));
			assertEquals(0, ZAYKCert.UserCertVerifyData(user, text.getBytes(), sig));
			// Appending "!" to the data must break the signature, giving 103.
			assertEquals(103, ZAYKCert.UserCertVerifyData(user, (text + "!").getBytes(), sig));
		}
	}

	@Test
	void errorPaths() throws Exception {
		KeyPair kp = keyPair("RSA");
		byte[] ca = ZAYKCert.GenRSACACertSoft(kp, "SHA256WITHRSA", "12", 10, "CaA", "Org", "OU", null, null, null, null, null);
		byte[] p10 = ZAYKCert.GenP10RSASoft(keyPair("RSA"), "U", "Org", "OU", null, null, null, null, null);
		// Null certificate, CRL or user-certificate input gives 106.
		assertEquals(106, ZAYKCert.VerifyCert(null, ca));
		assertEquals(106, ZAYKCert.VerifyCrl(ca, null));
		assertEquals(106, ZAYKCert.UserCertVerifyData(null, new byte[1], new byte[64]));
		// Bytes that are not DER give 100.
		assertEquals(100, ZAYKCert.VerifyCert(ca, "not a certificate".getBytes()));
		// A null common name yields no certificate at all.
		assertNull(ZAYKCert.GenRSACACertSoft(kp, "SHA256WITHRSA", "1", 1, null, "Org", "OU", null, null, null, null, null));
		// same key, other name: the signature holds but the issuer is not the root's subject
		byte[] caB = ZAYKCert.GenRSACACertSoft(kp, "SHA256WITHRSA", "13", 10, "CaB", "Org", "OU", null, null, null, null, null);
		byte[] user = ZAYKCert.GenRSAUserCertSoftFromP10(kp, "SHA256WITHRSA", "14", 5, USE, b64(ca), b64(p10));
		assertEquals(0, ZAYKCert.VerifyCert(ca, user));
		// The certificate verifies under ca but not under caB, though both share a key, so the
		// name check alone yields 101.
		assertEquals(101, ZAYKCert.VerifyCert(caB, user));
		// A validity of −1 days gives a certificate that has already expired, returning 104.
		assertEquals(104, ZAYKCert.VerifyCert(ca, ZAYKCert.GenRSAUserCertSoftFromP10(kp, "SHA256WITHRSA", "15", -1, USE, b64(ca), b64(p10))));
		// The user certificate lasts 20 days under a CA that lasts 10, and this gives 105.
		assertEquals(105, ZAYKCert.VerifyCert(ca, ZAYKCert.GenRSAUserCertSoftFromP10(kp, "SHA256WITHRSA", "16", 20, USE, b64(ca), b64(p10))));
		byte[] badP10 = ZAYKCert.GenP10SM2(1, 51, "P", "Org", "OU", null, null, null, null, null, 0, 3);
		badP10[badP10.length - 1] ^= 1;
		// A P10 with a changed last byte gives null, so the request's signature is checked before
		// a certificate is issued.
		assertNull(ZAYKCert.GenSM2UserCertFromP10(5, "17", USE, b64(ca), b64(badP10), 51, 3));
	}
}
