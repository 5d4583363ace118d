/*
 * Static helpers that drive an SDF device object for key work: exporting a signing public key,
 * generating a key pair, encrypting with an external public key, verifying a signature and
 * wrapping a private key for a client. Methods that create their own SDF call Init before any
 * device call and Final in a finally block, so each call opens and closes its own device use.
 * SDF_Encrypt and pucHash instead work on an SDF handed in by the caller, which owns its Init and
 * Final. Keys pass between the device structures and flat byte arrays or Base64 text through the
 * encoder and decoder helpers, which place x before y.
 */
package com.selnelix.cert.sanwei;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.sm4.SM4Utils;
import com.sun.jna.ptr.PointerByReference;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SWSDSUtil {

    /**
     * Opens the device, reads the signing public key held at keyIndex and returns it as 64 bytes,
     * x then y, through ECCrefPublicKeyTobyte. Any failure, including one in Init, is rethrown as
     * a new exception with a fixed message and no cause, and Final runs either way.
     */
    public static byte[] SDF_ExportSignPublicKey_ECC(int keyIndex) throws Exception {
        SDF sdf = new SDF();
        byte[] issuerPubKey = new byte[64];
        try {
            sdf.Init();
            SDFJna.ECCrefPublicKey issuerPublicKey = new SDFJna.ECCrefPublicKey();
            sdf.SDF_ExportSignPublicKey_ECC(keyIndex, issuerPublicKey);
            issuerPubKey = ECCrefPublicKeyTobyte(issuerPublicKey);
        } catch (Exception e) {
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            sdf.Final();
        }
        return issuerPubKey;
    }
    /**
     * Imports key into the caller's already-initialised sdf and encrypts data under the returned
     * handle with SGD_SMS4_ECB. A nonzero import code is thrown and then wrapped again by the
     * catch, so the caller sees the code nested inside the outer message.
     */
    public static byte[] SDF_Encrypt(byte[] key, byte[] data,SDF sdf) throws Exception {
         try {
            //导入密钥
            PointerByReference phKeyHandle = new PointerByReference();
            byte[] iv = new byte[16];
            int rv = sdf.SDF_ImportKey(key, phKeyHandle);
            if (rv != 0) {
                throw new Exception("SDF_ImportKey ERROR!rv=" + rv);
            }
            return sdf.SDF_Encrypt(phKeyHandle.getValue(), SDFJna.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("SDF_Encrypt ERROR!rv=" + e);
        }
    }
     /**
     * 产生非对称密钥对
     *
     * @param pucPublicKey  输出参数，生成的公钥
     * @param pucPrivateKey 输出参数，生成的私钥
     * @return 设备返回码
     */
    public static int SDF_GenerateKeyPair_ECC(SDFJna.ECCrefPublicKey pucPublicKey, SDFJna.ECCrefPrivateKey pucPrivateKey) throws Exception {
        SDF sdf = new SDF();
        try {
            //初始化
            sdf.Init();
            // The device return code comes back unchanged, so a nonzero code is not turned into an
            // exception here; only a thrown failure is rewrapped, and Final runs whether
            // generation succeeded or not.
            return sdf.SDF_GenerateKeyPair_ECC(SDFJna.SGD_SM2_1, 256, pucPublicKey, pucPrivateKey);
        } catch (Exception e) {
            throw new Exception("SDF_ImportKey ERROR!rv=" + e);
        } finally {
            //无论生成密钥对成功还是失败，都关闭会话和设备
            sdf.Final();
        }
    }

    /**
     * Base64公钥转换为 ECCrefPublicKey
     *
     * @param eccPublicKey Base64公钥
     * @param publickey    输出参数，转换后的公钥
     */
    public static void ECCrefPublicKeyDecoder(String eccPublicKey, SDFJna.ECCrefPublicKey publickey) throws Exception {
        publickey.bits = 256;
        //公钥转换
        byte[] keyBytes = org.bouncycastle.util.encoders.Base64.decode(eccPublicKey);
        // Takes the last 64 decoded bytes as x then y, so a bare 64-byte key and a prefixed one
        // decode alike: for a 65-byte input, x comes from bytes 1–32 and y from bytes 33–64. Input
        // shorter than 64 bytes makes arraycopy throw.
        System.arraycopy(keyBytes, keyBytes.length - 64, publickey.x, 0, 32);
        System.arraycopy(keyBytes, keyBytes.length - 32, publickey.y, 0, 32);
    }

    /**
     * ECCrefPublicKey 公钥转换成byte[]
     *
     * @param publicKey 公钥
     * @return byte[]公钥
     */
    public static byte[] ECCrefPublicKeyTobyte(SDFJna.ECCrefPublicKey publicKey) throws Exception {
        try {
            byte[] bytePubKey = new byte[64];
            // Fixed layout: x fills bytes 0–31 and y bytes 32–63, the same order
            // ECCrefPublicKeyDecoder reads back.
            System.arraycopy(publicKey.x, 0, bytePubKey, 0, 32);
            System.arraycopy(publicKey.y, 0, bytePubKey, 32, 32);
            return bytePubKey;

        } catch (Exception e) {
            throw new Exception(String.format("将ECCrefPublicKey公钥转换成byte[]失败，原因如：【%s】", e));
        }
    }

    /**
     * ECCrefPublicKey 编码
     *
     * @param pucPublicKey 公钥
     * @return Base64公钥
     */
    public static String ECCrefPublicKeyEncoder(SDFJna.ECCrefPublicKey pucPublicKey) {
        byte[] bytes = new byte[64];
        System.arraycopy(pucPublicKey.x, 0, bytes, 0, pucPublicKey.x.length);
        // y starts at 64 minus the length of x, so when x and y are each 32 bytes it lands at
        // offset 32, matching ECCrefPublicKeyTobyte.
        System.arraycopy(pucPublicKey.y, 0, bytes, bytes.length - pucPublicKey.x.length, pucPublicKey.y.length);
        return org.bouncycastle.util.encoders.Base64.toBase64String(bytes);
    }

    /**
     * ECCrefPrivateKey 编码
     *
     * @param pucPrivateKey 私钥
     * @return Base64私钥
     */
    public static String ECCrefPrivateKeyEncoder(SDFJna.ECCrefPrivateKey pucPrivateKey) {
        byte[] bytes = new byte[32];
        // Keeps only the last 32 bytes of D; if D is 64 bytes with the value right-aligned, bytes
        // 32–63 are kept.
        System.arraycopy(pucPrivateKey.D, pucPrivateKey.D.length - 32, bytes, bytes.length - 32, 32);
        return org.bouncycastle.util.encoders.Base64.toBase64String(bytes);
    }

    /**
     * 生成HASH
     *
     * @param pucPublicKey 公钥
     * @return HASH值
     */
    public static byte[] pucHash(SDFJna.ECCrefPublicKey pucPublicKey, byte[] pucID, byte[] pucData,SDF sdf)
            throws Exception {
        try {
            // Init, Update and Final must run in this order on the same open sdf; the digest
            // buffer is sized at 32 bytes.
            sdf.SDF_HashInit(SDFJna.SGD_SM3, pucPublicKey, pucID);
            sdf.SDF_HashUpdate(pucData);
            byte[] pucHash = new byte[32];
            sdf.SDF_HashFinal(pucHash);
            return pucHash;
        } catch (Exception e) {
            throw new Exception("生成HASH失败，原因如：" + e);
        }
    }

    /**
     * 加密私钥(sm2符合标准)
     *
     * @param pucPrivateKey 私钥
     * @param subjectPublickey 客户端公钥
     * @param pucPublicKey 私钥对应的公钥
     * @return
     */
    public static String encryptPrivateKey(String pucPrivateKey, String subjectPublickey, String pucPublicKey){
        // Wraps a Base64 private key for a client: a random 16-byte key is encrypted to
        // subjectPublickey on the device, the private key is encrypted under that key with SM4 ECB
        // and no padding, and the output is the decoded pucPublicKey, then the encrypted private
        // key, then the x, y, M, C cipher block, all Base64-encoded. Any failure is printed and
        // null is returned instead of throwing.
        try{
            System.out.println(subjectPublickey);
            System.out.println(pucPublicKey);
            //base64加密的私钥流
            byte[] bytePucPrivateKey = org.bouncycastle.util.encoders.Base64.decode(pucPrivateKey);
            SDFJna.ECCCipher cipher = new SDFJna.ECCCipher();
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            SDFJna.ECCrefPublicKey publickey = new SDFJna.ECCrefPublicKey();
            ECCrefPublicKeyDecoder(subjectPublickey, publickey);
            SDF_ExternalEncrypt_ECC(publickey, key, cipher);
            System.out.println(pucPublicKey);

            // Cipher block is x(32), y(32), M(32) followed by L bytes of C, so an L of 16 gives 96
            // + 16 = 112 bytes.
            byte[] tempData = new byte[96 + cipher.L];// 定义临时的
            //拼接
            System.arraycopy(cipher.x, 0, tempData, 0, 32);
            System.arraycopy(cipher.y, 0, tempData, 32, 32);
            System.arraycopy(cipher.M, 0, tempData, 64, 32);
            System.arraycopy(cipher.C, 0, tempData, 96, cipher.L);
            //使用随机密钥加密原始私钥
            byte[] pucEncData = SDF_Encrypt_ECB_NotToPadding(key, bytePucPrivateKey);
            byte[] bytePucPublicKey = org.bouncycastle.util.encoders.Base64.decode(pucPublicKey);
            byte[] sm2enckey = new byte[bytePucPublicKey.length +tempData.length+pucEncData.length];
            //拼接公钥
            System.arraycopy(bytePucPublicKey, 0, sm2enckey,0, bytePucPublicKey.length);
            // Encrypted private key goes right after the public key and before the cipher block;
            // with a 64-byte public key, 32 encrypted bytes and a 112-byte block the total is 208
            // bytes.
            System.arraycopy(pucEncData, 0,sm2enckey,bytePucPublicKey.length,pucEncData.length);
            System.arraycopy(tempData, 0, sm2enckey,bytePucPublicKey.length+pucEncData.length,tempData.length);
            return org.bouncycastle.util.encoders.Base64.toBase64String(sm2enckey);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 产生非对称密钥对
     *
     * @return 包含公钥和私钥的JSON字符串
     */
    public static String SDF_GenerateKeyPair_ECC() throws Exception {
        // Returns JSON with two Base64 fields: ECCrefPublicKey, the x and y bytes, and
        // ECCrefPrivateKey, the last 32 bytes of D.
        try {
            //封装公钥和私钥
            SDFJna.ECCrefPublicKey pucPublicKey = new SDFJna.ECCrefPublicKey();
            SDFJna.ECCrefPrivateKey pucPrivateKey = new SDFJna.ECCrefPrivateKey();
            //生成国密密钥对
            SDF_GenerateKeyPair_ECC(pucPublicKey, pucPrivateKey);
            //base64转换公钥和私钥
            String publicKey = ECCrefPublicKeyEncoder(pucPublicKey);
            String privateKey = ECCrefPrivateKeyEncoder(pucPrivateKey);
            Map<String, String> map = new HashMap<>();
            map.put("ECCrefPublicKey", publicKey);
            map.put("ECCrefPrivateKey", privateKey);
            return JSONObject.toJSONString(map);
        } catch (Exception e) {
            throw new Exception("SDF_ImportKey ERROR!rv=" + e);
        }
    }

    /**
     * 外部公钥ECC加密
     */
    public static void SDF_ExternalEncrypt_ECC(SDFJna.ECCrefPublicKey publicKey, byte[] data, SDFJna.ECCCipher cipher) throws Exception {
        SDF sdf = new SDF();
        try {
            sdf.Init();
            System.out.println(data.length);
            // Encrypts data to the given public key with SGD_SM2_3 into cipher; a nonzero code is
            // thrown with its hex value, then wrapped again by the catch.
            int rv = sdf.SDF_ExternalEncrypt_ECC(SDFJna.SGD_SM2_3, publicKey, data, cipher);
            if (rv != 0) {
                throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + Integer.toHexString(rv));
            }
        } catch (Exception e) {
            throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + e);
        } finally {
            sdf.Final();
        }
    }

    /**
     * 外部密钥ECC验证签名
     *
     * @param signData      原始数据
     * @param signValue     签名值
     * @param pucPublicKey  公钥
     * @return 验证是否通过
     */
    public static Boolean SDF_ExternalVerify_ECC(String signData, String signValue, String pucPublicKey) throws Exception {
        // Decodes the Base64 public key and a signature whose first 64 bytes are r then s, hashes
        // signData on the same open sdf and verifies that hash. Device code 0 returns true and any
        // other code returns false rather than throwing. Failures in decoding or hashing become an
        // exception carrying their message; a failure in Final is only printed, so it cannot
        // replace the returned result.
        SDF sdf = new SDF();
        try {
            sdf.Init();
            //公钥转换
            SDFJna.ECCrefPublicKey ecCrefPublicKey = new SDFJna.ECCrefPublicKey();
            ECCrefPublicKeyDecoder(pucPublicKey, ecCrefPublicKey);
            byte[] signBytes = org.bouncycastle.util.encoders.Base64.decode(signValue);
            SDFJna.ECCSignature pucSignature = new SDFJna.ECCSignature();
            System.arraycopy(signBytes, 0, pucSignature.r, 0, 32);
            System.arraycopy(signBytes, 32, pucSignature.s, 0, 32);
            // The text is hashed as GBK bytes with a null public key and ID, so a signature only
            // verifies if it was made over the same bytes.
            byte[] pucHash = SWSDSUtil.pucHash(null, null, signData.getBytes("GBK"), sdf);
            int rv = sdf.SDF_ExternalVerify_ECC(SDFJna.SGD_SM2_1, ecCrefPublicKey, pucHash, pucSignature);
            if (rv == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new Exception(String.format("签名验证失败，原因如：【%s】", e.getMessage()));
        } finally {
            try {
                sdf.Final();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
    public static byte[] SDF_Encrypt_ECB_NotToPadding(byte[] key, byte[] pucData) throws Exception {
        // Checks length before SM4 ECB without padding: 32 bytes pass, 31 bytes throw with the
        // actual length in the message, and an empty array passes.
        if (pucData.length % 16 != 0) {
            throw new Exception(String.format("加密数据长度有误，请输入长度为16整数倍的信息,实际长度为：【%s】", pucData.length));
        }
        return SM4Utils.encryptData_ECB_NoPadding(pucData, key);
    }

}
