/*
 * Exercises ZAYKSDFDEVICEServiceImpl directly and through SDFStrategy, and checks each card result
 * against software: SM3 and SHA-256 digests, SM2 signing, encryption and key envelopes, RSA and
 * ECDSA signatures, SM4 with internal and imported keys, and the licence request and response
 * layouts. The helpers rebuild expected values. sm3 hashes joined parts, verifyDigest checks an
 * SM2 signature over a digest that has no Z, rs and coordinate reduce card structures to 32-byte
 * fields, and stdout captures printed output. One static service is shared by every test and
 * closed once after all of them.
 */
package com.selnelix.cert.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ExECCSignature;
import com.selnelix.cert.provider.sinocipher.ExECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ZAYKDSUtil;
import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.sanwei.BcCheck;
import com.selnelix.cert.service.SDFStrategy;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The ZAYK card jobs through SDFStrategy(ZAYKSDFDEVICEServiceImpl) against the libzayk stand-in. */
class ZAYKSDFDEVICEServiceImplTest {
    /**
     * sdf wraps impl, so calls through either reach the same device session.
     */
    static final ZAYKSDFDEVICEServiceImpl impl = new ZAYKSDFDEVICEServiceImpl();
    static final SDFStrategy sdf = new SDFStrategy(impl);
    /**
     * 16 bytes, so its bit length 16 * 8 = 128 is the value that goes into the two-byte length
     * field of Z.
     */
    static final byte[] ID = "1234567812345678".getBytes();

    @AfterAll
    static void shutdown() throws Exception {
        impl.destroy();
    }

    static byte[] b64(String s) {
        return Base64.getDecoder().decode(s);
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * Hashes the parts in order, as if joined into one array.
     */
    static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] p : parts) {
            d.update(p, 0, p.length);
        }
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /**
     * Fixed 32-byte unsigned form: a shorter value is zero-filled at the front.
     */
    static byte[] u32(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(32, v);
    }

    /** SM2 verify of a given digest e (no Z): R = (e + x1) mod n with (x1, y1) = sG + (r + s)P. */
    static boolean verifyDigest(ECPublicKeyParameters pub, byte[] e, byte[] rs) {
        BigInteger n = BcCheck.SM2.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(rs, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rs, 32, 64));
        // t = (r + s) mod n; normalize gives affine coordinates, so x1 can be read.
        ECPoint p = BcCheck.SM2.getG().multiply(s).add(pub.getQ().multiply(r.add(s).mod(n))).normalize();
        // The signature is valid when (e + x1) mod n equals r.
        return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    static byte[] rs(ECCSignature sig) {
        byte[] out = new byte[64];
        System.arraycopy(sig.r, 32, out, 0, 32);
        System.arraycopy(sig.s, 32, out, 32, 32);
        return out;
    }

    @Test
    void hashSm3WithZAndSha256() throws Exception {
        ECCrefPublicKey key = new ECCrefPublicKey();
        assertEquals(0, impl.SDF_ExportSignPublicKey_ECC(1, key));
        byte[] xy = sdf.SDF_ExportSignPublicKey_ECC(1);
        ECPoint g = BcCheck.SM2.getG();
        // Z is SM3 over the ID length in bits as two bytes (0 and 128), the ID, a, b, Gx, Gy, then
        // the key's X||Y; an ID over 31 bytes would no longer fit in the low byte.
        byte[] z = sm3(new byte[] {0, (byte) (ID.length * 8)}, ID, BcCheck.SM2.getCurve().getA().getEncoded(),
                BcCheck.SM2.getCurve().getB().getEncoded(), g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(), xy);
        // The empty string checks that a zero-length input still hashes.
        for (String s : new String[] {"", "some data to be signed"}) {
            byte[] data = s.getBytes();
            // Algorithm 1 with key and ID gives SM3(Z || data), algorithm 1 with nulls gives plain
            // SM3, and algorithm 4 gives SHA-256.
            assertArrayEquals(sm3(z, data), sdf.pucHash(key, 1, ID, data));
            assertArrayEquals(sm3(data), sdf.pucHash(null, 1, null, data));
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), sdf.pucHash(null, 4, null, data));
        }
    }

    @Test
    void sm2SignVerifyAndErrors() throws Exception {
        byte[] data = "tbs".getBytes();
        for (int idx : new int[] {1, 3}) {
            byte[] xy = sdf.SDF_ExportSignPublicKey_ECC(idx);
            ECCrefPublicKey key = new ECCrefPublicKey();
            impl.SDF_ExportSignPublicKey_ECC(idx, key);
            byte[] hash = sdf.pucHash(key, 1, ID, data);
            ECCSignature sig = new ECCSignature();
            assertEquals(0, sdf.SDF_InternalSign_ECC(idx, hash, sig));
            byte[] rs = rs(sig);
            assertTrue(BcCheck.verify(BcCheck.pub(xy), ID, data, rs));
            assertEquals(0, sdf.SDF_ExternalVerify_ECC(hash, rs, xy));
            // Flipping the last byte of s must give a nonzero result, not an exception.
            rs[63] ^= 1;
            assertNotEquals(0, sdf.SDF_ExternalVerify_ECC(hash, rs, xy));
        }
        // An out-of-range index, or a negative one below, throws.
        assertThrows(Exception.class, () -> sdf.SDF_InternalSign_ECC(100000, new byte[32], new ECCSignature()));
        assertThrows(Exception.class, () -> sdf.SDF_ExportSignPublicKey_ECC(-1));
    }

    @Test
    void rsaAndEccSignatures() throws Exception {
        PublicKey rsa = sdf.SDF_ExportSignPublicKey("RSA", 1);
        for (String s : new String[] {"a", "second input"}) {
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(rsa);
            v.update(s.getBytes());
            assertTrue(v.verify(sdf.SDF_InternalPrivateKeyOperation_RSA(1, s.getBytes())));

            ExECCrefPublicKey ecc = sdf.SDF_ExportSignPublicKey_ExECC(2);
            ExECCSignature sig = new ExECCSignature();
            // Algorithm 4 is SHA-256, which matches the SHA256withECDSA verifier.
            sdf.SDF_InternalSign_ExECC(2, sdf.pucHash(null, 4, null, s.getBytes()), sig);
            // r and s are read as unsigned and wrapped as a DER SEQUENCE of two INTEGERs, the
            // signature form that JCA ECDSA expects.
            byte[] der = new DERSequence(new ASN1Integer[] {new ASN1Integer(new BigInteger(1, sig.r)), new ASN1Integer(new BigInteger(1, sig.s))}).getEncoded();
            v = Signature.getInstance("SHA256withECDSA");
            // The curve comes from the exported key itself, not from a fixed name.
            v.initVerify(KeyUtils.convert2EccPublicKey(ZAYKDSUtil.ExECCrefPublicKeyTobyte(ecc), ecc.curve));
            v.update(s.getBytes());
            assertTrue(v.verify(der));
        }
    }

    @Test
    void keyPairs() throws Exception {
        for (int i = 0; i < 2; i++) {
            JSONObject sm2 = JSONObject.parseObject(impl.SDF_GenerateKeyPair_ECC());
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(b64(sm2.getString("privateKey")));
            // The PKCS#8 wraps an ECPrivateKey, whose getKey gives the private scalar d.
            byte[] d = ECPrivateKey.getInstance(pki.parsePrivateKey()).getKey().toByteArray();
            assertTrue(BcCheck.isPair(d, BcCheck.pub(b64(sm2.getString("publicKey")))));
        }
        JSONObject rsa = JSONObject.parseObject(sdf.SDF_GenerateKeyPair("RSA", 2048));
        KeyFactory kf = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey pri = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(b64(rsa.getString("privateKey"))));
        RSAPublicKey pub = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(b64(rsa.getString("publicKey"))));
        // Matching moduli show that both halves belong to one pair.
        assertEquals(pub.getModulus(), pri.getModulus());
        assertEquals(2048, pub.getModulus().bitLength());
    }

    @Test
    void sm2EncryptDecryptAndSessionKey() throws Exception {
        for (String s : new String[] {"x", "a somewhat longer plaintext, encrypted under key 2"}) {
            String enc = sdf.SDF_InternalEncrypt_ECC(2, b64(s.getBytes()));
            // A fixed 96 bytes of overhead, as with the other card: "x" gives 97.
            assertEquals(96 + s.length(), b64(enc).length);
            assertEquals(s, new String(b64(sdf.SDF_InternalDecrypt_ECC(2, enc))));
        }
        String wrapped = impl.SDF_GenerateKeyWithIPK_ECC(2);
        // SDF_GenerateKeyWithIPK_ECC returns a new 16-byte key, SM2-encrypted under key 2.
        assertEquals(16, b64(sdf.SDF_InternalDecrypt_ECC(2, wrapped)).length);
        assertFalse(Arrays.equals(impl.SDF_GenerateRandom(32), impl.SDF_GenerateRandom(32)));
    }

    @Test
    void externalEncryptReadByBc() throws Exception {
        AsymmetricCipherKeyPair kp = BcCheck.keyPair();
        String pub = b64(BcCheck.xy((ECPublicKeyParameters) kp.getPublic()));
        // enough runs that some C1 coordinates have the top bit set (signed INTEGER slip)
        for (int i = 0; i < 12; i++) {
            // Alternating a five-byte text and a longer one covers plaintexts below and above one
            // 16-byte block.
            String s = i % 2 == 0 ? "short" : "a plaintext of more than sixteen bytes #" + i;
            // The card returns a SEQUENCE of two coordinate INTEGERs and two OCTET STRINGs, and
            // these are joined in element order for BcCheck.decrypt.
            ASN1Sequence seq = ASN1Sequence.getInstance(sdf.SDF_ExternalEncrypt_ECC(s, pub));
            byte[] c = org.bouncycastle.util.Arrays.concatenate(
                    coordinate(seq, 0), coordinate(seq, 1),
                    ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets(),
                    ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets());
            assertEquals(s, new String(BcCheck.decrypt((ECPrivateKeyParameters) kp.getPrivate(), c)));
        }
    }

    /** A C1 coordinate read as the DER INTEGER it is: it must be the positive value. */
    static byte[] coordinate(ASN1Sequence seq, int i) {
        // A coordinate whose top bit is set must carry a leading zero in DER; without it, it would
        // read as negative and fail the signum check.
        BigInteger v = ASN1Integer.getInstance(seq.getObjectAt(i)).getValue();
        assertEquals(1, v.signum());
        // u32 strips the DER sign byte or zero-fills a short value to 32 bytes.
        return u32(v);
    }

    @Test
    void envelopesOfAPrivateKey() throws Exception {
        AsymmetricCipherKeyPair receiver = BcCheck.keyPair();
        ECPrivateKeyParameters rPri = (ECPrivateKeyParameters) receiver.getPrivate();
        byte[] rPub = BcCheck.xy((ECPublicKeyParameters) receiver.getPublic());
        byte[] pri = new byte[32];
        // The fill values do not matter; the envelope only carries these bytes.
        Arrays.fill(pri, (byte) 7);
        byte[] pub = new byte[64];
        Arrays.fill(pub, (byte) 9);

        byte[] env = sdf.encryptPrivateKey_0000(b64(pri), rPub, b64(pub));
        // encryptPrivateKey_0000 is plain SM2 encryption of pub || pri, 96 bytes, under the
        // receiver's key.
        assertArrayEquals(org.bouncycastle.util.Arrays.concatenate(pub, pri), BcCheck.decrypt(rPri, env));

        // public key || SM4(private key) || SM2 cipher of the SM4 key
        env = sdf.encryptPrivateKey(b64(pri), rPub, b64(pub));
        // The SM2 part starts at 64 + 32 = 96, after the public key and the 32-byte SM4
        // ciphertext.
        byte[] sm4Key = BcCheck.decrypt(rPri, Arrays.copyOfRange(env, 64 + 32, env.length));
        assertArrayEquals(pri, BcCheck.sm4("SM4/ECB/NoPadding", Cipher.DECRYPT_MODE, sm4Key, Arrays.copyOfRange(env, 64, 64 + 32)));
    }

    @Test
    void envelope009PrintsNoPlaintext() throws Throwable {
        byte[] secret = new byte[32];
        Arrays.fill(secret, (byte) 0x5c);
        String pub = b64(sdf.SDF_ExportSignPublicKey_ECC(1));
        // The secret's hex must not appear anywhere in what the call prints.
        assertFalse(stdout(() -> impl.SDF_EncryptPrivateKey_009(pub, secret)).contains(Hex.toHexString(secret)));
    }

    @Test
    void envelopeExPrintsNoPrivateKey() throws Throwable {
        byte[] secret = new byte[32];
        Arrays.fill(secret, (byte) 0x5c);
        byte[] xy = sdf.SDF_ExportSignPublicKey_ECC(1);
        // The same rule for encryptPrivateKey_Ex, with the card's own sign key as the receiver.
        assertFalse(stdout(() -> sdf.encryptPrivateKey_Ex(b64(secret), b64(xy), xy)).contains(Hex.toHexString(secret)));
    }

    /** What a call prints to standard output, in lower case. */
    static String stdout(org.junit.jupiter.api.function.Executable call) throws Throwable {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buf, true));
        try {
            call.execute();
        } finally {
            // Restored in finally, so a throwing call does not leave System.out redirected for the
            // later tests.
            System.setOut(out);
        }
        // Lower case matches Hex.toHexString, so hex printed in upper case is still caught.
        return buf.toString().toLowerCase();
    }

    @Test
    void sm4WithInternalAndImportedKeys() throws Exception {
        for (String s : new String[] {"", "sixteen bytes!!!", "plaintext of another length"}) {
            byte[] enc = sdf.SDF_Encrypt(s.getBytes());
            // PKCS7 always pads: the empty string gives 16 bytes, 16 bytes give 32, 27 bytes give
            // 32.
            assertEquals((s.length() / 16 + 1) * 16, enc.length);
            assertEquals(s, new String(sdf.SDF_Decrypt(enc)));
        }
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] data = "imported-key data".getBytes();
        // The imported-key variant must match software SM4 PKCS7 under the same key.
        byte[] enc = impl.SDF_Encrypt(key, data);
        assertArrayEquals(BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, key, data), enc);
        assertArrayEquals(data, impl.SDF_Decrypt_SM4(key, enc));
    }

    @Test
    void importedKeysAreReleased() throws Exception {
        // the card holds 1024 session keys at once
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] data = "imported-key data".getBytes();
        // 600 rounds of three imported-key calls make 1800 key uses, well past 1024, so any key
        // left unreleased would make later rounds fail.
        for (int i = 0; i < 600; i++) {
            assertArrayEquals(data, impl.SDF_Decrypt_SM4(key, impl.SDF_Encrypt(key, data)));
            // SDF_Encrypt_SM4 adds no padding: 32 bytes in, 32 bytes out.
            assertEquals(32, impl.SDF_Encrypt_SM4(key, new byte[32]).length);
        }
    }

    @Test
    void licenceRequestAndResponse() throws Exception {
        byte[] sessionKey = Hex.decode("00112233445566778899aabbccddeeff");
        byte[] payload = new byte[1200];
        // The asserts show offset 4 returning as serverType, and 1060, 1100 and 1116 as
        // IssuerName, DeviceName and DeviceSerial.
        System.arraycopy("server".getBytes(), 0, payload, 4, 6);
        System.arraycopy("Issuer".getBytes(), 0, payload, 1060, 6);
        System.arraycopy("Device".getBytes(), 0, payload, 1100, 6);
        System.arraycopy("SN0001".getBytes(), 0, payload, 1116, 6);
        byte[] enc = BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, sessionKey, payload);
        ByteBuffer req = ByteBuffer.allocate(148 + enc.length).order(ByteOrder.LITTLE_ENDIAN);
        // The same request layout: 112 bytes of SM2 ciphertext, 32 zero bytes and a 4-byte length
        // make the 148-byte head.
        req.put(b64(sdf.SDF_InternalEncrypt_ECC(2, b64(sessionKey)))).put(new byte[32]).putInt(enc.length).put(enc);
        JSONObject parsed = sdf.SDF_InternalDecrypt_ECC(2, req.array());
        assertEquals("server", parsed.getString("serverType"));
        // Unlike the other card, DeviceSerial is compared without trimming.
        assertEquals("SN0001", parsed.getString("DeviceSerial"));
        assertEquals("Issuer", parsed.getString("IssuerName"));
        assertEquals("Device", parsed.getString("DeviceName"));

        byte[] licence = new byte[208];
        Arrays.fill(licence, (byte) 0x41);
        // Response layout: a 64-byte r||s, a little-endian length of 208 at offset 64, then the
        // licence in SM4 without padding from 68 to 276; 580 is the total length, and the bytes
        // after 276 are not checked here.
        byte[] resp = Hex.decode(sdf.SDF_InternalSign_ECC(1, licence, sessionKey).getString("response"));
        assertEquals(580, resp.length);
        // verifyDigest, because the signed digest is plain SM3 of the licence with no Z.
        assertTrue(verifyDigest(BcCheck.pub(sdf.SDF_ExportSignPublicKey_ECC(1)), sm3(licence), Arrays.copyOf(resp, 64)));
        assertEquals(208, ByteBuffer.wrap(resp, 64, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertArrayEquals(licence, BcCheck.sm4("SM4/ECB/NoPadding", Cipher.DECRYPT_MODE, sessionKey, Arrays.copyOfRange(resp, 68, 68 + 208)));
    }

    @Test
    void destroyBeforeUseAndReopen() throws Exception {
        impl.destroy();
        impl.destroy();
        // After two destroy calls, the next call must open the device again.
        assertEquals(16, impl.SDF_GenerateRandom(16).length);
    }
}
