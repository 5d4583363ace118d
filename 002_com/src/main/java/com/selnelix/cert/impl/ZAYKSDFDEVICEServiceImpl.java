/*
 * Exposes cryptographic operations on one kind of hardware crypto device: key generation,
 * internal-key encrypt, decrypt and sign, external verify, hashing, symmetric encryption, and
 * building several digital-envelope formats that wrap a private key under a recipient's public
 * key. Every device-backed method follows the same sequence: `init()` lazily builds the shared
 * static `ObjectPool`, the method borrows a `ZAYKSDFDEVICE`, calls into it, and returns it in
 * `finally`. Some methods also free an imported or generated key handle in that `finally`. Several
 * methods run purely in software through `SM4Util`, `SM2Util` or JCE `Cipher` and never touch the
 * pool. `destroy()` shuts the pool down and clears it, so the next device call builds a new one.
 */
package com.selnelix.cert.impl;

import cn.hutool.core.util.HexUtil;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.BytesUtils;
import com.selnelix.cert.DateUtils;
import com.selnelix.cert.GMUtils;
import com.selnelix.cert.KeyUtils;
import com.selnelix.cert.SM2SignatureInfo;
import com.selnelix.cert.UtilShare;
import com.selnelix.cert.encoders.Base64Decoder;
import com.selnelix.cert.encoders.Base64Encoder;
import com.selnelix.cert.encoders.Base64ZAYKDecoder;
import com.selnelix.cert.gmhelper.BCECUtil;
import com.selnelix.cert.gmhelper.SM2Util;
import com.selnelix.cert.gmhelper.SM4Util;
import com.selnelix.cert.pool.ObjectFactory;
import com.selnelix.cert.pool.ObjectPool;
import com.selnelix.cert.pool.PoolConfig;
import com.selnelix.cert.pool.Poolable;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ExECCSignature;
import com.selnelix.cert.provider.sinocipher.ExECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ExECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.RSArefPrivateKey;
import com.selnelix.cert.provider.sinocipher.RSArefPublicKey;
import com.selnelix.cert.provider.sinocipher.ZAYKDEVICEECCCipher;
import com.selnelix.cert.provider.sinocipher.ZAYKDSUtil;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFDEVICE;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFLibrary;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFUtil;
import com.selnelix.cert.BitOperator;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.sm4.SM4Utils;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements `SDFService`. All instances share the static pool, so devices are shared across every
 * instance in the JVM rather than owned per object.
 */
@SuppressWarnings("ALL")
public class ZAYKSDFDEVICEServiceImpl implements SDFService {

    public static final String BC = "";

    public static final String KEY = "";
    /**
     * Key length in bits passed to the device when it generates a session key under an internal
     * public key. 128 bits is 16 bytes, which matches the 16-byte SM4 key that other methods here
     * copy out of cipher structures.
     */
    private static final int UIKEYBITS = 128;

    /**
     * Shared by every instance and package-visible. It stays null until the first `init()` call
     * and returns to null after `destroy()`, which is why each method fetches it through `init()`
     * instead of reading the field directly.
     */
    static ObjectPool objectPool;

    private static final Logger log = LoggerFactory.getLogger(ZAYKSDFDEVICEServiceImpl.class);

    /**
     * `synchronized` so that concurrent first callers cannot each build a pool. The null check
     * inside makes every later call return the same pool.
     */
    private static synchronized ObjectPool init() {
        if (objectPool == null) {
            PoolConfig config = new PoolConfig();
            // The pool is set up with one partition, a minimum of 2 and a maximum of 5 devices,
            // and a 5000 ms idle limit and scavenge interval with ratio 0.5. The interpretation of
            // these settings belongs to `PoolConfig` and `ObjectPool`.
            config.setPartitionSize(1).setMinSize(2).setMaxSize(5).setMaxIdleMilliseconds(5000)
                    .setScavengeIntervalMilliseconds(5000).setScavengeRatio(0.5);
            ObjectFactory<ZAYKSDFDEVICE> fact = new ObjectFactory<ZAYKSDFDEVICE>() {
                @Override
                public ZAYKSDFDEVICE create() throws Exception {
                    ZAYKSDFDEVICE zaykDevice = new ZAYKSDFDEVICE();
                    // Opens the device session. Its return code is only printed together with the
                    // device object; `create` hands the device to the pool whatever that code is.
                    int init = zaykDevice.Init();
                    System.out.println("" + init + "-" + zaykDevice);
                    return zaykDevice;
                }

                @Override
                public void destroy(ZAYKSDFDEVICE o) throws Exception {
                    // Called by the pool when it discards a device, so the native session is
                    // closed through `Final`.
                    o.Final();
                }

                @Override
                public boolean validate(ZAYKSDFDEVICE o) {
                    // Validation always succeeds, so the pool never drops a device because it
                    // failed a check.
                    return true;
                }
            };
            objectPool = new ObjectPool(config, fact);
        }
        return objectPool;
    }

    @Override
    public void destroy() throws Exception {
        // Calling `destroy` with no pool is a no-op, so repeated calls are harmless.
        if (objectPool == null) {
            return;
        }
        objectPool.shutdown();
        // Clearing the field lets a later `init()` build a fresh pool instead of handing out the
        // one that was shut down.
        objectPool = null;
    }

    @Override
    public byte[] SDF_GenerateKey(int keyLength) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Software-only. The key comes from `SM4Util` and no device is borrowed, so it works even
        // without the hardware.
        return SM4Util.generateKey(keyLength);
    }

    @Override
    public byte[] SDF_EncryptPrivateKey_009(String pucPublicKey, byte[] pucData)
            throws CryptoException, NoSuchAlgorithmException, NoSuchProviderException,
            IOException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException {

        // Either argument being null raises a `CryptoException` before any decoding, so the caller
        // sees a checked crypto error rather than a `NullPointerException`.
        if (Objects.isNull(pucPublicKey) || Objects.isNull(pucData)) {
            throw new CryptoException("error: parameter publicKeyData or pucData is null");
        } else {

            // The Base64 public key must decode to at least 64 bytes, X in bytes 0–31 and Y in
            // bytes 32–63. A shorter value throws `ArrayIndexOutOfBoundsException` from the copies
            // below.
            byte[] bytePublicKey = Base64.decode(pucPublicKey);
            byte[] xBytes = new byte[32];
            byte[] yBytes = new byte[32];
            System.arraycopy(bytePublicKey, 0, xBytes, 0, 32);
            System.arraycopy(bytePublicKey, 32, yBytes, 0, 32);
            // Builds the recipient point on the SM2 curve from the raw coordinates, so the
            // envelope is made entirely in software with no device call.
            ECPublicKeyParameters pubKey = BCECUtil.createECPublicKeyParameters(xBytes, yBytes,
                    SM2Util.CURVE, SM2Util.DOMAIN_PARAMS);
            // 生成随机SM4密钥
            byte[] symmetricKey = SM4Util.generateKey();
            // 使用SM2公钥加密对称密钥
            byte[] publicEncryptedData = SM2Util.encrypt(pubKey, symmetricKey);
            // 将SM2密文转为DER编码
            byte[] cipherToDER = SM2Util.encodeSM2CipherToDER(publicEncryptedData);
            System.out.println("pucData length " + pucData.length);
            // 使用SM4加密数据
            byte[] pucEncData = SM4Util.encrypt_ECB_Padding(symmetricKey, pucData);
            // The envelope carries the uncompressed point form: the byte 0x04 followed by X and Y,
            // giving 1 + 64 = 65 bytes.
            byte[] publickey = new byte[65];
            publickey[0] = 0x04;
            System.arraycopy(bytePublicKey, 0, publickey, 1, 64);
            byte[] sm2EnvEncode09 =
                    GMUtils.SM2EnvEncode09("", cipherToDER, publickey, pucEncData);
            return sm2EnvEncode09;
        }
    }

    public String SDF_GenerateKeyWithIPK_ECC(int uiIPKIndex) throws Exception {
        // The key handle is created outside the `try` so that the `finally` block can destroy
        // whatever handle the device filled in, which frees the device key slot on success and
        // failure alike.
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            // The device generates a `UIKEYBITS`-bit session key and returns it encrypted under
            // the internal public key at `uiIPKIndex`. Only that encrypted form leaves the method,
            // as an encoded string.
            zaykDevice.SDF_GenerateKeyWithIPK_ECC(uiIPKIndex, UIKEYBITS, cipher, phKeyHandle);
            String key = Base64Encoder.ZAYKSDFDEVICECipherEncoder(cipher);
            // 返回数据
            return key;

        } catch (Exception e) {
            // Rethrows as a plain `Exception` carrying only the message text, so callers lose the
            // original exception type and stack.
            throw new Exception(""+e.getMessage());
        } finally {
            // Destroys the session key handle before the device goes back to the pool, so the next
            // borrower does not inherit an open handle.
            zaykDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    public String SDF_GenerateKeyPair_ECC() throws Exception {

        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            ECCrefPublicKey pucPublicKey = new ECCrefPublicKey();
            ECCrefPrivateKey pucPrivateKey = new ECCrefPrivateKey();
            // The bit length is fixed at 256 here. Any length passed to `SDF_GenerateKeyPair` for
            // this path is ignored.
            zaykDevice.SDF_GenerateKeyPair_ECC(ZAYKSDFLibrary.SGD_SM2_2, 256, pucPublicKey, pucPrivateKey);

            byte[] publicKey = ZAYKSDFUtil.ECCrefPublicKeyEncoder(pucPublicKey);
            byte[] privateKey = ZAYKSDFUtil.ECCrefPrivateKeyEncoder(pucPrivateKey);
            // This calls `ZAYKSDFUtil.privateEncode`, not the instance method of the same name
            // further down. It combines the raw private and public key bytes into the private-key
            // encoding that is returned.
            byte[] pri = ZAYKSDFUtil.privateEncode(privateKey, publicKey);

            // The result is a JSON object with `publicKey` and `privateKey` fields, both Base64
            // strings. Callers should read the fields by name.
            Map map = new HashMap(2);
            map.put("publicKey", cn.hutool.core.codec.Base64.encode(publicKey));
            map.put("privateKey",
                    cn.hutool.core.codec.Base64.encode(pri));

            return JSONObject.toJSONString(map);
        } catch (Exception e) {
            throw new Exception(String.format("",
                    e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    public String SDF_GenerateKeyPair_ExECC(int uiKeyCurve) throws Exception {

        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            ExECCrefPublicKey pucPublicKey = new ExECCrefPublicKey();
            ExECCrefPrivateKey pucPrivateKey = new ExECCrefPrivateKey();
            // The curve id comes straight from the caller, and the structures are encoded to
            // strings by `ZAYKSDFUtil` without extra Base64 here, unlike the SM2 and RSA variants.
            zaykDevice.SDF_GenerateKeyPair_ExECC(ZAYKSDFLibrary.SGD_ECC, uiKeyCurve, pucPublicKey, pucPrivateKey);

            String publicKey = ZAYKSDFUtil.ExECCrefPublicKeyEncoder(pucPublicKey);
            String privateKey = ZAYKSDFUtil.ExECCrefPrivateKeyEncoder(pucPrivateKey);

            Map map = new HashMap(2);
            map.put("publicKey", publicKey);
            map.put("privateKey", privateKey);

            return JSONObject.toJSONString(map);
        } catch (Exception e) {
            throw new Exception(String.format("",
                    e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    public String SDF_GenerateKeyPair_RSA(int keyLength) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            RSArefPublicKey pucPublicKey = new RSArefPublicKey();
            RSArefPrivateKey pucPrivateKey = new RSArefPrivateKey();
            // The device generates an RSA key pair of `keyLength` bits. `ZAYKDSUtil` flattens each
            // reference structure to bytes, which are then Base64-encoded into the same two-field
            // JSON shape as the other generators.
            zaykDevice.SDF_GenerateKeyPair_RSA(keyLength, pucPublicKey, pucPrivateKey);
            String publicKey =
                    cn.hutool.core.codec.Base64.encode(ZAYKDSUtil.RSArefPublicKeyTobyte(pucPublicKey));
            String privateKey =
                    cn.hutool.core.codec.Base64.encode(ZAYKDSUtil.RSArefPrivateKeyTobyte(pucPrivateKey));

            Map map = new HashMap(2);
            map.put("publicKey", publicKey);
            map.put("privateKey", privateKey);
            return JSONObject.toJSONString(map);
        } catch (Exception e) {
            // Unlike most methods here, the failure message includes the cause text through `%s`.
            throw new Exception(String.format("生成RSA密钥对失败，原因如：【%s】",
                    e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public String SDF_GenerateKeyPair(String keyType , int len) throws Exception {
        // Branches are checked in order and the first match wins. The `RSA` comparison is exact
        // and case-sensitive, an unmatched type returns null rather than throwing, and a null
        // `keyType` throws `NullPointerException`. `len` only reaches the RSA and ExECC paths.
        if(keyType.equals("")){
            return SDF_GenerateKeyPair_ECC();
        }
        if(keyType.equals("RSA")){
            return SDF_GenerateKeyPair_RSA(len);
        }
        if(keyType.equals("")){
            return SDF_GenerateKeyPair_ExECC(len);
        }
        return null;
    }

    // 内部公钥加密
    @Override
    public String SDF_InternalEncrypt_ECC(int uiIPKIndex, String data) throws Exception {

        // Encrypts caller data with the device's internal public key at `uiIPKIndex`. The input is
        // Base64 and the result is the device cipher structure encoded as a string.
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();

            // Decoding happens inside the `try`, so malformed Base64 is reported through the same
            // wrapped exception as device failures.
            byte[] byteData = cn.hutool.core.codec.Base64.decode(data);

            int rv = zaykDevice.SDF_InternalEncrypt_ECC(uiIPKIndex, ZAYKSDFLibrary.SGD_SM2_3, byteData, cipher);
            // A nonzero device code is turned into an exception showing the code in hex. For
            // example, a return value of 256 would appear as `100`.
            if (rv != 0) {
                throw new Exception("" + Integer.toHexString(rv));
            }
            return Base64Encoder.ZAYKSDFDEVICECipherEncoder(cipher);

        } catch (Exception e) {
            // Wraps with `e.toString()`, so the message keeps the inner exception's class name.
            // The hex-code exception above is therefore wrapped a second time.
            throw new Exception("" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }
    @Override
    public int SDF_InternalSign_ExECC(int uiIPKIndex, byte[] data , ExECCSignature signature) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            // Passes the device return code straight back. The caller's signature structure is
            // filled in place by the device, so the caller must check the code before reading it.
            return zaykDevice.SDF_InternalSign_ExECC(uiIPKIndex , data , signature);
        } catch (Exception e) {
            throw new Exception("SDF_InternalSign_ExECC Error，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }
    // 内部私钥解密
    @Override
    public String SDF_InternalDecrypt_ECC(int uiIPKIndex, String data) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            // Fills the cipher structure from the encoded string, the inverse of the encoder used
            // by `SDF_InternalEncrypt_ECC`. Output from that method can therefore be decrypted
            // here with the same index.
            Base64Decoder.ZAYKSDEVICECipherDecoder(cipher, data);

            // The internal private key at `uiIPKIndex` decrypts on the device, and the plaintext
            // is returned as Base64.
            byte[] bytes = zaykDevice.SDF_InternalDecrypt_ECC(uiIPKIndex, ZAYKSDFLibrary.SGD_SM2_3, cipher);
            return cn.hutool.core.codec.Base64.encode(bytes);

        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    // 内部私钥解密
    @Override
    public JSONObject SDF_InternalDecrypt_ECC(int uiIPKIndex, byte[] data) throws Exception {
        // Parses a binary request made of: SM2-encrypted session key (bytes 0–111), a 32-byte SM3
        // hash (112–143), a 4-byte ciphertext length (144–147), and the SM4 ciphertext from byte
        // 148. The decrypted body is split into fixed fields returned as JSON. `SDF_Decrypt_SM4`
        // borrows a second device while this one is still held, so each call occupies two pool
        // devices for a while.
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE swsdsDevice = obj.getObject();
        try {
            //获取公钥加密的SM4会话密钥

            byte[] SM2Cipher = new byte[112];
            // `data` shorter than 148 bytes, or shorter than 148 plus the decoded length, throws
            // `ArrayIndexOutOfBoundsException`. The `catch` below rewraps it.
            System.arraycopy(data, 0, SM2Cipher, 0, 112);
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            Base64Decoder.ZAYKSDEVICECipherDecoder(cipher, SM2Cipher);
            // The internal private key at `uiIPKIndex` recovers the SM4 session key that the
            // sender encrypted under the matching public key.
            byte[] sessionKey = swsdsDevice.SDF_InternalDecrypt_ECC(uiIPKIndex, 0x00020800, cipher);

            //sm3 hash
            byte[] sm3Hash = new byte[32];
            System.arraycopy(data, 112, sm3Hash, 0, 32);

            //sm4 密文字节长度
            byte[] encryptedLength = new byte[4];
            System.arraycopy(data, 144, encryptedLength, 0, 4);
            BitOperator operator = new BitOperator();
            // The 4 length bytes are reversed before conversion, so the field is stored in the
            // opposite byte order from what `fourBytesToInteger` reads. `SDF_InternalSign_ECC`
            // writes its length field with the same reversal. A decoded negative value would make
            // the array allocation below throw `NegativeArraySizeException`.
            int length = operator.fourBytesToInteger(Arrays.reverse(encryptedLength));

            //sm4 密文
            byte[] encryptedData = new byte[length];
            System.arraycopy(data, 148, encryptedData, 0, length);

            // The decrypted body must be at least 1148 bytes, because the last field read (the
            // session key) ends at 1132 + 16. The first 4 bytes of the body are skipped by every
            // field below.
            byte[] bytes = SDF_Decrypt_SM4(sessionKey, encryptedData);
            JSONObject object = new JSONObject();

            //客户类型数据
            byte[] serverTypeByte = new byte[32];
            // Each text field is cut at the index `BytesUtils.findZeroIndex` reports, so a name
            // shorter than its slot ends at the zero padding. Bytes become text with the platform
            // default charset.
            System.arraycopy(bytes, 4, serverTypeByte, 0, 32);
            int zeroIndex = BytesUtils.findZeroIndex(serverTypeByte);
            String serverTypeStr = new String(Arrays.copyOfRange(serverTypeByte, 0, zeroIndex));

            //客户OS信息
            byte[] osVersionByte = new byte[256];
            // OS, baseboard, CPU and disk slots are 256 bytes each and follow one another: 36–291,
            // 292–547, 548–803, 804–1059.
            System.arraycopy(bytes, 36, osVersionByte, 0, 256);
            zeroIndex = BytesUtils.findZeroIndex(osVersionByte);
            String versionStr = new String(Arrays.copyOfRange(osVersionByte, 0, zeroIndex));

            //客户主板信息
            byte[] baseBoardInfo = new byte[256];
            System.arraycopy(bytes, 292, baseBoardInfo, 0, 256);
            zeroIndex = BytesUtils.findZeroIndex(baseBoardInfo);
            String baseBoardInfoStr = new String(Arrays.copyOfRange(baseBoardInfo, 0, zeroIndex));


            //客户CPU信息
            byte[] cpuInfo = new byte[256];
            System.arraycopy(bytes, 548, cpuInfo, 0, 256);
            zeroIndex = BytesUtils.findZeroIndex(cpuInfo);
            String cpuInfoStr = new String(Arrays.copyOfRange(cpuInfo, 0, zeroIndex));

            //客户硬盘信息
            byte[] diskInfo = new byte[256];
            System.arraycopy(bytes, 804, diskInfo, 0, 256);
            zeroIndex = BytesUtils.findZeroIndex(diskInfo);
            String diskInfoStr = new String(Arrays.copyOfRange(diskInfo, 0, zeroIndex));

            //sessionKey
            byte[] key = new byte[16];
            // The 16-byte session key sits after the identity fields at 1132–1147 and is returned
            // as 32 hex characters, not as text.
            System.arraycopy(bytes, 1132, key, 0, 16);

            //IssuerName
            byte[] issuerName = new byte[40];
            // Issuer name (40 bytes, 1060–1099), device name (16, 1100–1115) and serial (16,
            // 1116–1131) follow the disk slot with no gaps.
            System.arraycopy(bytes, 1060, issuerName, 0, 40);

            //DeviceName
            byte[] deviceName = new byte[16];
            System.arraycopy(bytes, 1100, deviceName, 0, 16);

            //DeviceSerial
            byte[] DeviceSerial = new byte[16];
            System.arraycopy(bytes, 1116, DeviceSerial, 0, 16);
            zeroIndex = BytesUtils.findZeroIndex(DeviceSerial);
            String deviceSerial = new String(Arrays.copyOfRange(DeviceSerial, 0, zeroIndex));

            object.put("DeviceSerial", deviceSerial);
            object.put("DeviceName", new String(Arrays.copyOfRange(deviceName, 0, BytesUtils.findZeroIndex(deviceName))));
            object.put("IssuerName", new String(Arrays.copyOfRange(issuerName, 0, BytesUtils.findZeroIndex(issuerName))));
            object.put("sessionKey", Hex.toHexString(key));
            object.put("cpuInfo", cpuInfoStr);
            object.put("baseBoardInfo", baseBoardInfoStr);
            object.put("diskInfo", diskInfoStr);
            object.put("version", versionStr);
            object.put("serverType", serverTypeStr);

            return object;

        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    // 对称加密
    @Override
    public byte[] SDF_Encrypt(byte[] data) throws Exception {

        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            // The mode constant names ECB, which uses no IV, so this zero-filled 16-byte buffer
            // only fills the parameter. The first argument passed is the literal 1.
            byte[] iv = new byte[16];
            // The device encrypts with its own key selection and no key is imported, so no key
            // handle needs destroying afterwards.
            return zaykDevice.SDF_Encrypt_EX(1, ZAYKSDFLibrary.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    // 对称加密
    @Override
    public byte[] SDF_Encrypt_NotToPadding(byte[] data) throws Exception {

        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            byte[] iv = new byte[16];
            // Imports key bytes built from a literal and checks the import code before encrypting.
            // A nonzero code is thrown as its decimal value.
            int rv = zaykDevice.SDF_ImportKey("".getBytes(), phKeyHandle);
            if (rv != 0) {
                throw new Exception("" + rv);
            }
            // Uses the device's no-padding encryption, so the data length must already suit the
            // block cipher. Nothing here pads it.
            return zaykDevice.SDF_Encrypt_NotToPadding(phKeyHandle.getValue(),
                    ZAYKSDFLibrary.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            // Runs even when the import failed, so the handle value passed may be whatever the
            // reference holds at that point.
            zaykDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    /**
     * ECB (NoPadding)
     */
    public static byte[] SDF_Encrypt_ECB_NotToPadding(byte[] key, byte[] pucData) throws Exception {

        // Without padding, SM4 only accepts whole 16-byte blocks. For example, 32 bytes pass,
        // while 33 bytes are rejected with a message naming 33. An empty array passes the check
        // because 0 % 16 is 0.
        if (pucData.length % 16 != 0) {
            throw new Exception(String.format("加密数据长度有误，请输入长度为16整数倍的信息,实际长度为：【%s】",
                    pucData.length));
        }

        // Software-only with no device borrowed. `SM4Utils` takes data first and key second, the
        // reverse of this method's parameter order.
        return SM4Utils.encryptData_ECB_NoPadding(pucData, key);
    }

    // 对称解密
    @Override
    public byte[] SDF_Decrypt(byte[] data) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            byte[] iv = new byte[16];
            // Mirror of `SDF_Encrypt(byte[])` with the same first argument 1 and the same mode, so
            // ciphertext from that method decrypts here.
            return zaykDevice.SDF_Decrypt_Ex(1, ZAYKSDFLibrary.SGD_SMS4_ECB, iv, data);

        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    // ECC外部公钥加密
    @Override
    public byte[] SDF_ExternalEncrypt_ECC(String data,String subjectPublickey) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            // The recipient key arrives as a string and is decoded straight into the device's
            // public-key structure.
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublickey, publickey);
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            // `data.getBytes()` uses the platform default charset, so the ciphertext depends on
            // that charset for non-ASCII input.
            zaykDevice.SDF_ExternalEncrypt_ECC(ZAYKSDFLibrary.SGD_SM2_3, publickey, data.getBytes(), cipher);

            byte[] X = new byte[32];
            byte[] Y = new byte[32];
            byte[] C = new byte[cipher.L];

            // The cipher structure keeps each coordinate in the second half of a 64-byte field, so
            // only bytes 32–63 are copied as the 32-byte X and Y values.
            System.arraycopy(cipher.x, 32, X, 0, 32);
            System.arraycopy(cipher.y, 32, Y, 0, 32);
            System.arraycopy(cipher.C, 0, C, 0, cipher.L);
            // Produces the DER form SEQUENCE { INTEGER X, INTEGER Y, OCTET STRING M, OCTET STRING
            // C } with C trimmed to the real length `cipher.L`.
            DERSequence encodeEx = SM2CipherEncode_EX(X, Y, cipher.M, C);
            return encodeEx.getEncoded();
        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }
    // ECC外部公钥验签
    @Override
    public int SDF_ExternalVerify_ECC(String signData,String signValue, String pucPublicKey) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {

            ECCrefPublicKey ecCrefPublicKey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(pucPublicKey, ecCrefPublicKey);
            // `signValue` must decode to at least 64 bytes: r in bytes 0–31 and s in bytes 32–63.
            // Each is placed right-aligned in the second half of the device's 64-byte fields.
            byte[] signBytes = cn.hutool.core.codec.Base64.decode(signValue);
            ECCSignature pucSignature = new ECCSignature();
            System.arraycopy(signBytes, 0, pucSignature.r, 32, 32);
            System.arraycopy(signBytes, 32, pucSignature.s, 32, 32);
            // The hash is made on a second borrowed device through `pucHash` with the `SGD_SM3`
            // algorithm id, null public key and null ID, so both devices are held until it
            // returns.
            byte[] pucHash = pucHash(null,ZAYKSDFLibrary.SGD_SM3,null,signData.getBytes(""));
            // Returns the device's own verification code rather than a boolean. Callers must
            // interpret that code.
            return zaykDevice.SDF_ExternalVerify_ECC(ZAYKSDFLibrary.SGD_SM2_1, ecCrefPublicKey, pucHash, pucSignature);
        } catch (Exception e) {
            throw new Exception(String.format("",
                    e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public int SDF_ExternalVerify_ECC(byte[] pucHash,byte[] signValue, byte[] pucPublicKey) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {

            ECCrefPublicKey ecCrefPublicKey = new ECCrefPublicKey();
            // Same as the string overload, except the caller supplies the hash directly and the
            // public key as bytes. No hashing happens here.
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(pucPublicKey, ecCrefPublicKey);
            ECCSignature pucSignature = new ECCSignature();
            System.arraycopy(signValue, 0, pucSignature.r, 32, 32);
            System.arraycopy(signValue, 32, pucSignature.s, 32, 32);
            return zaykDevice.SDF_ExternalVerify_ECC(ZAYKSDFLibrary.SGD_SM2_1, ecCrefPublicKey, pucHash, pucSignature);
        } catch (Exception e) {
            throw new Exception(String.format("",
                    e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    // 导出签名公钥
    @Override
    public PublicKey SDF_ExportSignPublicKey(String keyType,int keyIndex) throws Exception {
        // The key type and index are written to standard output on every call.
        System.out.println(keyType + "      " + keyIndex);
        if(keyType.equals("")){
            byte[] bytes = SDF_ExportSignPublicKey_ECC(keyIndex);
            // The first branch converts the device's exported bytes to an SM2 `PublicKey`, and the
            // RSA branch converts them to an RSA one.
            return KeyUtils.convert2SM2PublicKey(bytes);
        }
        if(keyType.equals("RSA")){

            byte[] bytes = SDF_ExportSignPublicKey_RSA(keyIndex);
            return KeyUtils.convert2RSAPublicKey(bytes);
        }
        if(keyType.equals("")){
            // The ExECC branch keeps the structure so that its `curve` field can pick the curve
            // when converting the bytes.
            ExECCrefPublicKey exECCrefPublicKey = SDF_ExportSignPublicKey_Structural_ExECC(keyIndex);
            byte[] bytes = ZAYKDSUtil.ExECCrefPublicKeyTobyte(exECCrefPublicKey);
            return KeyUtils.convert2EccPublicKey(bytes , exECCrefPublicKey.curve);
        }
        // Unlike `SDF_GenerateKeyPair`, an unmatched type throws `IllegalArgumentException` rather
        // than returning null.
        throw new IllegalArgumentException("SDF_ExportSignPublicKey Error:"+ keyType);
    }
    @Override
    public byte[] SDF_ExportSignPublicKeyTobyte(String keyType, int keyIndex) throws Exception {
        if(keyType.equals("")){
            return SDF_ExportSignPublicKey_ECC(keyIndex);
        }
        if(keyType.equals("RSA")){
            return SDF_ExportSignPublicKey_RSA(keyIndex);
        }
        // Branches are tested in order and the first match returns. The ExECC lookup borrows its
        // own device inline instead of delegating.
        if(keyType.equals("")){
            ObjectPool objectPool = init();
            Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
            ZAYKSDFDEVICE zaykDevice = obj.getObject();

            try {
                ExECCrefPublicKey issuerPublicKey = new ExECCrefPublicKey();
                zaykDevice.SDF_ExportSignPublicKey_ExECC(keyIndex, issuerPublicKey);
                return ZAYKDSUtil.ExECCrefPublicKeyTobyte(issuerPublicKey);
            } catch (Exception e) {
                // The rethrown message names the key type but drops the original cause.
                throw new Exception("SDF_ExportSignPublicKey_ExECC error" + keyType);
            } finally {
                objectPool.returnObject(obj);
            }
        }
        throw new IllegalArgumentException("SDF_ExportSignPublicKey Error:"+ keyType);
    }

    public byte[] SDF_GenerateRandom(int uiLength) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            // A negative length throws `NegativeArraySizeException` here. That exception is inside
            // the `try`, so it is rewrapped like a device failure.
            byte[] random = new byte[uiLength];
            int rv = zaykDevice.SDF_GenerateRandom(uiLength, random);
            // Any nonzero device code is reported with the same fixed message, whatever the code
            // was.
            if (rv != 0) {
                throw new Exception("random.length < uiLength");
            }
            return random;
        } catch (Exception e) {
            throw new Exception(String.format("",
                    e.getMessage()));
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /**
     * 导出签名公钥
     */
    @Override
    public byte[] SDF_ExportSignPublicKey_ECC(int keyIndex) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            log.debug("导出签名公钥的密钥号",keyIndex);
            ECCrefPublicKey                                issuerPublicKey = new ECCrefPublicKey();
            // The device return code is not inspected. The structure is converted to bytes
            // whatever it holds after the call.
            zaykDevice.SDF_ExportSignPublicKey_ECC(keyIndex, issuerPublicKey);
            return ZAYKDSUtil.ECCrefPublicKeyTobyte(issuerPublicKey);
        } catch (Exception e) {
            log.error("SDF_ExportSignPublicKey_ECC 错误",e.getMessage());
            // The log call and the rethrown exception both carry only fixed text, so the root
            // cause reaches neither.
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public ExECCrefPublicKey SDF_ExportSignPublicKey_ExECC(int keyIndex) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            ExECCrefPublicKey                                issuerPublicKey = new ExECCrefPublicKey();
            // Returns the raw device structure, which keeps `curve` alongside the key material for
            // callers that need it.
            zaykDevice.SDF_ExportSignPublicKey_ExECC(keyIndex, issuerPublicKey);
            return issuerPublicKey;
        } catch (Exception e) {
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] SDF_ExportSignPublicKey_RSA(int keyIndex) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            RSArefPublicKey issuerPublicKey = new RSArefPublicKey();
            zaykDevice.SDF_ExportSignPublicKey_RSA(keyIndex, issuerPublicKey);
            // `(bits + 7) / 8` turns the bit length into a whole number of bytes, rounding up. For
            // example, 2048 bits gives 256 bytes and 1025 bits gives 129 bytes, so odd sizes are
            // not truncated.
            return ZAYKDSUtil.RsaPubEnc_Ex((issuerPublicKey.bits+7)/8 , issuerPublicKey.m , issuerPublicKey.e);
        } catch (Exception e) {
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] pucHash(ECCrefPublicKey pucPublicKey, int uiAlgID, byte[] pucID, byte[] pucData) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {

            // Init, update and final must all run on the same borrowed device, because the hash
            // state lives in that device session. Splitting them across borrows would mix states
            // between callers.
            zaykDevice.SDF_HashInit(uiAlgID, pucPublicKey, pucID);
            zaykDevice.SDF_HashUpdate(pucData);
            // The output buffer is fixed at 32 bytes, the SM3 digest size, so algorithm ids with
            // longer digests would not fit.
            byte[] pucHash = new byte[32];
            zaykDevice.SDF_HashFinal(pucHash);
            return pucHash;

        } catch (Exception e) {
            throw new Exception("生成HASH失败，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    // 对称加密
    public byte[] SDF_Encrypt(byte[] key, byte[] data) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            byte[] iv = new byte[16];
            // Imports the caller's key to get a temporary handle; a nonzero import code aborts
            // before any encryption.
            int rv = zaykDevice.SDF_ImportKey(key, phKeyHandle);
            if (rv != 0) {
                throw new Exception("" + rv);
            }
            // Uses the device's regular encrypt call. `SDF_Encrypt_SM4` below uses the no-padding
            // call instead.
            return zaykDevice.SDF_Encrypt(phKeyHandle.getValue(), ZAYKSDFLibrary.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            // Frees the imported key handle before the device returns to the pool.
            zaykDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    public int SDF_ExportSignPublicKey_ECC(int uiKeyIndex, ECCrefPublicKey pucPublicKey) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            // Passes the device return code back and fills the caller's structure in place.
            return zaykDevice.SDF_ExportSignPublicKey_ECC(uiKeyIndex, pucPublicKey);
        } catch (Exception e) {
            throw new Exception("SDF_ExportSignPublicKey_ECC ERROR!");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] pucData, ECCSignature pucSignature) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            // Signs whatever bytes it is given, so callers hash first. For example, `main11`
            // passes the output of `pucHash`.
            return zaykDevice.SDF_InternalSign_ECC(uiISKIndex, pucData, pucSignature);
        } catch (Exception e) {
            throw new Exception("生成HASH失败，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public JSONObject SDF_InternalSign_ECC(int uiISKIndex, byte[] pucData, byte[] sessionKey) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE swsdsDevice = obj.getObject();

        try {
            ECCSignature pucSignature = new ECCSignature();
            // Hashes with algorithm id 1 on a second borrowed device, then signs that hash with
            // the internal key at `uiISKIndex`.
            byte[] pucHash = pucHash(null,1,null,pucData);
            swsdsDevice.SDF_InternalSign_ECC(uiISKIndex, pucHash, pucSignature);

            //生成SM4加密信息
            byte[] bytes = SDF_Encrypt_SM4(sessionKey, pucData);
            // Fixed 580-byte response: r at 0–31, s at 32–63, 4-byte reversed length at 64–67,
            // ciphertext from 68. At most 512 ciphertext bytes fit, so a 512-byte payload fills
            // the buffer exactly. A larger one throws, and a shorter one leaves zero bytes at the
            // end.
            byte[] licenseResp = new byte[580];

            //getLicense返回
            System.arraycopy(pucSignature.r,32,licenseResp,0,32);
            System.arraycopy(pucSignature.s,32,licenseResp,32,32);
            BitOperator bitOperator = new BitOperator();
            byte[] length = bitOperator.integerTo4Bytes(bytes.length);

            System.out.println(Hex.toHexString(Arrays.reverse(length)));
            // The length is reversed the same way `SDF_InternalDecrypt_ECC(int, byte[])` reverses
            // it when reading, so both sides agree on byte order.
            System.arraycopy(Arrays.reverse(length),0,licenseResp,64,4);
            System.arraycopy(bytes,0,licenseResp,68,bytes.length);

            JSONObject object = new JSONObject();
            // Returned as hex, so the response string is always 1160 characters whatever the
            // payload size.
            object.put("response",Hex.toHexString(licenseResp));
            return object;
        } catch (Exception e) {
            throw new Exception("生成HASH失败，原因如：" + e);
        } finally {
            objectPool.returnObject(obj);
        }
    }

    public byte[] SDF_Encrypt_SM4(byte[] key, byte[] data) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            byte[] iv = new byte[16];
            // Imports the key, encrypts without padding, and destroys the handle in `finally`.
            // Input must be whole 16-byte blocks for the ECB mode named here.
            int rv = zaykDevice.SDF_ImportKey(key, phKeyHandle);
            if (rv != 0) {
                throw new Exception("" + rv);
            }
            return zaykDevice.SDF_Encrypt_NotToPadding(phKeyHandle.getValue(),
                    ZAYKSDFLibrary.SGD_SMS4_ECB, iv, data);
        } catch (Exception e) {
            throw new Exception("" + e);
        } finally {
            zaykDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex , byte[] data) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try  {
            // Passes data straight to the device's RSA private-key operation with the internal key
            // at `uiISKIndex` and returns the result unchanged.
            return zaykDevice.SDF_InternalPrivateKeyOperation_RSA(uiISKIndex, data);
        }
        catch (Exception e){
            throw new Exception("SDF_InternalPrivateKeyOperation_RSA，原因如："  + e );
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] encryptPrivateKey_Ex(String pucPrivateKey , String subjectPublicKey , byte[] pucPublicKey) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            byte[] pubX = new byte[32];
            byte[] pubY = new byte[32];
            byte[] D    = new byte[32];
            byte[] pairDEnc = null;
            byte[] SM2PublicKey = new byte[65];
            // Builds a DER envelope: the recipient's SM2 public key wraps a fresh SM4 key, and the
            // SM4 key encrypts the 32-byte private scalar. Failures print to standard output and
            // return null instead of throwing.
            System.out.println("==========================>GetSM2EnvelopData begain");

            //解析私钥原文
            byte[] bytePucPrivateKey = cn.hutool.core.codec.Base64.decode(pucPrivateKey);
            System.out.println("----------------->bytePucPrivateKey length " + bytePucPrivateKey.length);
            // X and Y are taken from the last 64 bytes of `pucPublicKey`, so both a raw 64-byte
            // key and a 65-byte form with a leading 0x04 work.
            System.arraycopy(pucPublicKey, pucPublicKey.length - 64,    pubX, 0, 32);
            System.arraycopy(pucPublicKey, pucPublicKey.length - 32,    pubY, 0, 32);
            // Only the first 32 bytes of the decoded private key are used as the scalar D. Fewer
            // than 32 bytes throws, and the `catch` turns that into a null return.
            System.arraycopy(bytePucPrivateKey, 0,                     D, 0, 32);

            //组装未压缩公钥
            SM2PublicKey[0] = 0x04;
            System.arraycopy(pubX, 0,     SM2PublicKey, 1,  32);
            System.arraycopy(pubY, 0,     SM2PublicKey, 33, 32);

            //SM4加密私钥原文
            byte[] symmetricKey = SM4Util.generateKey();
            // D is exactly two 16-byte blocks, so no-padding ECB encryption yields 32 bytes.
            pairDEnc = SM4Util.encrypt_ECB_NoPadding(symmetricKey, D);
            if (pairDEnc == null) {
                System.out.println("----------------->GetSM2EnvelopData SM4ECBEncrypt Err");
                return null;
            }

            //编码公钥
            DERSequence pub = SM2PublicEncode(256, pubX, pubY);
            if (pub == null) {
                System.out.println("----------------->GetSM2EnvelopData SM4ECBEncrypt Err");
                return null;
            }

            //用接收方公钥加密对称密钥
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublicKey, publickey);
            ZAYKDEVICEECCCipher  zaykdeviceeccCipher = new ZAYKDEVICEECCCipher();
            // The device encrypts the 16-byte SM4 key under the recipient's public key decoded
            // from the Base64 string.
            zaykDevice.SDF_ExternalEncrypt_ECC(ZAYKSDFLibrary.SGD_SM2_3, publickey, symmetricKey, zaykdeviceeccCipher);

            byte[] X = new byte[32];
            byte[] Y = new byte[32];
            // Only 16 bytes of C are copied, the size of the encrypted SM4 key, rather than
            // `cipher.L`.
            byte[] C = new byte[16];

            System.arraycopy(zaykdeviceeccCipher.x, 32, X, 0, 32);
            System.arraycopy(zaykdeviceeccCipher.y, 32, Y, 0, 32);
            System.arraycopy(zaykdeviceeccCipher.C,  0,    C, 0, 16);
            DERSequence cipher = SM2CipherEncode_EX(X, Y, zaykdeviceeccCipher.M, C);

            if (cipher == null) {
                System.out.println("----------------->GetSM2EnvelopData SM2CipherEncode Err");
                return null;
            }
            //合并
            ASN1EncodableVector   v = new ASN1EncodableVector();
            v.add(GenAlgID());
            v.add(cipher);
            v.add(new DERBitString(SM2PublicKey));
            v.add(new DERBitString(pairDEnc));

            return new DERSequence(v).getEncoded();

        } catch(Exception e){
            System.out.println("Exception="+e.getMessage());
            return null;
        }  finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] encryptPrivateKey(String pucPrivateKey, byte[] subjectPublickey
            ,String pucPublicKey) throws Exception {
        // Output is a plain byte concatenation: decoded `pucPublicKey`, then the SM4-encrypted
        // private key, then X(32) Y(32) M(32) C(`cipher.L`). Errors print a stack trace and return
        // null.
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            byte[] bytePucPrivateKey =
                    cn.hutool.core.codec.Base64.decode(pucPrivateKey);
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublickey, publickey);
            System.out.println("" + HexUtil.encodeHexStr(subjectPublickey));
            byte[] symmetricKey = SM4Util.generateKey();
            zaykDevice.SDF_ExternalEncrypt_ECC(ZAYKSDFLibrary.SGD_SM2_3, publickey, symmetricKey, cipher);

            // The buffer holds 96 fixed bytes plus the real ciphertext length. For example,
            // `cipher.L` of 16 gives 112 bytes.
            byte[] tempData = new byte[cipher.L + 32 + 32 + 32];
            System.arraycopy(cipher.x, 32, tempData, 0, 32);
            System.arraycopy(cipher.y, 32, tempData, 32, 32);
            System.arraycopy(cipher.M, 0, tempData, 64, 32);
            System.arraycopy(cipher.C, 0, tempData, 96, cipher.L);

            System.out.println("" + HexUtil.encodeHexStr(tempData));
            // Private key encryption goes through `SDF_Encrypt_SM4`, so the decoded private key
            // must be a whole number of 16-byte blocks. This borrows a second device.
            byte[] pucEncData = SDF_Encrypt_SM4(symmetricKey, bytePucPrivateKey);
            System.out.println("" + HexUtil.encodeHexStr(pucEncData));
            byte[] bytePucPublicKey =
                    cn.hutool.core.codec.Base64.decode(pucPublicKey.replaceAll("", ""));

            // The public key comes first and the encrypted private key second, even though
            // `tempData` was built earlier. With a 64-byte public key, a 32-byte private key and L
            // = 16, the total is 64 + 32 + 112 = 208 bytes.
            byte[] sm2enckey = new byte[bytePucPublicKey.length + tempData.length + pucEncData.length];
            System.arraycopy(bytePucPublicKey, 0, sm2enckey, 0, bytePucPublicKey.length);
            System.arraycopy(pucEncData, 0, sm2enckey, bytePucPublicKey.length, pucEncData.length);
            System.arraycopy(tempData, 0, sm2enckey, bytePucPublicKey.length + pucEncData.length,
                    tempData.length);
            return sm2enckey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /**
     * sm2加密私钥的数字信封制作
     * @param pucPrivateKey  加密的私钥（公钥对中的私钥，经base64加密后的值）
     * @param subjectPublicKey 接收方公钥 in byte[]
     * @param pucPublicKey   加密的公钥（公钥对中的公钥，经base64加密后的值）
     * @return 数字信封 byte[]
     * @throws Exception
     */
    @Override
    public byte[] encryptPrivateKey_0000(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey)
            throws Exception {

        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {


            //解析私钥、公钥原文
            byte[] bytePucPrivateKey = cn.hutool.core.codec.Base64.decode(pucPrivateKey);
            byte[] bytePucPublicKey = cn.hutool.core.codec.Base64.decode(pucPublicKey.replaceAll("", ""));

            //公钥-私钥
            byte[] encData = Arrays.concatenate(bytePucPublicKey, bytePucPrivateKey);

            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublicKey, publickey);

            //用外部公钥加密SM2数据
            int rv = zaykDevice.SDF_ExternalEncrypt_ECC(ZAYKSDFLibrary.SGD_SM2_3, publickey, encData, cipher);
            // A nonzero device code is logged and turned into a null return, the same as for
            // exceptions.
            if (rv != 0) {
                log.error(""+rv);
                return null;
            }

            //将加密结果 cipher（ECCcipher） 的x、y、M、C拼接成输出数组
            //字节长度为 （X,Y,M长度[32,32,32] + 加密数据）
            byte[] tempData = new byte[cipher.L + 32 + 32 + 32];
            System.arraycopy(cipher.x, 32, tempData, 0, 32);
            System.arraycopy(cipher.y, 32, tempData, 32, 32);
            System.arraycopy(cipher.M, 0, tempData, 64, 32);
            System.arraycopy(cipher.C, 0, tempData, 96, cipher.L);

            return tempData;
        } catch (Exception e) {
            log.error("数字信封制作异常", e);
            return null;
        } finally {
            objectPool.returnObject(obj);
        }
    }

    @Override
    public byte[] encryptPrivateKey_009(String pucPrivateKey, byte[] subjectPublickey,
                                        String pucPublicKey) throws Exception {

        // Same key wrapping as `encryptPrivateKey`, but the SM2 part is DER-encoded by `UtilShare`
        // and the envelope is assembled by `UtilShare.SM2EnvEncode09`. `SDF_EncryptPrivateKey_009`
        // builds its envelope in software with `GMUtils` instead.
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try {
            byte[] bytePucPrivateKey =cn.hutool.core.codec.Base64.decode(pucPrivateKey);
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublickey, publickey);

            byte[] symmetricKey = SM4Util.generateKey();
            zaykDevice.SDF_ExternalEncrypt_ECC(ZAYKSDFLibrary.SGD_SM2_3, publickey, symmetricKey, cipher);

            byte[] tempData = new byte[cipher.L + 32 + 32 + 32];

            System.arraycopy(cipher.x, 32, tempData, 0,      32);
            System.arraycopy(cipher.y, 32, tempData, 32,     32);
            System.arraycopy(cipher.M,  0, tempData, 64,     32);
            System.arraycopy(cipher.C,  0, tempData, 96, cipher.L);

            // The X, Y, M, C byte layout built just above is the input `encStructToDer` parses, so
            // the order of those four copies must stay as is.
            DERSequence asn1Encodables = UtilShare.encStructToDer(tempData);

            byte[] pucEncData = SDF_Encrypt_SM4(symmetricKey, bytePucPrivateKey);

            byte[] bytePucPublicKey =  cn.hutool.core.codec.Base64.decode(pucPublicKey.replaceAll("", ""));

            // Only the first 64 bytes of the decoded public key are used, behind the 0x04 prefix,
            // giving a 65-byte uncompressed point.
            byte[] pubKey = new byte[65];
            pubKey[0] = 0x04;
            System.arraycopy(bytePucPublicKey, 0, pubKey, 1, 64);

            byte[] sm2EnvEncode09 = UtilShare.SM2EnvEncode09("", asn1Encodables, pubKey, pucEncData);

            return sm2EnvEncode09;
        }catch (Exception e){
            log.error("SM2数字信封制作异常", e);
            return null;
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /**
     * 加密私钥数字信封(16填充信封)
     * @param pucPrivateKey 公钥对中的私钥，经base64加密后的值
     * @param subjectPublicKey 接收信封公钥
     * @param pucPublicKey 公钥对中的公钥，经base64加密后的值
     * @return
     * @throws Exception
     */
    @Override
    public byte[] encryptPrivateKey_0016(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey)
            throws Exception {

        // Writes a fixed 388-byte envelope. The private key goes through
        // `SDF_Encrypt_ECB_NotToPadding` in software, which rejects lengths that are not multiples
        // of 16, and the SM4 key is wrapped by the device. Errors print a stack trace and return
        // null.
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            //解析私钥原文
            byte[] bytePucPrivateKey = cn.hutool.core.codec.Base64.decode(pucPrivateKey);

            //用接收方公钥加密对称密钥
            ZAYKDEVICEECCCipher cipher = new ZAYKDEVICEECCCipher();
            ECCrefPublicKey publickey = new ECCrefPublicKey();
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(subjectPublicKey, publickey);
            byte[] symmetricKey = SM4Util.generateKey();
            zaykDevice.SDF_ExternalEncrypt_ECC(ZAYKSDFLibrary.SGD_SM2_3, publickey, symmetricKey, cipher);

            //加密私钥
            byte[] pucEncData = SDF_Encrypt_ECB_NotToPadding(symmetricKey,
                    bytePucPrivateKey);

            //制作SM2数字信封
            byte[] bytePucPublicKey = cn.hutool.core.codec.Base64.decode(pucPublicKey.replaceAll("", ""));

            String head = "";
            // Sixty-four hex zeros decode to 32 zero bytes, used to pad each public coordinate to
            // a 64-byte field.
            String zero = "0000000000000000000000000000000000000000000000000000000000000000";
            byte[] headBytes = HexUtil.decodeHex(head);
            byte[] zeroBytes = HexUtil.decodeHex(zero);
            byte[] bitLen = HexUtil.decodeHex("");

            //SM2数字信封
            //head(44) + pucEncData(32) + bitLen(4)
            // + zeroBytes(32) + 公钥X(32) + zeroBytes(32)
            // + 公钥Y(32) + cipher.x(64)
            // + cipher.y(64) + cipher.M(32)
            // + 长度(4) + cipher.C
            byte[] sm2enckey = new byte[388];


            System.arraycopy(headBytes, 0, sm2enckey, 0,  44);
            System.arraycopy(pucEncData, 0, sm2enckey, 44, pucEncData.length);
            System.arraycopy(bitLen, 0, sm2enckey, 76, 4);
            System.arraycopy(zeroBytes, 0, sm2enckey, 80, 32);
            // Each public coordinate is written as 32 zero bytes followed by the 32-byte value: X
            // at 80–143, Y at 144–207. This matches the 64-byte right-aligned layout the device
            // structures use.
            System.arraycopy(bytePucPublicKey, 0, sm2enckey, 112, 32);
            System.arraycopy(zeroBytes, 0, sm2enckey, 144, 32);
            System.arraycopy(bytePucPublicKey, 32, sm2enckey, 176, 32);
            // Unlike the other envelope builders, the full 64-byte `cipher.x` and `cipher.y`
            // fields are copied, padding included.
            System.arraycopy(cipher.x, 0, sm2enckey, 208, 64);
            System.arraycopy(cipher.y, 0, sm2enckey, 272, 64);
            System.arraycopy(cipher.M, 0, sm2enckey, 336, 32);
            System.arraycopy(HexUtil.decodeHex(""), 0, sm2enckey, 368, 4);
            System.arraycopy(cipher.C, 0, sm2enckey, 372, cipher.L);

            return sm2enckey;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            objectPool.returnObject(obj);
        }
    }

    /**
     * Software-only RSA envelope. A fresh AES key is wrapped with RSA/PKCS#1 v1.5, and the PKCS#1
     * private key is encrypted with AES-CBC. The output is a 4-character decimal length, then the
     * encrypted key, then the wrapped AES key. Any failure is logged and returns null.
     */
    @Override
    public byte[] encPrivateKey_RSA(String pucPrivateKey, PublicKey subjectPublicKey) {
        try {
            //生成AES会话密钥
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            // The AES key size is the `KeyGenerator` default, because no size is set.
            SecretKey deskey = keygen.generateKey();

            //用RSA公钥加密会话密钥
            Cipher rcipher =
                    Cipher.getInstance("RSA/ECB/PKCS1Padding", "");
            rcipher.init(Cipher.ENCRYPT_MODE, subjectPublicKey);
            byte[] pucEncData = rcipher.doFinal(deskey.getEncoded());

            //用会话密钥加密私钥原文
            Cipher cipher =
                    Cipher.getInstance("AES/CBC/PKCS5Padding", "");
            // The IV is these 16 ASCII bytes, one AES block, so the receiver must use the same
            // value to decrypt.
            IvParameterSpec iv = new IvParameterSpec("1234567890123456".getBytes());
            //生成AES密钥
            Key sm4key = new SecretKeySpec(deskey.getEncoded(), "AES");
            //CBC PKCS5Padding加密明文
            cipher.init(Cipher.ENCRYPT_MODE, sm4key, iv);
            //生成私钥的编码
            byte[] prik = cn.hutool.core.codec.Base64.decode(pucPrivateKey);
            // Input must be Base64 of a PKCS#8 `PrivateKeyInfo`. It is unwrapped to the inner
            // PKCS#1 `RSAPrivateKey` DER, and only that inner form is encrypted.
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(prik);
            RSAPrivateKey rsaPrivateKey = RSAPrivateKey.getInstance(pki.parsePrivateKey());
            prik = rsaPrivateKey.getEncoded();
            //进行私钥加密
            byte[] encprikey = cipher.doFinal(prik);
            // Length is written as four decimal ASCII digits with zero padding. For example, 1232
            // bytes becomes `1232` and 48 becomes `0048`. From 10000 up the text has five
            // characters and only the first four are copied.
            String length = String.format("%04d", encprikey.length);

            //合并结果
            byte[] encall = new byte[4 + pucEncData.length + encprikey.length];
            System.arraycopy(length.getBytes(), 0, encall, 0, 4);
            System.arraycopy(encprikey, 0, encall, 4, encprikey.length);
            System.arraycopy(pucEncData, 0, encall, 4 + encprikey.length, pucEncData.length);

            return encall;
        } catch (Exception e) {
            log.error("RSA数字信封制作异常", e);
            return null;
        }
    }

    // 重写RSA数字信封接口
    @Override
    public byte[] encPrivateKey_RSA(byte[] prik, PublicKey subjectPublicKey) {
        try {
            //生成RSA的对象
            Cipher rcipher = Cipher.getInstance("RSA");
            rcipher.init(Cipher.ENCRYPT_MODE, subjectPublicKey);
            //用rsa加密
            byte[] symmetricKey = SM4Util.generateKey();
            byte[] pucEncData = rcipher.doFinal(symmetricKey);

            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "");
            //生成sm4密钥
            Key sm4key = new SecretKeySpec(symmetricKey, "");
            //cipher ECB PKCS5padding加密明文
            cipher.init(Cipher.ENCRYPT_MODE, sm4key);
            //生成私钥的编码
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(prik);
            RSAPrivateKey rsaPrivateKey = RSAPrivateKey.getInstance(pki.parsePrivateKey());
            prik = rsaPrivateKey.getEncoded();

            byte[] encprikey = cipher.doFinal(prik);

            //合并byte数组
            byte[] encall = new byte[pucEncData.length + encprikey.length];
            System.arraycopy(pucEncData, 0, encall, 0, pucEncData.length);
            System.arraycopy(encprikey, 0, encall, pucEncData.length, encprikey.length);

            return encall;
        } catch (Exception e) {
            log.error("RSA数字信封制作异常", e);
            return null;
        }
    }

    @Override
    public byte[] encPrivateKey_ExECC(String pucPrivateKey, PublicKey subjectPublicKey) {
        try {
            //生成ECIES的对象
            Cipher rcipher = Cipher.getInstance("ECIES", "");
            rcipher.init(Cipher.ENCRYPT_MODE, subjectPublicKey);
            //用ECIES加密
            byte[] symmetricKey = SM4Util.generateKey();
            byte[] pucEncData = rcipher.doFinal(symmetricKey);

            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "");
            //生成sm4密钥
            Key sm4key = new SecretKeySpec(symmetricKey, "");
            //cipher ECB PKCS5padding加密明文
            cipher.init(Cipher.ENCRYPT_MODE, sm4key);
            //生成私钥的编码
            byte[] prik = cn.hutool.core.codec.Base64.decode(pucPrivateKey);

            byte[] encprikey = cipher.doFinal(prik);

            //合并byte数组
            byte[] encall = new byte[pucEncData.length + encprikey.length];
            System.arraycopy(pucEncData, 0, encall, 0, pucEncData.length);
            System.arraycopy(encprikey, 0, encall, pucEncData.length, encprikey.length);

            return encall;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] encPrivateKeyRSA_Ex(String pucPrivateKey, PublicKey subjectPublicKey) {
        try {
            //生成RSA的对象
            Cipher rcipher = Cipher.getInstance("RSA");
            rcipher.init(Cipher.ENCRYPT_MODE, subjectPublicKey);
            //用rsa加密
            byte[] symmetricKey = SM4Util.generateKey();
            byte[] pucEncData = rcipher.doFinal(symmetricKey);

            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "");
            //生成sm4密钥
            Key sm4key = new SecretKeySpec(symmetricKey, "");
            //cipher ECB PKCS5padding加密明文
            cipher.init(Cipher.ENCRYPT_MODE, sm4key);
            //生成私钥的编码
            byte[] prik = cn.hutool.core.codec.Base64.decode(pucPrivateKey);
            // Identical to the `byte[]` overload except that the PKCS#8 input arrives as Base64
            // and is decoded first.
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(prik);
            RSAPrivateKey rsaPrivateKey = RSAPrivateKey.getInstance(pki.parsePrivateKey());
            prik = rsaPrivateKey.getEncoded();

            byte[] encprikey = cipher.doFinal(prik);

            //合并byte数组
            byte[] encall = new byte[pucEncData.length + encprikey.length];
            System.arraycopy(pucEncData, 0, encall, 0, pucEncData.length);
            System.arraycopy(encprikey, 0, encall, pucEncData.length, encprikey.length);

            return encall;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds SEQUENCE { INTEGER bits, OCTET STRING x, OCTET STRING y }. Any exception is printed
     * and null is returned, which `encryptPrivateKey_Ex` checks for.
     */
    public static DERSequence SM2PublicEncode(int bits, byte[] x, byte[] y) {
        try {
            ASN1EncodableVector   v = new ASN1EncodableVector();
            v.add(new ASN1Integer(bits));
            v.add(new DEROctetString(x));
            v.add(new DEROctetString(y));
            return new DERSequence(v);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an AlgorithmIdentifier-shaped SEQUENCE { OID, NULL }. A malformed OID string throws
     * in the constructor, which is caught here and turned into null.
     */
    public static DERSequence GenAlgID()
    {
        try
        {
            ASN1EncodableVector   v = new ASN1EncodableVector();
            v.add(new ASN1ObjectIdentifier(""));
            v.add(DERNull.INSTANCE);
            return new DERSequence(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like `SM2CipherEncode_EX`, but X and Y stay octet strings and the ciphertext length L is
     * stored as its own INTEGER before C.
     */
    public static DERSequence SM2CipherEncode(byte[] X, byte[] Y, byte[] M, int L, byte[] C) {
        try {

            ASN1EncodableVector   v = new ASN1EncodableVector();
            v.add(new DEROctetString(X));
            v.add(new DEROctetString(Y));
            v.add(new DEROctetString(M));
            v.add(new ASN1Integer(L));
            v.add(new DEROctetString(C));
            return new DERSequence(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DERSequence SM2CipherEncode_EX(byte[] X, byte[] Y, byte[] M, byte[] C) {
        try {

            ASN1EncodableVector   v = new ASN1EncodableVector();
            // `BigInteger(1, X)` reads the bytes as unsigned, so a coordinate with its top bit set
            // is still positive. DER then adds a leading zero or drops leading zeros, so the
            // encoded INTEGER content can be 31, 32 or 33 bytes.
            v.add(new ASN1Integer(new BigInteger(1, X)));
            v.add(new ASN1Integer(new BigInteger(1, Y)));
            v.add(new DEROctetString(M));
            v.add(new DEROctetString(C));
            return new DERSequence(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] privateEncode(byte[] d ,byte[] p) throws IOException {

        // The inner structure follows the SEC1 ECPrivateKey shape: version 1, the private scalar,
        // and the public point as an explicit [1] BIT STRING.
        ASN1EncodableVector pri = new ASN1EncodableVector();
        pri.add(new ASN1Integer(1));
        pri.add(new DEROctetString(d));
        // `p` must hold at least 64 bytes of X followed by Y. They are prefixed with 0x04 to form
        // the 65-byte uncompressed point.
        byte[] publicKey = new byte[65];
        publicKey[0] = 4;
        System.arraycopy(p, 0, publicKey, 1, 64);
        pri.add(new DERTaggedObject(true, 1, new DERBitString(publicKey)));
        byte[] priByte =  new DERSequence(pri).getEncoded();
        AlgorithmIdentifier sm2AlgorithmIdentifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier(""),GMObjectIdentifiers.sm2p256v1);


        // The outer structure follows the PKCS#8 PrivateKeyInfo shape: version 0, the algorithm
        // identifier with `sm2p256v1` parameters, and the inner encoding as an OCTET STRING.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(0));
        v.add(sm2AlgorithmIdentifier);
        v.add(new DEROctetString(priByte));

        return new DERSequence(v).getEncoded();
    }
    private ExECCrefPublicKey SDF_ExportSignPublicKey_Structural_ExECC(int keyIndex) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();

        try {
            // Same as the public `SDF_ExportSignPublicKey_ExECC`, kept private for use by
            // `SDF_ExportSignPublicKey`.
            ExECCrefPublicKey issuerPublicKey = new ExECCrefPublicKey();
            zaykDevice.SDF_ExportSignPublicKey_ExECC(keyIndex, issuerPublicKey);
            return issuerPublicKey;
        } catch (Exception e) {
            throw new Exception("SDF_ExportSignPublicKey_ECC error");
        } finally {
            objectPool.returnObject(obj);
        }
    }

    /**
     * Exercises the class by hand. It generates a key pair, decrypts a stored key on the device,
     * and parses the result as PKCS#8. It then signs and verifies in software, throwing if that
     * verification fails. Finally it signs a hash on the device and checks the signature through
     * external verification, printing each return code.
     */
    public static void main11(String[] args) throws Exception {

        ZAYKSDFDEVICEServiceImpl impl = new ZAYKSDFDEVICEServiceImpl();

        impl.SDF_GenerateKeyPair_ECC();
        String signData = "1234567890";
        String signValue = "";

        // Registers BouncyCastle before the `Signature.getInstance` calls below that name a
        // provider.
        Security.addProvider(new BouncyCastleProvider());
        String signKey = "";

        byte[] sdf_decrypt = impl.SDF_Decrypt(cn.hutool.core.codec.Base64.decode(signKey));

        System.out.println(HexUtil.encodeHexStr(sdf_decrypt));

        String pri ="";
        System.out.println(HexUtil.encodeHexStr(cn.hutool.core.codec.Base64.decode(pri)));

        String pub = "";


        String pubkey ="";
        PrivateKeyInfo priKeyInfo = PrivateKeyInfo.getInstance(sdf_decrypt);
        PrivateKey privateKey_enc = BouncyCastleProvider.getPrivateKey(priKeyInfo);
        byte[] subjectPubKey = cn.hutool.core.codec.Base64.decode(pub);
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(subjectPubKey);
        PublicKey subjectPublicKey = KeyUtils.getPublicKey(subjectPublicKeyInfo);

        String orgData = "1234567890";
        Signature sig = Signature.getInstance("","");
        sig.initSign(privateKey_enc, new SecureRandom());
        sig.update(orgData.getBytes());
        byte[] rs = sig.sign();
        Signature   verify=Signature.getInstance("","");
        verify.initVerify(subjectPublicKey);
        verify.update(orgData.getBytes());
        boolean  res=verify.verify(rs);
        System.out.println("verify sig:" + res);

        if(!res){
            throw new Exception("解析得到加密私钥失败");
        }


        int rv = 0 ;
        try {
            String sm2 = impl.SDF_GenerateKeyPair("",256);
            System.out.println(sm2);
            PublicKey publicKey = impl.SDF_ExportSignPublicKey("",1);
            System.out.println(cn.hutool.core.codec.Base64.encode(publicKey.getEncoded()));

            ECCSignature signature = new ECCSignature();

            // Hashes with algorithm id 1 first, because `SDF_InternalSign_ECC` signs exactly the
            // bytes it is given.
            byte[] pucHash = impl.pucHash(null, 1, null, signData.getBytes());
            rv = impl.SDF_InternalSign_ECC(1, pucHash, signature);
            // r and s are taken from bytes 32–63 of the device's 64-byte fields, where the 32-byte
            // values sit.
            SM2SignatureInfo si = new SM2SignatureInfo(
                    Arrays.copyOfRange(signature.r,32,64),
                    Arrays.copyOfRange(signature.s,32,64)
            );
            byte[] signatureData = si.getEncoded();

            System.out.println(rv);
            rv = impl.SDF_ExternalVerify_ECC(signData, cn.hutool.core.codec.Base64.encode(signatureData) , signKey);
            System.out.println(rv);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Prints the device result in hex and prints only the message on failure. Nothing is returned
     * or rethrown, so callers cannot see the outcome.
     */
    private void SDF_ExternalPublicKeyOperation_RSA(RSArefPublicKey rsArefPublicKey, byte[] bytes) {

        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        try  {

            byte[] bytes1 = zaykDevice.SDF_ExternalPublicKeyOperation_RSA(rsArefPublicKey, bytes);

            System.out.println(HexUtil.encodeHexStr(bytes1));

        } catch (Exception e){
            System.out.println(e.getMessage());
        } finally {
            objectPool.returnObject(obj);
        }
    }


    public static String getSignData() {
        // `LinkedHashMap` keeps insertion order, so the JSON fields always come out in the order
        // they are put. If this string is signed, reordering these lines changes the signed bytes.
        LinkedHashMap map = new LinkedHashMap();

        // A fixed date string is parsed and reformatted to `yyyy-MM-dd HH:mm:ss`, so `gmtCreate`
        // does not change between calls.
        map.put("gmtCreate", DateUtils.parseDateToStr("yyyy-MM-dd HH:mm:ss",DateUtils.parseDate("")));
        map.put("loginId", "");
        map.put("loginSerialNumber", "" );
        map.put("loginCn", "" );
        map.put("loginModel", "" );
        map.put("loginOperation", "" );

        String signData = JSONObject.toJSONString(map);
        return signData;
    }

    /**
     * 使用SM4算法解密数据
     */
    public byte[] SDF_Decrypt_SM4(byte[] key , byte[] data) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE zaykDevice = obj.getObject();
        PointerByReference phKeyHandle = new PointerByReference();
        try {
            byte[] iv = new byte[16];
            // Imports the caller's key and checks the code before decrypting; the handle is
            // destroyed in `finally` either way.
            int rv = zaykDevice.SDF_ImportKey(key, phKeyHandle);
            if (rv != 0) {
                throw new Exception("" + rv);
            }
            // Uses the device's padded decrypt call. `SDF_InternalDecrypt_ECC(int, byte[])` relies
            // on this to open the client's SM4 body.
            return zaykDevice.SDF_Decrypt_Pad(phKeyHandle.getValue(),ZAYKSDFLibrary.SGD_SMS4_ECB,iv,data);
        } catch (Exception e) {
            throw new Exception(""+e);
        } finally {
            zaykDevice.SDF_DestroyKey(phKeyHandle.getValue());
            objectPool.returnObject(obj);
        }
    }

    public int SDF_GetLicenseInfo(ByteBuffer pucLicenseInfo,IntBuffer uiLicenseInfoLength) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE swsdsDevice = obj.getObject();
        try {
            // The device fills the caller's buffers and length in place. The return code comes
            // back unchanged, and exceptions are rethrown as they are, not wrapped.
            int rv = swsdsDevice.SDF_GetLicenseInfo(pucLicenseInfo,uiLicenseInfoLength);
            return rv;
        } catch (Exception e) {
            throw e;
        } finally {
            objectPool.returnObject(obj);
        }
    }

    public int SDF_GenerateLicenseReq(byte[] pucServerType,ByteBuffer pucReq,IntBuffer puiReqLength) throws Exception {
        ObjectPool objectPool = init();
        Poolable<ZAYKSDFDEVICE> obj = objectPool.borrowObject();
        ZAYKSDFDEVICE swsdsDevice = obj.getObject();
        try {
            // Passes the server type to the device, which writes the request into `pucReq` and its
            // length into `puiReqLength`. The code is returned for the caller to check.
            int rv = swsdsDevice.SDF_GenerateLicenseReq(pucServerType,pucReq,puiReqLength);
            return rv;
        } catch (Exception e) {
            throw e;
        } finally {
            objectPool.returnObject(obj);
        }
    }
}
