/*
 * Binds a native cryptographic-device library to Java through JNA direct mapping. A static
 * initializer loads and registers the library chosen for the operating system, and each static
 * native method then calls the exported C function of the same name. Every call returns an int
 * status that is compared with SDR_OK and the SDR_* codes, while results come back through
 * PointerByReference handles, filled ByteBuffer/IntBuffer outputs, or JNA Structures updated in
 * place. Calls follow a handle chain: SDF_OpenDevice yields a device handle, SDF_OpenSession turns
 * it into the session handle that all remaining functions take, and key and agreement functions
 * hand out key handles for SDF_Encrypt, SDF_Decrypt and SDF_CalculateMAC. Most functions have two
 * overloads, a deprecated one taking raw Pointer data arguments and one taking NIO buffers.
 */
package com.selnelix.cert.provider.tass;

import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Although it implements Library, the class is not used as a Native.load interface proxy: its
 * methods are static natives bound by Native.register in the static block. Being package-private,
 * they can only be called from classes in this package. Overloads differ only by Java argument
 * types, and JNA resolves each of them to the same C symbol.
 */
public class TassSDFLibrary implements Library {

    /**
     * Base name used on Windows; JNA's name mapping appends .dll and searches the library path, so
     * this resolves to libTassSDF.dll.
     */
    public static final String JNA_LIBRARY_TASS_WIN = "libTassSDF";

    /**
     * On Linux JNA adds the lib prefix and .so suffix, so this resolves to libTassSDF.so, which is
     * the same base file name as the Windows one.
     */
    public static final String JNA_LIBRARY_TASS_LINUX = "TassSDF";

    //当前OS类型
    private static String OS = System.getProperty("os.name").toLowerCase();

    /**
     * ECC key length in bytes: 32 bytes × 8 = 256 bits.
     */
    public static final int ECC_KEY_BYTE_LEN = 32;
    /**
     * RSA key length in bytes: 256 bytes × 8 = a 2048-bit modulus.
     */
    public static final int RSA_KEY_BYTE_LEN = 256;
    /**
     * Algorithm identifiers for the uiAlgID parameters below. They are bit values that the native
     * library interprets, so they are passed unchanged rather than combined or translated on the
     * Java side.
     */
    public static final int SGD_SM3 = 0x00000001;
    public static final int PARAID = 0x00000007;
    public static final int SGD_SHA256 = 0x00000004;
    public static final int SGD_SM2_1 = 0x00020200;
    public static final int SGD_SM2_2 = 0x00020400;
    public static final int SGD_SM2_3 = 0x00020800;
    public static final int SGD_SMS4_ECB = 0x00000401;

    /**
     * 64 bytes, which is twice ECC_KEY_BYTE_LEN.
     */
    public static final int ECCref_MAX_LEN = 64;
    /**
     * Status codes returned by every native call in this class. The constants are declared out of
     * numeric order, so compare returned values by constant and not by position. Most of them are
     * SDR_BASE plus a small offset; for example, SDR_PKOPERR is 0x01000000 + 0x0B.
     */
    public static final int SDR_PKOPERR = 0x0100000B;
    public static final int SDR_FILEOFSERR = 0x01000013;
    public static final int SDR_ALGNOTSUPPORT = 0x01000009;
    public static final int SDR_SKOPERR = 0x0100000C;
    public static final int SDR_UNKNOWERR = 0x01000001;
    public static final int SDR_DATA_PAD = 0x01020102;
    public static final int SDR_KEYTYPEERR = 0x01000014;
    public static final int SDR_SIGNERR = 0x0100000D;
    public static final int SDR_FILESIZEERR = 0x01000011;
    public static final int SDR_CRYPTO_NOT_INIT = 0x01020104;
    /**
     * The only success status. Any other return value is one of the SDR_* codes or another value
     * that the native side returns.
     */
    public static final int SDR_OK = 0;
    public static final int SDR_HARDFAIL = 0x01000004;
    public static final int SDR_PARDENY = 0x01000007;
    public static final int SDR_KEYNOTEXIST = 0x01000008;
    /**
     * Base of the main error range. SDR_UNKNOWERR is base + 0x01, and the codes rise from there to
     * SDR_RECDATAT_ASN1_ERR at base + 0x21.
     */
    public static final int SDR_BASE = 0x01000000;
    public static final int SDR_NOTSUPPORT = 0x01000002;
    public static final int SDR_OPENSESSION = 0x01000006;
    public static final int SDR_DATA_SIZE = 0x01020103;
    public static final int SDR_COMMFAIL = 0x01000003;
    /**
     * Belongs to a separate 0x010201xx group, together with SDR_DATA_PAD (…02), SDR_DATA_SIZE
     * (…03) and SDR_CRYPTO_NOT_INIT (…04); these are not offsets from SDR_BASE.
     */
    public static final int SDR_BUFFER_TOO_SMALL = 0x01020101;
    public static final int SDR_OPENDEVICE = 0x01000005;
    public static final int SDR_ALGMODNOTSUPPORT = 0x0100000A;
    public static final int SDR_VERIFYERR = 0x0100000E;
    public static final int SDR_STEPERR = 0x01000010;
    public static final int SDR_FILENOEXIST = 0x01000012;
    public static final int SDR_SYMOPERR = 0x0100000F;
    public static final int SDR_KEYERR = 0x01000015;
    public static final int SDR_SESSION_ERR = 0x01000017;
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

    static {
        // OS is the lower-cased os.name, so a value such as "Windows 10" contains "windows". The
        // two checks are independent ifs, not if/else. On an OS that matches neither, nothing is
        // registered, and the first call to any native method throws UnsatisfiedLinkError.
        if (OS.indexOf("windows") >= 0)
        {
            // getInstance loads the library and keeps it in JNA's cache. Native.register, called
            // next, binds every static native method of the calling class (this one) to the
            // exported function with the same name.
            NativeLibrary.getInstance(JNA_LIBRARY_TASS_WIN);
            // If loading or binding throws here, class initialization fails, and any later use of
            // the class throws NoClassDefFoundError instead of retrying.
            Native.register(JNA_LIBRARY_TASS_WIN);
        }
        if(OS.indexOf("linux") >= 0)
        {
            // Same load-then-register pair as the Windows branch, using the Linux library name.
            NativeLibrary.getInstance(JNA_LIBRARY_TASS_LINUX);
            Native.register(JNA_LIBRARY_TASS_LINUX);
        }
    }

    /**
     * On SDR_OK, the device handle is in phDeviceHandle.getValue(). That Pointer is what
     * SDF_OpenSession and SDF_CloseDevice take.
     */
    static native int SDF_OpenDevice(PointerByReference phDeviceHandle);

    //关闭密码设备
    static native int SDF_CloseDevice(Pointer hDeviceHandle);

    //创建密码设备的一个会话
    static native int SDF_OpenSession(Pointer hDeviceHandle,
                                                 PointerByReference phSessionHandle);

    /**
     * Takes the Pointer returned through SDF_OpenSession's PointerByReference. Call it before
     * SDF_CloseDevice on the device the session was opened from, because the session was created
     * from that device handle.
     */
    static native int SDF_CloseSession(Pointer hSessionHandle);

    /**
     * DEVICEINFO is passed as a JNA Structure. JNA writes its fields to native memory before the
     * call and reads the filled fields back into the Java object afterwards.
     */
    static native int SDF_GetDeviceInfo(Pointer hSessionHandle,
                                                   DEVICEINFO pDeviceInfo);

    /**
     * @param hSessionHandle 会话结构
     * @param uiLength 请求获取的随机数长度
     * @param pucRandom 指向长度为uiLength的缓冲区，用来存放获取的随机数
     */
    @Deprecated
    static native int SDF_GenerateRandom(Pointer hSessionHandle,
                                                    int uiLength, Pointer pucRandom);

    /**
     * @param hSessionHandle 会话结构
     * @param uiLength 请求获取的随机数长度
     * @param pucRandom 指向长度为uiLength的缓冲区，用来存放获取的随机数
     */
    static native int SDF_GenerateRandom(Pointer hSessionHandle,
                                                        int uiLength, ByteBuffer pucRandom);

    /**
     * @param hSessionHandle 与设备的会话句柄
     * @param uiKeyIndex 密钥索引
     * @param pucPassword 私钥访问口令
     * @param uiPwdLength 密钥访问口令长度
     */
    @Deprecated
    static native int SDF_GetPrivateKeyAccessRight(Pointer hSessionHandle,
                                                              int uiKeyIndex,
                                                              Pointer pucPassword, int uiPwdLength);

    /**
     * ByteBuffer form. uiPwdLength gives the number of password bytes to use from pucPassword. The
     * access right obtained here applies to uiKeyIndex on this session; it is released by calling
     * SDF_ReleasePrivateKeyAccessRight with the same session and index.
     */
    static native int SDF_GetPrivateKeyAccessRight(Pointer hSessionHandle,
                                                                  int uiKeyIndex,
                                                                  ByteBuffer pucPassword, int uiPwdLength);

    /**
     *
     * @param hSessionHandle 与设备句柄
     * @param uiKeyIndex 密钥索引
     * @return SDR_OK :释放密钥访问权限成功
     */
    static native int SDF_ReleasePrivateKeyAccessRight(Pointer hSessionHandle, int uiKeyIndex);

    /**
     * Deprecated Pointer form. The key ciphertext is written to native memory at pucKey and its
     * length to puiKeyLength, and the new key handle is read with phKeyHandle.getValue().
     */
    @Deprecated
    static native int SDF_GenerateKeyWithIPK_RSA(Pointer hSessionHandle,
                                                            int uiIPKIndex, int uiKeyBits, Pointer pucKey,
                                                            IntByReference puiKeyLength, PointerByReference phKeyHandle);

    /**
     * 产生一个会话密钥并用内部RSA公钥加密输出
     * @param hSessionHandle 与设备句柄
     * @param uiIPKIndex 内部密钥索引
     * @param uiKeyBits 要求产生的RSA密钥的模长
     * @param pucKey 密钥密文
     * @param puiKeyLength 密钥密文长度
     * @param phKeyHandle 返回会话密钥句柄
     */
    static native int SDF_GenerateKeyWithIPK_RSA(Pointer hSessionHandle,
                                                                int uiIPKIndex, int uiKeyBits, ByteBuffer pucKey,
                                                                IntBuffer puiKeyLength, PointerByReference phKeyHandle);

    /**
     * Deprecated Pointer form of the import below. The key handle it returns is used like the one
     * from SDF_GenerateKeyWithIPK_RSA and is freed with SDF_DestroyKey.
     */
    @Deprecated
    static native int SDF_ImportKeyWithISK_RSA(Pointer hSessionHandle,
                                                          int uiISKIndex, Pointer pucKey, int uiKeyLength,
                                                          PointerByReference phKeyHandle);

    /**
     * 导入会话密钥并用内部RSA私钥解密
     * @param hSessionHandle 与设备句柄
     * @param uiISKIndex 内部密钥索引
     * @param pucKey 密钥密文
     * @param uiKeyLength 密钥密文长度
     * @param phKeyHandle 返回会话密钥句柄
     * @return SDR_OK
     */
    static native int SDF_ImportKeyWithISK_RSA(Pointer hSessionHandle,
                                                              int uiISKIndex, ByteBuffer pucKey, int uiKeyLength,
                                                              PointerByReference phKeyHandle);

    /**
     * 导出签名公钥
     * @param hSessionHandle 与设备句柄
     * @param uiKeyIndex 密钥对索引
     * @param pucPublicKey 签名公钥
     * @return SDR_OK
     */
    static native int SDF_ExportSignPublicKey_RSA(Pointer hSessionHandle,
                                                             int uiKeyIndex, RSArefPublicKey pucPublicKey);

    /**
     * Fills the caller's ECCrefPublicKey Structure in place with the encryption public key stored
     * at uiKeyIndex. JNA copies the native result back into the Java fields after the call.
     */
    static native int SDF_ExportEncPublicKey_ECC(Pointer hSessionHandle,
                                                            int uiKeyIndex, ECCrefPublicKey pucPublicKey);

    /**
     * Same pattern as SDF_ExportEncPublicKey_ECC, but for the signing public key at uiKeyIndex.
     */
    static native int SDF_ExportSignPublicKey_ECC(Pointer hSessionHandle,
                                                             int uiKeyIndex, ECCrefPublicKey pucPublicKey);

    /**
     * Both key halves are written into the two Structures, so the private key ends up in Java
     * memory, unlike the index-based internal functions. uiKeyBits is a bit count, for example 32
     * bytes (ECC_KEY_BYTE_LEN) × 8 = 256.
     */
    static native int SDF_GenerateKeyPair_ECC(Pointer hSessionHandle, int uiAlgID,
                                                         int uiKeyBits, ECCrefPublicKey pucPublicKey,
                                                         ECCrefPrivateKey pucPrivateKey);

    /**
     *
     * @param hSessionHandle 与设备句柄
     * @param uiKeyBits 要求产生的RSA密钥的模长
     * @param pucPublicKey RSA公钥结构
     * @param pucPrivateKey RSA私钥结构
     */
    static native int SDF_GenerateKeyPair_RSA(Pointer hSessionHandle,
                                                         int uiKeyBits, RSArefPublicKey pucPublicKey,
                                                         RSArefPrivateKey pucPrivateKey);

    /**
     * @param hSessionHandle 与设备句柄
     * @param uiISKIndex 内部密钥索引
     * @param uiKeyBits 要求产生的密钥的模长
     * @param pucSponsorID 密钥协商参与方发起方的ID值
     * @param uiSponsorIDLength 密钥协商参与方发起方的ID长度
     * @param pucSponsorPublicKey 密钥协商参与方发起方的ECC公钥
     * @param pucSponsorTmpPublicKey 密钥协商参与方发起方的的临时ECC公钥
     * @param  phAgreementHandle 返回临时密钥协商句柄，在计算协商密钥时使用
     */
    @Deprecated
    static native int SDF_GenerateAgreementDataWithECC(Pointer hSessionHandle,
                                                                  int uiISKIndex, int uiKeyBits, Pointer pucSponsorID,
                                                                  int uiSponsorIDLength, ECCrefPublicKey pucSponsorPublicKey,
                                                                  ECCrefPublicKey pucSponsorTmpPublicKey, PointerByReference phAgreementHandle);

    /**
     * @param hSessionHandle 与设备句柄
     * @param uiISKIndex 内部密钥索引
     * @param uiKeyBits 要求产生的密钥的模长
     * @param pucSponsorID 密钥协商参与方发起方的ID值
     * @param uiSponsorIDLength 密钥协商参与方发起方的ID长度
     * @param pucSponsorPublicKey 密钥协商参与方发起方的ECC公钥
     * @param pucSponsorTmpPublicKey 密钥协商参与方发起方的的临时ECC公钥
     * @param  phAgreementHandle 返回临时密钥协商句柄，在计算协商密钥时使用
     */
    static native int SDF_GenerateAgreementDataWithECC(Pointer hSessionHandle,
                                                                      int uiISKIndex, int uiKeyBits, ByteBuffer pucSponsorID,
                                                                      int uiSponsorIDLength, ECCrefPublicKey pucSponsorPublicKey,
                                                                      ECCrefPublicKey pucSponsorTmpPublicKey,
                                                                      PointerByReference phAgreementHandle);

    /**
     * Deprecated Pointer form of the key derivation below. The ID buffer is a raw Pointer with an
     * explicit length.
     */
    @Deprecated
    static native int SDF_GenerateKeyWithECC(Pointer hSessionHandle,
                                                        Pointer pucResponseID, int uiResponseIDLength,
                                                        ECCrefPublicKey pucResponsePublicKey,
                                                        ECCrefPublicKey pucResponseTmpPublicKey,
                                                        Pointer phAgreementHandle, PointerByReference phKeyHandle);

    /**
     * Second step of an agreement started by SDF_GenerateAgreementDataWithECC. phAgreementHandle
     * is the Pointer obtained from that call's PointerByReference, so the two calls must use the
     * same session and run in that order. The derived session key handle comes back in
     * phKeyHandle.
     */
    static native int SDF_GenerateKeyWithECC(Pointer hSessionHandle,
                                                            ByteBuffer pucResponseID, int uiResponseIDLength,
                                                            ECCrefPublicKey pucResponsePublicKey,
                                                            ECCrefPublicKey pucResponseTmpPublicKey,
                                                            Pointer phAgreementHandle, PointerByReference phKeyHandle);

    /**
     * Deprecated Pointer form of the combined call below. Both ID buffers are raw Pointers, each
     * with its own length.
     */
    @Deprecated
    static native int SDF_GenerateAgreementDataAndKeyWithECC(
            Pointer hSessionHandle, int uiISKIndex, int uiKeyBits,
            Pointer pucSponsorID, int uiSponsorIDLength,
            Pointer pucResponseID, int uiResponseIDLength,
            ECCrefPublicKey pucSponsorPublicKey,
            ECCrefPublicKey pucSponsorTmpPublicKey,
            ECCrefPublicKey pucResponsePublicKey,
            ECCrefPublicKey pucResponseTmpPublicKey,
            PointerByReference phKeyHandle);

    /**
     * Performs agreement-data generation and key derivation in one call, so no agreement handle is
     * handed back. Each ID buffer has its own length argument, and the resulting session key
     * handle is read from phKeyHandle.getValue().
     */
    static native int SDF_GenerateAgreementDataAndKeyWithECC(
            Pointer hSessionHandle, int uiISKIndex, int uiKeyBits,
            ByteBuffer pucSponsorID, int uiSponsorIDLength,
            ByteBuffer pucResponseID, int uiResponseIDLength,
            ECCrefPublicKey pucSponsorPublicKey,
            ECCrefPublicKey pucSponsorTmpPublicKey,
            ECCrefPublicKey pucResponsePublicKey,
            ECCrefPublicKey pucResponseTmpPublicKey,
            PointerByReference phKeyHandle);

    /**
     * pucEncDataIn supplies a ciphertext Structure and pucEncDataOut receives the resulting one.
     * Both are JNA Structures, written before the call and read back after it.
     */
    static native int SDF_ExchangeDigitEnvelopeBaseOnECC(Pointer hSessionHandle,
                                                                    int uiKeyIndex, int uiAlgID,
                                                                    ECCrefPublicKey pucPublicKey,
                                                                    STANDARDDEVICEECCCipher pucEncDataIn,
                                                                    STANDARDDEVICEECCCipher pucEncDataOut);

    /**
     * 产生一个会话密钥并用密钥加密密钥加密输出
     * @param hSessionHandle 与设备句柄
     * @param uiKeyBits 要求产生的密钥的模长
     * @param uiAlgID 分组密码算法标识
     * @param uiKEKIndex 密钥加密密钥索引
     * @param pucKey 会话密钥密文
     * @param puiKeyLength 会话密钥密文长度
     * @param phKeyHandle 返回会话密钥句柄
     */
    @Deprecated
    static native int SDF_GenerateKeyWithKEK(Pointer hSessionHandle, int uiKeyBits,
                                                        int uiAlgID, int uiKEKIndex, Pointer pucKey,
                                                        IntByReference puiKeyLength, PointerByReference phKeyHandle);

    /**
     * ByteBuffer form. The native side writes the ciphertext into pucKey and its length through
     * puiKeyLength. The returned key handle can then be used with SDF_Encrypt, SDF_Decrypt or
     * SDF_CalculateMAC until SDF_DestroyKey.
     */
    static native int SDF_GenerateKeyWithKEK(Pointer hSessionHandle, int uiKeyBits,
                                                            int uiAlgID, int uiKEKIndex, ByteBuffer pucKey,
                                                            IntBuffer puiKeyLength, PointerByReference phKeyHandle);

    /**
     * 导入会话密钥并用密钥加密密钥解密
     * @param hSessionHandle 与设备句柄
     * @param uiAlgID 分组密码算法标识
     * @param uiKEKIndex 密钥加密密钥索引
     * @param pucKey 会话密钥密文
     * @param uiKeyLenghth 会话密钥密文长度
     * @param phKeyHandle 返回会话密钥句柄
     */
    @Deprecated
    static native int SDF_ImportKeyWithKEK(Pointer hSessionHandle, int uiAlgID,
                                                      int uiKEKIndex, Pointer pucKey, int uiKeyLenghth,
                                                      PointerByReference phKeyHandle);

    /**
     * ByteBuffer form of the import with a key-encryption key. The ciphertext is read from pucKey
     * for uiKeyLenghth bytes, and the resulting key handle is freed with SDF_DestroyKey.
     */
    static native int SDF_ImportKeyWithKEK(Pointer hSessionHandle, int uiAlgID,
                                                          int uiKEKIndex, ByteBuffer pucKey, int uiKeyLenghth,
                                                          PointerByReference phKeyHandle);

    /**
     * 明文导入会话密钥
     * @param hSessionHandle 与设备句柄
     * @param pucKey 会话密钥明文
     * @param uiKeyLength 会话密钥明文长度
     * @param phKeyHandle 返回会话密钥句柄
     */
    @Deprecated
    static native int SDF_ImportKey(Pointer hSessionHandle, Pointer pucKey,
                                               int uiKeyLength, PointerByReference phKeyHandle);

    /**
     * 明文导入会话密钥
     * @param hSessionHandle 与设备句柄
     * @param pucKey 会话密钥明文
     * @param uiKeyLength 会话密钥明文长度
     * @param phKeyHandle 返回会话密钥句柄
     */
    static native int SDF_ImportKey(Pointer hSessionHandle, ByteBuffer pucKey,
                                                   int uiKeyLength, PointerByReference phKeyHandle);

    /**
     * 销毁会话密钥，并且释放为密钥句柄分配的资源
     * @param hSessionHandle 与设备句柄
     * @param hKeyHandle 所存密钥句柄
     */
    static native int SDF_DestroyKey(Pointer hSessionHandle, Pointer hKeyHandle);

    /**
     * 使用内部RSA公钥运算，输入数据可直接进行公钥运算，数据不做补齐
     * @param hSessionHandle 与设备句柄
     * @param uiKeyIndex 内部密钥索引
     * @param pucDataInput 输入数据
     * @param uiInputLength 输入数据长度
     * @param pucDataOutput 输出数据
     * @param puiOutputLength 输出数据长度
     */
    @Deprecated
    static native int SDF_InternalPublicKeyOperation_RSA(Pointer hSessionHandle,
                                                                    int uiKeyIndex, Pointer pucDataInput, int uiInputLength,
                                                                    Pointer pucDataOutput, IntByReference puiOutputLength);

    /**
     * As the comment above says, no padding is applied, so the caller supplies input of the full
     * modulus length, for example 256 bytes (RSA_KEY_BYTE_LEN) for a 2048-bit key.
     */
    static native int SDF_InternalPublicKeyOperation_RSA(Pointer hSessionHandle,
                                                                        int uiKeyIndex, ByteBuffer pucDataInput, int uiInputLength,
                                                                        ByteBuffer pucDataOutput, IntBuffer puiOutputLength);

    /**
     * 使用内部RSA私钥运算，输入数据可直接进行私钥运算，数据不做补齐
     * @param hSessionHandle 与设备句柄
     * @param uiKeyIndex 内部密钥索引
     * @param pucDataInput 输入数据
     * @param uiInputLength 输入数据长度
     * @param pucDataOutput 输出数据
     * @param puiOutputLength 输出数据长度
     */
    @Deprecated
    static native int SDF_InternalPrivateKeyOperation_RSA(Pointer hSessionHandle,
                                                                     int uiKeyIndex, Pointer pucDataInput, int uiInputLength,
                                                                     Pointer pucDataOutput, IntByReference puiOutputLength);

    /**
     * Like the public-key form, input is not padded, so a 2048-bit key takes RSA_KEY_BYTE_LEN =
     * 256 bytes in. Unlike that form, the output length comes back through an IntByReference, read
     * with getValue(), rather than an IntBuffer.
     */
    static native int SDF_InternalPrivateKeyOperation_RSA(Pointer hSessionHandle,
                                                                         int uiKeyIndex, ByteBuffer pucDataInput, int uiInputLength,
                                                                         ByteBuffer pucDataOutput, IntByReference puiOutputLength);

    /**
     * 使用外部的ECC公钥验证ECC签名
     * @param hSessionHandle 与设备句柄
     * @param uiAlgID 签名的杂凑算法
     * @param pucPublicKey ECC公钥
     * @param pucData 原始文件的hash值
     * @param uiDataLength 原始文件hash值长度
     * @param pucSignature ECC签名值
     */
    @Deprecated
    static native int SDF_ExternalVerify_ECC(Pointer hSessionHandle, int uiAlgID,
                                                        ECCrefPublicKey pucPublicKey, Pointer pucData, int uiDataLength,
                                                        ECCSignature pucSignature);

    /**
     * Verifies with a public key supplied by the caller rather than one stored on the device.
     * pucData is the hash, not the message, so digest the data first. A 256-bit digest, for
     * example, is passed with uiDataLength = 32.
     */
    static native int SDF_ExternalVerify_ECC(Pointer hSessionHandle, int uiAlgID,
                                                            ECCrefPublicKey pucPublicKey, ByteBuffer pucData, int uiDataLength,
                                                            ECCSignature pucSignature);

    /**
     * 使用内部的ECC私钥对输入的数据进行数字签名
     * @param hSessionHandle 与设备句柄
     * @param uiISKIndex 内部密钥索引
     * @param pucData 输入的原始文件hash值
     * @param uiDataLength 原始文件hash值长度
     * @param pucSignature ECC签名值
     */
    @Deprecated
    static native int SDF_InternalSign_ECC(Pointer hSessionHandle,
                                                      int uiISKIndex, Pointer pucData, int uiDataLength,
                                                      ECCSignature pucSignature);

    /**
     * Signs the hash in pucData with the internal key uiISKIndex and fills the ECCSignature
     * Structure in place. Hashing must happen before this call, for example through SDF_HashInit,
     * SDF_HashUpdate and SDF_HashFinal, which yield 32 bytes for a 256-bit digest.
     */
    static native int SDF_InternalSign_ECC(Pointer hSessionHandle,
                                                          int uiISKIndex, ByteBuffer pucData, int uiDataLength,
                                                          ECCSignature pucSignature);

    /**
     * 使用内部的ECC公钥对输入的数据进行签名验证
     * @param hSessionHandle 与设备句柄
     * @param uiISKIndex 内部密钥索引
     * @param pucData 输入的原始文件hash值
     * @param uiDataLength 原始文件hash值长度
     * @param pucSignature ECC签名值
     */
    @Deprecated
    static native int SDF_InternalVerify_ECC(Pointer hSessionHandle,
                                                        int uiISKIndex, Pointer pucData, int uiDataLength,
                                                        ECCSignature pucSignature);

    /**
     * Verification counterpart of SDF_InternalSign_ECC using the stored key at uiISKIndex. Here
     * pucSignature is an input that is read, and a status other than SDR_OK reports failure.
     */
    static native int SDF_InternalVerify_ECC(Pointer hSessionHandle,
                                                            int uiISKIndex, ByteBuffer pucData, int uiDataLength,
                                                            ECCSignature pucSignature);

    /**
     * 使用外部的ECC公钥加密数据
     * @param hSessionHandle 与设备句柄
     * @param uiAlgID 指定的算法标识
     * @param pucPublicKey 外部输入的ECC公钥
     * @param pucData 待加密的数据
     * @param uiDataLength 指明加密数据的长度
     * @param pucEncData 加密后输出的ECC密文
     */
    @Deprecated
    static native int SDF_ExternalEncrypt_ECC(Pointer hSessionHandle,
                                                         int uiAlgID, ECCrefPublicKey pucPublicKey,
                                                         Pointer pucData, int uiDataLength,
                                                         STANDARDDEVICEECCCipher pucEncData);

    /**
     * Encrypts uiDataLength bytes of pucData under the caller's public key. The result is written
     * into the STANDARDDEVICEECCCipher Structure, which JNA reads back after the call.
     */
    static native int SDF_ExternalEncrypt_ECC(Pointer hSessionHandle,
                                                             int uiAlgID, ECCrefPublicKey pucPublicKey,
                                                             ByteBuffer pucData, int uiDataLength,
                                                             STANDARDDEVICEECCCipher pucEncData);

    /**
     * 使用指定的会话密钥加密数据
     */
    @Deprecated
    static native int SDF_Encrypt(Pointer hSessionHandle,
                                             Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucData,
                                             int uiDataLength, Pointer pucEncData, IntByReference puiEncDataLength);

    /**
     * hKeyHandle is a session key handle from one of the generate or import functions. uiAlgID
     * selects the cipher and mode, and the ciphertext goes into pucEncData with its length written
     * through puiEncDataLength.
     */
    static native int SDF_Encrypt(Pointer hSessionHandle,
                                                 Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucData,
                                                 int uiDataLength, ByteBuffer pucEncData, IntBuffer puiEncDataLength);

    /**
     * 使用指定的会话密钥解密数据
     */
    @Deprecated
    static native int SDF_Decrypt(Pointer hSessionHandle,
                                             Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucEncData,
                                             int uiEncDataLength, Pointer pucData, IntByReference puiDataLength);

    /**
     * Inverse of SDF_Encrypt. It needs the same key handle, uiAlgID and IV to recover the
     * plaintext, which is written into pucData with its length through puiDataLength.
     */
    static native int SDF_Decrypt(Pointer hSessionHandle,
                                                 Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucEncData,
                                                 int uiEncDataLength, ByteBuffer pucData, IntBuffer puiDataLength);

    /**
     * 使用指定的会话密钥计算MAC值
     */
    @Deprecated
    static native int SDF_CalculateMAC(Pointer hSessionHandle,
                                                  Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucData,
                                                  int uiDataLength, Pointer pucMAC, IntByReference puiMACLength);

    /**
     * Computes a MAC with a session key handle. The result goes into pucMAC and its length through
     * puiMACLength.
     */
    static native int SDF_CalculateMAC(Pointer hSessionHandle,
                                                      Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucData,
                                                      int uiDataLength, ByteBuffer pucMAC, IntBuffer puiMACLength);

    /**
     * Deprecated Pointer form. The ID is a raw Pointer with length uiIDLength.
     */
    @Deprecated
    static native int SDF_HashInit(Pointer hSessionHandle, int uiAlgID,
                                              ECCrefPublicKey pucPublicKey, Pointer pucID, int uiIDLength);

    /**
     * Starts a hash on the session. Besides uiAlgID, it takes an ECC public key and an ID buffer.
     * No hash handle is returned, so the running state is tied to the session and the sequence
     * SDF_HashInit, then SDF_HashUpdate, then SDF_HashFinal must run on the same session handle.
     */
    static native int SDF_HashInit(Pointer hSessionHandle, int uiAlgID,
                                                  ECCrefPublicKey pucPublicKey, ByteBuffer pucID, int uiIDLength);

    /**
     * Deprecated Pointer form of SDF_HashUpdate.
     */
    @Deprecated
    static native int SDF_HashUpdate(Pointer hSessionHandle, Pointer pucData,
                                                int uiDataLength);

    /**
     * Feeds uiDataLength bytes into the hash begun by SDF_HashInit. It can be called repeatedly to
     * process data in pieces before SDF_HashFinal.
     */
    static native int SDF_HashUpdate(Pointer hSessionHandle, ByteBuffer pucData,
                                                    int uiDataLength);

    /**
     * Deprecated Pointer form. The length is returned through an IntByReference.
     */
    @Deprecated
    static native int SDF_HashFinal(Pointer hSessionHandle, Pointer pucHash,
                                               IntByReference puiHashLength);

    /**
     * Ends the hash begun by SDF_HashInit. The digest is written into pucHash and its length into
     * puiHashLength; a 256-bit digest, for example, gives 32.
     */
    static native int SDF_HashFinal(Pointer hSessionHandle, ByteBuffer pucHash,
                                                   IntBuffer puiHashLength);

    /**
     * Deprecated Pointer form of file creation.
     */
    @Deprecated
    static native int SDF_CreateFile(Pointer hSessionHandle, Pointer pucFileName,
                                                int uiNameLen, int uiFileSize);

    /**
     * Creates a file on the device named by the first uiNameLen bytes of pucFileName, with
     * uiFileSize bytes of space.
     */
    static native int SDF_CreateFile(Pointer hSessionHandle, ByteBuffer pucFileName,
                                                    int uiNameLen, int uiFileSize);

    /**
     * Deprecated Pointer form of the read. The read length comes back through an IntByReference.
     */
    @Deprecated
    static native int SDF_ReadFile(Pointer hSessionHandle, Pointer pucFileName,
                                              int uiOffset, int uiReadLength, IntByReference puiReadLength,
                                              Pointer pucBuffer);

    /**
     * Reads up to uiReadLength bytes starting at uiOffset into pucBuffer, and the native side
     * writes a length back through puiReadLength. Unlike SDF_CreateFile and SDF_DeleteFile, no
     * name length is passed here.
     */
    static native int SDF_ReadFile(Pointer hSessionHandle, ByteBuffer pucFileName,
                                                  int uiOffset, int uiReadLength, IntBuffer puiReadLength,
                                                  ByteBuffer pucBuffer);

    /**
     * Deprecated Pointer form of the write.
     */
    @Deprecated
    static native int SDF_WriteFile(Pointer hSessionHandle, Pointer pucFileName,
                                               int uiOffset, int uiWriteLength, int uiBufferLength,
                                               Pointer pucBuffer);

    /**
     * Writes pucBuffer into the named file at uiOffset. It takes both uiWriteLength and
     * uiBufferLength, and the file name has no separate length argument.
     */
    static native int SDF_WriteFile(Pointer hSessionHandle, ByteBuffer pucFileName,
                                                   int uiOffset, int uiWriteLength, int uiBufferLength,
                                                   ByteBuffer pucBuffer);

    /**
     * Deprecated Pointer form of the delete.
     */
    @Deprecated
    static native int SDF_DeleteFile(Pointer hSessionHandle, Pointer pucFileName,
                                                int uiNameLen);

    /**
     * Deletes the file named by the first uiNameLen bytes of pucFileName.
     */
    static native int SDF_DeleteFile(Pointer hSessionHandle, ByteBuffer pucFileName,
                                                    int uiNameLen);


    /**
     * Deprecated Pointer form of the internal ECC decrypt.
     */
    @Deprecated
    static native int SDF_InternalDecrypt_ECC(Pointer hSessionHandle,
                                                         int uiISKIndex, int uiAlgID,
                                                         STANDARDDEVICEECCCipher pucEncData, Pointer pucData,
                                                         IntByReference puiDataLength);


    /**
     * Decrypts the STANDARDDEVICEECCCipher with the stored key at uiISKIndex. The plaintext goes
     * into pucData and its length through puiDataLength.
     */
    static native int SDF_InternalDecrypt_ECC(Pointer hSessionHandle,
                                                             int uiISKIndex, int uiAlgID,
                                                             STANDARDDEVICEECCCipher pucEncData, ByteBuffer pucData,
                                                             IntBuffer puiDataLength);

    /**
     * Deprecated Pointer form of the internal ECC encrypt.
     */
    @Deprecated
    static native int SDF_InternalEncrypt_ECC(Pointer hSessionHandle,
                                                         int uiISKIndex, int uiAlgID, Pointer pucData,
                                                         int uiDataLength, STANDARDDEVICEECCCipher pucEncData);

    /**
     * Encrypts uiDataLength bytes of pucData with the stored key at uiISKIndex. The ciphertext is
     * written into the Structure, which JNA reads back after the call.
     */
    static native int SDF_InternalEncrypt_ECC(Pointer hSessionHandle,
                                                             int uiISKIndex, int uiAlgID, ByteBuffer pucData,
                                                             int uiDataLength, STANDARDDEVICEECCCipher pucEncData);

}
