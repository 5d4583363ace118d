/*
 * Wraps one device and one session of a native library reached through SWSDSLibrary. Init opens
 * the device, then a session on it, and stores both handles; every other wrapper passes the stored
 * session handle, so Init runs first, and Final closes both. Wrappers turn Java arrays into
 * ByteBuffer or IntBuffer arguments and throw an Exception on a nonzero return code, most with the
 * code in hex. They then either return the code or copy the reported number of output bytes into a
 * new array. Helper methods add 16-byte block padding before symmetric encryption and build the
 * padded, digest-prefixed 256-byte block that SDF_InternalPrivateKeyOperation_RSA sends.
 */
package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;

public class SWSDSDEVICE {

    /**
     * Out-parameters that receive the device and session handles from the native open calls; Init
     * reads them with getValue.
     */
    private PointerByReference phDeviceHandle;
    private PointerByReference phSessionHandle;
    /**
     * Plain handles, set only after both opens in Init succeed and null until then; Final and
     * every wrapper pass them straight to the native calls.
     */
    private Pointer hDeviceHandle;
    private Pointer hSessionHandle;
    /**
     * Holds the last nonzero return code from the calls that record it: Init,
     * SDF_GenerateKeyPair_ECC and SDF_Decrypt. Other failures leave it unchanged, and a success
     * never resets it to 0.
     */
    public int crv = 0;

    /**
     * open the device and session
     *
     * @throws Exception
     */
    public int Init() throws Exception {
        // The device is opened first because the session is opened on the handle this call writes
        // into phDeviceHandle.
        phDeviceHandle = new PointerByReference();
        int rv = SWSDSLibrary.SDF_OpenDevice(phDeviceHandle);
        // The code is kept in crv before throwing, so a caller that catches the Exception can
        // still read it.
        if (rv != 0) {
            crv = rv;
            throw new Exception("SDF_OpenDevice ERROR!" + Integer.toHexString(rv));
        }
        phSessionHandle = new PointerByReference();
        // The session is opened on the device handle read directly from the out-parameter, since
        // the plain field is not set yet.
        rv = SWSDSLibrary.SDF_OpenSession(phDeviceHandle.getValue(), phSessionHandle);
        if (rv != 0) {
            crv = rv;
            throw new Exception("SDF_OpenSession ERROR!");
        }
        // Both handles are stored only after both opens succeed; rv is 0 at this point, so Init
        // returns 0 whenever it returns.
        hDeviceHandle = phDeviceHandle.getValue();
        hSessionHandle = phSessionHandle.getValue();
        return rv;
    }

    /**
     * close the device and session
     *
     * @throws Exception
     */
    public int Final() throws Exception {
        // Closes the session before the device; the session's code is overwritten, so only the
        // device-close code is returned, and neither failure throws.
        int rv = SWSDSLibrary.SDF_CloseSession(hSessionHandle);
        rv = SWSDSLibrary.SDF_CloseDevice(hDeviceHandle);
        return rv;
    }

    /**
     * generate ECC pubkey and prikey
     *
     * @param uiAlgID        : int
     * @param uiKeyBits      ：int
     * @param pucPublicKey   ： public key
     * @param pucPrivateKey： private key
     * @return
     * @throws Exception
     */
    public int SDF_GenerateKeyPair_ECC(int uiAlgID, int uiKeyBits, ECCrefPublicKey pucPublicKey, ECCrefPrivateKey pucPrivateKey) throws Exception {
        //用于实现传地址的例程
        int rv = SWSDSLibrary.SDF_GenerateKeyPair_ECC(hSessionHandle, uiAlgID, uiKeyBits, pucPublicKey, pucPrivateKey);
        // JNA writes the two structures to native memory before the call and reads them back after
        // it, so whatever the native side fills in shows up in the caller's objects.
        if (rv != 0) {
            crv = rv;
            throw new Exception("SDF_GenerateKeyPair_ECC ERROR!");
        }
        return rv;
    }

    /**
     * encrypt data with an internal public key
     *
     * @param uiIPKIndex   : int
     * @param uiAlgID      : int
     * @param data         : byte[]
     * @param pucEncData   ： ECCCipher
     * @return
     * @throws Exception
     */
    public int SDF_InternalEncrypt_ECC(int uiIPKIndex, int uiAlgID, byte[] data, SWSDSDEVICEECCCipher pucEncData) throws Exception {
       /* 内部公钥加密并输出*/
        ByteBuffer pucData = ByteBuffer.wrap(data);    //传入
        // The whole array is sent; a null data throws NullPointerException at wrap before any
        // native call.
        int uiDataLength = data.length;                //传入
        int rv = SWSDSLibrary.SDF_InternalEncrypt_ECC(hSessionHandle, uiIPKIndex, uiAlgID, pucData, uiDataLength, pucEncData);
        // Unlike Init, a failure here does not update crv.
        if (rv != 0) {
            throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv=" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * decrypt data with an internal private key
     *
     * @param uiISKIndex : int, the index of the private key
     * @param uiAlgID    : int, algorithm ID
     * @param pucEncData : the encrypted data
     * @return
     * @throws Exception
     */
    public byte[] SDF_InternalDecrypt_ECC(int uiISKIndex, int uiAlgID, SWSDSDEVICEECCCipher pucEncData) throws Exception {
        /*内部私钥解密*/
        ByteBuffer pucData = ByteBuffer.allocate(pucEncData.clength);    //传出
        // The output buffer holds clength bytes of the cipher structure; a reported length larger
        // than that makes the get below throw BufferUnderflowException.
        IntBuffer puiDataLength = IntBuffer.allocate(1);                 //传出

        int rv = SWSDSLibrary.SDF_InternalDecrypt_ECC(hSessionHandle, uiISKIndex, uiAlgID, pucEncData, pucData, puiDataLength);
        if (rv != 0) {
            throw new Exception("SDF_InternalDecrypt_ECC ERROR!rv=" + Integer.toHexString(rv));
        }
        // The native call writes the plaintext length into the one-element IntBuffer, and only
        // that many bytes are copied into the result.
        int len = puiDataLength.get(0);
        byte[] ov = new byte[len];
        pucData.get(ov, 0, len);
        return ov;
    }

    /**
     * call symmetric encryption service to encrypt data
     *
     * @param hKeyHandle : Pointer
     * @param uiAlgID    : int
     * @param iv         : byte[]
     * @param data       : byte[], the data needs to encrypt
     * @return
     * @throws Exception
     */
    public byte[] SDF_Encrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        ByteBuffer pucIV = ByteBuffer.wrap(iv);    //传入
        // Padding always adds 1 to 16 bytes, so a 20-byte input becomes 32 bytes and a 32-byte
        // input becomes 48.
        data = paddingByte(data);                //数据补位
        int uiDataLength = data.length;            //传入
        // The ciphertext buffer gets the padded length, and the in/out length value below starts
        // at that same capacity.
        byte[] tmpdata = new byte[uiDataLength];
        ByteBuffer pucEncData = ByteBuffer.allocate(uiDataLength);    //传出
        IntBuffer puiEncDataLength = IntBuffer.allocate(1);           //传出
        puiEncDataLength.array()[0] = uiDataLength;
        System.arraycopy(data, 0, tmpdata, 0, data.length);
        ByteBuffer pucData = ByteBuffer.wrap(tmpdata);    //传入

        int rv = SWSDSLibrary.SDF_Encrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV, pucData,
                uiDataLength, pucEncData, puiEncDataLength);
        if (rv != 0) {
            throw new Exception("SDF_Encrypt ERROR!" + Integer.toHexString(rv));
        }

        // Only the length the native side reports is copied out, so the result can be shorter than
        // the buffer.
        int len = puiEncDataLength.get(0);
        byte[] ov = new byte[len];
        pucEncData.get(ov, 0, len);
        return ov;
    }
    /**
     * call symmetric encryption service to encrypt data without padding
     *
     * @param hKeyHandle : Pointer
     * @param uiAlgID    : int
     * @param iv         : byte[]
     * @param data       : byte[], the data needs to encrypt
     * @return
     * @throws Exception
     */
    public byte[] SDF_Encrypt_NotToPadding(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        ByteBuffer pucIV = ByteBuffer.wrap(iv);    //传入
        // Unlike SDF_Encrypt, the data is sent at its own length and nothing is appended.
        int uiDataLength = data.length;            //传入
        byte[] tmpdata = new byte[uiDataLength];
        // The output buffer equals the input length, and the in/out length starts at that value,
        // as in SDF_Encrypt.
        ByteBuffer pucEncData = ByteBuffer.allocate(uiDataLength);    //传出
        IntBuffer puiEncDataLength = IntBuffer.allocate(1);           //传出
        puiEncDataLength.array()[0] = uiDataLength;
        System.arraycopy(data, 0, tmpdata, 0, data.length);
        ByteBuffer pucData = ByteBuffer.wrap(tmpdata);    //传入

        int rv = SWSDSLibrary.SDF_Encrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV, pucData,
                uiDataLength, pucEncData, puiEncDataLength);
        if (rv != 0) {
            throw new Exception("SDF_Encrypt ERROR!" + Integer.toHexString(rv));
        }

        int len = puiEncDataLength.get(0);
        byte[] ov = new byte[len];
        pucEncData.get(ov, 0, len);
        return ov;
    }

    /**
     * call symmetric decryption service to decrypt data
     *
     * @param hKeyHandle : Pointer
     * @param uiAlgID    : int
     * @param iv         : byte[]
     * @param data       : byte[], the data needs to decrypt
     * @return
     * @throws Exception
     */
    public byte[] SDF_Decrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv, byte[] data) throws Exception {
        ByteBuffer pucIV = ByteBuffer.wrap(iv);    //传入
        ByteBuffer pucEncData = ByteBuffer.wrap(data);    //传入
        int uiEncDataLength = data.length;                 //传入
        // The plaintext buffer is sized to the ciphertext length; IntBuffer.allocate leaves the
        // length value at 0 before the call.
        ByteBuffer pucData = ByteBuffer.allocate(uiEncDataLength);   //传出
        IntBuffer puiDataLength = IntBuffer.allocate(1);   //传出
        int rv = SWSDSLibrary.SDF_Decrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV,
                pucEncData, uiEncDataLength, pucData, puiDataLength);
        if (rv != 0) {
            crv = rv;
            throw new Exception("SDF_Decrypt ERROR!" + Integer.toHexString(rv));
        }
        //去除补位
        int len = puiDataLength.get(0);
        // The reported number of bytes is copied out before the padding is removed.
        byte[] ov = new byte[len];
        pucData.get(ov, 0, len);
        // The last byte is read as the count that paddingByte appended, and that many bytes are
        // dropped: a 32-byte result ending in 0x0C keeps its first 20 bytes. An empty result
        // throws ArrayIndexOutOfBoundsException here. The byte is signed, so a last byte of 0x80
        // or above gives a negative count, making tmpData longer than ov, and the copy then
        // throws.
        int i = ov[ov.length - 1];
        byte tmpData[] = new byte[ov.length - i];
        System.arraycopy(ov, 0, tmpData, 0, tmpData.length);
        return tmpData;
    }

    /**
     * 获取签名公钥
     *
     * @param uiKeyIndex
     * @param pucPublicKey
     * @return
     * @throws Exception
     */
    public int SDF_ExportSignPublicKey_ECC(int uiKeyIndex, ECCrefPublicKey pucPublicKey) throws Exception {
        // Fills the caller's public key structure for the given key index; JNA reads the native
        // writes back into it after the call.
        int rv = SWSDSLibrary.SDF_ExportSignPublicKey_ECC(hSessionHandle, uiKeyIndex, pucPublicKey);
        if (rv != 0) {
            throw new Exception("SDF_ExportSignPublicKey_ECC ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * 初始化哈希操作
     *
     * @return
     * @throws Exception
     */
    public int SDF_HashInit(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] pucID) throws Exception {
        // A null pucID is sent as a null buffer with length 0; a non-null array is sent whole.
        ByteBuffer pucIDInput = null;
        int uiIDLength = 0;
        if (pucID != null) {
            pucIDInput = ByteBuffer.wrap(pucID);
            uiIDLength = pucID.length;
        }
        int rv = SWSDSLibrary.SDF_HashInit(hSessionHandle, uiAlgID, pucPublicKey, pucIDInput, uiIDLength);
        if (rv != 0) {
            throw new Exception("SDF_HashInit ERROR!" + Integer.toHexString(rv));
        }
        // Returns the constant 0, since any nonzero code has already thrown.
        return 0;
    }

    /**
     * 多组数据的Hash运算
     *
     * @param pucData
     * @return
     * @throws Exception
     */
    public int SDF_HashUpdate(byte[] pucData) throws Exception {
        // The whole array goes to the native update on this session; a null array throws
        // NullPointerException before the call.
        ByteBuffer pucDataInput = ByteBuffer.wrap(pucData);
        int uiDataLength = pucData.length;
        int rv = SWSDSLibrary.SDF_HashUpdate(hSessionHandle, pucDataInput, uiDataLength);
        if (rv != 0) {
            throw new Exception("SDF_HashUpdate ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * 入口参考：pucHash存储哈希结果的缓冲区
     * 出口参数：pucHash哈希结果数据
     *
     * @return
     * @throws Exception
     */
    public int SDF_HashFinal(byte[] pucHash) throws Exception {
        // The caller's array is wrapped, not copied, so whatever the native side writes lands
        // directly in pucHash.
        ByteBuffer pucHashInput = ByteBuffer.wrap(pucHash);
        IntBuffer puiHashLength = IntBuffer.allocate(1);
        // The length value starts at the array's capacity, and the value read back after the call
        // is what this method returns.
        puiHashLength.array()[0] = pucHash.length;
        int rv = SWSDSLibrary.SDF_HashFinal(hSessionHandle, pucHashInput, puiHashLength);
        if (rv != 0) {
            throw new Exception("SDF_HashFinal ERROR!" + Integer.toHexString(rv));
        } else {
            // get() reads index 0 because the buffer's position never moved; with a 64-byte array,
            // the return value tells the caller how many leading bytes hold the result.
            return puiHashLength.get();
        }
    }

    /**
     * Internal private key signature
     *
     * @param uiISKIndex : internal private key
     * @param data       : the data to be signature
     * @param pucSignature
     * @return
     * @throws Exception
     */
    public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data, ECCSignature pucSignature) throws Exception {
        // No digest is computed here; the data goes to the native call as given, and the signature
        // is written into the caller's pucSignature structure.
        ByteBuffer pucData = ByteBuffer.wrap(data);    //传入
        int uiDataLength = data.length;
        int rv = SWSDSLibrary.SDF_InternalSign_ECC(hSessionHandle, uiISKIndex, pucData, uiDataLength, pucSignature);
        if (rv != 0) {
            throw new Exception("SDF_InternalSign_ECC ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * verify the signature
     *
     * @param uiAlgID      : int, algorithm ID
     * @param pucPublicKey : the public key
     * @param data         : data
     * @param pucSignature : the signature need to be verified
     * @return
     * @throws Exception
     */
    public int SDF_ExternalVerify_ECC(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] data, ECCSignature pucSignature) throws Exception {
        ByteBuffer pucDataInput = ByteBuffer.wrap(data);    //传入
        int uiInputLength = data.length;                    //传入
        // Any nonzero code is thrown as an Exception, so a normal return is always 0, and every
        // other outcome reaches the caller only as an exception.
        int rv = SWSDSLibrary.SDF_ExternalVerify_ECC(hSessionHandle, uiAlgID, pucPublicKey, pucDataInput, uiInputLength, pucSignature);
        if (rv != 0) {
            throw new Exception("SDF_ExternalVerify_ECC ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * 外部公钥加密
     *
     * @param uiAlgID
     * @param pucPublicKey
     * @param data
     * @param pucEncData
     * @return
     * @throws Exception
     */
    public int SDF_ExternalEncrypt_ECC(int uiAlgID, ECCrefPublicKey pucPublicKey, byte[] data,
                                       SWSDSDEVICEECCCipher pucEncData) throws Exception {
        // The plaintext is sent at its own length, and the result is written into the caller's
        // cipher structure pucEncData.
        ByteBuffer pucData = ByteBuffer.wrap(data);    //传入
        int uiDataLength = data.length;
        int rv = SWSDSLibrary.SDF_ExternalEncrypt_ECC(hSessionHandle, uiAlgID, pucPublicKey, pucData, uiDataLength, pucEncData);
        if (rv != 0) {
            throw new Exception("SDF_ExternalEncrypt_ECC ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * 导入会话密钥
     *
     * @param key
     * @param phKeyHandle
     * @return
     * @throws Exception
     */
    public int SDF_ImportKey(byte[] key, PointerByReference phKeyHandle) throws Exception {
        //转换数据存储格式，从byte[]到byte**,传入
        ByteBuffer pucKey = ByteBuffer.wrap(key);
        // The key bytes are sent whole; on success the native side writes a handle into the
        // caller's phKeyHandle.
        int uiKeyLength = key.length;
        int rv = SWSDSLibrary.SDF_ImportKey(hSessionHandle, pucKey, uiKeyLength, phKeyHandle);
        if (rv != 0) {
            throw new Exception("SDF_ImportKey ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /**
     * Appends n bytes of value n so the length reaches the next multiple of 16, adding a full
     * block when the input is already aligned: 20 bytes gets twelve 0x0C bytes, while 16 bytes or
     * an empty array gets sixteen 0x10 bytes. The input array is left unchanged, and SDF_Decrypt
     * strips this padding by reading the last byte.
     */
    public static byte[] paddingByte(byte[] bt) {
        int len = bt.length;
        byte[] tmpByte = null;
        int paddinglen = 0;
        if (len % 16 == 0) {
            paddinglen = 16;
        } else {
            paddinglen = 16 - len % 16;
        }
        tmpByte = new byte[paddinglen];
        for (int i = 0; i < paddinglen; i++) {
            tmpByte[i] = (byte) paddinglen;
        }
        byte[] encByte = new byte[len + tmpByte.length];
        System.arraycopy(bt, 0, encByte, 0, len);
        System.arraycopy(tmpByte, 0, encByte, len, tmpByte.length);
        return encByte;
    }
    /******************************************************************************
     * 功能：生成RSA的公钥和私钥对
     * 参数：
     *  int uiKeyBits (In) 密钥长度
     *  RSArefPublicKeyEx *pucPublicKey RSA公钥结构
     *  RSArefPrivateKeyEx *pucPrivateKey RSA私钥结构
     *
     **/
    public int SDF_GenerateKeyPair_RSA(int uiKeyBits, RSArefPublicKeyEx pucPublicKey, RSArefPrivateKeyEx pucPrivateKey) throws Exception {
        // The private key structure is passed to SWSDSUtil.RSArefPrivateKeyTobyte before the
        // return code is checked, so that call also runs when generation fails.
        int rv = SWSDSLibrary.SDF_GenerateKeyPair_RSA(hSessionHandle, uiKeyBits, pucPublicKey, pucPrivateKey);
        SWSDSUtil.RSArefPrivateKeyTobyte(pucPrivateKey);
        if (rv != 0) {
            throw new Exception("SDF_GenerateKeyPair_RSA ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }

    /******************************************************************************
     * 功能：获取对应密钥级下的RSA公钥
     * 参数：
     *  int iKeyIndex (In) 密钥级
     *  RSArefPublicKeyEx *issuerPublicKey RSA公钥结构
     *
     **/
    public int SDF_ExportSignPublicKey_RSA(int keyIndex, RSArefPublicKeyEx issuerPublicKey) throws Exception {
        // Fills the caller's public key structure for the given key index; any nonzero code
        // throws.
        int rv = SWSDSLibrary.SDF_ExportSignPublicKey_RSA(hSessionHandle, keyIndex, issuerPublicKey);
        if (rv != 0) {
            throw new Exception("SDF_ExportSignPublicKey_ECC ERROR!" + Integer.toHexString(rv));
        }
        return rv;
    }


    /******************************************************************************
     * 功能：使用内部RSA私钥对数据签名
     * 参数：
     * @param uiISKIndex (In) 内部私钥索引
     * @param data 需签数据
     * @return byte 签名完的签名值 sha256WithRsa

     **/
    public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiISKIndex, byte[] data) throws Exception {

         //先得ZAYK_Digest SHA256
        byte[] sha256s = ZAYK_Digest("SHA256",data);

        // ZAYK_Digest returns its 19-byte prefix followed by the 32-byte SHA-256 digest, 51 bytes
        // in all; a null data makes it return null, and pad then throws NullPointerException.
        byte[] pad=new byte[0];
        try {
            // Type 1 padding to 256 bytes gives 00 01, then 256-3-51 = 202 bytes of 0xFF, a 00
            // separator and the 51 bytes. Since 51 is within the 245-byte limit, the
            // BadPaddingException branch is not reached for a non-null digest.
            pad = pad(1, sha256s,256); /*数据填充*/
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        ByteBuffer pucDataInput = ByteBuffer.wrap(pad); //传入
        int uiInputLength = pad.length; //传入
        /*两种方式 一 分配好出参空间填充数据，二 由fun函数分配内存，填充数据，该项目采用第一种*/
        ByteBuffer pucDataOut = ByteBuffer.allocate(pad.length);  //传出
        // The output buffer is 256 bytes, the size of the padded block, and the native side
        // reports the result length through puiOutputLength.
        IntByReference puiOutputLength=new IntByReference(0); //传出
        int rv = SWSDSLibrary.SDF_InternalPrivateKeyOperation_RSA(hSessionHandle, uiISKIndex, SWSDSLibrary.SGD_RSA_SIGN,pucDataInput, uiInputLength, pucDataOut, puiOutputLength);
        if (rv != 0) {
            throw new Exception("SDF_InternalPrivateKeyOperation_RSA ERROR!" + Integer.toHexString(rv));
        }
        // Only the reported length is copied, so a length over 256 would make the get below throw
        // BufferUnderflowException.
        int len = puiOutputLength.getValue();
        byte[] pucDataOutput = new byte[len];
        pucDataOut.get(pucDataOutput, 0, len);//放入pucDataOutput
        return pucDataOutput; //返回签名完的值
    }

    //数字摘要算法
    public byte[] ZAYK_Digest(String alg, byte[] inEncData) {

        // Each array is a fixed prefix placed in front of the matching algorithm's digest; the one
        // used for SHA256 is 19 bytes long, giving 51-byte results.
        byte [] MD2_ASN_DATA = new byte[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x02,
                0x05, 0x00, 0x04, 0x10 };
        byte [] MD4_ASN_DATA = new byte[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x04,
                0x05, 0x00, 0x04, 0x10 };
        byte [] MD5_ASN_DATA = new byte[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05,
                0x05, 0x00, 0x04, 0x10 };
        byte [] SHA1_ASN_DATA = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };
        byte [] SHA256_ASN_DATA = new byte[] { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
                0x01, 0x05, 0x00, 0x04, 0x20 };
        byte [] SHA384_ASN_DATA = new byte[] { 0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
                0x02, 0x05, 0x00, 0x04, 0x30 };
        byte [] SHA512_ASN_DATA = new byte[] { 0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
                0x03, 0x05, 0x00, 0x04, 0x40 };
        byte [] tmp = null;
        byte [] hashData = null;
        MessageDigest md = null;
        // A null algorithm or null data returns null instead of throwing.
        if(alg==null || inEncData==null){
            return null;
        }
        // Names are matched case-insensitively; only MD2, MD5, SHA1 and SHA256 have a branch, and
        // any other name falls through to the null at the end.
        try{
            // Each branch hashes the whole input and returns the prefix followed by the digest;
            // for example, MD5 has an 18-byte prefix and a 16-byte digest, 34 bytes in all.
            if(alg.equalsIgnoreCase("MD2")){
                md = MessageDigest.getInstance("MD2");
                md.update(inEncData);
                hashData=md.digest();
                tmp = new byte[hashData.length + MD2_ASN_DATA.length];
                System.arraycopy(MD2_ASN_DATA, 0, tmp, 0, MD2_ASN_DATA.length);
                System.arraycopy(hashData, 0, tmp, MD2_ASN_DATA.length, hashData.length);
                return  tmp;
            }else if(alg.equalsIgnoreCase("MD5")){
                md = MessageDigest.getInstance("MD5");
                md.update(inEncData);
                hashData=md.digest();
                tmp = new  byte[hashData.length+MD5_ASN_DATA.length];

                System.arraycopy(MD5_ASN_DATA,0,tmp,0,MD5_ASN_DATA.length);
                System.arraycopy(hashData,0,tmp,MD5_ASN_DATA.length,hashData.length);
                return tmp;
            }else if(alg.equalsIgnoreCase("SHA1")){

                md = MessageDigest.getInstance("SHA1");
                md.update(inEncData);
                hashData=md.digest();
                tmp = new byte[hashData.length+SHA1_ASN_DATA.length];
                System.arraycopy(SHA1_ASN_DATA,0,tmp,0,SHA1_ASN_DATA.length);
                System.arraycopy(hashData,0,tmp,SHA1_ASN_DATA.length,hashData.length);
                return tmp;
            }else if(alg.equalsIgnoreCase("SHA256")){
                // The JCA standard name is SHA-256 with a hyphen, while the accepted argument is
                // SHA256.
                md = MessageDigest.getInstance("SHA-256");
                md.update(inEncData);
                hashData = md.digest();
                tmp = new byte[hashData.length+SHA256_ASN_DATA.length];
                System.arraycopy(SHA256_ASN_DATA,0,tmp,0,SHA256_ASN_DATA.length);
                System.arraycopy(hashData,0,tmp,SHA256_ASN_DATA.length,hashData.length);
                return tmp;

            }
        }catch(Exception e){
            // Any exception, such as NoSuchAlgorithmException when the runtime lacks the
            // algorithm, is swallowed, and the caller sees only null.
            return null;
        }
        return null;
    }

    /**
     * Builds a k-byte block laid out as 00, the type byte, the padding, a 00 separator, then the
     * input, where k is modulusLen and the padding is k-3-input.length bytes. The input may be at
     * most k-11 bytes, so at least 8 padding bytes remain. Type 0 writes padLen-1 in the first
     * padding byte and zeros after it, type 1 fills 0xFF, type 2 fills nonzero random bytes, and
     * any other type throws BadPaddingException.
     */
    public static byte [] pad(int type,byte [] input,int modulusLen) throws BadPaddingException {
        int k = modulusLen;
        byte [] ed= new byte[k];
        // The length check runs before the type switch, so an oversize input with an invalid type
        // reports the length error.
        if(input.length > k-11) {
            throw new BadPaddingException("Data too long for this modulus!");
        }
        int padLen = k-3-input.length;
        ed[0] = 0;
        // The separator sits right after the padding: k = 256 with 51 input bytes gives padLen
        // 202, padding at indexes 2..203, 00 at index 204 and the input at 205..255.
        ed[2+padLen] = 0;
        switch(type) {
            case 0:
                ed[1] = 0x00;
                // The cast wraps values above 127: padLen 202 stores 201, which reads back as the
                // signed byte -55.
                ed[2] = (byte )(padLen-1);
                for(int i=3; i<2+padLen; i++) {
                    ed[i] = 0x00;
                }
                break;
            case 1:
                ed[1] = (byte)0x01;
                for(int i=2; i<2+padLen; i++) {
                    ed[i] = (byte)0xff;
                }
                break;
            case 2:
                ed[1] = (byte)0x02;
                byte [] b = new byte[1];
                // A new SecureRandom is made on each call, and each padding byte is redrawn until
                // it is nonzero, so no 00 appears before the separator.
                SecureRandom sr = new SecureRandom();
                for(int i=2; i<2+padLen; i++) {
                    b[0] = 0;
                    while(b[0]==0) {
                        sr.nextBytes(b);
                    }
                    ed[i] = b[0];
                }
                break;
            default:
                throw new BadPaddingException("Wrong block type when padding!");
        }
        // The input is copied right after the separator, filling the block up to its last byte.
        System.arraycopy(input,0,ed,3+padLen,input.length);
        return ed;
    }



}
