/*
 * Holds one SDFService given to the constructor and forwards every method to the same-named method
 * on it, passing arguments unchanged, returning its result and letting its exceptions through. It
 * keeps no other state and adds no checks, so key storage, algorithm choice and the meaning of any
 * returned int code come wholly from the SDFService implementation supplied. Several methods share
 * a name and differ only in argument types, and Java picks the matching service overload from
 * those types at compile time. destroy forwards to the service's destroy, and what later calls do
 * after that depends on that implementation.
 */
package com.selnelix.cert.service;

import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ExECCSignature;
import com.selnelix.cert.provider.sinocipher.ExECCrefPublicKey;

import java.security.PublicKey;

/**
 * 密码服务策略，将调用委托给 SDFService
 */
public class SDFStrategy {
    /**
     * The only state; every method reads it, and it is set once by the constructor.
     */
    private SDFService sdfService;

    public SDFStrategy(SDFService sdfService) {
        // Stored as given; a null service is accepted here and makes the first forwarded call
        // throw NullPointerException.
        this.sdfService = sdfService;
    }

    public String SDF_GenerateKeyPair(String keyType, int len) throws Exception {
        return sdfService.SDF_GenerateKeyPair(keyType, len);
    }

    public String SDF_InternalEncrypt_ECC(int uiIPKIndex, String data) throws Exception {
        return sdfService.SDF_InternalEncrypt_ECC(uiIPKIndex, data);
    }

    public String SDF_InternalDecrypt_ECC(int uiIPKIndex, String data) throws Exception {
        return sdfService.SDF_InternalDecrypt_ECC(uiIPKIndex, data);
    }

    /**
     * A byte[] argument selects this overload over the String one and yields the service's
     * JSONObject instead of a String.
     */
    public JSONObject SDF_InternalDecrypt_ECC(int uiIPKIndex, byte[] data) throws Exception {
        return sdfService.SDF_InternalDecrypt_ECC(uiIPKIndex, data);
    }

    public byte[] SDF_Encrypt(byte[] data) throws Exception {
        return sdfService.SDF_Encrypt(data);
    }

    public byte[] SDF_Encrypt_NotToPadding(byte[] data) throws Exception {
        return sdfService.SDF_Encrypt_NotToPadding(data);
    }

    public byte[] SDF_Decrypt(byte[] data) throws Exception {
        return sdfService.SDF_Decrypt(data);
    }

    public int SDF_ExternalVerify_ECC(String signData, String signValue, String pucPublicKey) throws Exception {
        // Returns the service's int code as is, unlike SWSDSUtil.SDF_ExternalVerify_ECC, which
        // maps code 0 to true itself.
        return sdfService.SDF_ExternalVerify_ECC(signData, signValue, pucPublicKey);
    }

    public int SDF_ExternalVerify_ECC(byte[] pucHash, byte[] signValue, byte[] pucPublicKey) throws Exception {
        // The caller supplies the digest, signature and key as bytes, whereas the String overload
        // takes the original text.
        return sdfService.SDF_ExternalVerify_ECC(pucHash, signValue, pucPublicKey);
    }

    public java.security.PublicKey SDF_ExportSignPublicKey(String keyType, int keyIndex) throws Exception {
        return sdfService.SDF_ExportSignPublicKey(keyType, keyIndex);
    }

    public byte[] SDF_ExportSignPublicKeyTobyte(String keyType, int keyIndex) throws Exception {
        return sdfService.SDF_ExportSignPublicKeyTobyte(keyType, keyIndex);
    }

    public byte[] SDF_ExportSignPublicKey_ECC(int keyIndex) throws Exception {
        return sdfService.SDF_ExportSignPublicKey_ECC(keyIndex);
    }

    public ExECCrefPublicKey SDF_ExportSignPublicKey_ExECC(int keyIndex) throws Exception {
        return sdfService.SDF_ExportSignPublicKey_ExECC(keyIndex);
    }

    public byte[] SDF_ExportSignPublicKey_RSA(int keyIndex) throws Exception {
        return sdfService.SDF_ExportSignPublicKey_RSA(keyIndex);
    }

    public byte[] pucHash(ECCrefPublicKey pucPublicKey, int uiAlgID, byte[] pucID, byte[] pucData)
            throws Exception {
        return sdfService.pucHash(pucPublicKey, uiAlgID, pucID, pucData);
    }

    public JSONObject SDF_InternalSign_ECC(int uiISKIndex, byte[] data, byte[] sessionKey) throws Exception {
        // The third argument picks the service overload: a byte[] sessionKey returns a JSONObject,
        // while an ECCSignature or ExECCSignature returns an int code.
        return sdfService.SDF_InternalSign_ECC(uiISKIndex, data, sessionKey);
    }

    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data, ECCSignature pucSignature) throws Exception {
        return sdfService.SDF_InternalSign_ECC(uiISKIndex, data, pucSignature);
    }

    public int SDF_InternalSign_ExECC(int uiISKIndex, byte[] data, ExECCSignature pucSignature) throws Exception {
        return sdfService.SDF_InternalSign_ExECC(uiISKIndex, data, pucSignature);
    }

    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex, byte[] data) throws Exception {
        return sdfService.SDF_InternalPrivateKeyOperation_RSA(uiISKIndex, data);
    }

    public byte[] SDF_ExternalEncrypt_ECC(String data, String subjectPublickey) throws Exception {
        return sdfService.SDF_ExternalEncrypt_ECC(data, subjectPublickey);
    }

    /**
     * 加密私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 客户端公钥
     * @param pucPublicKey    私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        // The four encryptPrivateKey variants take identical arguments and each forwards to its
        // own suffix-named service method; this class never chooses between them, so the caller
        // must call the one it needs.
        return sdfService.encryptPrivateKey(pucPrivateKey, subjectPublicKey, pucPublicKey);
    }
    /**
     * 加密私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 客户端公钥
     * @param pucPublicKey    私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_009(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        return sdfService.encryptPrivateKey_009(pucPrivateKey, subjectPublicKey, pucPublicKey);
    }

    /**
     * 加密私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 客户端公钥
     * @param pucPublicKey    私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_0000(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        return sdfService.encryptPrivateKey_0000(pucPrivateKey, subjectPublicKey, pucPublicKey);
    }

    /**
     * 加密私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 客户端公钥
     * @param pucPublicKey    私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_0016(String pucPrivateKey, byte[] subjectPublicKey, String pucPublicKey) throws Exception {
        return sdfService.encryptPrivateKey_0016(pucPrivateKey, subjectPublicKey, pucPublicKey);
    }
    /**
     * 加密导出私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[] encPrivateKey_RSA(String pucPrivateKey, PublicKey subjectPublicKey) {
        // String and byte[] forms of the private key each go to the matching service overload;
        // neither declares a checked exception.
        return sdfService.encPrivateKey_RSA(pucPrivateKey, subjectPublicKey);
    }
    /**
     * 加密导出私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[]  encPrivateKey_RSA(byte[] pucPrivateKey, PublicKey subjectPublicKey){
        return sdfService.encPrivateKey_RSA(pucPrivateKey,subjectPublicKey);
    }

    /**
     * 加密ExECC私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[] encPrivateKey_ExECC(String pucPrivateKey, PublicKey subjectPublicKey) {
        return sdfService.encPrivateKey_ExECC(pucPrivateKey, subjectPublicKey);
    }

    /**
     * 加密私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 客户端公钥
     * @param pucPublicKey    私钥对应的公钥
     * @return
     */
    public byte[] encryptPrivateKey_Ex(String pucPrivateKey, String subjectPublicKey, byte[] pucPublicKey) throws Exception {
        // Unlike the other wrapping methods, the client key here is a String and the matching
        // public key a byte[].
        return sdfService.encryptPrivateKey_Ex(pucPrivateKey, subjectPublicKey, pucPublicKey);
    }

    /**
     * 加密导出私钥
     *
     * @param pucPrivateKey   私钥
     * @param subjectPublicKey 加密公钥
     */
    public byte[] encPrivateKeyRSA_Ex(String pucPrivateKey, PublicKey subjectPublicKey) {
        return sdfService.encPrivateKeyRSA_Ex(pucPrivateKey, subjectPublicKey);
    }

    public void destroy() throws Exception {
        // Releases whatever the service holds; calls made afterwards depend on how that
        // implementation treats a destroyed service.
        sdfService.destroy();
    }
}
