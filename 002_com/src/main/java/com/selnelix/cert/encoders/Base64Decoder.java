/*
 * Decodes SM2-style ECC ciphertexts and keys from Base64 text or raw bytes into device structures,
 * copying fixed 32-byte fields by offset. Ciphertexts use the layout x at 0, y at 32, M at 64 and
 * the variable-length C from 96 on. The ZAYK variants write x and y at offset 32 of the
 * destination arrays, while the SWSDS variants write at offset 0.
 */
package com.selnelix.cert.encoders;

import com.selnelix.cert.provider.sanwei.ECCrefPrivateKey;
import com.selnelix.cert.provider.sanwei.ECCrefPublicKey;
import com.selnelix.cert.provider.sanwei.SWSDSDEVICEECCCipher;
import com.selnelix.cert.provider.sinocipher.ZAYKDEVICEECCCipher;

import org.bouncycastle.util.encoders.Base64;

public class Base64Decoder {

    public static void SWSDSDEVICECipherDecoder(SWSDSDEVICEECCCipher ecc_cipher, String ecc_cipher_text) throws Exception {
        try {
            byte[] tempByte = org.bouncycastle.util.encoders.Base64.decode(ecc_cipher_text);
            // The length of C is whatever follows the 96-byte header: for example, 196 decoded
            // bytes give clength 100. Input shorter than 96 bytes gives a negative length, so
            // arraycopy throws and the catch wraps it.
            ecc_cipher.clength = tempByte.length - 96;
            System.arraycopy(tempByte,0,ecc_cipher.x,0,32);
            System.arraycopy(tempByte,32,ecc_cipher.y,0,32);
            System.arraycopy(tempByte,64,ecc_cipher.M,0,32);
            System.arraycopy(tempByte,96,ecc_cipher.C,0,ecc_cipher.clength);
        }catch (Exception e){
            // Any failure is rethrown with the cause's toString appended: bad Base64, input that
            // is too short, or a destination array too small for clength.
            throw new Exception("ECCCipher对象转换失败"+e);
        }
    }

    public static void ZAYKSDEVICECipherDecoder(ZAYKDEVICEECCCipher ecc_cipher, String ecc_cipher_text) throws Exception {
        try {
            byte[] tempByte = org.bouncycastle.util.encoders.Base64.decode(ecc_cipher_text);
            ecc_cipher.L = tempByte.length - 96;
            // The 32 bytes land at offset 32 of x and y, so those arrays must hold at least 64
            // bytes.
            System.arraycopy(tempByte,0,ecc_cipher.x,32,32);
            System.arraycopy(tempByte,32,ecc_cipher.y,32,32);
            System.arraycopy(tempByte,64,ecc_cipher.M,0,32);
            System.arraycopy(tempByte,96,ecc_cipher.C,0,ecc_cipher.L);
        }catch (Exception e){
            throw new Exception("ECCCipher对象转换失败"+e);
        }
    }
    /**
     * Same copy as the String overload, but the caller supplies bytes that are already decoded.
     */
    public static void ZAYKSDEVICECipherDecoder(ZAYKDEVICEECCCipher ecc_cipher, byte[] tempByte) throws Exception {
        try {
            ecc_cipher.L = tempByte.length - 96;
            System.arraycopy(tempByte,0,ecc_cipher.x,32,32);
            System.arraycopy(tempByte,32,ecc_cipher.y,32,32);
            System.arraycopy(tempByte,64,ecc_cipher.M,0,32);
            System.arraycopy(tempByte,96,ecc_cipher.C,0,ecc_cipher.L);
        }catch (Exception e){
            throw new Exception("ECCCipher对象转换失败"+e);
        }
    }

    /**
     * Only the last 64 bytes are used, so any leading prefix is skipped. For a 65-byte input, x
     * comes from bytes 1–32 and y from 33–64. No try/catch here, so decoding and copy errors reach
     * the caller unwrapped.
     */
    public static void SWSDSDEVICECCrefPublicKeyDecoder(String eccPublicKey, ECCrefPublicKey publicKey) throws Exception {
        publicKey.bits = 256;
        byte[] decoded = Base64.decode(eccPublicKey);
        System.arraycopy(decoded, (decoded.length - 32 - 32), publicKey.x, 0, 32);
        System.arraycopy(decoded, (decoded.length - 32), publicKey.y, 0, 32);
        return;
    }

    public static void SWSDSDEVICECCrefPrivatecKeyDecoder(String eccPrivateKey, ECCrefPrivateKey pucPrivateKey) throws Exception {
        try {
            byte[] decoded = Base64.decode(eccPrivateKey);
            pucPrivateKey.bits = 256;
            // D is taken from the final 32 bytes, so any longer encoding contributes only its
            // tail.
            System.arraycopy(decoded, (decoded.length - 32), pucPrivateKey.D, 0, 32);
            return;
        } catch(Exception e) {
            throw new Exception(String.format("BASE64Decoder转换priKey失败，原因如：【%s】",e));
        }
    }
}
