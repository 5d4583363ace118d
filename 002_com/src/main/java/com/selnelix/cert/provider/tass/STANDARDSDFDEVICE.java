/*
 * Wraps the native SDF cryptographic device library, reached through TassSDFLibrary over JNA, in
 * Java methods that take byte arrays and return status codes or result bytes. Init opens a device
 * and then a session and keeps both handles in fields. Every later call passes the session handle,
 * so Init must run first and Final, which closes the session and then the device, last. Each
 * wrapper turns Java arrays into ByteBuffer or IntBuffer arguments and throws an Exception on any
 * non-zero status. Methods that use a stored private key get and release an access right around
 * the call, while padding and digest prefixing for symmetric and RSA operations are done in Java.
 */
package com.selnelix.cert.provider.tass;

import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

/**
 * 设备管理类
 *
 */

public class STANDARDSDFDEVICE

{

    /**
     * Out-parameter filled by SDF_OpenDevice in Init; its value is later copied into
     * hDeviceHandle.
     */
    private PointerByReference phDeviceHandle;

    /**
     * Out-parameter filled by SDF_OpenSession in Init; its value is later copied into
     * hSessionHandle.
     */
    private PointerByReference phSessionHandle;

    /**
     * Device handle closed by Final; it stays null until Init has opened both the device and the
     * session.
     */
    private Pointer hDeviceHandle;

    /**
     * Session handle passed to every device call after Init; any operation called before Init
     * passes null to the native library.
     */
    private Pointer hSessionHandle;

    /**
     * Prefix tables placed in front of a digest; ZAYK_Digest declares local arrays with the same
     * names and bytes, so editing these fields does not change its output.
     */
    private static final byte[] MD2_ASN_DATA =

            {

                    0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x02, 0x05, 0x00, 0x04, 0x10

            };

    private static final byte[] MD4_ASN_DATA =

            {

                    0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x04, 0x05, 0x00, 0x04, 0x10

            };

    private static final byte[] MD5_ASN_DATA =

            {

                    0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10

            };

    private static final byte[] SHA1_ASN_DATA =

            {

                    0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14

            };

    private static final byte[] SHA256_ASN_DATA =

            {

                    0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20

            };

    private static final byte[] SHA384_ASN_DATA =

            {

                    0x30, 0x41, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05, 0x00, 0x04, 0x30

            };

    private static final byte[] SHA512_ASN_DATA =

            {

                    0x30, 0x51, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40

            };

    public STANDARDSDFDEVICE()

    {

    }

    /**
     * The session is opened on the device pointer just returned, so the device must be opened
     * first; the returned value is 0 whenever no exception is thrown.
     */
    public int Init()

            throws Exception

    {

        //打开设备

        phDeviceHandle = new PointerByReference();

        //打开设备句柄

        int rv = TassSDFLibrary.SDF_OpenDevice(phDeviceHandle);

        // The library reports success as 0; any other status is appended in hex to the exception
        // message.
        if (rv != 0)

        {

            throw new Exception("SDF_OpenDevice ERROR!" + Integer.toHexString(rv));

        }

        phSessionHandle = new PointerByReference();

        //打开Session句柄

        rv = TassSDFLibrary.SDF_OpenSession(phDeviceHandle.getValue(), phSessionHandle);

        if (rv != 0)

        {

            throw new Exception("SDF_OpenDevice ERROR!" + Integer.toHexString(rv));

        }

        // Both handles are copied into plain Pointer fields only after both opens have returned 0.
        hDeviceHandle = phDeviceHandle.getValue();

        hSessionHandle = phSessionHandle.getValue();

        return rv;

    }

    /**
     * The native call fills pucPublicKey and pucPrivateKey in place; uiAlgID and uiKeyBits are
     * passed through unchanged.
     */
    public int SDF_GenerateKeyPair_ECC(int uiAlgID, int uiKeyBits, ECCrefPublicKey pucPublicKey, ECCrefPrivateKey pucPrivateKey)

            throws Exception

    {

        int rv = TassSDFLibrary.SDF_GenerateKeyPair_ECC(hSessionHandle, uiAlgID, uiKeyBits, pucPublicKey, pucPrivateKey);

        if (rv != 0)

        {

            throw new Exception("SDF_GenerateKeyPair_ECC ERROR!");

        }

        return rv;

    }

    /**
     * Closes in the reverse order of Init; if closing the session fails, the exception is thrown
     * before SDF_CloseDevice is reached, so the device handle is not closed.
     */
    public int Final()

            throws Exception

    {

        //关闭Session句柄

        int rv = TassSDFLibrary.SDF_CloseSession(hSessionHandle);

        if (rv != 0)

        {

            throw new Exception("SDF_CloseSession ERROR!" + Integer.toHexString(rv));

        }

        //关闭设备句柄

        rv = TassSDFLibrary.SDF_CloseDevice(hDeviceHandle);

        if (rv != 0)

        {

            throw new Exception("SDF_CloseSession ERROR!" + Integer.toHexString(rv));

        }

        return rv;

    }

    /**
     * The first uiLength bytes of random receive device-generated bytes; e.g. a 16-byte array with
     * uiLength 32 fails the length check before any native call.
     */
    public int SDF_GenerateRandom(int uiLength, byte[] random)

            throws Exception

    {

        int rv = 0;

        if (random.length < uiLength)

        {

            rv = -1;

            throw new Exception("random.length < uiLength");

        }

        // The buffer is backed by random itself and the method returns no bytes, so the caller
        // sees the result only through this array.
        ByteBuffer pucRandom = ByteBuffer.wrap(random);

        rv = TassSDFLibrary.SDF_GenerateRandom(hSessionHandle, uiLength, pucRandom);

        if (rv != 0)

        {

            throw new Exception("SDF_GenerateRandom ERROR!rv=" + rv);

        }

        return rv;

    }

    /**
     * 使用内部存储的ECC密钥加密数据，运算前获取、运算后释放私钥访问权限。
     * 成功返回0，失败抛出异常。
     */

    public int SDF_InternalEncrypt_ECC(int uiIPKIndex, int uiAlgID, byte[] data, STANDARDDEVICEECCCipher pucEncData)

            throws Exception

    {

        ByteBuffer pucData = ByteBuffer.wrap(data);

        int uiDataLength = data.length;

        // Access value for the stored private key, taken from the literal in the platform default
        // charset.
        byte[] passData = "<key-access-password>".getBytes();

        // The access right for the key at uiIPKIndex is requested on the session first; its status
        // is not checked here, so a refusal shows up only as a failing encrypt status.
        TassSDFLibrary.SDF_GetPrivateKeyAccessRight(hSessionHandle, uiIPKIndex, ByteBuffer.wrap(passData), passData.length);

        int rv = TassSDFLibrary.SDF_InternalEncrypt_ECC(hSessionHandle, uiIPKIndex, uiAlgID, pucData, uiDataLength, pucEncData);

        // The release happens right after the operation and before rv is examined, so it runs on
        // both success and failure.
        TassSDFLibrary.SDF_ReleasePrivateKeyAccessRight(hSessionHandle, uiIPKIndex);

        if (rv != 0)

        {

            TassSDFLibrary.SDF_ReleasePrivateKeyAccessRight(hSessionHandle, uiIPKIndex);

            throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + Integer.toHexString(rv));

        }

        return rv;

    }

    /**
     * 使用内部存储的ECC私钥解密数据，运算前获取、运算后释放私钥访问权限。
     * 返回解密后的数据，失败抛出异常。
     */

    public byte[] SDF_InternalDecrypt_ECC(int uiISKIndex, int uiAlgID, STANDARDDEVICEECCCipher pucEncData)

            throws Exception

    {

        // The output buffer is sized from the L field of the cipher structure; the real plaintext
        // length comes back through puiDataLength.
        ByteBuffer pucData = ByteBuffer.allocate(pucEncData.L);

        IntBuffer puiDataLength = IntBuffer.allocate(1);

        byte[] passData = "<key-access-password>".getBytes();

        TassSDFLibrary.SDF_GetPrivateKeyAccessRight(hSessionHandle, uiISKIndex, ByteBuffer.wrap(passData), passData.length);

        int rv = TassSDFLibrary.SDF_InternalDecrypt_ECC(hSessionHandle, uiISKIndex, uiAlgID, pucEncData, pucData, puiDataLength);

        TassSDFLibrary.SDF_ReleasePrivateKeyAccessRight(hSessionHandle, uiISKIndex);

        if (rv != 0)

        {

            TassSDFLibrary.SDF_ReleasePrivateKeyAccessRight(hSessionHandle, uiISKIndex);

            throw new Exception("SDF_InternalDecrypt_ECC ERROR!rv=" + Integer.toHexString(rv));

        }

        // Only as many bytes as the device reports are copied out; e.g. L of 32 with a reported
        // length of 20 yields a 20-byte array.
        int len = puiDataLength.get(0);

        byte[] ov = new byte[len];

        pucData.get(ov, 0, len);

        return ov;

    }

    /**
     * The native call fills pucPublicKey in place with the signing public key stored at
     * uiKeyIndex.
     */
    public int SDF_ExportSignPublicKey_ECC(int uiKeyIndex, ECCrefPublicKey pucPublicKey)

            throws Exception

    {

        //导出签名公钥

        int rv = TassSDFLibrary.SDF_ExportSignPublicKey_ECC(hSessionHandle, uiKeyIndex, pucPublicKey);

        if (rv != 0)

        {

            throw new Exception("SDF_ExportSignPublicKey_ECC ERROR!");

        }

        return rv;

    }

    /*
     * 杂凑运算初始化。
     * pucPublicKey为签名者的公钥，pucID为签名者的ID，pucID可为空。
     * 成功返回0，失败抛出异常。
     */

    public int SDF_HashInit(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucID)

            throws Exception

    {

        // With a null ID, a null buffer and length 0 go to the device; otherwise the array and its
        // full length are passed. The hash state lives in the session, so HashInit must come
        // before any HashUpdate or HashFinal on it.
        ByteBuffer pucIDInput = null;

        int uiIDLength = 0;

        if (pucID != null)

        {

            pucIDInput = ByteBuffer.wrap(pucID);

            uiIDLength = pucID.length;

        }

        int rv = TassSDFLibrary.SDF_HashInit(hSessionHandle, uiAlgID, pucPublicKey, pucIDInput, uiIDLength);

        if (rv != 0)

        {

            throw new Exception("SDF_HashInit ERROR!" + Integer.toHexString(rv));

        }

        return rv;

    }

    /**
     * 多包杂凑运算，输入待杂凑的数据。
     * 成功返回0，失败抛出异常。
     */

    public int SDF_HashUpdate(byte[] pucData)

            throws Exception

    {

        // Each call feeds one chunk, and any number of updates may run between HashInit and
        // HashFinal.
        ByteBuffer pucDataInput = ByteBuffer.wrap(pucData);

        int uiDataLength = pucData.length;

        int rv = TassSDFLibrary.SDF_HashUpdate(hSessionHandle, pucDataInput, uiDataLength);

        if (rv != 0)

        {

            throw new Exception("SDF_HashUpdate ERROR!" + rv);

        }

        return rv;

    }

    /**
     * 杂凑运算结束，结果写入pucHash。
     * 返回杂凑数据实际长度，单位字节；失败抛出异常。
     */

    public int SDF_HashFinal(byte[] pucHash)

            throws Exception

    {

        // The length works both ways: it goes in as the capacity of pucHash and comes back as the
        // real digest length; e.g. a 64-byte array with a 32-byte result returns 32.
        ByteBuffer pucHashInput = ByteBuffer.wrap(pucHash);

        IntBuffer puiHashLength = IntBuffer.allocate(1);

        puiHashLength.array()[0] = pucHash.length;

        int rv = TassSDFLibrary.SDF_HashFinal(hSessionHandle, pucHashInput, puiHashLength);

        if (rv != 0)

        {

            throw new Exception("SDF_HashFinal ERROR!");

        }

        // get() reads at position 0, the slot the device overwrote.
        return (puiHashLength.get());

    }

    /**
     * 使用内部私钥对数据进行ECC签名，签名结果写入pucSignature。
     * 成功返回0，失败抛出异常。
     */

    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data, ECCSignature pucSignature)

            throws Exception

    {

        // The data is passed to the device as given with no hashing here, so the caller must
        // supply the input the device expects to sign.
        ByteBuffer pucData = ByteBuffer.wrap(data);

        int uiDataLength = data.length;

        byte[] passData = "<key-access-password>".getBytes();

        TassSDFLibrary.SDF_GetPrivateKeyAccessRight(hSessionHandle, uiISKIndex, ByteBuffer.wrap(passData), passData.length);

        int rv = TassSDFLibrary.SDF_InternalSign_ECC(hSessionHandle, uiISKIndex, pucData, uiDataLength, pucSignature);

        TassSDFLibrary.SDF_ReleasePrivateKeyAccessRight(hSessionHandle, uiISKIndex);

        if (rv != 0)

        {

            TassSDFLibrary.SDF_ReleasePrivateKeyAccessRight(hSessionHandle, uiISKIndex);

            throw new Exception("SDF_InternalSign_ECC ERROR!");

        }

        return rv;

    }

    /**
     * 使用外部ECC公钥验证签名。
     * 成功返回0，验证失败抛出异常。
     */

    public int SDF_ExternalVerify_ECC(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] data, ECCSignature pucSignature)

            throws Exception

    {

        ByteBuffer pucDataInput = ByteBuffer.wrap(data);

        int uiInputLength = data.length;

        int rv = TassSDFLibrary.SDF_ExternalVerify_ECC(hSessionHandle, uiAlgID, pucPublicKey, pucDataInput, uiInputLength, pucSignature);

        if (rv != 0)

        {

            // The status code is printed rather than placed in the exception message, so callers
            // catching the exception do not see it.
            System.out.println("错误码:" + rv);

            throw new Exception("SDF_ExternalVerify_ECC ERROR!");

        }

        return rv;

    }

    /**
     * 使用外部ECC公钥加密数据，加密结果写入pucEncData。
     * 成功返回0，失败抛出异常。
     */

    public int SDF_ExternalEncrypt_ECC(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] data, STANDARDDEVICEECCCipher pucEncData)

            throws Exception

    {

        ByteBuffer pucData = ByteBuffer.wrap(data);

        int uiDataLength = data.length;

        // The native call fills the pucEncData structure in place with the ciphertext.
        int rv = TassSDFLibrary.SDF_ExternalEncrypt_ECC(hSessionHandle, uiAlgID, pucPublicKey, pucData, uiDataLength, pucEncData);

        if (rv != 0)

        {

            throw new Exception("SDF_ExternalEncrypt_ECC ERROR!");

        }

        return rv;

    }

    public int SDF_ImportKey(byte[] key, PointerByReference phKeyHandle)

            throws Exception

    {

        ByteBuffer pucKey = ByteBuffer.wrap(key);

        int uiKeyLength = key.length;

        // The new key handle is written into phKeyHandle; its value is what SDF_Encrypt,
        // SDF_Decrypt and SDF_DestroyKey take as hKeyHandle.
        int rv = TassSDFLibrary.SDF_ImportKey(hSessionHandle, pucKey, uiKeyLength, phKeyHandle);

        if (rv != 0)

        {

            throw new Exception("SDF_ImportKey ERROR!");

        }

        return rv;

    }

    /**
     * Releases a key handle from SDF_ImportKey; a null handle (no key was made) is skipped.
     * Returns the device status code.
     */
    public int SDF_DestroyKey(Pointer hKeyHandle)

    {

        return hKeyHandle == null ? 0 : TassSDFLibrary.SDF_DestroyKey(hSessionHandle, hKeyHandle);

    }

    public byte[] SDF_Encrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data)

            throws Exception

    {

        ByteBuffer pucIV = ByteBuffer.wrap(iv);

        // Input is always padded first, so the device receives a whole number of 16-byte blocks;
        // e.g. 20 bytes become 32.
        data = paddingByte(data);

        int uiDataLength = data.length;

        byte[] tmpdata = new byte[uiDataLength];

        // The ciphertext buffer is the same size as the padded input, and the in/out length below
        // starts at that capacity.
        ByteBuffer pucEncData = ByteBuffer.allocate(uiDataLength);

        IntBuffer puiEncDataLength = IntBuffer.allocate(1);

        puiEncDataLength.array()[0] = uiDataLength;

        System.arraycopy(data, 0, tmpdata, 0, data.length);

        ByteBuffer pucData = ByteBuffer.wrap(tmpdata);

        int rv = TassSDFLibrary.SDF_Encrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV, pucData, uiDataLength, pucEncData, puiEncDataLength);

        if (rv != 0)

        {

            throw new Exception("SDF_Encrypt ERROR!" + rv);

        }

        // The device reports the real ciphertext length, and only that many bytes are returned.
        int len = puiEncDataLength.get(0);

        byte[] ov = new byte[len];

        pucEncData.get(ov, 0, len);

        return (ov);

    }

    public byte[] SDF_Decrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data)

            throws Exception

    {

        ByteBuffer pucIV = ByteBuffer.wrap(iv);

        // The plaintext buffer is the same size as the ciphertext, since removing the padding
        // never makes the result longer.
        ByteBuffer pucEncData = ByteBuffer.wrap(data);

        int uiEncDataLength = data.length;

        ByteBuffer pucData = ByteBuffer.allocate(uiEncDataLength);

        IntBuffer puiDataLength = IntBuffer.allocate(1);

        int rv = TassSDFLibrary.SDF_Decrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV, pucEncData, uiEncDataLength, pucData, puiDataLength);

        if (rv != 0)

        {

            throw new Exception("SDF_Decrypt ERROR!");

        }

        int len = puiDataLength.get(0);

        byte[] ov = new byte[len];

        pucData.get(ov, 0, len);

        //去除填充：最后一个字节为填充长度

        int i = ov[ov.length - 1];

        // Expects data made by paddingByte, whose last byte is the pad length 1 to 16; e.g. 32
        // decrypted bytes ending in 0x0C return the first 20.
        byte[] tmpData = new byte[ov.length - i];

        System.arraycopy(ov, 0, tmpData, 0, tmpData.length);

        return tmpData;

    }

    /**
     * 按16字节分组填充，每个填充字节的值为填充长度；
     * 长度已是16的倍数时补满一整组。
     */

    public static byte[] paddingByte(byte[] bt)

    {

        // Always adds 1 to 16 bytes; e.g. 20 bytes: 20 % 16 = 4, so 12 bytes of 0x0C give 32; 32
        // bytes gain 16 bytes of 0x10 for 48; an empty array becomes 16 bytes of 0x10.
        int len = bt.length;

        byte[] tmpByte = null;

        int paddinglen = 0;

        if (len % 16 == 0)

        {

            paddinglen = 16;

        }

        else

        {

            paddinglen = 16 - len % 16;

        }

        tmpByte = new byte[paddinglen];

        for (int i = 0; i < paddinglen; i++)

        {

            tmpByte[i] = (byte) paddinglen;

        }

        byte[] encByte = new byte[len + tmpByte.length];

        System.arraycopy(bt, 0, encByte, 0, len);

        System.arraycopy(tmpByte, 0, encByte, len, tmpByte.length);

        return encByte;

    }

    /**
     * Same device call as SDF_Encrypt but with no padding step, so the caller must supply a data
     * length the chosen algorithm accepts; the output buffer matches the input length.
     */
    public byte[] SDF_Encrypt_NotToPadding(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data)

            throws Exception

    {

        ByteBuffer pucIV = ByteBuffer.wrap(iv);

        int uiDataLength = data.length;

        byte[] tmpdata = new byte[uiDataLength];

        ByteBuffer pucEncData = ByteBuffer.allocate(uiDataLength);

        IntBuffer puiEncDataLength = IntBuffer.allocate(1);

        puiEncDataLength.array()[0] = uiDataLength;

        System.arraycopy(data, 0, tmpdata, 0, data.length);

        ByteBuffer pucData = ByteBuffer.wrap(tmpdata);

        int rv = TassSDFLibrary.SDF_Encrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV, pucData, uiDataLength, pucEncData, puiEncDataLength);

        if (rv != 0)

        {

            throw new Exception("SDF_Encrypt ERROR!" + rv);

        }

        int len = puiEncDataLength.get(0);

        byte[] ov = new byte[len];

        pucEncData.get(ov, 0, len);

        return (ov);

    }

    /**
     * 导出签名公钥
     */

    public int SDF_ExportSignPublicKey_RSA(int keyIndex, RSArefPublicKey issuerPublicKey)

            throws Exception

    {

        // The native call fills issuerPublicKey in place with the RSA signing public key stored at
        // keyIndex.
        int rv = TassSDFLibrary.SDF_ExportSignPublicKey_RSA(hSessionHandle, keyIndex, issuerPublicKey);

        if (rv != 0)

        {

            throw new Exception("SDF_ExportSignPublicKey_ECC ERROR!");

        }

        return rv;

    }

    /**
     * 用指定索引的私钥进行运算：
     * 对数据做SHA256摘要并加DigestInfo头，按块类型1填充到256字节后交给设备运算。
     */

    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex, byte[] data)

            throws Exception

    {

        // Returns the 19-byte SHA256 prefix plus the 32-byte digest, 51 bytes in all.
        byte[] sha256s = ZAYK_Digest("SHA256", data);

        byte[] pad = new byte[0];

        try

        {

            // 51 bytes is well under the limit of 256 - 11 = 245, so with this input pad does not
            // throw; the block is always 256 bytes and suits only a key whose modulus is 256
            // bytes.
            pad = pad(1, sha256s, 256);

        } catch (BadPaddingException e)

        {

            e.printStackTrace();

        }

        ByteBuffer pucDataInput = ByteBuffer.wrap(pad);

        int uiInputLength = pad.length;

        // The output buffer is given the input length, 256 bytes; the device reports how many it
        // wrote through puiOutputLength.
        ByteBuffer pucDataOut = ByteBuffer.allocate(pad.length);

        IntByReference puiOutputLength = new IntByReference(0);

        int rv = TassSDFLibrary.SDF_InternalPrivateKeyOperation_RSA(hSessionHandle, uiISKIndex, pucDataInput, uiInputLength, pucDataOut, puiOutputLength);

        if (rv != 0)

        {

            throw new Exception("SDF_InternalPrivateKeyOperation_RSA ERROR!rv=" + Integer.toHexString(rv));

        }

        int len = puiOutputLength.getValue();

        byte[] pucDataOutput = new byte[len];

        pucDataOut.get(pucDataOutput, 0, len);

        return pucDataOutput;

    }

    /**
     * 摘要，结果前附DigestInfo头；不支持的算法返回null
     */

    public byte[] ZAYK_Digest(String alg, byte[] inEncData)

    {

        // These locals shadow the class fields. Only MD2, MD5, SHA1 and SHA256 have branches,
        // matched case-insensitively; any other name, a null argument or a digest exception gives
        // null.
        byte[] MD2_ASN_DATA =

                {

                        0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x02, 0x05, 0x00, 0x04, 0x10

                };

        byte[] MD4_ASN_DATA =

                {

                        0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x04, 0x05, 0x00, 0x04, 0x10

                };

        byte[] MD5_ASN_DATA =

                {

                        0x30, 0x20, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10

                };

        byte[] SHA1_ASN_DATA =

                {

                        0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14

                };

        byte[] SHA256_ASN_DATA =

                {

                        0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20

                };

        byte[] SHA384_ASN_DATA =

                {

                        0x30, 0x41, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05, 0x00, 0x04, 0x30

                };

        byte[] SHA512_ASN_DATA =

                {

                        0x30, 0x51, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40

                };

        byte[] tmp = null;

        MessageDigest md = null;

        byte[] hashData = null;

        if ((alg != null) && (inEncData != null))

        {

            try

            {

                if (alg.equalsIgnoreCase("MD2"))

                {

                    md = MessageDigest.getInstance("MD2");

                    md.update(inEncData);

                    hashData = md.digest();

                    tmp = new byte[hashData.length + MD2_ASN_DATA.length];

                    System.arraycopy(MD2_ASN_DATA, 0, tmp, 0, MD2_ASN_DATA.length);

                    System.arraycopy(hashData, 0, tmp, MD2_ASN_DATA.length, hashData.length);

                    return tmp;

                }

                else if (alg.equalsIgnoreCase("MD5"))

                {

                    md = MessageDigest.getInstance("MD5");

                    md.update(inEncData);

                    hashData = md.digest();

                    tmp = new byte[hashData.length + MD5_ASN_DATA.length];

                    System.arraycopy(MD5_ASN_DATA, 0, tmp, 0, MD5_ASN_DATA.length);

                    System.arraycopy(hashData, 0, tmp, MD5_ASN_DATA.length, hashData.length);

                    return tmp;

                }

                else if (alg.equalsIgnoreCase("SHA1"))

                {

                    md = MessageDigest.getInstance("SHA1");

                    md.update(inEncData);

                    hashData = md.digest();

                    // Result is prefix then digest; e.g. for SHA1 the 15-byte prefix and 20-byte
                    // digest make 35 bytes.
                    tmp = new byte[hashData.length + SHA1_ASN_DATA.length];

                    System.arraycopy(SHA1_ASN_DATA, 0, tmp, 0, SHA1_ASN_DATA.length);

                    System.arraycopy(hashData, 0, tmp, SHA1_ASN_DATA.length, hashData.length);

                    return tmp;

                }

                else if (alg.equalsIgnoreCase("SHA256"))

                {

                    md = MessageDigest.getInstance("SHA-256");

                    md.update(inEncData);

                    hashData = md.digest();

                    tmp = new byte[hashData.length + SHA256_ASN_DATA.length];

                    System.arraycopy(SHA256_ASN_DATA, 0, tmp, 0, SHA256_ASN_DATA.length);

                    System.arraycopy(hashData, 0, tmp, SHA256_ASN_DATA.length, hashData.length);

                    return tmp;

                }

            } catch (Exception e)

            {

                return null;

            }

        }

        return null;

    }

    /**
     * Builds a k-byte block laid out as 0, type, padLen padding bytes, 0, input; e.g. k 256 and 51
     * input bytes give padLen 202, padding at indexes 2 to 203, a zero at 204 and the input from
     * 205 to 255.
     */
    public static byte[] pad(int type, byte[] input, int modulusLen)

            throws BadPaddingException

    {

        int k = modulusLen;

        byte[] ed = new byte[k];

        // Requiring input length no more than k - 11 keeps padLen at 8 or more.
        if (input.length > k - 11) throw new BadPaddingException("Data too long for this modulus!");

        int padLen = k - 3 - input.length;

        // Marks the zero separator between padding and input; the copy below starts right after
        // it.
        ed[(2 + padLen)] = 0;

        ed[0] = 0;

        switch (type)

        {

            case 0:

                ed[1] = 0;

                // Type 0 stores padLen - 1 in the first padding byte and zeros in the rest.
                ed[2] = ((byte) (padLen - 1));

                for (int i = 3; i < 2 + padLen; i++)

                {

                    ed[i] = 0;

                }

                break;

            case 1:

                ed[1] = 1;

                for (int i = 2; i < 2 + padLen; i++)

                {

                    // Type 1 padding bytes are all 0xFF, written as -1.
                    ed[i] = -1;

                }

                break;

            case 2:

                ed[1] = 2;

                byte[] b = new byte[1];

                SecureRandom sr = new SecureRandom();

                for (int i = 2; i < 2 + padLen; i++)

                {

                    b[0] = 0;

                    // Each random byte is redrawn until non-zero, so type 2 padding never contains
                    // the separator value 0.
                    while (b[0] == 0)

                    {

                        sr.nextBytes(b);

                    }

                    ed[i] = b[0];

                }

                break;

            default:

                throw new BadPaddingException("Wrong block type when padding!");

        }

        System.arraycopy(input, 0, ed, padLen + 3, input.length);

        return ed;

    }

    /**
     * 生成RSA密钥对
     */

    public int SDF_GenerateKeyPair_RSA(int uiKeyBits, RSArefPublicKey pucPublicKey, RSArefPrivateKey pucPrivateKey)

            throws Exception

    {

        // The native call fills pucPublicKey and pucPrivateKey in place with the new RSA key pair.
        int rv = TassSDFLibrary.SDF_GenerateKeyPair_RSA(hSessionHandle, uiKeyBits, pucPublicKey, pucPrivateKey);

        STANDARDDSUtil.RSArefPrivateKeyTobyte(pucPrivateKey);

        if (rv != 0)

        {

            throw new Exception("SDF_GenerateKeyPair_RSA ERROR!");

        }

        return rv;

    }

}
