/*
 * Implements SDFService on top of STANDARDSDFDEVICE handles kept in one static ObjectPool, which
 * is built lazily by init(). Each device-backed method borrows a handle, calls the device,
 * converts the result to bytes, Base64 text or JSON, and gives the handle back in a finally block.
 * Some methods call back into this class, such as pucHash and SDF_Decrypt_SM4, and borrow a second
 * handle while still holding the first. RSA key generation, the default-key SM4 decrypt and the
 * private-key wrapping methods run in software through KeyUtils, SM4Util/SM4Utils and JCE with
 * BouncyCastle. destroy() shuts the pool down and clears the static field, so the next call builds
 * a new pool.
 */
package com.selnelix.cert.impl;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.BytesUtils;
import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.encoders.Base64Decoder;
import com.selnelix.cert.encoders.Base64Encoder;
import com.selnelix.cert.encoders.Base64ZAYKDecoder;
import com.selnelix.cert.gmhelper.SM4Util;
import com.selnelix.cert.pool.ObjectFactory;
import com.selnelix.cert.pool.ObjectPool;
import com.selnelix.cert.pool.PoolConfig;
import com.selnelix.cert.pool.Poolable;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ExECCSignature;
import com.selnelix.cert.provider.sinocipher.ExECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ZAYKDSUtil;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFUtil;
import com.selnelix.cert.provider.tass.RSArefPublicKey;
import com.selnelix.cert.provider.tass.STANDARDDSUtil;
import com.selnelix.cert.provider.tass.STANDARDDEVICEECCCipher;
import com.selnelix.cert.provider.tass.STANDARDSDFDEVICE;
import com.selnelix.cert.provider.tass.TassSDFLibrary;
import com.selnelix.cert.BitOperator;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.sm4.SM4Utils;
import com.sun.jna.ptr.PointerByReference;

import java.security.Key;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;


/**
 * 通用 设备接口
 */

public class TASSSDFSEVICEServicrImpl implements SDFService {
    /**
     * Provider name for BouncyCastle JCE lookups.
     */
    public static final String BC = "BC";
    /**
     * Default SM4 key. SDF_Encrypt_NotToPadding imports its bytes into the device, and SDF_Decrypt
     * uses them in software. getBytes() with no charset uses the platform default charset, so both
     * sides depend on that encoding giving the same 16 bytes.
     */
    private static final String KEY = "YOUR_SM4_KEY_16B";

    /**
     * 0x80 is 128. SDF_GenerateKeyPair_ECC doubles it to 256 and passes that as the SM2 key size
     * in bits.
     */
    private static final int UIKEYBITS = 0x80;

    /**
     * Single shared generator for every SM4 wrapping key. SecureRandom can be used by several
     * threads at once.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a fresh random 16-byte SM4 key on every call. Each wrapping of a private key
     * therefore uses its own key, which leaves this class only in encrypted form inside the
     * returned bytes.
     */
    private static byte[] newSm4Key() {
        byte[] sm4Key = new byte[16];
        RANDOM.nextBytes(sm4Key);
        return sm4Key;
    }
    // 批量的连接请求，采用连接池的方式管理
    static ObjectPool objectPool;

    /**
     * Because the method is static synchronized, concurrent first callers create only one pool,
     * and later callers get the same instance. After destroy() sets the field to null, the next
     * call builds and configures a new pool.
     */
    private static synchronized ObjectPool init() {
        if (objectPool == null) {
            PoolConfig config = new PoolConfig()
                    // 分区数量
                    .setPartitionSize(1)
                    // 分区最少数量
                    .setMinSize(15)
                    // 分区最大数量
                    .setMaxSize(20)
                    // 对象最大空闲时间
                    .setMaxIdleMilliseconds(5000)
                    // 设置轮询时间
                    .setScavengeIntervalMilliseconds(5000)
                    .setScavengeRatio(1.00);
            // Factory that the pool uses to open, close and check its device handles. Every pooled
            // object is a separately opened STANDARDSDFDEVICE.
            ObjectFactory<STANDARDSDFDEVICE> factory = new ObjectFactory<STANDARDSDFDEVICE>() {
                @Override
                public STANDARDSDFDEVICE create() throws Exception {
                    STANDARDSDFDEVICE tassDevice = new STANDARDSDFDEVICE();
                    // The return code of Init() is printed along with the device object and is not
                    // checked. The object is handed to the pool whatever the code is.
                    int init = tassDevice.Init();
                    System.out.println("初始化连接池：" + init + "-" + tassDevice);
                    return tassDevice;
                }

                @Override
                public void destroy(STANDARDSDFDEVICE o) throws Exception {
                    // Called when the pool drops an object, for example after it has been idle too
                    // long or at shutdown. Final() closes that device session.
                    o.Final();
                }

                @Override
                public boolean validate(STANDARDSDFDEVICE o) {
                    // Returns true for every handle, so the pool's validation step never rejects
                    // one.
                    return true;
                }
            };
            // The field is assigned only inside this synchronized block, after the config and
            // factory are complete.
            objectPool = new ObjectPool(config, factory);
        }
        return objectPool;
    }

    /*
     ***************************************************************************
     * 功    能: 生成密钥对
     * 输入参数:
     * @param keyType :
     * 密钥类型，"SM2" 或 "RSA"
     * @param len     :
     * 密钥长度（仅RSA使用）
     * 输出参数: 使用Base64编码的密钥对，不支持的类型返回null
     * 返 回 值:
     * 调用示例: SDF_GenerateKeyPair("SM2",0);
     * SDF_GenerateKeyPair("RSA",2048);
     */

    @Override
    public String SDF_GenerateKeyPair(String keyType, int len) throws Exception {
        // Matching is exact and case-sensitive, so "sm2" falls through to null. A null keyType
        // throws NullPointerException from equals.
        if (keyType.equals("SM2")) {
            return this.SDF_GenerateKeyPair_ECC();
        } else if (keyType.equals("RSA")) {
            return this.SDF_GenerateKeyPair_RSA(len);
        }
        // Any other type gives null instead of an exception. This differs from
        // SDF_ExportSignPublicKey, which throws for unknown types.
        return null;
    }
    /*
     ***************************************************************************
     * 功    能: 生成SM2密钥对
     * 输出参数: 使用Base64编码的密钥对
     * 返 回 值:
     * 调用示例: SDF_GenerateKeyPair_ECC();
     */

    public String SDF_GenerateKeyPair_ECC() throws Exception {
        // Every device method follows the same pattern: get the pool, borrow a handle, use it
        // inside try, and return it in finally. Returning it there keeps the pool from draining
        // when the device call throws.
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            ECCrefPublicKey pucPublicKey = new ECCrefPublicKey();
            ECCrefPrivateKey pucPrivateKey = new ECCrefPrivateKey();
            // The key size passed is UIKEYBITS * 2 = 256 bits. The device fills both structs in
            // place.
            tassDevice.SDF_GenerateKeyPair_ECC(TassSDFLibrary.PARAID, UIKEYBITS * 2, pucPublicKey, pucPrivateKey);
            // The device structs are converted to raw bytes and then to hutool Base64 strings. The
            // result is a JSON object with the keys "publicKey" and "privateKey".
            byte[] publicKey = ZAYKSDFUtil.ECCrefPublicKeyEncoder(pucPublicKey);
            byte[] privateKey = ZAYKSDFUtil.ECCrefPrivateKeyEncoder(pucPrivateKey);
            Map<String, String> map = new HashMap<>();
            map.put("publicKey", Base64.encode(publicKey));
            map.put("privateKey", Base64.encode(privateKey));
            return JSONObject.toJSONString(map);
        } catch (Exception e) {
            // Only the cause's message is kept. The original exception and its stack trace are not
            // attached to the new Exception.
            throw new Exception(String.format("生成ECC密钥对失败，原因如：【%s】", e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /*
     ***************************************************************************
     * 功    能: 通用生成RSA密钥对
     * 输入参数:
     * @param keyLength :
     * 密钥长度
     * 输出参数: Base64编码的密钥对
     * 返 回 值:
     * 调用示例: SDF_GenerateKeyPair_RSA(2048);
     */

    public String SDF_GenerateKeyPair_RSA(int keyLength) throws Exception {
        // Generated in software by KeyUtils, not on the device, so no pooled handle is borrowed.
        // Both keys go out as their getEncoded() bytes in standard Base64, in the same JSON shape
        // as the SM2 branch.
        KeyPair keyPair = KeyUtils.generateRSAKeyPair(keyLength);
        Map<String, String> map = new HashMap<>();
        map.put("publicKey", java.util.Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        map.put("privateKey", java.util.Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        return JSONObject.toJSONString(map);
    }

    /*
     ***************************************************************************
     * 功    能:内部公钥加密操作
     * 输入参数:
     * @param uiIPKIndex :
     * 内部密钥索引
     * @param data       :
     * 使用Base64编码的待加密数据
     * 返回参数: 返回公钥加密后的数据 Base64编码返回
     * 调用示例: SDF_InternalEncrypt_ECC(1,"data")
     */

    @Override
    public String SDF_InternalEncrypt_ECC(int uiIPKIndex, String data) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            STANDARDDEVICEECCCipher cipher = new STANDARDDEVICEECCCipher();
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped Base64 input is accepted.
            byte[] byteData = java.util.Base64.getMimeDecoder().decode(data);
            // Encryption uses the public key stored on the device at uiIPKIndex, with
            // TassSDFLibrary.PARAID as the algorithm argument. A nonzero rv is reported in hex.
            int rv = tassDevice.SDF_InternalEncrypt_ECC(uiIPKIndex, TassSDFLibrary.PARAID, byteData, cipher);
            if (rv != 0) {
                throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + Integer.toHexString(rv));
            }
            return Base64Encoder.TASSSDFDEVICECipherEncoder(cipher);
        } catch (Exception e) {
            // The rv exception thrown above is also caught here, so its message ends up nested
            // inside a second "rv=" message.
            throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }


    @Override
    public String SDF_InternalDecrypt_ECC(int uiIPKIndex, String data) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            STANDARDDEVICEECCCipher cipher = new STANDARDDEVICEECCCipher();
            // The hutool-decoded bytes are parsed into the cipher struct's fields. The device then
            // decrypts them with the private key at uiIPKIndex, using SGD_SM2_3 rather than
            // PARAID.
            Base64Decoder.ZAYKSDEVICECipherDecoder(cipher, Base64.decode(data));
            return Base64.encode(tassDevice.SDF_InternalDecrypt_ECC(uiIPKIndex, TassSDFLibrary.SGD_SM2_3, cipher));
        } catch (Exception e) {
            throw new Exception("SDF_InternalDecrypt_ECC ERROR!rv=" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /*
     ***************************************************************************
     * 功    能:内部私钥解密会话密钥，再用会话密钥解密数据并解析设备信息
     * 输入参数:
     * @param uiIPKIndex :
     * 内部密钥索引
     * @param data       :
     * SM2密文(112字节) + SM3杂凑(32字节) + 密文长度(4字节,小端) + SM4密文
     * 返回参数: 包含设备序列号、设备名称、颁发者名称、会话密钥及解密数据的JSON
     * 调用示例: SDF_InternalDecrypt_ECC(1,data)
     */

    @Override
    public JSONObject SDF_InternalDecrypt_ECC(int uiIPKIndex, byte[] data) throws Exception {
        // Expected input layout: bytes 0–111 are the SM2 cipher, 112–143 an SM3 value, 144–147 the
        // SM4 ciphertext length and 148 onward the SM4 ciphertext. With a 32-byte ciphertext, data
        // must be at least 180 bytes. A shorter array makes arraycopy throw, and the catch block
        // rewraps that exception.
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE swsdsDevice = obj.getObject();
        try {
            byte[] SM2Cipher = new byte[112];
            System.arraycopy(data, 0, SM2Cipher, 0, 112);
            STANDARDDEVICEECCCipher cipher = new STANDARDDEVICEECCCipher();
            Base64Decoder.ZAYKSDEVICECipherDecoder(cipher, SM2Cipher);
            // The device recovers the session key with the internal private key. The algorithm
            // argument here is the computed value 133120, not a named constant.
            byte[] sessionKey = swsdsDevice.SDF_InternalDecrypt_ECC(uiIPKIndex, 1024 * 130, cipher);
            byte[] sm3Hash = new byte[32];
            System.arraycopy(data, 112, sm3Hash, 0, 32);
            byte[] encryptedLength = new byte[4];
            System.arraycopy(data, 144, encryptedLength, 0, 4);
            BitOperator operator = new BitOperator();
            // The four length bytes are reversed so the last stored byte becomes the first before
            // fourBytesToInteger reads them. For example, stored 00 01 00 00 becomes 00 00 01 00,
            // which is 256 under the little-endian reading given in the header.
            int length = operator.fourBytesToInteger(Arrays.reverse(encryptedLength));
            byte[] encryptedData = new byte[length];
            System.arraycopy(data, 148, encryptedData, 0, length);
            // Decrypts the SM4 payload on the device with the recovered session key. See
            // SDF_Decrypt_SM4, which borrows another pooled handle while this one is still held.
            byte[] bytes = this.SDF_Decrypt_SM4(sessionKey, encryptedData);
            JSONObject object = new JSONObject();

            // The plaintext is read at fixed offsets: issuer at 1060–1099, device name at
            // 1100–1115, serial at 1116–1131 and key at 1132–1147. The decrypted block must
            // therefore be at least 1148 bytes.
            byte[] key = new byte[16];
            System.arraycopy(bytes, 1132, key, 0, 16);

            byte[] IssuerName = new byte[40];
            System.arraycopy(bytes, 1060, IssuerName, 0, 40);
            byte[] DeviceName = new byte[16];
            System.arraycopy(bytes, 1100, DeviceName, 0, 16);
            byte[] DeviceSerial = new byte[16];
            System.arraycopy(bytes, 1116, DeviceSerial, 0, 16);
            // The serial keeps all 16 bytes, including any trailing zero bytes. The name and
            // issuer are cut at their first zero byte by findZeroIndex. All three are built with
            // the platform default charset.
            object.put("DeviceSerial", new String(DeviceSerial));
            object.put("DeviceName", new String(Arrays.copyOfRange(DeviceName, 0, BytesUtils.findZeroIndex(DeviceName))));
            object.put("IssuerName", new String(Arrays.copyOfRange(IssuerName, 0, BytesUtils.findZeroIndex(IssuerName))));
            // The 16-byte key becomes 32 lowercase hex characters. "redqueat" carries the hex of
            // the whole decrypted block.
            object.put("sessionKey", Hex.toHexString(key));
            object.put("redqueat", Hex.toHexString(bytes));
            return object;
        } catch (Exception e) {
            throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }


    @Override
    public byte[] SDF_Encrypt(byte[] data) throws Exception {
        return new byte[0];
    }

    /*
     ***************************************************************************
     * 功    能: 使用默认SM4密钥对数据进行ECB无填充加密
     * 注意事项: 调用前，不需要调用 SDF_ImportKey 初始化密钥，该函数已包含此步骤
     * 输入参数:
     * @param data :
     * 需要加密的数据
     * 返回参数: 返回sm4默认密钥加密后的数据
     * 调用示例: SDF_Encrypt_NotToPadding(data)
     */
    @Override
    public byte[] SDF_Encrypt_NotToPadding(byte[] data) throws Exception {
        // Imports KEY into the device, encrypts with it in SM4 ECB mode without padding, and then
        // destroys the key handle. The input length is not checked here, unlike in the static
        // SDF_Encrypt_ECB_NotToPadding.
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        //密钥句柄
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            //导入SM4密钥，phKeyHandle返回导入的对称密钥句柄
            byte[] iv = new byte[16];
            int rv = tassDevice.SDF_ImportKey(KEY.getBytes(), phKeyHandle);
            if (rv != 0) {
                throw new Exception("SDF_ImportKey ERROR!rv=" + rv);
            }
            return tassDevice.SDF_Encrypt_NotToPadding(phKeyHandle.getValue(), TassSDFLibrary.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("SDF_Encrypt ERROR!rv=" + e);
        } finally {
            // The imported key handle is destroyed before the device handle goes back to the pool.
            // This keeps session keys from piling up on a pooled session that other callers will
            // reuse.
            tassDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    /*
     ***************************************************************************
     * 功    能: 使用默认SM4密钥对数据进行ECB填充模式解密
     * 输入参数:
     * @param data :
     * 需要解密的数据
     * 返回参数: 返回sm4默认密钥解密后的数据
     * 调用示例: SDF_Decrypt(data)
     */
    @Override
    public byte[] SDF_Decrypt(byte[] data) throws Exception {
        // Runs entirely in software with the KEY bytes, using SM4 ECB with padding removal. No
        // device handle is borrowed.
        return SM4Util.decrypt_ECB_Padding(KEY.getBytes(), data);
    }

    @Override
    public byte[] SDF_ExternalEncrypt_ECC(String data, String subjectPublickey) throws Exception {
        return new byte[0];
    }

    /*
     ***************************************************************************
     * 功    能: 外部验证签名
     * 输入参数:
     * @param signData     :
     * 待验证的原文
     * @param signValue    :
     * 使用Base64编码的签名值(r||s)
     * @param pucPublicKey :
     * 使用Base64编码的公钥
     * 返回参数: 设备验签返回值
     * 调用示例: SDF_ExternalVerify_ECC(signData,signValue,pucPublicKey)
     */
    @Override
    public int SDF_ExternalVerify_ECC(String signData, String signValue, String pucPublicKey) throws Exception {
        // All three inputs are echoed to standard output before verification.
        System.out.println(signData);
        System.out.println(signValue);
        System.out.println(pucPublicKey);
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            ECCrefPublicKey ecCrefPublicKey = new ECCrefPublicKey();
            // Parses the Base64 public key text into the device's public key struct.
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(pucPublicKey, ecCrefPublicKey);
            // signBytes must hold at least 64 bytes: r in the first 32 and s in the next 32.
            byte[] signBytes = java.util.Base64.getMimeDecoder().decode(signValue);
            ECCSignature pucSignature = new ECCSignature();
            // Each 32-byte half is copied to offset 32 of its field, so r and s must be at least
            // 64 bytes long. The value sits in the upper half, after the leading bytes the struct
            // already holds.
            System.arraycopy(signBytes, 0, pucSignature.r, 32, 32);
            System.arraycopy(signBytes, 32, pucSignature.s, 32, 32);
            // The text is encoded as GBK before SM3 hashing, so the same string in another charset
            // gives a different hash. pucHash is called with a null public key and a null ID, and
            // it borrows a second handle while this method still holds one.
            byte[] pucHash = this.pucHash(null, TassSDFLibrary.SGD_SM3, null, signData.getBytes("GBK"));
            // The device's int result is returned unchanged. Only thrown exceptions are turned
            // into the "签名验证失败" message.
            return tassDevice.SDF_ExternalVerify_ECC(TassSDFLibrary.PARAID, ecCrefPublicKey, pucHash, pucSignature);
        } catch (Exception e) {
            throw new Exception(String.format("签名验证失败，原因如：【%s】", e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public int SDF_ExternalVerify_ECC(byte[] pucHash, byte[] signValue, byte[] pucPublicKey) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            ECCrefPublicKey ecCrefPublicKey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(pucPublicKey, ecCrefPublicKey);
            ECCSignature pucSignature = new ECCSignature();
            System.arraycopy(signValue, 0, pucSignature.r, 32, 32);
            System.arraycopy(signValue, 32, pucSignature.s, 32, 32);
            return tassDevice.SDF_ExternalVerify_ECC(TassSDFLibrary.SGD_SM2_1, ecCrefPublicKey, pucHash, pucSignature);
        } catch (Exception e) {
            throw new Exception(String.format("签名验证失败，原因如：【%s】", e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /*
     ***************************************************************************
     * 功    能: 导出签名公钥
     * 输入参数:
     * @param keyType      :
     * 密钥类型
     * @param keyIndex     :
     * 签名密钥索引
     * 返回参数: 导出SM2签名公钥或者RSA签名公钥
     * 调用示例: SDF_ExportSignPublicKey("SM2",0),SDF_ExportSignPublicKey("RSA",0)
     */
    @Override
    public PublicKey SDF_ExportSignPublicKey(String keyType, int keyIndex) throws Exception {
        // Exact, case-sensitive match on "SM2" or "RSA". The exported bytes are turned into a
        // PublicKey by KeyUtils, and any other type throws IllegalArgumentException.
        if (keyType.equals("SM2")) {
            byte[] bytes = this.SDF_ExportSignPublicKey_ECC(keyIndex);
            return KeyUtils.convert2SM2PublicKey(bytes);
        } else if (keyType.equals("RSA")) {
            byte[] bytes = this.SDF_ExportSignPublicKey_RSA(keyIndex);
            return KeyUtils.convert2RSAPublicKey(bytes);
        }
        throw new IllegalArgumentException("SDF_ExportSignPublicKey Error:" + keyType);
    }

    /**
     * Same dispatch as SDF_ExportSignPublicKey, but it returns the exported bytes without
     * converting them to a PublicKey.
     */
    @Override
    public byte[] SDF_ExportSignPublicKeyTobyte(String keyType, int keyIndex) throws Exception {
        if (keyType.equals("SM2")) {
            return this.SDF_ExportSignPublicKey_ECC(keyIndex);
        } else if (keyType.equals("RSA")) {
            return this.SDF_ExportSignPublicKey_RSA(keyIndex);
        }
        throw new IllegalArgumentException("SDF_ExportSignPublicKey Error:" + keyType);
    }

    /*
     ***************************************************************************
     * 功    能: 导出签名密钥对内部SM2签名公钥
     * 输入参数:
     * @param keyIndex     :
     * 签名密钥索引
     * 返回参数: 签名SM2公钥字节
     * 调用示例: SDF_ExportSignPublicKey_ECC(0)
     */
    @Override
    public byte[] SDF_ExportSignPublicKey_ECC(int keyIndex) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            ECCrefPublicKey issuerPublicKey = new ECCrefPublicKey();
            // The device fills the struct for the signing key at keyIndex. STANDARDDSUtil then
            // turns it into bytes.
            tassDevice.SDF_ExportSignPublicKey_ECC(keyIndex, issuerPublicKey);
            return STANDARDDSUtil.ECCrefPublicKeyTobyte(issuerPublicKey);
        } catch (Exception e) {
            // The cause is dropped entirely, so the caller sees only this fixed message.
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public ExECCrefPublicKey SDF_ExportSignPublicKey_ExECC(int keyIndex) throws Exception {
        return null;
    }

    /*
     ***************************************************************************
     * 功    能: 导出签名密钥对内部RSA签名公钥
     * 输入参数:
     * @param keyIndex     :
     * 签名密钥索引
     * 返回参数: 编码后的签名RSA公钥字节
     * 调用示例: SDF_ExportSignPublicKey_RSA(0)
     */
    @Override
    public byte[] SDF_ExportSignPublicKey_RSA(int keyIndex) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            byte[] issuerPubKey = new byte[512];
            RSArefPublicKey issuerPublicKey = new RSArefPublicKey();
            tassDevice.SDF_ExportSignPublicKey_RSA(keyIndex, issuerPublicKey);
            // The modulus length in bytes is derived by rounding bits up to whole bytes. For
            // example, 2048 bits gives (2048+7)/8 = 256 and 2047 bits also gives 256. The modulus
            // m and exponent e are then encoded by ZAYKDSUtil.RsaPubEnc_Ex.
            issuerPubKey = ZAYKDSUtil.RsaPubEnc_Ex((issuerPublicKey.bits + 7) / 8, issuerPublicKey.m, issuerPublicKey.e);
            return issuerPubKey;
        } catch (Exception e) {
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /*
     ***************************************************************************
     * 功    能: 生成最终hash数据
     * 输入参数:
     * @param pucPublicKey :
     * ECC签名公钥
     * @param uiAlgID      :
     * 密码杂凑算法标识
     * @param pucID        :
     * 签名方的用户标识
     * @param pucData      :
     * 待签名数据
     * 返回参数: 32字节杂凑值
     * 调用示例: pucHash(pucPublicKey,uiAlgID,pucID,pucData)
     */
    @Override
    public byte[] pucHash(ECCrefPublicKey pucPublicKey, int uiAlgID, byte[] pucID, byte[] pucData) throws Exception {
        // Init, Update and Final have to run in that order on the same device session, which is
        // why all three use one borrowed handle. Callers such as SDF_ExternalVerify_ECC already
        // hold a handle when they call this method, so a single verify needs two pooled objects.
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            tassDevice.SDF_HashInit(uiAlgID, pucPublicKey, pucID);
            tassDevice.SDF_HashUpdate(pucData);
            // Sized for a 32-byte digest, which is the SM3 output length. Final writes into this
            // array.
            byte[] pucHash = new byte[32];
            tassDevice.SDF_HashFinal(pucHash);
            return pucHash;
        } catch (Exception e) {
            throw new Exception("生成HASH失败，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }


    /*
     ***************************************************************************
     * 功    能:内部签名
     * 输入参数:
     * @param uiISKIndex:
     *            签名私钥密钥索引值
     * @param data:
     *            签名的数据
     * @param pucSignature:
     *            签名值
     * 返回参数: 设备返回值
     */
    @Override
    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data, ECCSignature pucSignature) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            // Passes straight through to the device, which fills pucSignature in place. The
            // device's return code is given back unchanged.
            return tassDevice.SDF_InternalSign_ECC(uiISKIndex, data, pucSignature);
        } catch (Exception e) {
            throw new Exception("生成HASH失败，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }


    @Override
    public JSONObject SDF_InternalSign_ECC(int uiISKIndex, byte[] data, byte[] sessionKey) throws Exception {
        return null;
    }

    @Override
    public int SDF_InternalSign_ExECC(int uiISKIndex, byte[] data, ExECCSignature pucSignature) throws Exception {
        return 0;
    }

    /*
     ***************************************************************************
     * 功    能: 内部密钥进行RSA 解密/签名
     * 输入参数:
     * @param uiISKIndex:
     *            指定的密钥索引
     * @param data:
     *            待运算的数据
     * 返回参数: 私钥运算结果
     */

    @Override
    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex, byte[] data) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
            // Passes the private-key operation with the key at uiISKIndex straight to the device
            // and returns its output bytes.
            return tassDevice.SDF_InternalPrivateKeyOperation_RSA(uiISKIndex, data);
        } catch (Exception e) {
            throw new Exception("SDF_InternalPrivateKeyOperation_RSA，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] encryptPrivateKey_009(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        return new byte[0];
    }

    /*
     ***************************************************************************
     * 功    能: 交易加签使用的SM2时，SM2的私钥用公钥加密
     * 输入参数:
     * @param pucPrivateKey  :
     *              生成的私钥(使用Base64编码)
     * @param subjectPublickey:
     *              用于加密sm4密钥的SM2公钥
     * @param pucPublicKey   :
     *              生成的公钥(使用Base64编码)
     * 输出参数: 公钥 + sm4加密的私钥 + SM2加密的sm4密钥，失败返回null
     * 返 回 值:
     * 调用示例: encryptPrivateKey(pucPrivateKey,subjectPublickey,pucPublicKey)
     */
    @Override
    public byte[] encryptPrivateKey(String pucPrivateKey, byte[] subjectPublickey, String pucPublicKey) throws Exception {
        // Wraps a private key for the holder of subjectPublickey. A random SM4 key encrypts the
        // private key in software, and the device SM2-encrypts that SM4 key. The result is the
        // public key, then the SM4 ciphertext, then the SM2 cipher block.
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        try {
//对私钥进行解码
            byte[] bytePucPrivateKey = java.util.Base64.getMimeDecoder().decode(pucPrivateKey);
            STANDARDDEVICEECCCipher cipher = new STANDARDDEVICEECCCipher();
//对SM2公钥进行解码
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublickey, publickey);

//使用公钥对sm4密钥进行加密
            byte[] sm4Key = newSm4Key();
            // The SM2 cipher's C part is as long as the plaintext, so for the 16-byte SM4 key
            // cipher.L is 16 and tempData is 16 + 96 = 112 bytes.
            tassDevice.SDF_ExternalEncrypt_ECC(TassSDFLibrary.SGD_SM2_3, publickey, sm4Key, cipher);
            byte[] tempData = new byte[cipher.L + 96];
            // x and y are copied from offset 32 of their fields, taking the low 32 bytes of each.
            // They are followed by the 32-byte M value and then the L bytes of C.
            System.arraycopy(cipher.x, 32, tempData, 0, 32);
            System.arraycopy(cipher.y, 32, tempData, 32, 32);
            System.arraycopy(cipher.M, 0, tempData, 64, 32);
            System.arraycopy(cipher.C, 0, tempData, 96, cipher.L);
//使用sm4密钥对私钥进行加密
            byte[] pucEncData = SDF_Encrypt_ECB_NotToPadding(sm4Key, bytePucPrivateKey);
//对公钥进行解码
            byte[] bytePucPublicKey = java.util.Base64.getMimeDecoder().decode(pucPublicKey.replaceAll("[\\s*\t\n\r]", ""));
//按 公钥 + 加密后的私钥 + SM2加密的sm4密钥 的顺序合并
            byte[] sm2enckey = new byte[bytePucPublicKey.length + tempData.length + pucEncData.length];
            System.arraycopy(bytePucPublicKey, 0, sm2enckey, 0, bytePucPublicKey.length);
            System.arraycopy(pucEncData, 0, sm2enckey, bytePucPublicKey.length, pucEncData.length);
            System.arraycopy(tempData, 0, sm2enckey, bytePucPublicKey.length + pucEncData.length, tempData.length);
            return sm2enckey;
        } catch (Exception e) {
            // Any failure is printed and swallowed. The device handle is still returned in
            // finally, and the method then returns null.
            e.printStackTrace();
        } finally {
            objectPool.returnObject(obj);
        }
        return null;
    }

    @Override
    public byte[] encryptPrivateKey_0000(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        return new byte[0];
    }

    @Override
    public byte[] encryptPrivateKey_0016(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        return new byte[0];
    }

    /**
     * Pure software SM4 ECB with no padding. Lengths that are not a multiple of 16 are rejected,
     * while an empty array passes the check. Note the argument order swap: SM4Utils takes the data
     * first and the key second.
     */
    public static byte[] SDF_Encrypt_ECB_NotToPadding(byte[] key, byte[] pucData) throws Exception {
        if (pucData.length % 16 != 0) {
            throw new Exception(String.format("加密数据长度有误，请输入长度为16整数倍的信息,实际长度为：【%s】", pucData.length));
        }
        return SM4Utils.encryptData_ECB_NoPadding(pucData, key);
    }

    @Override
    public byte[] encryptPrivateKey_Ex(String pucPrivateKey, String subjectPublicKey, byte[] pucPublicKey) throws Exception {
        return null;
    }

    /*
     ***************************************************************************
     * 功    能: 交易加签是使用的是RSA时，私钥加密
     * 输入参数:
     * @param pucPrivateKey:
     *            生成的私钥(使用PKCS#8 base64编码)
     * @param subjectPublicKey
     *            RSA公钥
     * 输出参数: RSA加密的sm4密钥 + sm4加密的私钥，失败返回null
     * 返 回 值:
     * 调用示例: encPrivateKey_RSA(pucPrivateKey,subjectPublicKey)
     */
    @Override
    public byte[] encPrivateKey_RSA(String pucPrivateKey, PublicKey subjectPublicKey) {
        // Produces the RSA-encrypted SM4 key followed by the SM4-encrypted private key. With a
        // 2048-bit recipient key the first part is 256 bytes, and the receiver splits at the
        // modulus length.
        try {
            //对秘钥进行非对称加密
            Cipher rcipher = Cipher.getInstance("RSA");
//使用RSA非对称算法秘钥的公钥加密
            rcipher.init(Cipher.ENCRYPT_MODE, subjectPublicKey);
            byte[] sm4KeyBytes = newSm4Key();
            byte[] pucEncData = rcipher.doFinal(sm4KeyBytes);
//对私钥进行对称加密
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "BC");
            Key sm4key = new SecretKeySpec(sm4KeyBytes, "SM4");
//加密
            cipher.init(Cipher.ENCRYPT_MODE, sm4key);
            byte[] prik = java.util.Base64.getMimeDecoder().decode(pucPrivateKey);
            // The input must be PKCS#8. Its inner RSAPrivateKey structure is extracted and
            // re-encoded, so it is the PKCS#1 DER form that gets encrypted.
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(prik);
            RSAPrivateKey rsaPrivateKey = RSAPrivateKey.getInstance(pki.parsePrivateKey());
            prik = rsaPrivateKey.getEncoded();
            // PKCS5Padding always adds 1 to 16 bytes. For example, 1190 bytes of key DER become
            // 1200 bytes of ciphertext.
            byte[] encprikey = cipher.doFinal(prik);
            byte[] encall = new byte[pucEncData.length + encprikey.length];
            System.arraycopy(pucEncData, 0, encall, 0, pucEncData.length);
            System.arraycopy(encprikey, 0, encall, pucEncData.length, encprikey.length);
            return encall;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] encPrivateKey_RSA(byte[] pucPrivateKey, PublicKey subjectPublicKey) {
        return new byte[0];
    }

    @Override
    public byte[] encPrivateKey_ExECC(String pucPrivateKey, PublicKey subjectPublicKey) {
        return new byte[0];
    }

    /*
     ***************************************************************************
     * 功    能: 交易加签是使用的是RSA时加密
     * 输入参数:
     * @param pucPrivateKey:
     *            生成的私钥(使用PKCS#8 base64编码)
     * @param subjectPublicKey
     *            RSA公钥
     * 输出参数: RSA加密的sm4密钥 + sm4加密的私钥，失败返回null
     * 返 回 值:
     * 调用示例: encPrivateKeyRSA_Ex(pucPrivateKey,subjectPublicKey)
     */
    @Override
    public byte[] encPrivateKeyRSA_Ex(String pucPrivateKey, PublicKey subjectPublicKey) {
        // Same layout and steps as encPrivateKey_RSA. The only difference is that the private key
        // text is decoded with hutool Base64 instead of the JDK MIME decoder.
        try {
//对秘钥进行非对称加密
            Cipher rcipher = Cipher.getInstance("RSA");
//使用RSA非对称算法秘钥的公钥加密
            rcipher.init(Cipher.ENCRYPT_MODE, subjectPublicKey);
            byte[] sm4KeyBytes = newSm4Key();
            byte[] pucEncData = rcipher.doFinal(sm4KeyBytes);
//对私钥进行对称加密
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "BC");
            Key sm4key = new SecretKeySpec(sm4KeyBytes, "SM4");
//加密
            cipher.init(Cipher.ENCRYPT_MODE, sm4key);
            byte[] prik = Base64.decode(pucPrivateKey);
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(prik);
            RSAPrivateKey rsaPrivateKey = RSAPrivateKey.getInstance(pki.parsePrivateKey());
            prik = rsaPrivateKey.getEncoded();
            byte[] encprikey = cipher.doFinal(prik);
            byte[] encall = new byte[pucEncData.length + encprikey.length];
            System.arraycopy(pucEncData, 0, encall, 0, pucEncData.length);
            System.arraycopy(encprikey, 0, encall, pucEncData.length, encprikey.length);
            return encall;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void destroy() throws Exception {
        // Returns quietly when no pool was ever created or destroy() has already run.
        if (objectPool == null) {
            return;
        }
        objectPool.shutdown();
        // Clearing the static field makes the next init() call build a new pool from scratch.
        objectPool = null;
    }

    @Override
    public byte[] SDF_EncryptPrivateKey_009(String publicKey, byte[] decode) {
        return new byte[0];
    }

    /**
     * Imports a caller-supplied SM4 key, such as the 16-byte session key recovered in
     * SDF_InternalDecrypt_ECC, and decrypts data on the device in ECB mode with a zero IV. The key
     * handle is destroyed before the device handle goes back to the pool.
     */
    public byte[] SDF_Decrypt_SM4(byte[] key, byte[] data) throws Exception {
        ObjectPool objectPool = this.init();
        Poolable<STANDARDSDFDEVICE> obj = objectPool.borrowObject();
        STANDARDSDFDEVICE tassDevice = obj.getObject();
        //密钥句柄
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            //导入会话密钥，phKeyHandle返回导入的对称密钥句柄
            byte[] iv = new byte[16];
            int rv = tassDevice.SDF_ImportKey(key, phKeyHandle);
            if (rv != 0) {
                throw new Exception("SDF_ImportKey ERROR!rv=" + rv);
            }
            // The plaintext comes back exactly as the device's SDF_Decrypt returns it.
            return tassDevice.SDF_Decrypt(phKeyHandle.getValue(), TassSDFLibrary.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("SDF_ImportKey ERROR!rv=" + e);
        } finally {
            tassDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] SDF_GenerateKey(int keyLength) {
        return new byte[0];
    }

}
