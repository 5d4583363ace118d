/*
 * Certificate, CRL and PKCS#10 makers are run here with key indexes instead of software private
 * keys, so signing happens on the device service; results are checked with BC against public keys
 * exported from the same indexes. Setup exports the ECC signing keys at indexes 1 and 3 and the
 * RSA signing keys at indexes 1 and 2, and teardown destroys the shared service. The device
 * content verifier, the older X509v3CertificateUtils index constructor and the SM3 digest
 * calculator are also checked against BC.
 */
package com.selnelix.cert.maker;

import static org.junit.jupiter.api.Assertions.*;

import com.selnelix.cert.CRLEntry;
import com.selnelix.cert.GmDigestCalculatorProvider;
import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.X509v3CertificateUtils;
import com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl;
import com.selnelix.cert.service.SDFStrategy;
import com.selnelix.cert.signer.ContentVerifierZAYK;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The certificate, CRL and PKCS#10 makers with a key index: signed on the libzayk stand-in through
 * ContentSignerZAYK / ZaykContentSignerSM2 / ContentSignerRSA, checked with BC under the exported key.
 */
class DeviceMakersTest {
    /**
     * One service instance is shared by the strategy and by teardown, so destroy() in shutdown
     * releases what every test used.
     */
    static final ZAYKSDFDEVICEServiceImpl impl = new ZAYKSDFDEVICEServiceImpl();
    static final SDFStrategy sdf = new SDFStrategy(impl);
    static final Date NB = new Date(System.currentTimeMillis() - 86_400_000L);
    static final Date NA = new Date(System.currentTimeMillis() + 86_400_000L);
    static byte[] sm2Key1, sm2Key3;
    static PublicKey sm2Ca, rsaCa, rsaKey2;
    static CertificateFactory cf;

    @BeforeAll
    static void keys() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        cf = CertificateFactory.getInstance("X.509", "BC");
        // Raw ECC public key bytes; convert2SM2PublicKey turns them into a JCA key for BC checks.
        sm2Key1 = sdf.SDF_ExportSignPublicKey_ECC(1);
        sm2Key3 = sdf.SDF_ExportSignPublicKey_ECC(3);
        sm2Ca = KeyUtils.convert2SM2PublicKey(sm2Key1);
        rsaCa = sdf.SDF_ExportSignPublicKey("RSA", 1);
        rsaKey2 = sdf.SDF_ExportSignPublicKey("RSA", 2);
    }

    @AfterAll
    static void shutdown() throws Exception {
        impl.destroy();
    }

    @Test
    void certificateAndCrlSignedUnderKeyIndex() throws Exception {
        for (PublicKey ca : new PublicKey[] {sm2Ca, rsaCa}) {
            // Both CAs sign from index 1; the SM2 key from index 3 is the subject key in both
            // rounds, and null templates give a certificate with no template extensions.
            X509Certificate cert = new X509CertMaker("CN=Device CA,O=Org,C=CN", ca, 1).makeCertificate(
                    new X500Name("CN=user,O=Org,C=CN"), NB, NA, BigInteger.valueOf(77), KeyUtils.convert2SM2PublicKey(sm2Key3), null, null);
            X509Certificate read = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            read.verify(ca, "BC");

            X509CRL crl = new X509CRLMaker("CN=Device CA,O=Org,C=CN", ca, 1).makeCRL(NB, NA,
                    Arrays.asList(new CRLEntry(BigInteger.valueOf(77), NB, 1), new CRLEntry(BigInteger.TEN, NB, 0)));
            X509CRL readCrl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(crl.getEncoded()));
            readCrl.verify(ca, "BC");
            assertTrue(readCrl.isRevoked(read));
        }
    }

    @Test
    void deviceVerifierAcceptsAndRejects() throws Exception {
        X509Certificate cert = new X509CertMaker("CN=Device CA", sm2Ca, 1).makeCertificate(
                new X500Name("CN=v"), NB, NA, BigInteger.ONE, sm2Ca, null, null);
        // -1 leaves the signature untouched and must verify; 10 flips a bit in byte 10 and must
        // fail.
        for (int flip : new int[] {-1, 10}) {
            byte[] sig = cert.getSignature();
            if (flip >= 0) {
                sig[flip] ^= 1;
            }
            // The verifier is given the raw ECC public key and index 1, fed the exact TBS bytes,
            // then asked to check the signature.
            ContentVerifierZAYK v = new ContentVerifierZAYK("SM2", sm2Key1, 1);
            v.getOutputStream().write(cert.getTBSCertificate());
            assertEquals(flip < 0, v.verify(sig));
        }
        // an index the card does not have: no signature, no certificate
        assertThrows(Exception.class, () -> new X509CertMaker("CN=Device CA", sm2Ca, 100000).makeCertificate(
                new X500Name("CN=v"), NB, NA, BigInteger.ONE, sm2Ca, null, null));
    }

    @Test
    void pkcs10SignedUnderKeyIndex() throws Exception {
        // Each case is {type, public key, key index}: SM2 at index 3 and RSA at index 2, matching
        // the exported keys.
        Object[][] cases = {{"SM2", KeyUtils.convert2SM2PublicKey(sm2Key3), 3}, {"RSA", rsaKey2, 2}};
        for (Object[] c : cases) {
            byte[] der = new PKCS10Maker((String) c[0], "CN=p10,O=Org", (PublicKey) c[1], (Integer) c[2]).makePKCS10();
            PKCS10CertificationRequest req = new PKCS10CertificationRequest(der);
            assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build((PublicKey) c[1])));
            assertNotNull(PKCS10Maker.getPublicKey(Base64.toBase64String(der)));
        }
    }

    @Test
    void olderApiCertificatesAndDeviceDigest() throws Exception {
        // The older API takes the CA's raw ECC key, a key index, and the subject's raw key.
        X509Certificate sm2 = new X509v3CertificateUtils(sm2Key1, 1, sm2Key3)
                .X509v3SM2Certificate(BigInteger.valueOf(5), "CN=Device CA", "CN=old api", NB, NA, "[]");
        sm2.verify(sm2Ca, "BC");
        byte[] rsaUser = SubjectPublicKeyInfo.getInstance(rsaKey2.getEncoded()).getPublicKeyData().getBytes();
        // With the same index, the RSA certificate verifies under the RSA key exported from index
        // 1, and the subject key from its raw bit string must equal rsaKey2.
        X509Certificate rsa = new X509v3CertificateUtils(sm2Key1, 1, rsaUser)
                .X509v3RSACertificate(BigInteger.valueOf(6), "CN=Device CA", "CN=old api", NB, NA, "[]");
        rsa.verify(rsaCa, "BC");
        assertEquals(rsaKey2, rsa.getPublicKey());

        // The calculator's digest of "abc" must equal a plain 32-byte BC SM3 digest, with no
        // identity prefix added.
        GmDigestCalculatorProvider dc = new GmDigestCalculatorProvider();
        dc.getOutputStream().write("abc".getBytes());
        SM3Digest d = new SM3Digest();
        d.update("abc".getBytes(), 0, 3);
        byte[] expected = new byte[32];
        d.doFinal(expected, 0);
        assertArrayEquals(expected, dc.getDigest());
    }
}
