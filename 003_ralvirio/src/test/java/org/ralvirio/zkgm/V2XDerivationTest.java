/*
 * Checks the V2X key derivation for counters 1, 2 and 0x55. For each counter it derives a
 * temporary SM2 public key from V2X_PUB and a private key from V2X_PRI, both with the same 16-byte
 * KEY. The derived private key times G must equal the derived public key. V2XTest and XTTest must
 * also return identical bytes for both.
 */
package org.ralvirio.zkgm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class V2XDerivationTest {
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    /**
     * Public key given as X||Y, 64 bytes, without the 04 prefix.
     */
    private static final byte[] V2X_PUB = Hex.decode("2FD2CA80F6DADEE9E24EA66E438393C88EC2D3ED1C8184AB4BED8696CC4AFCA9503452A000097A73CF07D802896FB8E40F0B9D43CBE9D27C6C19C52D77C8B6B8");
    private static final byte[] V2X_PRI = Hex.decode("AB70FD6FC119BF1BE1EC07B8D5EB9473B5CF6D0333DCE4C6E945A39048A6BF6C");
    private static final byte[] KEY = Hex.decode("674491c660b28b83abac9efd8bbc47d2");

    /** The derived private key times G is the derived public key, for each counter; XTTest derives the same pairs. */
    @Test
    void derivedPairsMatchAndAgreeWithXTTest() {
        for (int i : new int[] {1, 2, 0x55}) {
            byte[] pub = V2XTest.SM2PubTmp(1, V2X_PUB, KEY, i, 0);
            byte[] pri = V2XTest.SM2PriTmp(1, V2X_PRI, KEY, i, 0);
            // The private bytes are read as an unsigned integer. The normalized point's
            // uncompressed encoding is 65 bytes, 04||X||Y, so SM2PubTmp must return that form.
            ECPoint q = SM2.getG().multiply(new BigInteger(1, pri)).normalize();
            assertArrayEquals(q.getEncoded(false), pub);
            assertArrayEquals(pub, XTTest.SM2PubTmp(1, V2X_PUB, KEY, i, 0));
            assertArrayEquals(pri, XTTest.SM2PriTmp(1, V2X_PRI, KEY, i, 0));
        }
    }
}
