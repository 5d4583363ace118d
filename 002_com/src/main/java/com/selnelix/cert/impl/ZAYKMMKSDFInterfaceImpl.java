/*
 * Imports SM2 and symmetric keys into an MMK device. It borrows a device from a single pool that
 * is created on first use and shared by all calls. Each import converts the caller's bytes into
 * device key structures, calls the device, and returns the borrowed object in a finally block.
 */
package com.selnelix.cert.impl;

import com.selnelix.cert.encoders.Base64ZAYKDecoder;
import com.selnelix.cert.pool.ObjectFactory;
import com.selnelix.cert.pool.ObjectPool;
import com.selnelix.cert.pool.PoolConfig;
import com.selnelix.cert.pool.Poolable;
import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.MMKSDFDEVICE;
import com.selnelix.cert.service.SDFMMKInterface;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZAYKMMKSDFInterfaceImpl implements SDFMMKInterface {
    /**
     * Shared by all instances; it stays null until the first init call creates it.
     */
    static ObjectPool objectPool = null;

    private static final Logger log = LoggerFactory.getLogger(ZAYKMMKSDFInterfaceImpl.class);

    /**
     * The class lock ensures that concurrent first calls build only one pool.
     */
    private static synchronized ObjectPool init() {
        if (objectPool == null) {
            PoolConfig config = new PoolConfig();
            config.setPartitionSize(1)
                    .setMinSize(2)
                    .setMaxSize(5)
                    .setMaxIdleMilliseconds(5 * 1000)
                    .setScavengeIntervalMilliseconds(5 * 1000)
                    .setScavengeRatio(0.5);
            // Each new pooled device is created and initialized at once; destroy does nothing, and
            // validate accepts every object, so pooled devices are never rejected.
            ObjectFactory<MMKSDFDEVICE> factory = new ObjectFactory<MMKSDFDEVICE>() {
                @Override
                public MMKSDFDEVICE create() throws Exception {
                    MMKSDFDEVICE device = new MMKSDFDEVICE();
                    int ret = device.Init();
                    System.out.println("初始化连接池：" + ret + "-" + device);
                    return device;
                }

                @Override
                public void destroy(MMKSDFDEVICE o) throws Exception {
                }

                @Override
                public boolean validate(MMKSDFDEVICE o) {
                    return true;
                }
            };
            objectPool = new ObjectPool(config, factory);
        }
        return objectPool;
    }

    @Override
    public int SDF_ImportKeyPair_ECC(int uiKeyIndex, int uiAlgID, byte[] pucPrivateKey) throws Exception {
        ObjectPool objectPool = init();
        // The borrow happens before the try block, so if borrowing fails nothing is returned to
        // the pool.
        Poolable<MMKSDFDEVICE> obj = objectPool.borrowObject();
        MMKSDFDEVICE mmksdfdevice = obj.getObject();
        try {
            // first 64 bytes hold the public key, the next 32 the private key
            ECCrefPublicKey publicKey = new ECCrefPublicKey();
            // The 64-byte slice supplies x from bytes 0–31 and y from bytes 32–63, which the
            // decoder stores at offset 32 of each coordinate array.
            Base64ZAYKDecoder.ZAYKSDFDEVICECCrefPublicKeyDecoder(Arrays.copyOfRange(pucPrivateKey, 0, 64), publicKey);
            ECCrefPrivateKey priKey = new ECCrefPrivateKey();
            priKey.bits = 256;
            // Bytes 64–95 become the private scalar at offset 32 of D. Input shorter than 96 bytes
            // throws here, and the catch rewraps the error.
            System.arraycopy(pucPrivateKey, 64, priKey.D, 32, 32);

            return mmksdfdevice.SDF_ImportKeyPair_ECC(uiKeyIndex, uiAlgID, priKey, publicKey);
        } catch (Exception e) {
            throw new Exception("导入SM2 密钥对失败：【%s】" + e.getMessage());
        } finally {
            // The device goes back to the pool whether the import returned normally or threw.
            objectPool.returnObject(obj);
        }
    }

    @Override
    public int SDF_ImportKeyPair_RSA(int uiKeyIndex, int uiAlgID, String pucPrivateKey) {
        return 0;
    }

    @Override
    public int SDF_ImportKey_Ex(int uiKeyIndex, byte[] pucKey, int uiKeyLength) throws Exception {
        ObjectPool objectPool = init();
        Poolable<MMKSDFDEVICE> obj = objectPool.borrowObject();
        MMKSDFDEVICE mmksdfdevice = obj.getObject();
        try {
            // The device call is given a fixed length of 16.
            return mmksdfdevice.SDF_ImportKey_Ex(uiKeyIndex, pucKey, 16);
        } catch (Exception e) {
            throw new Exception("导入对称 密钥对失败：【%s】" + e.getMessage());
        } finally {
            objectPool.returnObject(obj);
        }
    }
}
