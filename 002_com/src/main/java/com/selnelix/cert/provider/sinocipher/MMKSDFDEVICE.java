package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 设备管理类 of the key-management (MMK) card, MMKSDFLibrary: one device handle and one session,
 * used to import key pairs and symmetric keys under a key index.
 */
public class MMKSDFDEVICE {

    private Pointer hDeviceHandle;

    private Pointer hSessionHandle;

    public MMKSDFDEVICE() {
    }

    public int Init() throws Exception {
        PointerByReference phDeviceHandle = new PointerByReference();
        int rv = MMKSDFLibrary.SDF_OpenDevice(phDeviceHandle);
        if (rv != MMKSDFLibrary.SDR_OK) {
            throw new Exception("SDF_OpenDevice ERROR!" + Integer.toHexString(rv));
        }
        PointerByReference phSessionHandle = new PointerByReference();
        rv = MMKSDFLibrary.SDF_OpenSession(phDeviceHandle.getValue(), phSessionHandle);
        if (rv != MMKSDFLibrary.SDR_OK) {
            MMKSDFLibrary.SDF_CloseDevice(phDeviceHandle.getValue());
            throw new Exception("SDF_OpenSession ERROR!" + Integer.toHexString(rv));
        }
        hDeviceHandle = phDeviceHandle.getValue();
        hSessionHandle = phSessionHandle.getValue();
        return rv;
    }

    /**
     * 导入ECC密钥对到密钥索引 uiKeyIndex (uiAlgID SGD_SM2_1 sign / SGD_SM2_3 enc); returns the
     * device status code.
     */
    public int SDF_ImportKeyPair_ECC(int uiKeyIndex, int uiAlgID, ECCrefPrivateKey pucPrivateKey, ECCrefPublicKey pucPublicKey) {
        return MMKSDFLibrary.SDF_ImportKeyPair_ECC(hSessionHandle, uiKeyIndex, uiAlgID, pucPrivateKey, pucPublicKey);
    }

    /**
     * 导入对称密钥 (the first uiKeyLength bytes of pucKey, an SM4 key) to key index uiKeyIndex;
     * returns the device status code.
     */
    public int SDF_ImportKey_Ex(int uiKeyIndex, byte[] pucKey, int uiKeyLength) {
        ByteBuffer key = ByteBuffer.wrap(Arrays.copyOf(pucKey, uiKeyLength));
        return MMKSDFLibrary.SDF_ImportKey_Ex(hSessionHandle, uiKeyIndex, key, MMKSDFLibrary.SGD_SMS4_ECB);
    }
}
