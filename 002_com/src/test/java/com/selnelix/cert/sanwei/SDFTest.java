/*
 * Runs the JNA SDF binding and the SWSDSUtil helpers against the native library under
 * target/native/swsds-sdfjna, and checks each device result with BcCheck. One SDF session is
 * opened before all tests and closed after them, and every test shares it. Key index 1 serves for
 * internal signing, encryption and RSA. The tests cover random bytes, ECC key generation and
 * private-key envelopes, SM3 hashing with and without Z, SM2 signing and encryption in both
 * directions, SM4 ECB, and raw RSA with session-key wrapping.
 */
package com.selnelix.cert.sanwei;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.sun.jna.ptr.PointerByReference;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** sanwei.SDF and sanwei.SWSDSUtil against the swsds stand-in of the 2048-bit header. */
class SDFTest {
    static {
        // Runs in the class initializer so the path is set before the binding class is first used.
        BcCheck.useNative("swsds-sdfjna");
    }

    static SDF sdf;

    @BeforeAll
    static void open() throws Exception {
        // Init opens the session every test uses; close releases it with Final.
        sdf = new SDF();
        sdf.Init();
    }

    @AfterAll
    static void close() throws Exception {
        sdf.Final();
    }

    @Test
    void random() throws Exception {
        // Two 32-byte draws must differ, and a request for 33 bytes is expected to throw.
        byte[] a = new byte[32], b = new byte[32];
        sdf.SDF_GenerateRandom(32, a);
        sdf.SDF_GenerateRandom(32, b);
        assertFalse(Arrays.equals(a, b));
        assertThrows(Exception.class, () -> sdf.SDF_GenerateRandom(33, a));
    }

    @Test
    void keyPairAndPrivateKeyWrapping() throws Exception {
        for (int i = 0; i < 2; i++) {
            // The key pair comes back as JSON with both keys Base64-encoded.
            JSONObject pair = JSONObject.parseObject(SWSDSUtil.SDF_GenerateKeyPair_ECC());
            String pub = pair.getString("ECCrefPublicKey"), pri = pair.getString("ECCrefPrivateKey");
            assertTrue(BcCheck.isPair(Base64.decode(pri), BcCheck.pub(Base64.decode(pub))));

            AsymmetricCipherKeyPair subject = BcCheck.keyPair();
            String subjectPub = Base64.toBase64String(BcCheck.xy((ECPublicKeyParameters) subject.getPublic()));
            // The envelope is checked as 64 bytes of public x||y, then 32 bytes of the private key
            // under SM4, then the SM2 ciphertext of the SM4 key under the subject key (32 x + 32 y
            // + 32 M + 16 C). That totals 64 + 32 + 112 = 208.
            byte[] env = Base64.decode(SWSDSUtil.encryptPrivateKey(pri, subjectPub, pub));
            assertEquals(64 + 32 + 96 + 16, env.length);
            assertArrayEquals(Base64.decode(pub), Arrays.copyOf(env, 64));
            // Decrypting the SM2 part from offset 96 with the subject's private key recovers the
            // 16-byte SM4 key.
            byte[] sm4Key = BcCheck.decrypt((ECPrivateKeyParameters) subject.getPrivate(), Arrays.copyOfRange(env, 96, env.length));
            // The private key is two 16-byte blocks under that key, in ECB with no padding.
            assertArrayEquals(Base64.decode(pri), BcCheck.sm4("SM4/ECB/NoPadding", Cipher.DECRYPT_MODE, sm4Key, Arrays.copyOfRange(env, 64, 96)));
        }
        // With these short inputs encryptPrivateKey is expected to return null rather than throw.
        assertNull(SWSDSUtil.encryptPrivateKey("AAAA", "AAAA", "AAAA"));
    }

    @Test
    void hashSignVerify() throws Exception {
        // The raw exported signing key is Base64-encoded and decoded again into the
        // ECCrefPublicKey structure that pucHash takes.
        byte[] pubXY = SWSDSUtil.SDF_ExportSignPublicKey_ECC(1);
        SDFJna.ECCrefPublicKey pub = new SDFJna.ECCrefPublicKey();
        SWSDSUtil.ECCrefPublicKeyDecoder(Base64.toBase64String(pubXY), pub);
        byte[] id = "1234567812345678".getBytes();
        for (String m : new String[] {"message one", "message two, a little longer"}) {
            // With a key and an ID, pucHash gives the SM2 digest over Z and the message, so a
            // device signature on it must pass BcCheck.verify on the raw message with the same ID.
            byte[] hash = SWSDSUtil.pucHash(pub, id, m.getBytes(), sdf);
            SDFJna.ECCSignature sig = new SDFJna.ECCSignature();
            sdf.SDF_InternalSign_ECC(1, hash, sig);
            // r and s are joined into the raw r||s form that BcCheck.verify reads.
            assertTrue(BcCheck.verify(BcCheck.pub(pubXY), id, m.getBytes(), concat(sig.r, sig.s)));

            // the verify job hashes with plain SM3 (no Z)
            byte[] plain = SWSDSUtil.pucHash(null, null, m.getBytes("GBK"), sdf);
            SM3Digest sm3 = new SM3Digest();
            // The device side takes GBK bytes and this side uses the default charset and
            // m.length() as the byte count; these match only because the messages are ASCII.
            sm3.update(m.getBytes(), 0, m.length());
            byte[] bcHash = new byte[32];
            sm3.doFinal(bcHash, 0);
            assertArrayEquals(bcHash, plain);
            // Signs the plain hash, so SDF_ExternalVerify_ECC, which hashes without Z, accepts it;
            // a message changed by one character must throw, not return false.
            sdf.SDF_InternalSign_ECC(1, plain, sig);
            String sigB64 = Base64.toBase64String(concat(sig.r, sig.s));
            assertTrue(SWSDSUtil.SDF_ExternalVerify_ECC(m, sigB64, Base64.toBase64String(pubXY)));
            assertThrows(Exception.class, () -> SWSDSUtil.SDF_ExternalVerify_ECC(m + ".", sigB64, Base64.toBase64String(pubXY)));
        }
    }

    @Test
    void internalEncryptDecrypt() throws Exception {
        SDFJna.ECCrefPublicKey encPub = new SDFJna.ECCrefPublicKey();
        sdf.SDF_ExportEncPublicKey_ECC(1, encPub);
        for (String s : new String[] {"x", "a 16-byte secret"}) {
            SDFJna.ECCCipher c = new SDFJna.ECCCipher();
            // A round trip inside the device first, then a ciphertext produced by BouncyCastle.
            sdf.SDF_InternalEncrypt_ECC(1, SDFJna.SGD_SM2_3, s.getBytes(), c);
            assertEquals(s, new String(sdf.SDF_InternalDecrypt_ECC(1, SDFJna.SGD_SM2_3, c)));
            // BouncyCastle encrypts to the exported key, the device decrypts
            byte[] bc = BcCheck.encrypt(BcCheck.pub(encPub.x, encPub.y, 0), s.getBytes());
            SDFJna.ECCCipher b = new SDFJna.ECCCipher();
            // Splits the x||y||M||C output into the structure: 32 bytes each of x, y and M, then L
            // = length − 96 cipher bytes, which equals the plaintext length, e.g. 1 for "x" and 16
            // for "a 16-byte secret".
            System.arraycopy(bc, 0, b.x, 0, 32);
            System.arraycopy(bc, 32, b.y, 0, 32);
            System.arraycopy(bc, 64, b.M, 0, 32);
            b.L = bc.length - 96;
            System.arraycopy(bc, 96, b.C, 0, b.L);
            assertEquals(s, new String(sdf.SDF_InternalDecrypt_ECC(1, SDFJna.SGD_SM2_3, b)));
        }
    }

    @Test
    void sm4() throws Exception {
        // A fixed 16-byte key and a zero IV; ECB does not use the IV, but SDF_Decrypt still takes
        // one.
        byte[] key = "fedcba9876543210".getBytes(), iv = new byte[16];
        for (byte[] data : new byte[][] {new byte[16], "thirty-two bytes of plain text!!".getBytes()}) {
            byte[] enc = SWSDSUtil.SDF_Encrypt(key, data, sdf);
            // The device output must match BouncyCastle byte for byte, for one block and for two.
            assertArrayEquals(BcCheck.sm4("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, data), enc);
            PointerByReference h = new PointerByReference();
            // Importing the same key as a handle lets the device decrypt its own ciphertext.
            sdf.SDF_ImportKey(key, h);
            assertArrayEquals(data, sdf.SDF_Decrypt(h.getValue(), SDFJna.SGD_SMS4_ECB, iv, enc));
        }
        // 15 bytes is not a whole 16-byte block, and with no padding this must throw.
        assertThrows(Exception.class, () -> SWSDSUtil.SDF_Encrypt(key, new byte[15], sdf));
    }

    @Test
    void rsa() throws Exception {
        SDFJna.RSArefPublicKey pub = new SDFJna.RSArefPublicKey();
        SDFJna.RSArefPrivateKey pri = new SDFJna.RSArefPrivateKey();
        sdf.SDF_GenerateKeyPair_RSA(2048, pub, pri);
        BigInteger x = new BigInteger(1, "raw RSA block".getBytes());
        byte[] in = new byte[256];
        // Right-aligns the big-endian value in a 256-byte block to match the 2048-bit modulus.
        System.arraycopy(x.toByteArray(), 0, in, 256 - x.toByteArray().length, x.toByteArray().length);
        byte[] c = sdf.SDF_ExternalPublicKeyOperation_RSA(pub, in);
        // The RSA is raw, so the public operation must equal x^e mod m, and the private operation
        // must give x back.
        assertEquals(x.modPow(new BigInteger(1, pub.e), new BigInteger(1, pub.m)), new BigInteger(1, c));
        assertEquals(x, new BigInteger(1, sdf.SDF_ExternalPrivateKeyOperation_RSA(pri, c)));

        SDFJna.RSArefPublicKey signPub = new SDFJna.RSArefPublicKey();
        sdf.SDF_ExportSignPublicKey_RSA(1, signPub);
        // The private operation of internal key 1 is undone with its exported public key.
        byte[] s = sdf.SDF_InternalPrivateKeyOperation_RSA(1, in);
        assertEquals(x, new BigInteger(1, s).modPow(new BigInteger(1, signPub.e), new BigInteger(1, signPub.m)));
        assertArrayEquals(in, sdf.SDF_InternalPublicKeyOperation_RSA(1, s));

        // a session key under the internal RSA key, imported back (length handed over as a value)
        PointerByReference h1 = new PointerByReference(), h2 = new PointerByReference();
        // A 128-bit session key is wrapped under internal RSA key 1 with its handle in h1.
        // Importing the wrapped bytes gives h2, and equal SM4 output under both handles shows they
        // hold the same key.
        byte[] wrapped = sdf.SDF_GenerateKeyWithIPK_RSA(1, 128, h1);
        sdf.SDF_ImportKeyWithISK_RSA(1, wrapped, h2);
        byte[] iv = new byte[16], data = new byte[32];
        assertArrayEquals(sdf.SDF_Encrypt(h1.getValue(), SDFJna.SGD_SMS4_ECB, iv, data), sdf.SDF_Encrypt(h2.getValue(), SDFJna.SGD_SMS4_ECB, iv, data));
    }

    /**
     * Returns a new array holding a and then b.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
