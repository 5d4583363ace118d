package com.sc.kmip.stub.transport;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.junit.jupiter.api.Test;

import com.sc.kmip.stubserver.KmsServer;
import com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;

/** The push agent imports the keys the KMS stand-in pushes into the MMK card stand-in. */
class DefaultClientTest {

    @Test
    void pushedKeyPairIsImportedAndSignsUnderItsIndex() throws Exception {
        try (KmsServer kms = new KmsServer(0, -1)) {
            DefaultClient agent = new DefaultClient("127.0.0.1", kms.getPort(), 2000, 30000);
            agent.start();
            try {
                for (int i = 0; i < 100 && kms.getAgentCount() == 0; i++) {
                    Thread.sleep(50);
                }
                // odd KMIP index: SM2 signature key pair, card index 1803 / 2 = 901
                byte[] xyd = KmsServer.key("sm2", null);
                ECParameterSpec sm2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");
                PublicKey pub = KeyFactory.getInstance("EC", "BC").generatePublic(new ECPublicKeySpec(sm2.getCurve().createPoint(
                        new BigInteger(1, Arrays.copyOf(xyd, 32)), new BigInteger(1, Arrays.copyOfRange(xyd, 32, 64))), sm2));
                String job = kms.push(1803, xyd);
                assertNotNull(job, "no agent link");
                assertArrayEquals(new String[] { "0", "" }, kms.awaitReport(job, 10000));

                ZAYKSDFDEVICEServiceImpl card = new ZAYKSDFDEVICEServiceImpl();
                ECCrefPublicKey ref = new ECCrefPublicKey();
                assertEquals(0, card.SDF_ExportSignPublicKey_ECC(901, ref));
                assertArrayEquals(Arrays.copyOfRange(xyd, 0, 32), Arrays.copyOfRange(ref.x, 32, 64));
                byte[] data = "signed in the card".getBytes();
                byte[] e = card.pucHash(ref, 1, "1234567812345678".getBytes(), data);
                ECCSignature sig = new ECCSignature();
                assertEquals(0, card.SDF_InternalSign_ECC(901, e, sig));
                byte[] der = new DERSequence(new ASN1Integer[] { new ASN1Integer(new BigInteger(1, sig.r)),
                        new ASN1Integer(new BigInteger(1, sig.s)) }).getEncoded();
                Signature v = Signature.getInstance("SM3withSM2", "BC");
                v.initVerify(pub);
                v.update(data);
                assertTrue(v.verify(der));

                // a symmetric key; a card index out of range is reported as failed
                assertEquals("0", kms.awaitReport(kms.push(20, new byte[16]), 10000)[0]);
                assertNotEquals("0", kms.awaitReport(kms.push(4001, xyd), 10000)[0]);
            } finally {
                agent.shutdown();
            }
        }
    }
}
