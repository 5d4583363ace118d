/*
 * Tests SM2 key envelopes and the signed-and-enveloped data parts. GetSM2EnvelopData and
 * GetSM2EnvelopData_EX build envelopes aimed at a card slot, and SetSM2PrivateKey,
 * SetSM2EnvelopData and SetSM2EnvelopData009 open them into another slot. Each opening is checked
 * by reading the target slot's public key back through a P10 signed with that slot, which must
 * equal the key carried in the envelope. The last two tests build recipient info, encrypted
 * content and a signature, then check that each part decrypts or verifies and that the whole
 * structure re-encodes to the same bytes.
 */
package org.ralvirio.hsm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigInteger;
import java.security.Security;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralvirio.zkgm.ZAYKMMKCertApi;

/** SM2 key envelopes into card slots, and the signed-and-enveloped data parts. */
class SM2EnvelopTest {
	/**
	 * Curve parameters, used by signedAndEnvelopedPartsParseBack to build a private key and its
	 * point by hand.
	 */
	static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	@BeforeAll
	static void setUp() {
		// Slot keys are made on first use and kept in this file, so deleting it first means every
		// run starts without keys from an earlier run.
		File keys = new File("target/zayk-test-keys/SM2EnvelopTest.properties");
		keys.delete();
		// The card class reads this property each time it loads or stores keys, so it must be set
		// before any card call.
		System.setProperty("zayk.keyfile", keys.getPath());
		// Needed because the P10 checks in ZAYKCertTest.bcVerifiesP10 ask for the "BC" provider by
		// name.
		Security.addProvider(new BouncyCastleProvider());
	}

	/** The slot's public key as a P10 made and signed with it shows it, checked by BouncyCastle. */
	static byte[] slotKeyThroughP10(int slot) throws Exception {
		// The request is signed with the slot's own key, so once BouncyCastle accepts it against
		// the key it carries, that key must be the slot's.
		byte[] p10 = ZAYKMMKCertApi.GenSM2P10(slot, "slot" + slot);
		ZAYKCertTest.bcVerifiesP10(p10);
		// Returns the contents of the subject key bit string, the 65-byte uncompressed point
		// 04||X||Y.
		return new PKCS10CertificationRequest(p10).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	}

	@Test
	void envelopeOpenedIntoSlotThatSigns() throws Exception {
		// Each round asks for a new envelope and checks it independently.
		for (int i = 0; i < 3; i++) {
			byte[] env = SM2Envelop.GetSM2EnvelopData(5); // to slot 5, which SetSM2PrivateKey(3) decrypts with
			assertEquals(0, ZAYKMMKCertApi.SetSM2PrivateKey(3, env));
			// Element 3 of the envelope is a sequence whose items 1 and 2 are the X and Y octet
			// strings; adding 04 in front gives the same point form the P10 carries.
			ASN1Sequence pub = (ASN1Sequence)ASN1Sequence.getInstance(env).getObjectAt(3);
			byte[] xy = Arrays.concatenate(((ASN1OctetString)pub.getObjectAt(1)).getOctets(), ((ASN1OctetString)pub.getObjectAt(2)).getOctets());
			// The P10 is read from slot 6, so opening the envelope with SetSM2PrivateKey(3) must
			// leave the carried key in slot 6.
			assertArrayEquals(Arrays.concatenate(new byte[] { 4 }, xy), slotKeyThroughP10(6));
		}
		// Opening with slot 7 an envelope aimed at slot 5 must fail with this code rather than
		// import a key.
		assertEquals(36885, SM2Envelop.SetSM2EnvelopData(7, 8, SM2Envelop.GetSM2EnvelopData(5), 3)); // wrong slot to decrypt
		// A null envelope gives this code.
		assertEquals(36866, ZAYKMMKCertApi.SetSM2PrivateKey(3, null));
	}

	@Test
	void envelopeExOpenedBy009() throws Exception {
		for (int i = 0; i < 4; i++) { // X, Y of the cipher with the top bit set come up in turn
			byte[] env = SM2Envelop.GetSM2EnvelopData_EX(11);
			// Element 1 is the SM2 cipher sequence. Its first two INTEGERs must be positive, so an
			// X or Y whose top byte is 0x80 or above needs a leading zero byte in DER.
			ASN1Sequence cipher = (ASN1Sequence)ASN1Sequence.getInstance(env).getObjectAt(1);
			assertTrue(ASN1Integer.getInstance(cipher.getObjectAt(0)).getValue().signum() > 0);
			assertTrue(ASN1Integer.getInstance(cipher.getObjectAt(1)).getValue().signum() > 0);
			assertEquals(0, SM2Envelop.SetSM2EnvelopData009(11, 12, env, 1));
			// After a return of 0, slot 12 must hold the public key carried as bit string element
			// 2.
			assertArrayEquals(((DERBitString)ASN1Sequence.getInstance(env).getObjectAt(2)).getBytes(), slotKeyThroughP10(12));
		}
	}

	@Test
	void signedAndEnvelopedPartsParseBack() throws Exception {
		ECDomainParameters dom = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
		// SM2's n starts with 0xFF, so n − 10 still fills all 32 bytes with the top bit set. This
		// exercises the encoding of a 32-byte D with no spare leading zero.
		BigInteger d = new BigInteger(1, BigIntegers.asUnsignedByteArray(32, SM2.getN().subtract(BigInteger.TEN))); // top bit set
		byte[] pub = SM2.getG().multiply(d).normalize().getEncoded(false);
		X500Name issuer = new X500Name("CN=Recipient CA");
		String sessionKey = "1234567890abcdef";

		// The recipient key is passed as Base64 of X||Y, with the 04 prefix stripped from the
		// 65-byte point.
		Recipient rcp = new RecipientInfoMaker().makerRecipientInfo(sessionKey, Base64.encode(Arrays.copyOfRange(pub, 1, 65)), issuer, BigInteger.valueOf(77));
		SM2Engine eng = new SM2Engine(SM2Engine.Mode.C1C3C2);
		eng.init(false, new ECPrivateKeyParameters(d, dom));
		// The encrypted key is C1C3C2 without its leading 04, so the prefix is put back before
		// SM2Engine can parse C1.
		byte[] c = Arrays.concatenate(new byte[] { 4 }, rcp.getEncryptedKey().getOctets());
		assertEquals(sessionKey, new String(eng.processBlock(c, 0, c.length)));

		EncryptedContentInfo eci = new EncryptedContentInfoMaker().makerEncryptedContentInfo(BigIntegers.asUnsignedByteArray(32, d), pub, sessionKey);
		// The encrypted content is SM4-ECB with PKCS#7 under the 16 session-key bytes. Decrypted,
		// it is a sequence whose item 1 must be the integer d.
		ASN1Sequence key = ASN1Sequence.getInstance(new SM4Module().SM4ECBDecrypt(sessionKey.getBytes(), eci.getEncryptedContent().getOctets()));
		assertEquals(d, ASN1Integer.getInstance(key.getObjectAt(1)).getValue());

		// The CA key is slot 21 and SM2Sign signs with slot 21, so the CA certificate itself
		// verifies the signature.
		X509CertificateHolder cert = new X509CertificateHolder(ZAYKCert.GenSM2CACert(21, "5", 30, "Signer", "Org", "OU", null, null, null, null, null, 3));
		byte[] sig = Base64.decode(SignedAndEnvelopedData_SM2.SM2Sign(21, "content".getBytes()));
		assertEquals(0, ZAYKCert.UserCertVerifyData(cert.getEncoded(), "content".getBytes(), sig));
		SignedAndEnvelopedData sed = new SignedAndEnvelopedData(new ASN1Integer(1), new DERSet(rcp),
				new DERSet(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.401"))), eci, cert, new DERSet(new DEROctetString(sig)));
		byte[] enc = sed.getEncoded();
		SignedAndEnvelopedData parsed = SignedAndEnvelopedData.getInstance(enc);
		// Encoding, parsing and encoding again must give the same bytes, so no field is lost or
		// re-ordered by getInstance.
		assertArrayEquals(enc, parsed.getEncoded());
		assertArrayEquals(eci.getEncoded(), parsed.getEncryptedContentInfo().getEncoded());
	}

	@Test
	void signedAndEnvelopedWithoutCertificateEncodesBack() throws Exception {
		// A five-element sequence with empty sets and no certificate field, which getInstance must
		// still accept.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(1));
		v.add(new DERSet());
		v.add(new DERSet());
		v.add(new EncryptedContentInfo(new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1"), new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104")), new DEROctetString(new byte[16])));
		v.add(new DERSet());
		// Encoded as BER, so the round trip must also keep this encoding byte for byte.
		byte[] enc = new BERSequence(v).getEncoded();
		assertArrayEquals(enc, SignedAndEnvelopedData.getInstance(enc).getEncoded());
	}
}
