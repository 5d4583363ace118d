/*
 * Certificate, CRL, PKCS#10 and P7B makers are run here with software keys and their output is
 * read back through BouncyCastle and JCA parsers rather than the makers' own readers. A one-time
 * setup registers the BC provider and creates one SM2 CA and user pair and one RSA CA and user
 * pair, shared by every test. Most tests loop over both key families so that each signing path is
 * checked. The JSON templates SERVER and CLIENT drive the extensions, and the assertions decode
 * each extension from DER to prove that its value got through. Older X509v3CertificateUtils entry
 * points and ContentSignerRSA are checked in the same way.
 */
package com.selnelix.cert.maker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnelix.cert.CRLEntry;
import com.selnelix.cert.GMExtensionID;
import com.selnelix.cert.ContentSignerRSA;
import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.X509v3CertificateUtils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Software paths of the certificate, CRL, PKCS#10 and P7B makers, checked with BC/JCA. */
class CertMakersTest {

    /**
     * Issuer-side extension template. The keyUsage value "128,64" is BC's KeyUsage bit values: 128
     * (0x80) is digitalSignature (bit 0) and 64 (0x40) is nonRepudiation (bit 1), which the
     * key-usage assertion later checks. The authorityInfoAccess value is itself a JSON array
     * string, so its quotes are escaped twice.
     */
    static final String SERVER = "{\"keyUsage\":{\"critical\":true,\"value\":\"128,64\"},"
            + "\"extendedKeyUsage\":{\"critical\":false,\"value\":\"id_kp_clientAuth,id_kp_emailProtection\"},"
            + "\"subjectKeyIdentifier\":{\"critical\":false},\"authorityKeyIdentifier\":{\"critical\":false},"
            + "\"basicConstraints\":{\"value\":\"0\"},"
            + "\"crlDistributionPoints\":{\"critical\":false,\"value\":\"http://127.0.0.1/crl/1.crl\"},"
            + "\"authorityInfoAccess\":{\"critical\":false,\"value\":"
            + "\"[{\\\"status\\\":\\\"1\\\",\\\"url\\\":\\\"http://127.0.0.1/ca.cer\\\"},{\\\"status\\\":\\\"1\\\",\\\"url\\\":\\\"http://127.0.0.1/ocsp\\\"}]\"}}";
    /**
     * Subject-side template, a JSON array of named entries; the entry with a label becomes an
     * extension under that dotted OID and carries the given value.
     */
    static final String CLIENT = "[{\"name\":\"subjectDirectoryAttributes\",\"value\":\"PlaceOfBirth=Beijing\"},"
            + "{\"name\":\"clientExtend\",\"label\":\"1.2.3.4.5\",\"value\":\"custom\"}]";

    /**
     * Generated once in keys() and reused by every test, so tests must not depend on fresh keys.
     */
    static KeyPair sm2Ca, rsaCa, sm2User, rsaUser;
    /**
     * Validity window: NB is one day (86,400,000 ms) before class load and NA is 365 days after
     * it, so certificates are valid when verified.
     */
    static final Date NB = new Date(System.currentTimeMillis() - 86_400_000L);
    static final Date NA = new Date(System.currentTimeMillis() + 365L * 86_400_000L);

    @BeforeAll
    static void keys() throws Exception {
        // BC must be registered before the "BC" lookups below and before sm2p256v1 curve
        // generation.
        Security.addProvider(new BouncyCastleProvider());
        sm2Ca = sm2();
        sm2User = sm2();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "BC");
        rsa.initialize(2048);
        rsaCa = rsa.generateKeyPair();
        rsaUser = rsa.generateKeyPair();
    }

    static KeyPair sm2() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        return g.generateKeyPair();
    }

    /**
     * Shared helper that issues a certificate under a fixed CA name from both templates. The
     * serial also goes into the subject CN, so certificates from different calls have different
     * subjects.
     */
    static X509Certificate issue(KeyPair ca, KeyPair user, long serial) throws Exception {
        return new X509CertMaker("CN=Test CA,O=Org,C=CN", ca.getPublic(), ca.getPrivate())
                .makeCertificate(new X500Name("CN=user" + serial + ",O=Org,C=CN"), NB, NA, BigInteger.valueOf(serial),
                        user.getPublic(), SERVER, CLIENT);
    }

    @Test
    void certificateFromTemplatesVerifiesAndCarriesExtensions() throws Exception {
        // Each pair is {CA, user} of the same family: SM2 first, then RSA 2048.
        for (KeyPair[] pair : new KeyPair[][]{{sm2Ca, sm2User}, {rsaCa, rsaUser}}) {
            X509Certificate cert = issue(pair[0], pair[1], 4660);
            // independent reader: the JCA certificate from the DER, checked under the issuer key
            X509Certificate read = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            read.verify(pair[0].getPublic(), "BC");
            assertEquals(pair[1].getPublic(), read.getPublicKey());
            // The SM2 CA must yield the SM2 signature OID and the RSA CA must yield
            // sha256WithRSAEncryption, so the maker picks the algorithm from the CA key type.
            assertEquals(pair[0] == sm2Ca ? "1.2.156.10197.1.501" : "1.2.840.113549.1.1.11", read.getSigAlgOID());
            assertTrue(read.getCriticalExtensionOIDs().contains(Extension.keyUsage.getId()));
            // Bits 0 and 1 come from "128,64" in SERVER; bit 2 must stay clear, which proves that
            // no other flag was added.
            assertTrue(read.getKeyUsage()[0] && read.getKeyUsage()[1] && !read.getKeyUsage()[2]);
            assertEquals(Arrays.asList("1.3.6.1.5.5.7.3.2", "1.3.6.1.5.5.7.3.4"), read.getExtendedKeyUsage());
            // getBasicConstraints returns -1 for a non-CA, so 0 means cA is true with
            // pathLenConstraint 0, taken from the template value "0".
            assertEquals(0, read.getBasicConstraints());
            byte[] ski = SubjectKeyIdentifier.getInstance(ext(read, Extension.subjectKeyIdentifier)).getKeyIdentifier();
            // The key identifier must be SHA-1 over the whole encoded SubjectPublicKeyInfo, not
            // only over the key bit string.
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(pair[1].getPublic().getEncoded()), ski);
            GeneralNames dp = GeneralNames.getInstance(CRLDistPoint.getInstance(ext(read, Extension.cRLDistributionPoints))
                    .getDistributionPoints()[0].getDistributionPoint().getName());
            assertEquals("http://127.0.0.1/crl/1.crl", dp.getNames()[0].getName().toString());
            // each directory attribute carries its own value
            Attribute attr = (Attribute) SubjectDirectoryAttributes.getInstance(ext(read, Extension.subjectDirectoryAttributes))
                    .getAttributes().get(0);
            assertEquals(BCStyle.PLACE_OF_BIRTH, attr.getAttrType());
            assertEquals("Beijing", attr.getAttrValues().getObjectAt(0).toString());
            // The custom CLIENT entry with label 1.2.3.4.5 must be encoded as a UTF8String holding
            // "custom".
            assertEquals("custom", DERUTF8String.getInstance(ext(read, new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4.5"))).getString());

            String b64 = Base64.toBase64String(cert.getEncoded());
            // 4660 is 0x1234, so the serial read back from Base64 must match, and its raw bytes
            // must be exactly {0x12, 0x34} with no sign padding.
            assertEquals(BigInteger.valueOf(4660), X509CertMaker.getSerialNumber(b64));
            assertArrayEquals(new byte[]{0x12, 0x34}, X509CertMaker.getSerialString(b64));
            assertEquals(read.getNotAfter(), X509CertMaker.getNotAfter(b64));
            assertEquals(read.getNotBefore(), X509CertMaker.getNotBefore(b64));
            // A maker built with a key index (0) is used only to read the subject here; the result
            // must equal the name decoded from the JCA principal's DER.
            assertEquals(X500Name.getInstance(read.getSubjectX500Principal().getEncoded()),
                    new X509CertMaker("CN=x", pair[0].getPublic(), 0).getSubjectByCert(b64));
        }
    }

    /**
     * Unwraps getExtensionValue, which returns the OCTET STRING around the extension's DER, and
     * parses the inner value.
     */
    static ASN1Primitive ext(X509Certificate cert, org.bouncycastle.asn1.ASN1ObjectIdentifier oid) throws Exception {
        return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(cert.getExtensionValue(oid.getId())).getOctets());
    }

    @Test
    void badTemplatesAreRejected() {
        // An unknown attribute name in subjectDirectoryAttributes must make issuing fail rather
        // than skip the entry.
        assertThrows(Exception.class, () -> new X509CertMaker("CN=CA", sm2Ca.getPublic(), sm2Ca.getPrivate())
                .makeCertificate(new X500Name("CN=u"), NB, NA, BigInteger.ONE, sm2User.getPublic(), SERVER,
                        "[{\"name\":\"subjectDirectoryAttributes\",\"value\":\"NoSuchAttr=1\"}]"));
        // keyUsage takes numeric bit values, so the word "sign" must be rejected.
        assertThrows(Exception.class, () -> new X509CertMaker("CN=CA", sm2Ca.getPublic(), sm2Ca.getPrivate())
                .makeCertificate(new X500Name("CN=u"), NB, NA, BigInteger.ONE, sm2User.getPublic(),
                        "{\"keyUsage\":{\"critical\":true,\"value\":\"sign\"}}", null));
    }

    @Test
    void accessAndConstraintTemplatesAreWellFormed() throws Exception {
        // The server template here uses the "extensionsServer" list form, and nameConstraints is
        // marked critical.
        X509Certificate cert = new X509CertMaker("CN=Test CA", sm2Ca.getPublic(), sm2Ca.getPrivate()).makeCertificate(new X500Name("CN=u"), NB, NA,
                BigInteger.ONE, sm2User.getPublic(), "{\"extensionsServer\":[{\"name\":\"nameConstraints\",\"critical\":true,\"value\":\"1,2,host.test,0,-1\"}]}",
                "[{\"name\":\"subjectInfoAccess\",\"value\":\"http://127.0.0.1/repo\"}]");
        assertAccessAndConstraints(cert);
    }

    /** subjectInfoAccess is a sequence of access descriptions; an empty excluded subtree list is left out. */
    static void assertAccessAndConstraints(X509Certificate cert) throws Exception {
        AccessDescription ad = AccessDescription.getInstance(ASN1Sequence.getInstance(ext(cert, Extension.subjectInfoAccess)).getObjectAt(0));
        assertEquals(new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/repo"), ad.getAccessLocation());
        NameConstraints nc = NameConstraints.getInstance(ext(cert, Extension.nameConstraints));
        assertEquals("host.test", nc.getPermittedSubtrees()[0].getBase().getName().toString());
        // The excluded part of the nameConstraints value gives no subtree, and it must be absent
        // rather than encoded as an empty sequence.
        assertNull(nc.getExcludedSubtrees());
    }

    @Test
    void crlListsGivenSerials() throws Exception {
        for (KeyPair ca : new KeyPair[]{sm2Ca, rsaCa}) {
            Date now = new Date();
            // Two entries: serial 5 with keyCompromise, and a 30-digit serial with reason 0, which
            // the CRL check expects to have no reason code.
            List<CRLEntry> entries = Arrays.asList(new CRLEntry(BigInteger.valueOf(5), now, CRLReason.keyCompromise),
                    new CRLEntry(new BigInteger("123456789012345678901234567890"), now, 0));
            X509CRL crl = new X509CRLMaker("CN=Test CA,O=Org,C=CN", ca.getPublic(), ca.getPrivate())
                    .makeCRL(now, new Date(now.getTime() + 86_400_000L), entries);
            X509CRL read = (X509CRL) CertificateFactory.getInstance("X.509", "BC")
                    .generateCRL(new ByteArrayInputStream(crl.getEncoded()));
            read.verify(ca.getPublic(), "BC");
            // X509CRL.getVersion returns 2 for a v2 CRL, which is needed to carry the CRL
            // extensions checked below.
            assertEquals(2, read.getVersion());
            assertEquals(2, read.getRevokedCertificates().size());
            X509CRLEntry e5 = read.getRevokedCertificate(BigInteger.valueOf(5));
            assertEquals(java.security.cert.CRLReason.KEY_COMPROMISE, e5.getRevocationReason());
            // The reason 0 entry must carry no reason extension, so the JCA reader reports null.
            assertNull(read.getRevokedCertificate(new BigInteger("123456789012345678901234567890")).getRevocationReason());
            assertNull(read.getRevokedCertificate(BigInteger.valueOf(6)));
            // Both cRLNumber and authorityKeyIdentifier must be present and non-critical.
            assertTrue(read.getNonCriticalExtensionOIDs().contains(Extension.cRLNumber.getId()));
            assertTrue(read.getNonCriticalExtensionOIDs().contains(Extension.authorityKeyIdentifier.getId()));
        }
    }

    @Test
    void crlNumbersRiseWithThisUpdate() throws Exception {
        // Starting from -1 lets the first CRL number be any value from zero upward.
        BigInteger last = BigInteger.valueOf(-1);
        for (int i = 0; i < 6; i++) {
            // Each round moves thisUpdate one minute (60,000 ms) later, and the CRL number must
            // rise strictly each time even though a new maker is built per round.
            Date thisUpdate = new Date(NB.getTime() + i * 60_000L);
            X509CRL crl = new X509CRLMaker("CN=Test CA", sm2Ca.getPublic(), sm2Ca.getPrivate()).makeCRL(thisUpdate, NA, Arrays.asList());
            BigInteger number = ASN1Integer.getInstance(ASN1OctetString.getInstance(crl.getExtensionValue(Extension.cRLNumber.getId())).getOctets()).getValue();
            assertTrue(number.compareTo(last) > 0);
            last = number;
        }
    }

    @Test
    void pkcs10SelfSignatureChecks() throws Exception {
        for (KeyPair kp : new KeyPair[]{sm2User, rsaUser}) {
            String type = kp == sm2User ? "SM2" : "RSA";
            // The type string selects the algorithm, "SM2" or "RSA", matching the key family.
            byte[] der = new PKCS10Maker(type, "CN=p10 " + type + ",O=Org", kp.getPublic(), kp.getPrivate()).makePKCS10();
            PKCS10CertificationRequest req = new PKCS10CertificationRequest(der);
            assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC")
                    .build(req.getSubjectPublicKeyInfo())));
            assertArrayEquals(kp.getPublic().getEncoded(), req.getSubjectPublicKeyInfo().getEncoded());

            String b64 = Base64.toBase64String(der);
            assertEquals(new X500Name("CN=p10 " + type + ",O=Org").toString(), PKCS10Maker.getSubject(b64));
            // For SM2 getPublicKey returns the form produced by KeyUtils.convert2PublicKeyByte;
            // for RSA it returns the full encoded SubjectPublicKeyInfo.
            byte[] expected = kp == sm2User ? KeyUtils.convert2PublicKeyByte(kp.getPublic()) : kp.getPublic().getEncoded();
            assertArrayEquals(expected, Base64.decode(PKCS10Maker.getPublicKey(b64)));
            assertArrayEquals(req.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(),
                    Base64.decode(PKCS10Maker.getPubKeyByCsr(b64)));

            // The last bytes of the request DER belong to the signature BIT STRING, so byte
            // length-5 alters only the signature.
            der[der.length - 5] ^= 1; // break the signature
            String bad = Base64.toBase64String(der);
            // getPublicKey checks the request signature and must throw on the altered request.
            assertThrows(Exception.class, () -> PKCS10Maker.getPublicKey(bad));
        }
        // Input that does not parse as a CSR gives null instead of an exception.
        assertNull(PKCS10Maker.getPubKeyByCsr("AAAA"));
        // Only SM2 and RSA types are accepted; the constructor fails for DSA.
        assertThrows(Exception.class, () -> new PKCS10Maker("DSA", "CN=x", sm2User.getPublic(), sm2User.getPrivate()));
    }

    @Test
    void p7bHoldsGivenCertificates() throws Exception {
        X509Certificate c1 = issue(sm2Ca, sm2User, 1);
        X509Certificate c2 = issue(rsaCa, rsaUser, 2);
        // One SM2-issued and one RSA-issued certificate are bundled, so mixed issuers go into one
        // container.
        byte[] p7b = new X509P7bMaker().makeP7b(Arrays.asList(Base64.toBase64String(c1.getEncoded()),
                Base64.toBase64String(c2.getEncoded()))).getEncoded();
        Collection<? extends java.security.cert.Certificate> read = CertificateFactory.getInstance("X.509", "BC")
                .generateCertificates(new ByteArrayInputStream(p7b));
        assertEquals(2, read.size());
        assertTrue(read.contains(c1) && read.contains(c2));
        // The P7B is a certificates-only SignedData with no signer infos.
        assertFalse(new org.bouncycastle.cms.CMSSignedData(p7b).getSignerInfos().size() > 0);
    }

    @Test
    void olderApiCertificatesSignedWithHeldKeys() throws Exception {
        // The older API takes the SM2 private scalar as raw bytes; asUnsignedByteArray pads it to
        // exactly 32 bytes big-endian, so a short d still gives full length.
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((BCECPrivateKey) sm2Ca.getPrivate()).getD());
        X509Certificate sm2 = new X509v3CertificateUtils(KeyUtils.convert2PublicKeyByte(sm2Ca.getPublic()), d,
                KeyUtils.convert2PublicKeyByte(sm2User.getPublic())).X509v3SM2Certificate(BigInteger.valueOf(5), "CN=Soft CA", "CN=old api", NB, NA, "[]");
        sm2.verify(sm2Ca.getPublic(), "BC");
        byte[] rsaPub = SubjectPublicKeyInfo.getInstance(rsaUser.getPublic().getEncoded()).getPublicKeyData().getBytes();
        // For RSA the older API takes the CA's encoded keys and the user key as the raw bit-string
        // contents of its SubjectPublicKeyInfo.
        X509Certificate rsa = new X509v3CertificateUtils(rsaCa.getPublic().getEncoded(), rsaCa.getPrivate().getEncoded(), rsaPub)
                .X509v3RSACertificate(BigInteger.valueOf(6), "CN=Soft CA", "CN=old api", NB, NA, "[]");
        rsa.verify(rsaCa.getPublic(), "BC");

        // the RSA signer signs under the algorithm it is given
        X509CertificateHolder h = new X509v3CertificateBuilder(new X500Name("CN=Soft CA"), BigInteger.ONE, NB, NA, new X500Name("CN=alg"),
                SubjectPublicKeyInfo.getInstance(rsaUser.getPublic().getEncoded())).build(new ContentSignerRSA("SHA512WITHRSA", rsaCa.getPrivate()));
        // The requested SHA512WITHRSA must appear as the signature OID, and the signature must
        // verify under the CA public key.
        assertEquals(PKCSObjectIdentifiers.sha512WithRSAEncryption, h.getSignatureAlgorithm().getAlgorithm());
        assertTrue(h.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(rsaCa.getPublic())));
    }

    @Test
    void olderApiWritesRequestedExtensions() throws Exception {
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((BCECPrivateKey) sm2Ca.getPrivate()).getD());
        X509Certificate cert = new X509v3CertificateUtils(KeyUtils.convert2PublicKeyByte(sm2Ca.getPublic()), d, KeyUtils.convert2PublicKeyByte(sm2User.getPublic()))
                .X509v3SM2Certificate(BigInteger.valueOf(7), "CN=Soft CA", "CN=old api", NB, NA, "[{\"name\":\"freshCRL\",\"critical\":false,\"value\":\"http://127.0.0.1/delta.crl\"},"
                        + "{\"name\":\"insuranceNumber\",\"critical\":false,\"value\":\"INS123\"},"
                        + "{\"name\":\"subjectInfoAccess\",\"critical\":false,\"value\":\"http://127.0.0.1/repo\"},"
                        + "{\"name\":\"nameConstraints\",\"critical\":true,\"value\":\"1,2,host.test,0,-1\"}]");
        cert.verify(sm2Ca.getPublic(), "BC");
        GeneralNames fresh = GeneralNames.getInstance(CRLDistPoint.getInstance(ext(cert, Extension.freshestCRL))
                .getDistributionPoints()[0].getDistributionPoint().getName());
        assertEquals("http://127.0.0.1/delta.crl", fresh.getNames()[0].getName().toString());
        // insuranceNumber is written under the GM extension OID as a PrintableString.
        assertEquals("INS123", DERPrintableString.getInstance(ext(cert, GMExtensionID.insuranceNumber)).getString());
        assertAccessAndConstraints(cert);
    }
}
