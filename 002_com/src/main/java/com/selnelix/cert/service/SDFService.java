package com.selnelix.cert.service;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ExECCSignature;
import com.selnelix.cert.provider.sinocipher.ExECCrefPublicKey;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.CryptoException;

public interface SDFService {
    /**
     * 产生非对称密钥对
     *
     * @param keyType
     * @param len
     * @return
     */
    public String SDF_GenerateKeyPair(String keyType, int len) throws Exception;

    /**
     * 内部公钥加密
     *
     * @param uiIPKIndex
     * @param data
     * @return
     * @throws
     */
    public String SDF_InternalEncrypt_ECC(int uiIPKIndex, String data) throws Exception;

    /**
     * 内部私钥解密
     *
     * @param uiIPKIndex
     * @param data
     * @return
     * @throws
     */
    public String SDF_InternalDecrypt_ECC(int uiIPKIndex, String data) throws Exception;

    /**
     * 内部私钥解密
     *
     * @param uiIPKIndex
     * @param data
     * @return
     * @throws
     */
    public JSONObject SDF_InternalDecrypt_ECC(int uiIPKIndex, byte[] data) throws Exception;

    /**
     * 加密接口
     *
     * @param data
     * @return
     * @throws Exception
     */
    public byte[] SDF_Encrypt(byte[] data) throws Exception;

    /**
     * 加密接口(不用填充)
     *
     * @param data
     * @return
     * @throws Exception
     */
    public byte[] SDF_Encrypt_NotToPadding(byte[] data) throws Exception;

    /**
     * 解密接口
     *
     * @param data
     * @return
     * @throws Exception
     */
    public byte[] SDF_Decrypt(byte[] data) throws Exception;

    /**
     * 外部公钥加密功能
     *
     * @param data
     * @param subjectPublickey
     * @return
     * @throws Exception
     */
    public byte[] SDF_ExternalEncrypt_ECC(String data, String subjectPublickey) throws Exception;

    /**
     * 外部密钥ECC验证签名
     *
     * @param signData     原始数据
     * @param signValue    签名值
     * @param pucPublicKey 公钥
     * @return data
     */
    public int SDF_ExternalVerify_ECC(String signData, String signValue, String pucPublicKey) throws Exception;

    /**
     * 外部密钥ECC验证签名
     *
     * @param pucHash      原始数据HASH
     * @param signValue    签名值转换成byte
     * @param pucPublicKey 公钥
     * @return data
     */
    public int SDF_ExternalVerify_ECC(byte[] pucHash, byte[] signValue, byte[] pucPublicKey) throws Exception;

    /**
     * 获取签名公钥
     *
     * @param keyType
     * @param keyIndex
     * @return PublicKey
     */
    public PublicKey SDF_ExportSignPublicKey(String keyType, int keyIndex) throws Exception;

    /**
     * 获取签名公钥转换成byte[]
     *
     * @param keyType
     * @param keyIndex
     * @return byte
     */
    public byte[] SDF_ExportSignPublicKeyTobyte(String keyType, int keyIndex) throws Exception;

    /**
     * 获取sm2签名公钥 (转成 byte[])
     */
    public byte[] SDF_ExportSignPublicKey_ECC(int keyIndex) throws Exception;

    /**
     * 获取ExECC签名公钥
     */
    public ExECCrefPublicKey SDF_ExportSignPublicKey_ExECC(int keyIndex) throws Exception;

    /**
     * 获取RSA签名公钥
     *
     * @param uiKeyIndex
     * @return
     */
    public byte[] SDF_ExportSignPublicKey_RSA(int uiKeyIndex) throws Exception;

    /**
     * 生成HASH
     *
     * @param pucPublicKey 公钥
     * @return HASH值
     */
    public byte[] pucHash(ECCrefPublicKey pucPublicKey, int uiAlgID, byte[] pucID, byte[] pucData)
            throws Exception;

    /**
     * 内部密钥ECC签名
     *
     * @param uiISKIndex
     * @param sessionKey
     * @return
     * @throws
     */
    public JSONObject SDF_InternalSign_ECC(int uiISKIndex, byte[] data, byte[] sessionKey) throws Exception;

    /**
     * 内部密钥ECC签名
     *
     * @param uiISKIndex
     * @param pucSignature
     * @return
     * @throws
     */
    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data, ECCSignature pucSignature) throws Exception;

    /**
     * 内部密钥ExECC签名
     *
     * @param uiISKIndex
     * @param pucSignature
     * @return
     * @throws
     */
    public int SDF_InternalSign_ExECC(int uiISKIndex, byte[] data, ExECCSignature pucSignature) throws Exception;

    /**
     * 内部密钥RSA签名
     *
     * @param uiISKIndex
     * @param data
     * @return
     * @throws
     */
    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex, byte[] data) throws Exception;

    /**
     * 加密私钥
     *
     * @param pucPrivateKey    私钥
     * @param subjectPublickey 客户端公钥
     * @param pucPublicKey     私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_009(String pucPrivateKey, byte[] subjectPublickey, String pucPublicKey) throws Exception;
    /**
     * 加密私钥
     *
     * @param pucPrivateKey    私钥
     * @param subjectPublickey 客户端公钥
     * @param pucPublicKey     私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey(String pucPrivateKey, byte[] subjectPublickey, String pucPublicKey) throws Exception;
    /**
     * 加密私钥
     *
     * @param pucPrivateKey    私钥
     * @param subjectPublickey 客户端公钥
     * @param pucPublicKey     私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_0000(String pucPrivateKey, byte[] subjectPublickey, String pucPublicKey) throws Exception;
    /**
     * 加密私钥
     *
     * @param pucPrivateKey    私钥
     * @param subjectPublickey 客户端公钥
     * @param pucPublicKey     私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_0016(String pucPrivateKey, byte[] subjectPublickey, String pucPublicKey) throws Exception;

    /**
     * 加密导出私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[] encPrivateKey_RSA(String pucPrivateKey, PublicKey subjectPublicKey);

    /**
     * 加密导出私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[]  encPrivateKey_RSA(byte[] pucPrivateKey, PublicKey subjectPublicKey);

    /**
     * 加密ExECC私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[] encPrivateKey_ExECC(String pucPrivateKey, PublicKey subjectPublicKey);

    /**
     * 加密私钥
     *
     * @param pucPrivateKey    私钥
     * @param subjectPublickey 客户端公钥
     * @param pucPublicKey     私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_Ex(String pucPrivateKey, String subjectPublickey, byte[] pucPublicKey) throws Exception;

    /**
     * 加密导出私钥
     *
     * @param pucPrivateKey    私钥
     * @param subjectPublickey 客户端公钥
     * @return
     */
    public byte[] encPrivateKeyRSA_Ex(String pucPrivateKey, PublicKey subjectPublickey);

    /**
     * 销毁密码设备资源
     */
    public void destroy() throws Exception;

    /**
     * 密钥产生
     *
     * @param keyLength 密钥长度
     */
    public byte[] SDF_GenerateKey(int keyLength) throws NoSuchAlgorithmException, NoSuchProviderException;

    /**
     * 加密私钥
     *
     * @param pucData 需要加密的数据。
     */
    public byte[] SDF_EncryptPrivateKey_009(String mmkId, byte[] pucData) throws CryptoException, NoSuchAlgorithmException, NoSuchProviderException,
            IOException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException;

}
