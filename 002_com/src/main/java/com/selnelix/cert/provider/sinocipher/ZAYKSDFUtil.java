/*
 * Converts the key structures filled by the device calls into byte, Base64 and PKCS#8 forms.
 * Coordinates and scalars sit right-aligned in wider fixed fields, so each method copies only the
 * trailing bytes. The plain ECC methods take a fixed 32 bytes, while the Ex methods derive the
 * length from the structure's bits field. privateEncode then wraps raw private-key bytes for SM2
 * in DER.
 */
package com.selnelix.cert.provider.sinocipher;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.encoders.Base64;

public class ZAYKSDFUtil {
    /**
     * 将ECCrefPublicKey公钥转换成byte[].
     *
     * @param publicKey SM2公钥对象
     * @return byte[]形式公钥
     */
    public static byte[] ECCrefPublicKeyTobyte(ECCrefPublicKey publicKey) throws Exception {
        // Builds the 65-byte uncompressed point 0x04 || X || Y (1 + 2 × 32), copying the last 32
        // bytes of each 64-byte coordinate field, where the values sit right-aligned.
        try {
            byte[] bytePubKey;
            bytePubKey = new byte[ZAYKSDFLibrary.ECC_KEY_BYTE_LEN * 2 + 1];
            bytePubKey[0] = 4;

            System.arraycopy(publicKey.x, ZAYKSDFLibrary.ECC_KEY_BYTE_LEN, bytePubKey, 1, ZAYKSDFLibrary.ECC_KEY_BYTE_LEN);

            System.arraycopy(publicKey.y, ZAYKSDFLibrary.ECC_KEY_BYTE_LEN, bytePubKey, ZAYKSDFLibrary.ECC_KEY_BYTE_LEN + 1, ZAYKSDFLibrary.ECC_KEY_BYTE_LEN);

            return bytePubKey;
        } catch (Exception e) {
            // Any failure, such as a null key or a field shorter than 64 bytes, is rethrown as a
            // plain Exception carrying the cause's text.
            throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】", e));
        }

    }

    /**
     * sm2 公钥编码
     *
     * @param pucPublicKey SM2公钥对象
     * @return byte[]形式公钥
     */
    public static byte[] ECCrefPublicKeyEncoder(ECCrefPublicKey pucPublicKey) {

        // Gives X || Y (64 bytes) without the 0x04 prefix that ECCrefPublicKeyTobyte adds.
        byte[] bytes = new byte[64];
        System.arraycopy(pucPublicKey.x, 32, bytes, 0, 32);
        System.arraycopy(pucPublicKey.y, 32, bytes, bytes.length - 32, 32);
        return bytes;
    }

    /**
     * 兆经sm2 公钥编码
     *
     * @param pucPublicKey SM2公钥对象
     * @return Base64形式公钥
     */
    public static String ExECCrefPublicKeyEncoder(ExECCrefPublicKey pucPublicKey) {

        // Rounds bits up to whole bytes: 256 bits gives (256 + 7) / 8 = 32, so copying starts at
        // 96 - 32 = 64 and reads bytes 64 to 95.
        int byteLen = (pucPublicKey.bits + 7) / 8;

        byte[] bytes = new byte[byteLen * 2];
        System.arraycopy(pucPublicKey.x, 96 - byteLen, bytes, 0, byteLen);
        System.arraycopy(pucPublicKey.y, 96 - byteLen, bytes, bytes.length - byteLen, byteLen);
        return Base64.toBase64String(bytes);
    }

    /**
     * sm2 私钥编码
     *
     * @param pucPrivateKey SM2私钥对象
     * @return byte[]形式私钥
     */
    public static byte[] ECCrefPrivateKeyEncoder(ECCrefPrivateKey pucPrivateKey) {

        byte[] bytes = new byte[32];
        // Takes the last 32 bytes of D whatever its length; a D shorter than 32 bytes makes
        // arraycopy throw.
        System.arraycopy(pucPrivateKey.D, pucPrivateKey.D.length - 32, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * 将SM2私钥值编码为PKCS#8结构
     */
    public static byte[] privateEncode(byte[] priByte, byte[] pubByte) throws IOException {
        // Inner ECPrivateKey: version 1, the raw scalar, and [0] explicit curve parameters
        // sm2p256v1; pubByte is not encoded.
        ASN1EncodableVector pri = new ASN1EncodableVector();
        pri.add(new ASN1Integer(1L));
        pri.add(new DEROctetString(priByte));
        pri.add(new DERTaggedObject(true, 0, GMObjectIdentifiers.sm2p256v1));
        byte[] priEnc = new DERSequence(pri).getEncoded();

        // Outer PrivateKeyInfo: version 0, the generic EC public-key algorithm OID with sm2p256v1
        // parameters, then the inner DER as an octet string.
        AlgorithmIdentifier sm2AlgorithmIdentifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.2.1"), GMObjectIdentifiers.sm2p256v1);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(0L));
        v.add(sm2AlgorithmIdentifier);
        v.add(new DEROctetString(priEnc));
        return new DERSequence(v).getEncoded();
    }

    /**
     * 兆经sm2 私钥编码
     *
     * @param pucPrivateKey SM2私钥对象
     * @return Base64形式私钥
     */
    public static String ExECCrefPrivateKeyEncoder(ExECCrefPrivateKey pucPrivateKey) {

        // Same rounding as the public-key encoder: 256 bits gives 32 bytes copied from K starting
        // at index 64.
        int byteLen = (pucPrivateKey.bits + 7) / 8;
        byte[] bytes = new byte[byteLen];
        System.arraycopy(pucPrivateKey.K, 96 - byteLen, bytes, 0, byteLen);
        return Base64.toBase64String(bytes);
    }
}
