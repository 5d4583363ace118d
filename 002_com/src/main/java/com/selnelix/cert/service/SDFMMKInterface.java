package com.selnelix.cert.service;

/**
 * 密码代办接口
 */
public interface SDFMMKInterface {
    /**
     * 导入加密私钥
     *
     * @param uiKeyIndex  密钥索引值
     * @param uiKeyLength 密钥长度
     * @param keyData     密钥对数据
     * @return
     * @throws Exception
     */
    public int SDF_ImportKeyPair_ECC(int uiKeyIndex, int uiKeyLength, byte[] keyData) throws Exception;

    /**
     * 代办产生密钥对保存
     *
     * @param uiKeyIndex  密钥索引
     * @param uiKeyLength 密钥长度
     * @param Password    密钥对权限管理码
     * @return
     */
    public int SDF_ImportKeyPair_RSA(int uiKeyIndex, int uiKeyLength, String Password);

    /**
     * 由密文恢复密钥
     *
     * @param uiKeyIndex     密钥索引值
     * @param pucEncryptData 加密数据
     * @param uiEncryptLen   加密数据长度
     * @return
     * @throws Exception
     */
    public int SDF_ImportKey_Ex(int uiKeyIndex, byte[] pucEncryptData, int uiEncryptLen) throws Exception;

}
