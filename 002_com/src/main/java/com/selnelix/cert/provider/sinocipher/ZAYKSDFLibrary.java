/*
 * Declares the JNA binding to a cryptographic device's native SDF library. Loading the class loads
 * the platform library and binds every static native method to the symbol of the same name. The
 * constants are algorithm identifiers to pass as uiAlgID and status codes to compare against the
 * int each call returns. A typical call chain starts with SDF_OpenDevice, which yields a device
 * handle. SDF_OpenSession turns that into the session handle that most other methods take first.
 * Key handles returned by the generate and import calls feed SDF_Encrypt, SDF_Decrypt and
 * SDF_CalculateMAC until SDF_DestroyKey releases them.
 */
package com.selnelix.cert.provider.sinocipher;

import com.selnelix.cert.sanwei.SDFJna.DEVICEINFO;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 兆经的密码设备jar包中需要用到的接口
 *
 */
public class ZAYKSDFLibrary implements Library {

    /**
     * JNA adds the platform prefix and suffix, so on Windows this resolves to ZAYKSDF.dll on the
     * library search path.
     */
    public static final String JNA_LIBRARY_NAME_WIN = "ZAYKSDF";

    /**
     * On Linux JNA maps this name to libzayk.so.
     */
    public static final String JNA_LIBRARY_NAME_LINUX = "zayk";

    /**
     * Lowercased once at class load, so "Windows Server" or "Linux" still match the lowercase
     * substring tests in the static block.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();

    //ECC 密钥长度
    public static final int ECC_KEY_BYTE_LEN = 32;

    //RSA 密钥长度
    public static final int RSA_KEY_BYTE_LEN = 256;

    //签名验签 算法标识
    public static final int SGD_SM3 = 0x00000001;
    /**
     * Digest identifiers are single bits (SM3 0x1, SHA256 0x4, and below SHA512 0x8, SHA224 0x10,
     * SHA384 0x20, MD5 0x40), passed as uiAlgID to SDF_HashInit.
     */
    public static final int SGD_SHA256 = 0x00000004;
    /**
     * SM2 identifiers for the uiAlgID argument of the ECC key-pair, sign, verify and encrypt
     * calls.
     */
    public static final int SGD_SM2_1 = 0x00020200;
    public static final int SGD_SM2_2 = 0x00020400;
    public static final int SGD_SM2_3 = 0x00020800;
    //加解密 算法标识
    public static final int SGD_SMS4_ECB = 0x00000401;//(SMS4算法 电码本模式)
    //共用
    public static final int ECCref_MAX_LEN = 64;//ECC最大长度
    //返回值定制
    public static final int SDR_PKOPERR = 0x0100000B;   // 公钥运算失败
    /**
     * Most status codes are SDR_BASE plus a small index, for example SDR_FILEOFSERR is 0x01000000
     * + 0x13.
     */
    public static final int SDR_FILEOFSERR = 0x01000013;   // 文件操作偏移量错误
    public static final int SDR_ALGNOTSUPPORT = 0x01000009;   // 算法不支持
    public static final int SDR_SKOPERR = 0x0100000C;   // 私钥运算失败
    public static final int SDR_UNKNOWERR = 0x01000001;   // 未知错误
    /**
     * The 0x0102xxxx codes (padding, uninitialised algorithm, data size, small buffer) lie outside
     * the SDR_BASE + n run.
     */
    public static final int SDR_DATA_PAD = 0x01020102;   // 数据补齐异常
    public static final int SDR_KEYTYPEERR = 0x01000014;   // 密钥类型错误
    public static final int SDR_SIGNERR = 0x0100000D;   // 签名失败
    public static final int SDR_FILESIZEERR = 0x01000011;   // 文件长度超出范围
    public static final int SDR_CRYPTO_NOT_INIT = 0x01020104;   // 密码算法未初始化
    /**
     * Every native method returns an int status, and only this value means success; any other
     * value should be matched against the SDR_ codes.
     */
    public static final int SDR_OK = 0x0;          // 操作成功
    public static final int SDR_HARDFAIL = 0x01000004;   // 硬件错误
    public static final int SDR_PARDENY = 0x01000007;   // 访问权限不满足
    public static final int SDR_KEYNOTEXIST = 0x01000008;   // 密钥不存在
    public static final int SDR_BASE = 0x01000000;   // 错误码基础值
    public static final int SDR_NOTSUPPORT = 0x01000002;   // 设备输入数据异常
    public static final int SDR_OPENSESSION = 0x01000006;   // 打开会话异常
    public static final int SDR_DATA_SIZE = 0x01020103;   // 数据长度错误
    public static final int SDR_COMMFAIL = 0x01000003;   // 通讯失败
    public static final int SDR_BUFFER_TOO_SMALL = 0x01020101;   // 缓冲区太小
    public static final int SDR_OPENDEVICE = 0x01000005;   // 打开设备异常
    public static final int SDR_ALGMODNOTSUPPORT = 0x0100000A;   // 算法模式不支持
    public static final int SDR_VERIFYERR = 0x0100000E;   // 验签失败
    public static final int SDR_STEPERR = 0x01000010;   // 文件操作步骤不正确或未打开文件就进行操作
    public static final int SDR_FILENOEXIST = 0x01000012;   // 文件不存在
    public static final int SDR_SYMOPERR = 0x0100000F;   // 对称算法运算失败
    public static final int SDR_KEYERR = 0x01000015;   // 密钥错误
    //待整理
    public static final int SDR_SESSION_ERR = 0x01000017;
    /**
     * This run continues from SDR_KEYERR (0x15) and has no constant for 0x16.
     */
    public static final int SDR_DATA_LENGTH_ERR = 0x01000018;
    public static final int SDR_DATA_IS_NULL = 0x01000019;
    public static final int SDR_MEMORY_ERR = 0x0100001A;
    public static final int SDR_REC_TYPT_ERR = 0x0100001B;
    public static final int SDR_REC_DATAT_ERR = 0x0100001C;
    public static final int SDR_SEND_REC_ERR = 0x0100001D;
    public static final int SDR_REC_CODE_ERR = 0x0100001E;
    public static final int SDR_CLOSEDEVICE = 0x0100001F;
    public static final int SDR_INPUTDATA_ASN1_ERR = 0x01000020;
    public static final int SDR_RECDATAT_ASN1_ERR = 0x01000021;


    /**
     * RSA identifiers: the encryption and signing variants differ only in bit 0x200 versus 0x100.
     */
    public static final int SGD_RSA_ENC = 0x00010200;
    public static final int SGD_RSA_SIGN = 0x00010100;
    /**
     * Symmetric identifiers share a mode pattern in the low bits (ECB 0x1, CBC 0x2, CFB 0x4, OFB
     * 0x8, MAC 0x10) over a cipher family bit: DES 0x1000, 3DES 0x2000, AES/AES128 0x4000 and
     * AES256 0x8000.
     */
    public static final int SGD_DES_ECB = 0x00001001;
    public static final int SGD_DES_CBC = 0x00001002;
    public static final int SGD_DES_CFB = 0x00001004;
    public static final int SGD_DES_OFB = 0x00001008;
    public static final int SGD_DES_MAC = 0x00001010;
    public static final int SGD_3DES_ECB = 0x00002001;
    public static final int SGD_3DES_CBC = 0x00002002;
    public static final int SGD_3DES_CFB = 0x00002004;
    public static final int SGD_3DES_OFB = 0x00002008;
    public static final int SGD_3DES_MAC = 0x00002010;
    public static final int SGD_AES_ECB = 0x00004001;
    public static final int SGD_AES_CBC = 0x00004002;
    public static final int SGD_AES_CFB = 0x00004004;
    public static final int SGD_AES_OFB = 0x00004008;
    public static final int SGD_AES_MAC = 0x00004010;
    /**
     * The AES128 constants equal the plain AES ones, for example both ECB values are 0x4001, so a
     * returned identifier cannot tell them apart, and a switch cannot use both as case labels.
     */
    public static final int SGD_AES128_ECB = 0x00004001;
    public static final int SGD_AES128_CBC = 0x00004002;
    public static final int SGD_AES128_CFB = 0x00004004;
    public static final int SGD_AES128_OFB = 0x00004008;
    public static final int SGD_AES128_MAC = 0x00004010;
    public static final int SGD_AES256_ECB = 0x00008001;
    public static final int SGD_AES256_CBC = 0x00008002;
    public static final int SGD_AES256_CFB = 0x00008004;
    public static final int SGD_AES256_OFB = 0x00008008;
    public static final int SGD_AES256_MAC = 0x00008010;
    /**
     * Generic ECC identifiers sit in the 0x00080000 family.
     */
    public static final int SGD_ECC = 0x00080100;
    public static final int SGD_ECC_1 = 0x00080200;
    public static final int SGD_ECC_2 = 0x00080400;
    public static final int SGD_ECC_3 = 0x00080800;

    // 摘要算法标识
    public static final int SGD_SHA512 = 0x00000008;
    public static final int SGD_SHA224 = 0x00000010;
    public static final int SGD_SHA384 = 0x00000020;
    public static final int SGD_MD5 = 0x00000040;
    /**
     * Each _ECC digest identifier is 0x00080000 OR the plain digest bit, for example
     * SGD_SHA256_ECC = 0x00080000 | SGD_SHA256 (0x4) = 0x00080004.
     */
    public static final int SGD_SHA1_ECC = 0x00080002;
    public static final int SGD_SHA256_ECC = 0x00080004;
    public static final int SGD_SHA512_ECC = 0x00080008;
    public static final int SGD_SHA224_ECC = 0x00080010;
    public static final int SGD_SHA384_ECC = 0x00080020;

    static {
        // Runs once, when the class is initialised, before any native method can be called; a
        // missing library makes the load fail and the class fail to initialise.
        if (OS.indexOf("windows") >= 0) {
            // getInstance loads the library, then Native.register binds this class's static native
            // methods to same-named exported symbols by direct mapping.
            NativeLibrary.getInstance(JNA_LIBRARY_NAME_WIN);
            Native.register(JNA_LIBRARY_NAME_WIN);
        }

        // The two checks are independent; on any other OS nothing is registered, and calling a
        // native method then throws UnsatisfiedLinkError.
        if (OS.indexOf("linux") >= 0) {
            NativeLibrary.getInstance(JNA_LIBRARY_NAME_LINUX);
            Native.register(JNA_LIBRARY_NAME_LINUX);
        }
    }

    /**
     * Writes the new device handle into phDeviceHandle; its getValue() is what SDF_OpenSession and
     * SDF_CloseDevice take.
     */
    static native int SDF_OpenDevice(PointerByReference phDeviceHandle);

    /**
     * Takes the handle obtained from SDF_OpenDevice.
     */
    static native int SDF_CloseDevice(Pointer hDeviceHandle);

    /**
     * Opens a session on an open device and returns its handle through phSessionHandle; that
     * handle is the first argument of nearly every call below.
     */
    static native int SDF_OpenSession(Pointer hDeviceHandle, PointerByReference phSessionHandle);

    /**
     * Ends a session opened by SDF_OpenSession; handles obtained through it should not be used
     * afterwards.
     */
    static native int SDF_CloseSession(Pointer hSessionHandle);

    /**
     * The device fills the caller-allocated DEVICEINFO structure in place.
     */
    static native int SDF_GetDeviceInfo(Pointer hSessionHandle, DEVICEINFO pDeviceInfo);

    /**
     * Each deprecated Pointer overload binds to the same native symbol as its ByteBuffer sibling;
     * only the Java argument type differs.
     */
    @Deprecated
    static native int SDF_GenerateRandom(Pointer hSessionHandle, int uiLength, Pointer pucRandom);
    /**
     * pucRandom must have room for uiLength bytes, which the device writes.
     */
    static native int SDF_GenerateRandom(Pointer hSessionHandle, int uiLength, ByteBuffer pucRandom);

    @Deprecated
    static native int SDF_GetPrivateKeyAccessRight(Pointer hSessionHandle, int uiKeyIndex, Pointer pucPassword, int uiPwdLength);
    /**
     * Password bytes and their length are passed separately; the buffer is not read up to a
     * terminator.
     */
    static native int SDF_GetPrivateKeyAccessRight(Pointer hSessionHandle, int uiKeyIndex, ByteBuffer pucPassword, int uiPwdLength);

    /**
     * Releases the access right obtained for the same key index.
     */
    static native int SDF_ReleasePrivateKeyAccessRight(Pointer hSessionHandle, int uiKeyIndex);

    @Deprecated
    static native int SDF_GenerateKeyWithIPK_RSA(Pointer hSessionHandle, int uiIPKIndex, int uiKeyBits, Pointer pucKey, IntByReference puiKeyLength, PointerByReference phKeyHandle);
    /**
     * The generated session key comes back twice: encrypted under the internal public key at
     * uiIPKIndex into pucKey, with its length in puiKeyLength, and as a device handle in
     * phKeyHandle.
     */
    static native int SDF_GenerateKeyWithIPK_RSA(Pointer hSessionHandle, int uiIPKIndex, int uiKeyBits, ByteBuffer pucKey, IntBuffer puiKeyLength, PointerByReference phKeyHandle);

    @Deprecated
    static native int SDF_ImportKeyWithISK_RSA(Pointer hSessionHandle, int uiISKIndex, Pointer pucKey, int uiKeyLength, PointerByReference phKeyHandle);
    /**
     * Decrypts a wrapped key with the internal private key at uiISKIndex and returns only a
     * handle.
     */
    static native int SDF_ImportKeyWithISK_RSA(Pointer hSessionHandle, int uiISKIndex, ByteBuffer pucKey, int uiKeyLength, PointerByReference phKeyHandle);


    /**
     * Fills the caller's RSArefPublicKey with the public key stored at uiKeyIndex.
     */
    static native int SDF_ExportSignPublicKey_RSA(Pointer hSessionHandle, int uiKeyIndex, RSArefPublicKey pucPublicKey);
    static native int SDF_ExportEncPublicKey_ECC(Pointer hSessionHandle, int uiKeyIndex, ECCrefPublicKey pucPublicKey);
    static native int SDF_ExportSignPublicKey_ECC(Pointer hSessionHandle, int uiKeyIndex, ECCrefPublicKey pucPublicKey);
    /**
     * Fills both structures with a new key pair; ZAYKSDFUtil's encoders read the right-aligned
     * bytes from them.
     */
    static native int SDF_GenerateKeyPair_ECC(Pointer hSessionHandle, int uiAlgID, int uiKeyBits, ECCrefPublicKey pucPublicKey, ECCrefPrivateKey pucPrivateKey);
    static native int SDF_GenerateKeyPair_RSA(Pointer hSessionHandle, int uiKeyBits, RSArefPublicKey pucPublicKey, RSArefPrivateKey pucPrivateKey);

    /**
     * The encrypted key is written into a ZAYKDEVICEECCCipher structure rather than a byte buffer.
     */
    static native int SDF_GenerateKeyWithIPK_ECC(Pointer hSessionHandle, int uiIPKIndex, int uiKeyBits, ZAYKDEVICEECCCipher pucKey, PointerByReference phKeyHandle);
    /**
     * Same as SDF_GenerateKeyWithIPK_ECC but wraps the key under a caller-supplied public key,
     * using uiAlgID.
     */
    static native int SDF_GenerateKeyWithEPK_ECC(Pointer hSessionHandle, int uiKeyBits, int uiAlgID, ECCrefPublicKey pucPublicKey, ZAYKDEVICEECCCipher pucKey, PointerByReference phKeyHandle);
    /**
     * Unwraps an ECC-encrypted key with the internal private key at uiISKIndex.
     */
    static native int SDF_ImportKeyWithISK_ECC(Pointer hSessionHandle, int uiISKIndex, ZAYKDEVICEECCCipher pucKey, PointerByReference phKeyHandle);

    @Deprecated
    static native int SDF_GenerateAgreementDataWithECC(Pointer hSessionHandle, int uiISKIndex, int uiKeyBits, Pointer pucSponsorID, int uiSponsorIDLength, ECCrefPublicKey pucSponsorPublicKey, ECCrefPublicKey pucSponsorTmpPublicKey, PointerByReference phAgreementHandle);
    /**
     * Sponsor side of key agreement: fills the sponsor's public and temporary public keys and
     * returns an agreement handle.
     */
    static native int SDF_GenerateAgreementDataWithECC(Pointer hSessionHandle, int uiISKIndex, int uiKeyBits, ByteBuffer pucSponsorID, int uiSponsorIDLength, ECCrefPublicKey pucSponsorPublicKey, ECCrefPublicKey pucSponsorTmpPublicKey, PointerByReference phAgreementHandle);

    @Deprecated
    static native int SDF_GenerateKeyWithECC(Pointer hSessionHandle, Pointer pucResponseID, int uiResponseIDLength, ECCrefPublicKey pucResponsePublicKey, ECCrefPublicKey pucResponseTmpPublicKey, Pointer pucSponsorID, PointerByReference phKeyHandle);
    static native int SDF_GenerateKeyWithECC(Pointer hSessionHandle, ByteBuffer pucResponseID, int uiResponseIDLength, ECCrefPublicKey pucResponsePublicKey, ECCrefPublicKey pucResponseTmpPublicKey, Pointer pucSponsorID, PointerByReference phKeyHandle);

    @Deprecated
    static native int SDF_GenerateAgreementDataAndKeyWithECC(Pointer hSessionHandle, int uiISKIndex, int uiKeyBits, Pointer pucSponsorID, int uiSponsorIDLength, Pointer pucResponseID, int uiResponseIDLength, ECCrefPublicKey pucSponsorPublicKey, ECCrefPublicKey pucSponsorTmpPublicKey, ECCrefPublicKey pucResponsePublicKey, ECCrefPublicKey pucResponseTmpPublicKey, PointerByReference phKeyHandle);
    /**
     * Runs the responder side in one call, filling both responder key structures and returning the
     * agreed key handle.
     */
    static native int SDF_GenerateAgreementDataAndKeyWithECC(Pointer hSessionHandle, int uiISKIndex, int uiKeyBits, ByteBuffer pucSponsorID, int uiSponsorIDLength, ByteBuffer pucResponseID, int uiResponseIDLength, ECCrefPublicKey pucSponsorPublicKey, ECCrefPublicKey pucSponsorTmpPublicKey, ECCrefPublicKey pucResponsePublicKey, ECCrefPublicKey pucResponseTmpPublicKey, PointerByReference phKeyHandle);

    /**
     * Decrypts pucEncDataIn with the internal key at uiKeyIndex and re-encrypts it under
     * pucPublicKey into pucEncDataOut.
     */
    static native int SDF_ExchangeDigitEnvelopeBaseOnECC(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, ECCrefPublicKey pucPublicKey, ZAYKDEVICEECCCipher pucEncDataIn, ZAYKDEVICEECCCipher pucEncDataOut);

    @Deprecated
    static native int SDF_GenerateKeyWithKEK(Pointer hSessionHandle, int uiKeyBits, int uiAlgID, int uiKEKIndex, Pointer pucKey, IntByReference puiKeyLength, PointerByReference phKeyHandle);
    /**
     * Like the IPK variant but wraps the new key with the key-encryption key at uiKEKIndex.
     */
    static native int SDF_GenerateKeyWithKEK(Pointer hSessionHandle, int uiKeyBits, int uiAlgID, int uiKEKIndex, ByteBuffer pucKey, IntBuffer puiKeyLength, PointerByReference phKeyHandle);

    @Deprecated
    static native int SDF_ImportKeyWithKEK(Pointer hSessionHandle, int uiAlgID, int uiKEKIndex, Pointer pucKey, int uiKeyLength, PointerByReference phKeyHandle);
    /**
     * Unwraps pucKey with the key-encryption key at uiKEKIndex and returns a handle.
     */
    static native int SDF_ImportKeyWithKEK(Pointer hSessionHandle, int uiAlgID, int uiKEKIndex, ByteBuffer pucKey, int uiKeyLength, PointerByReference phKeyHandle);

    @Deprecated
    static native int SDF_ImportKey(Pointer hSessionHandle, Pointer pucKey, int uiKeyLength, PointerByReference phKeyHandle);
    /**
     * Imports key bytes without unwrapping and returns a handle.
     */
    static native int SDF_ImportKey(Pointer hSessionHandle, ByteBuffer pucKey, int uiKeyLength, PointerByReference phKeyHandle);

    /**
     * Releases a handle from any generate or import call above; the handle is not valid
     * afterwards.
     */
    static native int SDF_DestroyKey(Pointer hSessionHandle, Pointer hKeyHandle);

    @Deprecated
    static native int SDF_InternalPublicKeyOperation_RSA(Pointer hSessionHandle, int uiKeyIndex, Pointer pucDataInput, int uiInputLength, Pointer pucDataOutput, IntByReference puiOutputLength);
    /**
     * Output is written to pucDataOutput and its length to puiOutputLength.
     */
    static native int SDF_InternalPublicKeyOperation_RSA(Pointer hSessionHandle, int uiKeyIndex, ByteBuffer pucDataInput, int uiInputLength, ByteBuffer pucDataOutput, IntBuffer puiOutputLength);

    @Deprecated
    static native int SDF_InternalPrivateKeyOperation_RSA(Pointer hSessionHandle, int uiKeyIndex, Pointer pucDataInput, int uiInputLength, Pointer pucDataOutput, IntByReference puiOutputLength);
    /**
     * Unlike most ByteBuffer overloads, this one and the next report the output length through
     * IntByReference.
     */
    static native int SDF_ExternalPublicKeyOperation_RSA(Pointer hSessionHandle, RSArefPublicKey pucPublicKey, ByteBuffer pucDataInput, int uiInputLength, ByteBuffer pucDataOutput, IntByReference puiOutputLength);
    /**
     * Uses the private key at uiKeyIndex.
     */
    static native int SDF_InternalPrivateKeyOperation_RSA(Pointer hSessionHandle, int uiKeyIndex, ByteBuffer pucDataInput, int uiInputLength, ByteBuffer pucDataOutput, IntByReference puiOutputLength);

    @Deprecated
    static native int SDF_ExternalSign_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPrivateKey pucPrivateKey, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
    /**
     * Signs with a caller-supplied private key, writing r and s into the ECCSignature structure.
     */
    static native int SDF_ExternalSign_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPrivateKey pucPrivateKey, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

    @Deprecated
    static native int SDF_ExternalVerify_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPublicKey pucPublicKey, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
    /**
     * Verifies; the result is only the returned status, with SDR_OK meaning the signature matched.
     */
    static native int SDF_ExternalVerify_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPublicKey pucPublicKey, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

    @Deprecated
    static native int SDF_InternalSign_ECC(Pointer hSessionHandle, int uiISKIndex, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
    /**
     * Signs with the internal private key at uiISKIndex.
     */
    static native int SDF_InternalSign_ECC(Pointer hSessionHandle, int uiISKIndex, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

    @Deprecated
    static native int SDF_InternalVerify_ECC(Pointer hSessionHandle, int uiISKIndex, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
    /**
     * Verifies against the key at uiISKIndex.
     */
    static native int SDF_InternalVerify_ECC(Pointer hSessionHandle, int uiISKIndex, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

    @Deprecated
    static native int SDF_ExternalEncrypt_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPublicKey pucPublicKey, Pointer pucData, int uiDataLength, ZAYKDEVICEECCCipher pucEncData);
    /**
     * Encrypts with a caller-supplied public key into a ZAYKDEVICEECCCipher.
     */
    static native int SDF_ExternalEncrypt_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPublicKey pucPublicKey, ByteBuffer pucData, int uiDataLength, ZAYKDEVICEECCCipher pucEncData);

    @Deprecated
    static native int SDF_ExternalDecrypt_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPrivateKey pucPrivateKey, ZAYKDEVICEECCCipher pucEncData, Pointer pucPlainData, IntByReference puiPlainDataLength);
    /**
     * pucPlainData must be large enough for the plaintext; its length comes back in
     * puiPlainDataLength.
     */
    static native int SDF_ExternalDecrypt_ECC(Pointer hSessionHandle, int uiAlgID, ECCrefPrivateKey pucPrivateKey, ZAYKDEVICEECCCipher pucEncData, ByteBuffer pucPlainData, IntBuffer puiPlainDataLength);

    @Deprecated
    static native int SDF_Encrypt(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucData, int uiDataLength, Pointer pucEncData, IntByReference puiEncDataLength);
    /**
     * Symmetric encryption with a key handle and uiAlgID from the SGD_ mode constants; the
     * ciphertext length comes back in puiEncDataLength.
     */
    static native int SDF_Encrypt(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucData, int uiDataLength, ByteBuffer pucEncData, IntBuffer puiEncDataLength);

    @Deprecated
    static native int SDF_Decrypt(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucEncData, int uiEncDataLength, Pointer pucData, IntByReference puiDataLength);
    /**
     * Mirror of SDF_Encrypt using the same handle, algorithm and IV.
     */
    static native int SDF_Decrypt(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucEncData, int uiEncDataLength, ByteBuffer pucData, IntBuffer puiDataLength);

    @Deprecated
    static native int SDF_CalculateMAC(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucData, int uiDataLength, Pointer pucMAC, IntByReference puiMACLength);
    /**
     * Computes a MAC with a key handle; the MAC length comes back in puiMACLength.
     */
    static native int SDF_CalculateMAC(Pointer hSessionHandle, Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucData, int uiDataLength, ByteBuffer pucMAC, IntBuffer puiMACLength);

    @Deprecated
    static native int SDF_HashInit(Pointer hSessionHandle, int uiAlgID, ECCrefPublicKey pucPublicKey, Pointer pucID, int uiIDLength);
    /**
     * Starts a hash held by the session, since no hash handle is returned; SDF_HashUpdate and then
     * SDF_HashFinal must follow on the same session handle.
     */
    static native int SDF_HashInit(Pointer hSessionHandle, int uiAlgID, ECCrefPublicKey pucPublicKey, ByteBuffer pucID, int uiIDLength);

    @Deprecated
    static native int SDF_HashUpdate(Pointer hSessionHandle, Pointer pucData, int uiDataLength);
    /**
     * Can be called repeatedly to feed data in chunks between init and final.
     */
    static native int SDF_HashUpdate(Pointer hSessionHandle, ByteBuffer pucData, int uiDataLength);

    @Deprecated
    static native int SDF_HashFinal(Pointer hSessionHandle, Pointer pucHash, IntByReference puiHashLength);
    /**
     * Writes the digest into pucHash and its length into puiHashLength.
     */
    static native int SDF_HashFinal(Pointer hSessionHandle, ByteBuffer pucHash, IntBuffer puiHashLength);

    @Deprecated
    static native int SDF_CreateFile(Pointer hSessionHandle, Pointer pucFileName, int uiNameLen, int uiFileSize);
    /**
     * Device file calls identify a file by name bytes and explicit length.
     */
    static native int SDF_CreateFile(Pointer hSessionHandle, ByteBuffer pucFileName, int uiNameLen, int uiFileSize);

    @Deprecated
    static native int SDF_ReadFile(Pointer hSessionHandle, Pointer pucFileName, int uiNameLen, int uiOffset, IntByReference puiReadLength, Pointer pucBuffer);
    /**
     * Reads from uiOffset; puiReadLength carries the length through the call.
     */
    static native int SDF_ReadFile(Pointer hSessionHandle, ByteBuffer pucFileName, int uiNameLen, int uiOffset, IntBuffer puiReadLength, ByteBuffer pucBuffer);

    @Deprecated
    static native int SDF_WriteFile(Pointer hSessionHandle, Pointer pucFileName, int uiNameLen, int uiOffset, int uiWriteLength, Pointer pucBuffer);
    /**
     * Writes uiWriteLength bytes at uiOffset into an existing file.
     */
    static native int SDF_WriteFile(Pointer hSessionHandle, ByteBuffer pucFileName, int uiNameLen, int uiOffset, int uiWriteLength, ByteBuffer pucBuffer);

    @Deprecated
    static native int SDF_DeleteFile(Pointer hSessionHandle, Pointer pucFileName, int uiNameLen);
    /**
     * Removes the named file from the device.
     */
    static native int SDF_DeleteFile(Pointer hSessionHandle, ByteBuffer pucFileName, int uiNameLen);

    @Deprecated
    static native int SDF_InternalDecrypt_ECC(Pointer hSessionHandle, int uiISKIndex, int uiAlgID, ZAYKDEVICEECCCipher pucEncData, Pointer pucPlainData, IntByReference puiPlainDataLength);
    /**
     * Decrypts with the internal private key at uiISKIndex.
     */
    static native int SDF_InternalDecrypt_ECC(Pointer hSessionHandle, int uiISKIndex, int uiAlgID, ZAYKDEVICEECCCipher pucEncData, ByteBuffer pucPlainData, IntBuffer puiPlainDataLength);

    @Deprecated
    static native int SDF_InternalEncrypt_ECC(Pointer hSessionHandle, int uiISKIndex, int uiAlgID, Pointer pucData, int uiDataLength, ZAYKDEVICEECCCipher pucEncData);
    /**
     * Encrypts with the internal public key at uiISKIndex.
     */
    static native int SDF_InternalEncrypt_ECC(Pointer hSessionHandle, int uiISKIndex, int uiAlgID, ByteBuffer pucData, int uiDataLength, ZAYKDEVICEECCCipher pucEncData);


    // 兆经内部接口
    static native int SDF_InternalPrivateKeyOperation_RSA_Ex(Pointer hSessionHandle, int uiKeyIndex, int uiKeyType, ByteBuffer pucDataInput, int uiInputLength, ByteBuffer pucDataOutput, int uiOutputLength);

    /**
     * The Ex structures carry a bits field and wider fields, which ZAYKSDFUtil uses to size its
     * copies.
     */
    static native int SDF_ExportSignPublicKey_ExECC(Pointer hSessionHandle, int uiKeyIndex, ExECCrefPublicKey pucPublicKey);

    static native int SDF_GenerateKeyPair_ExECC(Pointer hSessionHandle, int uiAlgID, int uiKeyBits, ExECCrefPublicKey pucPublicKey, ExECCrefPrivateKey pucPrivateKey);

    /**
     * Signs with the internal key into an ExECCSignature.
     */
    static native int SDF_InternalSign_ExECC(Pointer hSessionHandle, int uiISKIndex, ByteBuffer pucData, int uiDataLength, ExECCSignature pucSignature);

    /**
     * Verifies an ExECCSignature against a caller-supplied ExECC public key.
     */
    static native int SDF_ExternalVerify_ExECC(Pointer hSessionHandle, int uiAlgID, ExECCrefPublicKey pucPublicKey, ByteBuffer pucData, int uiDataLength, ExECCSignature pucSignature);

    /**
     * Takes a key index and raw key bytes instead of a key handle.
     */
    static native int SDF_Encrypt_EX(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, ByteBuffer pucKey, int uiKeyLength, ByteBuffer pucIV, ByteBuffer pucData, int uiDataLength, ByteBuffer pucEncData, IntBuffer puiEncDataLength);

    /**
     * Decrypting counterpart of SDF_Encrypt_EX with the same parameter order.
     */
    static native int SDF_Decrypt_EX(Pointer hSessionHandle, int uiKeyIndex, int uiAlgID, ByteBuffer pucKey, int uiKeyLength, ByteBuffer pucIV, ByteBuffer pucEncData, int uiEncDataLength, ByteBuffer pucData, IntBuffer puiDataLength);

    /**
     * Writes licence information into pucInfo and its length into puiInfoLength.
     */
    static native int SDF_GetLicenseInfo(Pointer hSessionHandle, ByteBuffer pucInfo, IntBuffer puiInfoLength);

    /**
     * Takes its input as a byte array, which JNA passes as a native buffer for the call; the
     * request comes back in pucReq.
     */
    static native int SDF_GenerateLicenseReq(Pointer hSessionHandle, byte[] pucInput, int uiInputLength, ByteBuffer pucReq, IntBuffer puiReqLength);

    /**
     * Imports a licence response given as a byte array.
     */
    static native int SDF_ImportLicenseResp(Pointer hSessionHandle, byte[] pucResp, int uiRespLength);
}
