package com.selnelix.cert.encoders;

import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;

import org.bouncycastle.util.encoders.Base64;

public class Base64ZAYKDecoder {

    /**
     * The last 64 decoded bytes become x and y, each written at offset 32 of its field. Fewer than
     * 64 bytes throws.
     */
    public static void ZAYKSDFDEVICECCrefPublicKeyDecoder(String eccPublicKey, ECCrefPublicKey publickey) throws Exception {
        publickey.bits = 256;
        byte[] base64 = Base64.decode(eccPublicKey);
        System.arraycopy(base64, (base64.length - 32 - 32), publickey.x, 32, 32);
        System.arraycopy(base64, (base64.length - 32), publickey.y, 32, 32);
        return;
    }

    /**
     * Despite the parameter name, this takes already-decoded bytes.
     */
    public static void ZAYKSDFDEVICECCrefPublicKeyDecoder(byte[] base64, ECCrefPublicKey publickey) throws Exception {
        publickey.bits = 256;
        System.arraycopy(base64, (base64.length - 32 - 32), publickey.x, 32, 32);
        System.arraycopy(base64, (base64.length - 32), publickey.y, 32, 32);
        return;
    }
}
