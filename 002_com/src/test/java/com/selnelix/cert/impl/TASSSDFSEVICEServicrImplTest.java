/*
 * Drives TASSSDFSEVICEServicrImpl through SDFStrategy, and STANDARDSDFDEVICE directly, and checks
 * each device result against BouncyCastle or the JDK, mostly through BcCheck. Both static fields
 * are shared by every test, so tests that call destroy rely on the service opening the device
 * again on its next call. The service is released once, after all tests. Keys come back as Base64
 * fields of a JSON object, signatures are cut to a 64-byte r||s by rs, and wrapped private keys
 * are byte layouts that the tests split at fixed offsets.
 */
package com.selnelix.cert.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.tass.RSArefPrivateKey;
import com.selnelix.cert.provider.tass.RSArefPublicKey;
import com.selnelix.cert.provider.tass.STANDARDDSUtil;
import com.selnelix.cert.provider.tass.SM2Envelop;
import com.selnelix.cert.provider.tass.STANDARDSDFDEVICE;
import com.selnelix.cert.provider.tass.STANDARDSDFUtil;
import com.selnelix.cert.sanwei.BcCheck;
import com.selnelix.cert.service.SDFStrategy;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The TASS service through SDFStrategy, and STANDARDSDFDEVICE, against the TassSDF stand-in. */
class TASSSDFSEVICEServicrImplTest {
    /**
     * Shared by every test; sdf wraps this same object, so calls on impl and on sdf reach one
     * device session.
     */
    static final TASSSDFSEVICEServicrImpl impl = new TASSSDFSEVICEServicrImpl();
    static final SDFStrategy sdf = new SDFStrategy(impl);
    /**
     * The sm4 tests pass only if the service's own SM4 key equals these 16 bytes.
     */
    static final byte[] KEY = "YOUR_SM4_KEY_16B".getBytes();

    @AfterAll
    static void shutdown() throws Exception {
        // Runs once after all tests, so the shared service stays open between tests.
        impl.destroy();
    }

    @Test
    void keyPairs() throws Exception {
        // Two rounds, so that a second pair from the same open device is checked too; isPair
        // confirms that the private key belongs to the public key.
        for (int i = 0; i < 2; i++) {
            JSONObject sm2 = JSONObject.parseObject(sdf.SDF_GenerateKeyPair("SM2", 0));
            assertTrue(BcCheck.isPair(b64(sm2.getString("privateKey")), BcCheck.pub(b64(sm2.getString("publicKey")))));
        }
        JSONObject rsa = JSONObject.parseObject(sdf.SDF_GenerateKeyPair("RSA", 2048));
        // privateKey is PKCS#8 DER in Base64; the modulus length must match the 2048 that was
        // asked for.
        RSAPrivateCrtKey pri = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(b64(rsa.getString("privateKey"))));
        assertEquals(2048, pri.getModulus().bitLength());
        // An unsupported algorithm name gives null, not an exception.
        assertNull(sdf.SDF_GenerateKeyPair("DSA", 0));
    }

    @Test
    void internalEncryptDecrypt() throws Exception {
        for (String s : new String[] {"x", "a somewhat longer plaintext, encrypted under key 1"}) {
            String enc = sdf.SDF_InternalEncrypt_ECC(1, Base64.getEncoder().encodeToString(s.getBytes()));
            // The ciphertext is the plaintext plus a fixed 96 bytes, so the one-byte "x" gives 97.
            assertEquals(96 + s.length(), b64(enc).length);
            assertEquals(s, new String(b64(sdf.SDF_InternalDecrypt_ECC(1, enc))));
        }
    }

    @Test
    void deviceRequest() throws Exception {
        byte[] sessionKey = Hex.decode("00112233445566778899aabbccddeeff");
        byte[] sm2 = b64(sdf.SDF_InternalEncrypt_ECC(2, Base64.getEncoder().encodeToString(sessionKey)));
        // The asserts below show the offsets 1060, 1100 and 1116, and the 16 bytes at 1132, coming
        // back as IssuerName, DeviceName, DeviceSerial and sessionKey.
        byte[] payload = new byte[1200];
        System.arraycopy("Issuer".getBytes(), 0, payload, 1060, 6);
        System.arraycopy("Device".getBytes(), 0, payload, 1100, 6);
        System.arraycopy("SN0001".getBytes(), 0, payload, 1116, 6);
        Arrays.fill(payload, 1132, 1148, (byte) 0x5a);
        // PKCS7 adds a whole block to the 1200 bytes, which are already a multiple of 16, so enc
        // is 1216 bytes.
        byte[] enc = BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, sessionKey, payload);
        // Layout: SM2 ciphertext of the 16-byte session key (96 + 16 = 112 bytes), 32 zero bytes,
        // a little-endian int length, then the SM4 ciphertext; 112 + 32 + 4 = 148 is the fixed
        // head.
        ByteBuffer req = ByteBuffer.allocate(148 + enc.length).order(ByteOrder.LITTLE_ENDIAN);
        req.put(sm2).put(new byte[32]).putInt(enc.length).put(enc);
        JSONObject o = sdf.SDF_InternalDecrypt_ECC(2, req.array());
        // Only DeviceSerial is trimmed; the other names are compared exactly as returned.
        assertEquals("SN0001", o.getString("DeviceSerial").trim());
        assertEquals("Device", o.getString("DeviceName"));
        assertEquals("Issuer", o.getString("IssuerName"));
        assertEquals("5a5a5a5a5a5a5a5a5a5a5a5a5a5a5a5a", o.getString("sessionKey"));
        // redqueat, spelled as the service spells it, carries the whole decrypted payload in
        // lower-case hex.
        assertEquals(Hex.toHexString(payload), o.getString("redqueat"));
    }

    @Test
    void sm4() throws Exception {
        // A 16-byte and a 32-byte input, both whole blocks, so unpadded encryption applies.
        for (byte[] data : new byte[][] {new byte[16], "thirty-two bytes of plain text!!".getBytes()}) {
            assertArrayEquals(BcCheck.sm4("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, KEY, data), sdf.SDF_Encrypt_NotToPadding(data));
            // SDF_Decrypt takes PKCS7-padded ciphertext and returns the plaintext with the padding
            // removed.
            assertArrayEquals(data, sdf.SDF_Decrypt(BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, KEY, data)));
        }
        // Five bytes are not a whole block, so the unpadded encrypt must throw.
        assertThrows(Exception.class, () -> sdf.SDF_Encrypt_NotToPadding(new byte[5]));
    }

    @Test
    void sm4KeysAreReleased() throws Exception {
        // the card holds 1024 session keys at once
        byte[] data = "sixteen bytes!!!".getBytes();
        byte[] enc = BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, KEY, data);
        // 600 rounds of two SM4 calls make 1200 key uses, more than the 1024 the card holds, so a
        // key left unreleased would make later rounds fail.
        for (int i = 0; i < 600; i++) {
            assertEquals(16, sdf.SDF_Encrypt_NotToPadding(data).length);
            assertArrayEquals(data, impl.SDF_Decrypt_SM4(KEY, enc));
        }
    }

    @Test
    void destroyBeforeUseAndReopen() throws Exception {
        // Two destroy calls in a row must not throw, and the next call must open the device again
        // on its own.
        impl.destroy();
        impl.destroy();
        assertEquals(16, sdf.SDF_Encrypt_NotToPadding(new byte[16]).length);
    }

    @Test
    void hashSignVerifyExport() throws Exception {
        // Sign key 1 is exported twice, as raw X||Y bytes and as a PublicKey; the X||Y of the
        // BouncyCastle parameters must equal the raw bytes.
        byte[] pubXY = sdf.SDF_ExportSignPublicKeyTobyte("SM2", 1);
        ECPublicKeyParameters bcPub = (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(sdf.SDF_ExportSignPublicKey("SM2", 1));
        assertArrayEquals(pubXY, BcCheck.xy(bcPub));
        com.selnelix.cert.provider.sinocipher.ECCrefPublicKey pub = new com.selnelix.cert.provider.sinocipher.ECCrefPublicKey();
        com.selnelix.cert.encoders.Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(pubXY, pub);
        // ECCrefPublicKeyTobyte must give the uncompressed point, 0x04 followed by X and Y, 65
        // bytes.
        assertArrayEquals(bcPub.getQ().getEncoded(false), STANDARDSDFUtil.ECCrefPublicKeyTobyte(pub));
        byte[] id = "1234567812345678".getBytes();
        for (String m : new String[] {"message one", "message two, a little longer"}) {
            // BcCheck.verify takes the ID and the raw message, so the digest that pucHash returns
            // for algorithm 1 with key and ID must already include both.
            byte[] hash = sdf.pucHash(pub, 1, id, m.getBytes());
            ECCSignature sig = new ECCSignature();
            assertEquals(0, sdf.SDF_InternalSign_ECC(1, hash, sig));
            // Each 64-byte signature field holds its value in the last 32 bytes.
            byte[] rs = rs(sig);
            assertTrue(BcCheck.verify(bcPub, id, m.getBytes(), rs));
            assertEquals(0, sdf.SDF_ExternalVerify_ECC(hash, rs, pubXY));

            // the string form hashes with plain SM3
            sdf.SDF_InternalSign_ECC(1, sdf.pucHash(null, 1, null, m.getBytes()), sig);
            String sigB64 = Base64.getEncoder().encodeToString(rs(sig)), pubB64 = Base64.getEncoder().encodeToString(pubXY);
            assertEquals(0, sdf.SDF_ExternalVerify_ECC(m, sigB64, pubB64));
            // A message with one extra character must make the verify throw, not return a nonzero
            // code.
            assertThrows(Exception.class, () -> sdf.SDF_ExternalVerify_ECC(m + ".", sigB64, pubB64));
        }
        // Only the names handled here are accepted; DSA throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> sdf.SDF_ExportSignPublicKey("DSA", 1));
    }

    @Test
    void rsaSignAndExport() throws Exception {
        PublicKey pub = sdf.SDF_ExportSignPublicKey("RSA", 1);
        for (String m : new String[] {"to be signed", "to be signed as well"}) {
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(pub);
            v.update(m.getBytes());
            // The private key operation returns a SHA256withRSA signature over the raw message, so
            // the JDK verifier is fed the message itself.
            assertTrue(v.verify(sdf.SDF_InternalPrivateKeyOperation_RSA(1, m.getBytes())));
        }
        // Index 0 is rejected with an exception.
        assertThrows(Exception.class, () -> sdf.SDF_InternalPrivateKeyOperation_RSA(0, "to be signed".getBytes()));
    }

    @Test
    void privateKeyWrapping() throws Exception {
        AsymmetricCipherKeyPair subject = BcCheck.keyPair();
        byte[] subjectPub = BcCheck.xy((ECPublicKeyParameters) subject.getPublic());
        JSONObject sm2 = JSONObject.parseObject(sdf.SDF_GenerateKeyPair("SM2", 0));
        // env layout: the 64-byte public key, 32 bytes of SM4 ciphertext of the private key, then
        // from offset 96 the SM2 ciphertext of the SM4 key under subjectPub.
        byte[] env = sdf.encryptPrivateKey(sm2.getString("privateKey"), subjectPub, sm2.getString("publicKey"));
        assertArrayEquals(b64(sm2.getString("publicKey")), Arrays.copyOf(env, 64));
        byte[] sm4Key = BcCheck.decrypt((ECPrivateKeyParameters) subject.getPrivate(), Arrays.copyOfRange(env, 96, env.length));
        // NoPadding fits because the 32-byte private key is exactly two blocks.
        assertArrayEquals(b64(sm2.getString("privateKey")), BcCheck.sm4("SM4/ECB/NoPadding", Cipher.DECRYPT_MODE, sm4Key, Arrays.copyOfRange(env, 64, 96)));
        // Input that does not decode as a key gives null, not an exception.
        assertNull(sdf.encryptPrivateKey("AAAA", new byte[64], "AAAA"));

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair client = g.generateKeyPair(), user = g.generateKeyPair();
        String userPri = Base64.getEncoder().encodeToString(user.getPrivate().getEncoded());
        // Both methods must give the same layout: the first 256 bytes are PKCS#1 v1.5 RSA
        // ciphertext of an SM4 key under the client's 2048-bit key (256-byte modulus), and the
        // rest is the SM4 PKCS7 ciphertext of the PKCS#1 RSAPrivateKey.
        for (byte[] wrapped : new byte[][] {sdf.encPrivateKey_RSA(userPri, client.getPublic()), sdf.encPrivateKeyRSA_Ex(userPri, client.getPublic())}) {
            byte[] key = BcCheck.cipher("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, client.getPrivate(), Arrays.copyOf(wrapped, 256));
            byte[] pkcs1 = BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(wrapped, 256, wrapped.length));
            // A matching private exponent shows the unwrapped key is the user's key.
            assertEquals(((RSAPrivateCrtKey) user.getPrivate()).getPrivateExponent(), RSAPrivateKey.getInstance(pkcs1).getPrivateExponent());
        }
    }

    @Test
    void envelopeOfWrongType() throws Exception {
        // the version element is an OCTET STRING, not an INTEGER
        assertEquals(-1, SM2Envelop.SetSM2EnvelopData(1, 1, new DERSequence(new DEROctetString(new byte[32])).getEncoded()));
    }

    @Test
    void standardDevice() throws Exception {
        STANDARDSDFDEVICE dev = new STANDARDSDFDEVICE();
        // Init must come before any device call, and Final in finally closes the device even when
        // an assert fails.
        dev.Init();
        try {
            byte[] a = new byte[32], b = new byte[32];
            dev.SDF_GenerateRandom(32, a);
            dev.SDF_GenerateRandom(32, b);
            // Two 32-byte random draws must differ.
            assertFalse(Arrays.equals(a, b));
            RSArefPublicKey pub = new RSArefPublicKey();
            RSArefPrivateKey pri = new RSArefPrivateKey();
            dev.SDF_GenerateKeyPair_RSA(2048, pub, pri);
            // RSArefPublicKeyTobyte must produce X.509 SubjectPublicKeyInfo DER for the JDK
            // factory.
            PublicKey k = KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(STANDARDDSUtil.RSArefPublicKeyTobyte(pub)));
            assertEquals(2048, ((java.security.interfaces.RSAPublicKey) k).getModulus().bitLength());
            // the card's fields are unsigned: the PKCS#8 loads in BC and is the same key
            RSAPrivateCrtKey k8 = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA", "BC").generatePrivate(new PKCS8EncodedKeySpec(STANDARDDSUtil.RSArefPrivateKeyTobyte(pri)));
            assertEquals(((java.security.interfaces.RSAPublicKey) k).getModulus(), k8.getModulus());
            // pri.d read as an unsigned number must equal the exponent that BouncyCastle parsed.
            assertEquals(new BigInteger(1, pri.d), k8.getPrivateExponent());
        } finally {
            dev.Final();
        }
    }

    /**
     * Copies bytes 32 to 63 of r and of s into r||s; both fields must be at least 64 bytes long.
     */
    static byte[] rs(ECCSignature sig) {
        byte[] rs = new byte[64];
        System.arraycopy(sig.r, 32, rs, 0, 32);
        System.arraycopy(sig.s, 32, rs, 32, 32);
        return rs;
    }

    /**
     * The MIME decoder skips line breaks inside the Base64 fields, which the basic decoder would
     * reject.
     */
    static byte[] b64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
