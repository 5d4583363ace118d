/*
 * Builds SM2, RSA, ECDSA and Ed25519 certificates and CRLs, either with the project's makers or
 * directly with BouncyCastle. It then checks that X509V3CertAnalysis and CRLV2Analysis parse them
 * into beans, and that CertUtils.VerifyCert and matchCert judge chains, signatures, validity dates
 * and revocation. Keys are made once in keys() and shared by all tests. Expected values are often
 * read from the same DER by BouncyCastle instead of being hard-coded. VerifyCert results are
 * compared as numeric codes, and matchCert failures by text in the CertException message.
 */
package com.selnelix.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnelix.cert.CRLEntry;
import com.selnelix.cert.maker.X509CRLMaker;
import com.selnelix.cert.maker.X509CertMaker;
import com.selnelix.common.core.exception.CertException;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Certificate/CRL analysis and chain checks on certificates made by the software makers. */
class CertCheckTest {

    /**
     * Issuer of most certificates and of every CRL built by crl.
     */
    static final String CA_DN = "CN=Check CA,O=Org,C=CN";
    /**
     * Extension settings as JSON. 128 and 32 are BouncyCastle's KeyUsage bits for digitalSignature
     * and keyEncipherment, and the two CRL URLs are split on ';'. Authority info access is JSON
     * nested in a string, and the analysis is expected to report only the URL of the entry with
     * status "1".
     */
    static final String EXT = "{\"keyUsage\":{\"critical\":true,\"value\":\"128,32\"},"
            + "\"extendedKeyUsage\":{\"critical\":false,\"value\":\"id_kp_serverAuth\"},"
            + "\"crlDistributionPoints\":{\"critical\":false,\"value\":\"http://127.0.0.1/a.crl;http://127.0.0.1/b.crl\"},"
            + "\"authorityInfoAccess\":{\"critical\":false,\"value\":"
            + "\"[{\\\"status\\\":\\\"0\\\",\\\"url\\\":\\\"\\\"},{\\\"status\\\":\\\"1\\\",\\\"url\\\":\\\"http://127.0.0.1/ocsp\\\"}]\"}}";
    /**
     * Both are set once when the class loads, one day (86,400,000 ms) either side, so certificates
     * are valid during the run.
     */
    static final Date NB = new Date(System.currentTimeMillis() - 86_400_000L);
    static final Date NA = new Date(System.currentTimeMillis() + 86_400_000L);

    /**
     * ca signs most certificates, other and rsaOther sign the forged ones, and user is the usual
     * subject key.
     */
    static KeyPair ca, other, user, rsaCa, rsaOther;

    @BeforeAll
    static void keys() throws Exception {
        // Registers BC, which every "BC" lookup below needs.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        ca = g.generateKeyPair();
        other = g.generateKeyPair();
        user = g.generateKeyPair();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "BC");
        // 1024-bit keys, so the RSA analysis expects "1024".
        rsa.initialize(1024);
        rsaCa = rsa.generateKeyPair();
        rsaOther = rsa.generateKeyPair();
    }

    static X509Certificate cert(String issuer, KeyPair signer, String subject, KeyPair subjectKey, long serial) throws Exception {
        return cert(issuer, signer, subject, subjectKey, serial, EXT);
    }

    static X509Certificate cert(String issuer, KeyPair signer, String subject, KeyPair subjectKey, long serial, String ext) throws Exception {
        // The certificate is signed with signer's private key; the trailing argument is passed as
        // null.
        return new X509CertMaker(issuer, signer.getPublic(), signer.getPrivate())
                .makeCertificate(new X500Name(subject), NB, NA, BigInteger.valueOf(serial), subjectKey.getPublic(), ext, null);
    }

    /**
     * Each serial is listed as revoked now with 1 as its third field; nextUpdate is NA.
     */
    static byte[] crl(KeyPair signer, long... serials) throws Exception {
        java.util.List<CRLEntry> entries = new java.util.ArrayList<>();
        for (long s : serials) {
            entries.add(new CRLEntry(BigInteger.valueOf(s), new Date(), 1));
        }
        return new X509CRLMaker(CA_DN, signer.getPublic(), signer.getPrivate())
                .makeCRL(new Date(), NA, entries).getEncoded();
    }

    @Test
    void analysisOfCertificateAndCrl() throws Exception {
        // Serial 0x1234 is expected back as the hex string "1234".
        CertBean sm2 = X509V3CertAnalysis.getCertInfoByCertificate(cert(CA_DN, ca, "CN=alice,O=Org", user, 0x1234).getEncoded());
        assertEquals("1234", sm2.getSerialNumber());
        assertEquals("SM2", sm2.getKeyType());
        assertEquals("256", sm2.getPublicKeyNum());
        assertEquals("SM3withSM2", sm2.getSignAlogrithm());
        assertEquals("SM3", sm2.getDigestAlogrithm());
        assertEquals("digitalSignature,keyEncipherment", sm2.getKeyUsage());
        assertEquals("id-kp-serverAuth", sm2.getExtendedKeyUsage());
        assertEquals("http://127.0.0.1/a.crl,http://127.0.0.1/b.crl", sm2.getCrl());
        assertEquals("http://127.0.0.1/ocsp", sm2.getOcsp());
        assertEquals("alice", sm2.getCn());

        // rsaCa is both signer and subject here, and the signature algorithm read back is
        // SHA256withRSA.
        CertBean rsa = X509V3CertAnalysis.getCertInfoByCertificate(cert(CA_DN, rsaCa, "CN=bob", rsaCa, 7).getEncoded());
        assertEquals("RSA", rsa.getKeyType());
        assertEquals("1024", rsa.getPublicKeyNum());
        assertEquals("SHA256withRSA", rsa.getSignAlogrithm());

        byte[] crlDer = crl(ca, 3, 4);
        CrlBean bean = CRLV2Analysis.getCRLInfoByCRL(crlDer);
        // independent reader: the cRLNumber extension as JCA sees it
        X509CRL jca = (X509CRL) java.security.cert.CertificateFactory.getInstance("X.509", "BC")
                .generateCRL(new java.io.ByteArrayInputStream(crlDer));
        // The extension value comes wrapped in an OCTET STRING whose content is a DER INTEGER, so
        // two unwrap steps give the number.
        BigInteger number = ASN1Integer.getInstance(ASN1OctetString.getInstance(jca.getExtensionValue("2.5.29.20")).getOctets()).getValue();
        assertEquals(number.toString(), bean.getCrlNumber());
        assertEquals("2", bean.getVersion());
        assertEquals("SM3withSM2", bean.getSignAlogrithm());
        // A short byte sequence that is not a CRL must make parsing throw.
        assertThrows(Exception.class, () -> CRLV2Analysis.getCRLInfoByCRL(new byte[]{0x30, 0x03, 1, 1, 0}));
    }

    @Test
    void analysisOfEd25519Certificate() throws Exception {
        // Built with BouncyCastle directly; a key of this type is expected to report 256 bits.
        KeyPair ed = KeyPairGenerator.getInstance("Ed25519", "BC").generateKeyPair();
        CertBean bean = X509V3CertAnalysis.getCertInfoByCertificate(signed("Ed25519", ed, CA_DN, ed.getPublic()));
        assertEquals("ED25519", bean.getKeyType());
        assertEquals("256", bean.getPublicKeyNum());
    }

    @Test
    void commonNameWithoutCnStaysUnset() throws Exception {
        // A subject with no CN leaves getCn null, not an empty string.
        assertEquals(null, X509V3CertAnalysis.getCertInfoByCertificate(cert(CA_DN, ca, "O=Org,C=CN", user, 5).getEncoded()).getCn());
    }

    /**
     * Only critical flags are given for the two key identifier extensions.
     */
    static final String KEY_IDS = "{\"subjectKeyIdentifier\":{\"critical\":false},\"authorityKeyIdentifier\":{\"critical\":false}}";

    @Test
    void subjectKeyIdentifierWhole() throws Exception {
        byte[] der = cert(CA_DN, ca, "CN=k", user, 6, KEY_IDS).getEncoded();
        // BouncyCastle reads the identifier and hex-encodes it, so the analysis must report the
        // whole identifier in the same lowercase hex.
        byte[] ski = SubjectKeyIdentifier.fromExtensions(new X509CertificateHolder(der).getExtensions()).getKeyIdentifier();
        assertEquals(Hex.toHexString(ski), X509V3CertAnalysis.getCertInfoByCertificate(der).getSubjectKeyIdentifier());
    }

    @Test
    void authorityKeyIdentifierWhole() throws Exception {
        byte[] der = cert(CA_DN, ca, "CN=k", user, 6, KEY_IDS).getEncoded();
        byte[] aki = AuthorityKeyIdentifier.fromExtensions(new X509CertificateHolder(der).getExtensions()).getKeyIdentifier();
        assertEquals(Hex.toHexString(aki), X509V3CertAnalysis.getCertInfoByCertificate(der).getAuthorityKeyIdentifier());
    }

    @Test
    void crlAuthorityKeyIdentifierWhole() throws Exception {
        // The same check for the authority key identifier of a CRL.
        byte[] der = crl(ca, 3);
        byte[] aki = AuthorityKeyIdentifier.fromExtensions(new X509CRLHolder(der).getExtensions()).getKeyIdentifier();
        assertEquals(Hex.toHexString(aki), CRLV2Analysis.getCRLInfoByCRL(der).getAuthorityKeyIdentifier());
    }

    @Test
    void chainCheckGoodBadSignatureRevoked() throws Exception {
        // root and good are both signed by ca. forged names CA_DN as issuer but is signed by
        // other. otherRoot uses ca's key under a different name.
        byte[] root = cert(CA_DN, ca, CA_DN, ca, 1).getEncoded();
        byte[] good = cert(CA_DN, ca, "CN=good", user, 10).getEncoded();
        byte[] forged = cert(CA_DN, other, "CN=forged", user, 11).getEncoded();
        byte[] otherRoot = cert("CN=Other CA", ca, "CN=Other CA", ca, 2).getEncoded();

        // A good chain gives 0, with raw DER, with Base64 input, and with a CRL that does not list
        // serial 10.
        assertEquals(0, CertUtils.VerifyCert(root, good, null));
        assertEquals(0, CertUtils.VerifyCert(Base64.encode(root), Base64.encode(good), crl(ca, 99)));
        // A wrong signer gives 102. A root with another name gives -1 even though its key would
        // verify. Serial 10 on the CRL gives 100.
        assertEquals(102, CertUtils.VerifyCert(root, forged, null));
        assertEquals(-1, CertUtils.VerifyCert(otherRoot, good, null));
        assertEquals(100, CertUtils.VerifyCert(root, good, crl(ca, 10)));
        byte[] rsaRoot = cert("CN=RSA CA", rsaCa, "CN=RSA CA", rsaCa, 3).getEncoded();
        // RSA chains follow the same codes: the right key gives 0, another key gives 102.
        assertEquals(0, CertUtils.VerifyCert(rsaRoot, cert("CN=RSA CA", rsaCa, "CN=r", user, 12).getEncoded(), null));
        assertEquals(102, CertUtils.VerifyCert(rsaRoot, cert("CN=RSA CA", rsaOther, "CN=r", user, 13).getEncoded(), null));

        // matchCert returns normally on a good chain. Each bad case must throw CertException with
        // the given phrase: revoked serial, unreadable CRL bytes, wrong signer, other root, and
        // null certificate.
        CertUtils.matchCert(good, root, crl(ca, 99));
        assertTrue(message(() -> CertUtils.matchCert(good, root, crl(ca, 10))).contains("已被吊销"));
        assertTrue(message(() -> CertUtils.matchCert(good, root, new byte[]{1, 2})).contains("解析CRL"));
        assertTrue(message(() -> CertUtils.matchCert(forged, root, null)).contains("校验失败"));
        assertTrue(message(() -> CertUtils.matchCert(good, otherRoot, null)).contains("不匹配"));
        assertTrue(message(() -> CertUtils.matchCert(null, root, null)).contains("选择证书"));
        // Both PEM markers and the CRLF line breaks are stripped, leaving only the body.
        assertEquals("x",
                CertUtils.formatCertificate(CertUtils.X509_BEGIN + "\r\nx\r\n" + CertUtils.X509_END));
    }

    /**
     * The issuer is always CA_DN and the serial 1; signer and subject key are chosen apart, so
     * forged signatures can be built.
     */
    static byte[] signed(String alg, KeyPair signer, String subject, PublicKey key) throws Exception {
        return new JcaX509v3CertificateBuilder(new X500Name(CA_DN), BigInteger.ONE, NB, NA, new X500Name(subject), key)
                .build(new JcaContentSignerBuilder(alg).setProvider("BC").build(signer.getPrivate())).getEncoded();
    }

    @Test
    void chainCheckVerifiesEcdsaSignature() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ec = g.generateKeyPair();
        byte[] root = signed("SHA256withECDSA", ec, CA_DN, ec.getPublic());
        // The same key signs root and leaf, giving 0; a freshly generated key signs the second
        // leaf, giving 102.
        assertEquals(0, CertUtils.VerifyCert(root, signed("SHA256withECDSA", ec, "CN=e", user.getPublic()), null));
        assertEquals(102, CertUtils.VerifyCert(root, signed("SHA256withECDSA", g.generateKeyPair(), "CN=e", user.getPublic()), null));
    }

    @Test
    void chainCheckRefusesCertificateOutOfDate() throws Exception {
        // past is two days back. expired and oldRoot both run from past to NB, which is one day
        // back, so an out-of-date leaf and an out-of-date root each give 104.
        Date past = new Date(System.currentTimeMillis() - 172_800_000L);
        X509CertMaker maker = new X509CertMaker(CA_DN, ca.getPublic(), ca.getPrivate());
        byte[] expired = maker.makeCertificate(new X500Name("CN=old"), past, NB, BigInteger.TEN, user.getPublic(), EXT, null).getEncoded();
        byte[] oldRoot = maker.makeCertificate(new X500Name(CA_DN), past, NB, BigInteger.ONE, ca.getPublic(), EXT, null).getEncoded();
        assertEquals(104, CertUtils.VerifyCert(cert(CA_DN, ca, CA_DN, ca, 1).getEncoded(), expired, null));
        assertEquals(104, CertUtils.VerifyCert(oldRoot, cert(CA_DN, ca, "CN=good", user, 10).getEncoded(), null));
    }

    /**
     * Lets message take lambdas that throw checked exceptions.
     */
    interface Call {
        void run() throws Exception;
    }

    static String message(Call call) {
        // Fails unless the call throws CertException in particular, then returns its message for
        // the text checks.
        return assertThrows(CertException.class, call::run).getMessage();
    }
}
