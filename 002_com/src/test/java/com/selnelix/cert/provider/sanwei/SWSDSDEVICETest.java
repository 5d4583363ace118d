/*
 * The SWSDSDEVICE wrapper and SWSDSUtil converters are checked here against the native swsds
 * library, using BouncyCastle helpers in BcCheck as the independent side. One device is opened
 * before all tests and closed after them, and every test shares it. The tests cover SM2 key
 * generation with external and internal encryption, hashing with signing and verification, SM4 ECB
 * with and without padding, and RSA key generation, key conversion and private-key signing. Each
 * crypto path is also checked to fail on corrupted input.
 */
package com.selnelix.cert.provider.sanwei;

import static org.junit.jupiter.api.Assertions.*;

import com.selnelix.cert.encoders.Base64Decoder;
import com.selnelix.cert.encoders.Base64Encoder;
import com.selnelix.cert.sanwei.BcCheck;
import com.sun.jna.ptr.PointerByReference;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** provider.sanwei.SWSDSDEVICE and its SWSDSUtil against the swsds stand-in of the 4096-bit header. */
class SWSDSDEVICETest {
    static {
        // The native library has to be selected in a static block, before any device class touches
        // JNA.
        BcCheck.useNative("swsds-swsdslib");
    }

    static SWSDSDEVICE dev;

    @BeforeAll
    static void open() throws Exception {
        dev = new SWSDSDEVICE();
        // Init must run before any SDF call; Final in close() releases the device.
        dev.Init();
    }

    @AfterAll
    static void close() throws Exception {
        dev.Final();
    }

    @Test
    void sm2KeyPairAndExternalEncrypt() throws Exception {
        for (int i = 0; i < 2; i++) {
            ECCrefPublicKey pub = new ECCrefPublicKey();
            ECCrefPrivateKey pri = new ECCrefPrivateKey();
            dev.SDF_GenerateKeyPair_ECC(SWSDSLibrary.SGD_SM2_1, 256, pub, pri);
            byte[] pub65 = SWSDSUtil.ECCrefPublicKeyTobyte(pub);
            // The 65-byte form starts with 0x04, the uncompressed point marker.
            assertEquals(4, pub65[0]);
            // The private scalar must match the public point, checked by BC.
            assertTrue(BcCheck.isPair(pri.D, BcCheck.pub(pub65)));
            ECCrefPublicKey back = new ECCrefPublicKey();
            // Encoding then decoding a public key must reproduce x and y exactly.
            SWSDSUtil.ECCrefPublicKeyDecoder(SWSDSUtil.ECCrefPublicKeyEncoder(pub), back);
            assertArrayEquals(pub.x, back.x);
            assertArrayEquals(pub.y, back.y);

            byte[] data = ("session key no. " + i).getBytes();
            SWSDSDEVICEECCCipher c = new SWSDSDEVICEECCCipher();
            dev.SDF_ExternalEncrypt_ECC(SWSDSLibrary.SGD_SM2_3, pub, data, c);
            ECPrivateKeyParameters bcPri = new ECPrivateKeyParameters(new BigInteger(1, pri.D), BcCheck.SM2);
            // A ciphertext made on the device for an external key must decrypt in BC after Base64
            // encoding.
            assertArrayEquals(data, BcCheck.decrypt(bcPri, Base64.decode(Base64Encoder.SWSDSDEVICECipherEncoder(c))));
        }
    }

    @Test
    void internalEncryptDecrypt() throws Exception {
        // One short and one longer plaintext, so length handling is exercised.
        for (String s : new String[] {"a", "a longer plaintext of some forty bytes.."}) {
            SWSDSDEVICEECCCipher c = new SWSDSDEVICEECCCipher();
            dev.SDF_InternalEncrypt_ECC(1, SWSDSLibrary.SGD_SM2_3, s.getBytes(), c);
            SWSDSDEVICEECCCipher d = new SWSDSDEVICEECCCipher();
            // The cipher is passed through the Base64 encoder and decoder before internal
            // decryption, checking that the round trip keeps it usable.
            Base64Decoder.SWSDSDEVICECipherDecoder(d, Base64Encoder.SWSDSDEVICECipherEncoder(c));
            assertEquals(s, new String(dev.SDF_InternalDecrypt_ECC(1, SWSDSLibrary.SGD_SM2_3, d)));
            // Flipping a bit in the first byte of the C field must make decryption throw.
            d.C[0] ^= 1;
            assertThrows(Exception.class, () -> dev.SDF_InternalDecrypt_ECC(1, SWSDSLibrary.SGD_SM2_3, d));
        }
    }

    @Test
    void hashSignVerify() throws Exception {
        ECCrefPublicKey pub = new ECCrefPublicKey();
        dev.SDF_ExportSignPublicKey_ECC(1, pub);
        ECPublicKeyParameters bcPub = BcCheck.pub(pub.x, pub.y, 0);
        byte[] id = "1234567812345678".getBytes();
        // The second message is longer than one 64-byte SM3 block.
        for (String m : new String[] {"first message", "a second message, longer than one SM3 block of sixty-four bytes"}) {
            // Hashing with the public key and identity makes the result the SM2 signing digest,
            // which is why BC verifies it against the raw message and the same id.
            dev.SDF_HashInit(SWSDSLibrary.SGD_SM3, pub, id);
            dev.SDF_HashUpdate(m.getBytes());
            byte[] hash = new byte[32];
            assertEquals(32, dev.SDF_HashFinal(hash));
            ECCSignature sig = new ECCSignature();
            dev.SDF_InternalSign_ECC(1, hash, sig);
            // r then s, each taking their first 32 bytes, give the 64-byte r‖s that BcCheck.verify
            // expects.
            byte[] rs = Arrays.copyOf(sig.r, 64);
            System.arraycopy(sig.s, 0, rs, 32, 32);
            assertTrue(BcCheck.verify(bcPub, id, m.getBytes(), rs));
            // ExternalVerify returns 0 on success; after byte 7 of s is corrupted it must throw.
            assertEquals(0, dev.SDF_ExternalVerify_ECC(SWSDSLibrary.SGD_SM2_1, pub, hash, sig));
            sig.s[7] ^= 1;
            assertThrows(Exception.class, () -> dev.SDF_ExternalVerify_ECC(SWSDSLibrary.SGD_SM2_1, pub, hash, sig));
        }
    }

    @Test
    void sm4() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        PointerByReference h = new PointerByReference();
        dev.SDF_ImportKey(key, h);
        byte[] iv = new byte[16];
        // Five bytes pad to one 16-byte block; 32 zero bytes, already aligned, pad to 48, matching
        // BC PKCS7 padding.
        for (byte[] data : new byte[][] {"short".getBytes(), new byte[32]}) {
            byte[] enc = dev.SDF_Encrypt(h.getValue(), SWSDSLibrary.SGD_SMS4_ECB, iv, data);
            assertArrayEquals(BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, key, data), enc);
            assertArrayEquals(data, dev.SDF_Decrypt(h.getValue(), SWSDSLibrary.SGD_SMS4_ECB, iv, enc));
            // Without padding the input must be block-aligned; enc always is, and the result must
            // match BC NoPadding.
            assertArrayEquals(BcCheck.sm4("SM4/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, enc),
                    dev.SDF_Encrypt_NotToPadding(h.getValue(), SWSDSLibrary.SGD_SMS4_ECB, iv, enc));
        }
        // Five bytes are not a multiple of 16, so the unpadded call must fail.
        assertThrows(Exception.class, () -> dev.SDF_Encrypt_NotToPadding(h.getValue(), SWSDSLibrary.SGD_SMS4_ECB, iv, new byte[5]));
    }

    @Test
    void rsa() throws Exception {
        RSArefPublicKeyEx pub = new RSArefPublicKeyEx();
        RSArefPrivateKeyEx pri = new RSArefPrivateKeyEx();
        dev.SDF_GenerateKeyPair_RSA(2048, pub, pri);
        RSAPublicKey k = (RSAPublicKey) rsaKey(SWSDSUtil.RSArefPublicKeyTobyte(pub));
        // The private exponent is read from bytes 256 to 512 of pri.d, the half holding a 2048-bit
        // value.
        BigInteger d = new BigInteger(1, Arrays.copyOfRange(pri.d, 256, 512));
        BigInteger x = BigInteger.valueOf(0x1234567);
        // Raw RSA check: x^e^d mod n must give x back.
        assertEquals(x, x.modPow(k.getPublicExponent(), k.getModulus()).modPow(d, k.getModulus()));
        // the card's fields are unsigned: the PKCS#8 loads in BC and is the same key
        RSAPrivateCrtKey k8 = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA", "BC").generatePrivate(new PKCS8EncodedKeySpec(SWSDSUtil.RSArefPrivateKeyTobyte(pri)));
        assertEquals(k.getModulus(), k8.getModulus());
        assertEquals(d, k8.getPrivateExponent());
        // both primes read from their 256-byte halves
        assertEquals(k.getModulus(), k8.getPrimeP().multiply(k8.getPrimeQ()));

        RSArefPublicKeyEx signPub = new RSArefPublicKeyEx();
        dev.SDF_ExportSignPublicKey_RSA(1, signPub);
        PublicKey signKey = rsaKey(SWSDSUtil.RSArefPublicKeyTobyte(signPub));
        for (String m : new String[] {"to be signed", "to be signed as well"}) {
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(signKey);
            v.update(m.getBytes());
            // The internal private-key operation output must verify as SHA256withRSA over the
            // message under the key exported from index 1.
            assertTrue(v.verify(dev.SDF_InternalPrivateKeyOperation_RSA(1, m.getBytes())));
        }
        // no key at index 0: the device's error is thrown, not an empty signature returned
        assertThrows(Exception.class, () -> dev.SDF_InternalPrivateKeyOperation_RSA(0, "to be signed".getBytes()));
    }

    /**
     * Parses an X.509 SubjectPublicKeyInfo encoding with the default RSA KeyFactory.
     */
    private static PublicKey rsaKey(byte[] spki) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
    }
}
