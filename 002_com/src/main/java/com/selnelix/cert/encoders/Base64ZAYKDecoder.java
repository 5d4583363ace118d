/*
 * Fills a ZAYK ECC public key from Base64 text or raw bytes. It takes the last 64 bytes as x then
 * y and writes each into the upper 32 bytes of the structure's coordinate arrays.
 */
package com.selnelix.cert.encoders;

import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;

import org.bouncycastle.util.encoders.Base64;

public class Base64ZAYKDecoder {

    public static void ZAYKSDFDEVICECCrefPublicKeyDecoder(String eccPublicKey, ECCrefPublicKey publicKey) throws Exception {
        publicKey.bits = 256;
        byte[] decoded = Base64.decode(eccPublicKey);
        // Coordinates go to offset 32 of x and y; input shorter than 64 bytes makes arraycopy
        // throw.
        System.arraycopy(decoded, (decoded.length - 32 - 32), publicKey.x, 32, 32);
        System.arraycopy(decoded, (decoded.length - 32), publicKey.y, 32, 32);
        return;
    }

    /**
     * Byte-array overload that skips the Base64 step.
     */
    public static void ZAYKSDFDEVICECCrefPublicKeyDecoder(byte[] decoded, ECCrefPublicKey publicKey) throws Exception {
        publicKey.bits = 256;
        System.arraycopy(decoded, (decoded.length - 32 - 32), publicKey.x, 32, 32);
        System.arraycopy(decoded, (decoded.length - 32), publicKey.y, 32, 32);
        return;
    }
}
