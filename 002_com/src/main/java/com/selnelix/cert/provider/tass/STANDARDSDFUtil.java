/*
 * Converts ECC key structures into fixed-size byte arrays or Base64 strings, taking the last 32
 * bytes of each coordinate or scalar field.
 */
package com.selnelix.cert.provider.tass;

import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;

import org.bouncycastle.util.encoders.Base64;

/**
 * ECC密钥结构与byte数组、Base64字符串之间的转换
 *
 */
public class STANDARDSDFUtil {

    /**
     * Produces 65 bytes: 0x04, bytes 32 to 63 of x, then bytes 32 to 63 of y. x and y must each
     * hold at least 64 bytes.
     */
    public static byte[] ECCrefPublicKeyTobyte(ECCrefPublicKey publicKey) throws Exception {
        try {
            byte[] bytePubKey = new byte[65];
            bytePubKey[0] = 0x04;
            System.arraycopy(publicKey.x, 32, bytePubKey, 1, 32);
            System.arraycopy(publicKey.y, 32, bytePubKey, 33, 32);
            return bytePubKey;
        } catch (Exception e) {
            // Any failure, such as a coordinate array shorter than 64 bytes, is rethrown as a
            // plain Exception whose message includes the cause.
            throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】", e));
        }
    }

    /**
     * Base64 of 64 bytes, x then y, each taken from offset 32 and with no leading 0x04; the output
     * is always 88 characters.
     */
    public static String ECCrefPublicKeyEncoder(ECCrefPublicKey pucPublicKey) {
        byte[] bytes = new byte[64];
        System.arraycopy(pucPublicKey.x, 32, bytes, 0, 32);
        System.arraycopy(pucPublicKey.y, 32, bytes, bytes.length - 32, 32);
        return Base64.toBase64String(bytes);
    }

    /**
     * Takes the last 32 bytes of D whatever its length; a D shorter than 32 bytes throws, and the
     * output is 44 Base64 characters.
     */
    public static String ECCrefPrivateKeyEncoder(ECCrefPrivateKey pucPrivateKey) {
        byte[] bytes = new byte[32];
        System.arraycopy(pucPrivateKey.D, pucPrivateKey.D.length - 32, bytes, 0, 32);
        return Base64.toBase64String(bytes);
    }
}
