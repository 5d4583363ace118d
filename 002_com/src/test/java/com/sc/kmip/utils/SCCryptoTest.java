/*
 * Checks SCCrypto's SM4 encrypt and decrypt in ECB and CBC. ECB is checked against a fixed 16-byte
 * known-answer result and a fixed Base64 result, and CBC against BouncyCastle's own CBC chain over
 * three blocks. A 15-byte input that is not a whole block must be rejected. Every call goes
 * through one shared SCCrypto instance.
 */
package com.sc.kmip.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.sc.kmip.exception.CryptoException;

class SCCryptoTest {

    private final SCCrypto crypto = new SCCrypto();

    /** GB/T 32907 vector, the stored-password form of kmc.ini, and CBC against BouncyCastle's CBC. */
    @Test
    void sm4Modes() throws Exception {
        byte[] k = Hex.decode("0123456789abcdeffedcba9876543210");
        // The key is also the plaintext, a single 16-byte block, so ECB gets no IV and null is
        // passed.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(crypto.encrypt(SCCrypto.ECB, k, null, k)));

        // Eight ASCII bytes are right-filled with zeros to make one whole 16-byte block.
        byte[] pwd = new byte[16];
        System.arraycopy("11111111".getBytes("US-ASCII"), 0, pwd, 0, 8);
        assertEquals("w2Be5riybwI9DCpye37bCQ==", Base64.encodeBase64String(crypto.encrypt(SCCrypto.ECB, new byte[16], null, pwd)));

        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        byte[] plain = new byte[48];
        plain[5] = 7;
        byte[] expected = new byte[48];
        CBCBlockCipher cbc = new CBCBlockCipher(new SM4Engine());
        cbc.init(true, new ParametersWithIV(new KeyParameter(k), iv));
        // Feeding 16-byte blocks at offsets 0, 16 and 32 through one CBCBlockCipher chains each
        // block to the previous ciphertext, so expected is CBC with no padding.
        for (int i = 0; i < 48; i += 16) {
            cbc.processBlock(plain, i, expected, i);
        }
        byte[] cipher = crypto.encrypt(SCCrypto.CBC, k, iv, plain);
        // Equal 48-byte arrays mean SCCrypto's CBC adds no padding, and decrypting must give the
        // plaintext back.
        assertArrayEquals(expected, cipher);
        assertArrayEquals(plain, crypto.decrypt(SCCrypto.CBC, k, iv, cipher));

        // 15 is not a multiple of the 16-byte block, so unpadded ECB must throw CryptoException.
        assertThrows(CryptoException.class, () -> crypto.encrypt(SCCrypto.ECB, k, null, new byte[15]));
    }
}
