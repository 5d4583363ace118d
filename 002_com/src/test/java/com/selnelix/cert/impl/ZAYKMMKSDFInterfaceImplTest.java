/*
 * Imports key material through ZAYKMMKSDFInterfaceImpl, then checks through
 * ZAYKSDFDEVICEServiceImpl and SDFStrategy that the keys under those indexes are the imported
 * ones. Exported public keys must match, signatures must verify in BouncyCastle, SM2 ciphertext
 * must decrypt, and SM4 output must equal software SM4 under the imported key. Each test imports
 * before it uses the key, since both implementations read one key store. Only the service is
 * closed after all tests.
 */
package com.selnelix.cert.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.sanwei.BcCheck;
import com.selnelix.cert.service.SDFStrategy;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * KMS key injection into the MMK card (libZaykMmkSDF stand-in); the ZAYK card (libzayk, same key
 * store) then works with the imported keys under their index.
 */
class ZAYKMMKSDFInterfaceImplTest {
    /**
     * Imports go through mmk; every use goes through impl or sdf.
     */
    static final ZAYKMMKSDFInterfaceImpl mmk = new ZAYKMMKSDFInterfaceImpl();
    static final ZAYKSDFDEVICEServiceImpl impl = new ZAYKSDFDEVICEServiceImpl();
    static final SDFStrategy sdf = new SDFStrategy(impl);

    @AfterAll
    static void shutdown() throws Exception {
        impl.destroy();
    }

    /** X||Y||D as DefaultClient hands it on. */
    static byte[] material(AsymmetricCipherKeyPair kp) {
        BigInteger d = ((ECPrivateKeyParameters) kp.getPrivate()).getD();
        // asUnsignedByteArray gives exactly 32 bytes for d, even when d is shorter or has its top
        // bit set, so material is always 64 + 32 = 96 bytes.
        return org.bouncycastle.util.Arrays.concatenate(BcCheck.xy((ECPublicKeyParameters) kp.getPublic()), BigIntegers.asUnsignedByteArray(32, d));
    }

    @Test
    void importedSignPairSignsUnderItsIndex() throws Exception {
        byte[] data = "signed with an imported key".getBytes();
        byte[] id = "1234567812345678".getBytes();
        // Each index gets a fresh pair, and the X||Y exported from that index must equal what was
        // imported.
        for (int idx : new int[] {7, 8}) {
            AsymmetricCipherKeyPair kp = BcCheck.keyPair();
            assertEquals(0, mmk.SDF_ImportKeyPair_ECC(idx, 131584, material(kp)));
            byte[] xy = BcCheck.xy((ECPublicKeyParameters) kp.getPublic());
            assertArrayEquals(xy, sdf.SDF_ExportSignPublicKey_ECC(idx));

            ECCSignature sig = new ECCSignature();
            ECCrefPublicKey key = new ECCrefPublicKey();
            impl.SDF_ExportSignPublicKey_ECC(idx, key);
            sdf.SDF_InternalSign_ECC(idx, sdf.pucHash(key, 1, id, data), sig);
            // The last 32 bytes of r and of s, joined, form the 64-byte r||s.
            byte[] rs = org.bouncycastle.util.Arrays.concatenate(Arrays.copyOfRange(sig.r, 32, 64), Arrays.copyOfRange(sig.s, 32, 64));
            assertTrue(BcCheck.verify((ECPublicKeyParameters) kp.getPublic(), id, data, rs));
        }
    }

    @Test
    void importedEncryptionPairDecrypts() throws Exception {
        AsymmetricCipherKeyPair kp = BcCheck.keyPair();
        assertEquals(0, mmk.SDF_ImportKeyPair_ECC(9, 133120, material(kp)));
        // BouncyCastle encrypts under the imported public key, so only the imported private key at
        // index 9 can give the text back.
        byte[] c = BcCheck.encrypt((ECPublicKeyParameters) kp.getPublic(), "for the card".getBytes());
        assertEquals("for the card", new String(Base64.getDecoder().decode(sdf.SDF_InternalDecrypt_ECC(9, Base64.getEncoder().encodeToString(c)))));
    }

    @Test
    void importedSymmetricKeyIsTheInternalKey() throws Exception {
        byte[] key = Hex.decode("8899aabbccddeeff0011223344556677");
        assertEquals(0, mmk.SDF_ImportKey_Ex(1, key, 16));
        byte[] data = "card data".getBytes();
        // After the import at index 1, SDF_Encrypt must equal software SM4 PKCS7 under that key;
        // the 9-byte text pads to 16.
        assertArrayEquals(BcCheck.sm4("SM4/ECB/PKCS7Padding", Cipher.ENCRYPT_MODE, key, data), sdf.SDF_Encrypt(data));
    }

    @Test
    void badKeyMaterialRejected() throws Exception {
        AsymmetricCipherKeyPair kp = BcCheck.keyPair();
        byte[] m = material(kp);
        // Byte 70 lies in D (bytes 64 to 95), so one flipped bit leaves D not matching X||Y, and
        // the import must return a nonzero code.
        m[70] ^= 1;
        assertNotEquals(0, mmk.SDF_ImportKeyPair_ECC(10, 131584, m));
        // 80 bytes is shorter than the 96-byte X||Y||D, and this input must throw rather than
        // return a code.
        assertThrows(Exception.class, () -> mmk.SDF_ImportKeyPair_ECC(10, 131584, new byte[80]));
    }
}
