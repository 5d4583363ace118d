/*
 * Declares Java bindings for a native cryptographic device library loaded under the name "swsds":
 * algorithm identifiers, status codes, fixed-size structures that mirror native key, cipher,
 * signature and device-info records, and static native functions bound directly to that library.
 * Callers open a device handle, open a session on it, and pass the session handle to every other
 * call. Key-creating and import calls return a key handle that the cipher and MAC calls consume
 * and SDF_DestroyKey releases. Every native function returns an int status to compare against
 * SDR_OK, while its results come back through out-parameters.
 */
package com.selnelix.cert.sanwei;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Functions are bound by Native.register in the static block, not through a proxy built from an
 * interface. The natives are static and package-private, so only code in this package can call
 * them.
 */
public class SDFJna implements Library {

    //=======================对称算法宏定义====================================
    //SM1
    public static final int SGD_SM1_ECB = 0x00000101;
    /**
     * Each symmetric mode is a single bit in the low byte (ECB 0x01, CBC 0x02, CFB 0x04, OFB 0x08,
     * MAC 0x10) added to a per-algorithm bit above it (0x100 for SM1, 0x200 for SSF33, 0x400 for
     * AES). For example, SGD_SM1_CBC = 0x100 + 0x02 = 0x102.
     */
    public static final int SGD_SM1_CBC = 0x00000102;
    public static final int SGD_SM1_CFB = 0x00000104;
    public static final int SGD_SM1_OFB = 0x00000108;
    public static final int SGD_SM1_MAC = 0x00000110;
    //SSF33
    public static final int SGD_SSF33_ECB = 0x00000201;
    public static final int SGD_SSF33_CBC = 0x00000202;
    public static final int SGD_SSF33_CFB = 0x00000204;
    public static final int SGD_SSF33_OFB = 0x00000208;
    public static final int SGD_SSF33_MAC = 0x00000210;
    //AES
    public static final int SGD_AES_ECB = 0x00000401;
    public static final int SGD_AES_CBC = 0x00000402;
    public static final int SGD_AES_CFB = 0x00000404;
    public static final int SGD_AES_OFB = 0x00000408;
    public static final int SGD_AES_MAC = 0x00000410;
    /**
     * CTR and GCM extend the AES mode bits with 0x20 and 0x40, so they exist only in the AES
     * group.
     */
    public static final int SGD_AES_CTR = 0x00000420;
    public static final int SGD_AES_GCM_256 = 0x00000440;
    //国标算法
    //非对称算法参数
    public static final int SGD_RSA = 0x00010000;
    /**
     * The SM2 variants share the 0x00020000 prefix and differ by one bit in the second byte. RSA
     * uses 0x00010000, so asymmetric identifiers never overlap the symmetric low-byte range.
     */
    public static final int SGD_SM2_1 = 0x00020100;
    public static final int SGD_SM2_2 = 0x00020200;
    public static final int SGD_SM2_3 = 0x00020400;
    //SM4
    public static final int SGD_SMS4_ECB = 0x00002001; //SM4 ECB
    /**
     * SM4 uses base bit 0x2000 with the same ECB and CBC low bits as the other symmetric
     * algorithms.
     */
    public static final int SGD_SMS4_CBC = 0x00002002; //SM4 CBC
    //ECC 曲线
    public static final int SGD_ECC_CV1_160 = 0x80000001;
    public static final int SGD_ECC_CV2_192 = 0x80000002;
    public static final int SGD_ECC_CV3_224 = 0x80000003;
    public static final int SGD_ECC_CV4_256 = 0x80000004;
    public static final int SGD_ECC_CV5_192 = 0x80000005;
    public static final int SGD_ECC_CV6_256 = 0x80000006;
    public static final int SGD_ECC_CV7_256 = 0x80000007;

    /**
     * Hash identifiers are single low bits and are passed as algId to SDF_HashInit.
     */
    public static final int SGD_SM3 = 0x00000001; //SM3 密码杂凑算法
    public static final int SGD_SHA1 = 0x00000002; //SHA1 密码杂凑算法
    public static final int SGD_SHA256 = 0x00000004; //SHA256 密码杂凑算法
    //对称算法常量
    public static final int SYMM_KEY_LENGTH = 16;
    public static final int KEY_ENC_KEY_LENGTH = 16;

    /**
     * Every native function in this class returns one of these int codes, and only zero means
     * success.
     */
    public static final int SDR_OK = 0x0; //成功
    /**
     * Error codes are SDR_BASE plus an offset; for example, SDR_KEYNOTEXIST = 0x01000000 + 0x08 =
     * 0x01000008. Subtracting SDR_BASE from a failing status gives the offset for lookup.
     */
    public static final int SDR_BASE = 0x01000000; //错误码基础值
    public static final int SDR_UNKNOWERR = SDR_BASE + 0x00000001; //未知错误
    public static final int SDR_NOTSUPPORT = SDR_BASE + 0x00000002; //不支持
    public static final int SDR_COMMFAIL = SDR_BASE + 0x00000003; //通信错
    public static final int SDR_HARDFAIL = SDR_BASE + 0x00000004; //硬件错
    public static final int SDR_OPENDEVICE = SDR_BASE + 0x00000005; //打开设备错
    public static final int SDR_OPENSESSION = SDR_BASE + 0x00000006; //打开会话 错
    public static final int SDR_PARDENY = SDR_BASE + 0x00000007; //权限不满足
    public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x00000008; //密钥不存在
    public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x00000009; //算法不支持
    public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A; //算法模式不支持
    public static final int SDR_PKOPERR = SDR_BASE + 0x0000000B; //公钥运算错
    public static final int SDR_SKOPERR = SDR_BASE + 0x0000000C; //私钥运算错
    public static final int SDR_SIGNERR = SDR_BASE + 0x0000000D; //签名错
    public static final int SDR_VERIFYERR = SDR_BASE + 0x0000000E; //验证错
    public static final int SDR_SYMOPERR = SDR_BASE + 0x0000000F; //对称运算错
    public static final int SDR_STEPERR = SDR_BASE + 0x00000010; //步骤错
    public static final int SDR_FILESIZEERR = SDR_BASE + 0x00000011; //文件大小错
    public static final int SDR_FILENOEXIST = SDR_BASE + 0x00000012; //文件不存在
    public static final int SDR_FILEOFSERR = SDR_BASE + 0x00000013; //文件操作偏移错
    public static final int SDR_KEYTYPEERR = SDR_BASE + 0x00000014; //密钥类型错
    public static final int SDR_KEYERR = SDR_BASE + 0x00000015; //密钥错
    public static final int SDR_ENCDATAERR = SDR_BASE + 0x00000016; //ECC 加密数据错
    /**
     * SDR_CLOSEDEVICE uses offset 0x90, outside the running sequence, and SDR_CLOSESESSION
     * continues the run at 0x17. Code that maps offsets to names must not assume the values are
     * contiguous.
     */
    public static final int SDR_CLOSEDEVICE = SDR_BASE + 0x00000090; //关闭设备 错
    public static final int SDR_CLOSESESSION = SDR_BASE + 0x00000017; //关闭会话错
    public static final int SDR_DATA_LENGTH_ERR = SDR_BASE + 0x00000018; // 数据长度错
    public static final int SDR_BUFFER_TOO_SMALL = SDR_BASE + 0x00000019; // 缓冲区太小
    public static final int SDR_GEN_RSA_KEY_ERR = SDR_BASE + 0x0000001a; // 产生 RSA 密钥错误
    public static final int SDR_GEN_ECC_KEY_ERR = SDR_BASE + 0x0000001b; // 产生 ECC 密钥错误
    public static final int SDR_GEN_SYMM_KEY_ERR = SDR_BASE + 0x0000001c; // 产生对称密钥错误
    public static final int SDR_GEN_RADOM_ERR = SDR_BASE + 0x0000001d; // 产生随机数错误
    public static final int SDR_ENC_SYMM_KEY_ERR = SDR_BASE + 0x0000001e; // 导出密钥错误
    public static final int SDR_MEMORY_ERR = SDR_BASE + 0x0000001f; // 申请内存错误
    public static final int SDR_KEY_EXH_ERR = SDR_BASE + 0x00000020; // 密钥个数用尽
    public static final int SDR_ENC_ERROR = SDR_BASE + 0x00000021; // 对称加密错误
    public static final int SDR_DEC_ERROR = SDR_BASE + 0x00000022; // 对称解密错误
    public static final int SDR_SM3_INIT_ERR = SDR_BASE + 0x00000023; // SM3 初始化错
    public static final int SDR_SHA1_INIT_ERR = SDR_BASE + 0x00000024; // SHA1 初始化错
    public static final int SDR_SHA256_INIT_ERR = SDR_BASE + 0x00000025; // SHA256 初始 化错
    public static final int SDR_SM3_UPDATE_ERR = SDR_BASE + 0x00000026; // SM3 计算错误
    public static final int SDR_SHA1_UPDATE_ERR = SDR_BASE + 0x00000027; // SHA1 计算错误
    public static final int SDR_SHA256_UPDATE_ERR = SDR_BASE + 0x00000028; // SHA256 计 算错误
    public static final int SDR_SM3_FINAL_ERR = SDR_BASE + 0x00000029; // SM3 完成错
    public static final int SDR_SHA1_FINAL_ERR = SDR_BASE + 0x0000002a; // SHA1 完成错
    public static final int SDR_SHA256_FINAL_ERR = SDR_BASE + 0x0000002b; // SHA256 完成错
    public static final int SDR_URFBC_ERR = SDR_BASE + 0x0000002c;
    public static final int SDR_UWFBC_ERR = SDR_BASE + 0x0000002d;
    public static final int SDR_URFBC_ERR_ReadIndex = SDR_BASE + 0x0000002e;
    public static final int SDR_UWFBC_ERR_Create = SDR_BASE + 0x0000002f;
    public static final int SDR_UNKNOWFile_ERR = SDR_BASE + 0x00000030;
    public static final int SDR_URFBC_Number_ERR = SDR_BASE + 0x00000031;
    public static final int SDR_KEY_LENGTH_ERR = SDR_BASE + 0x00000032;
    public static final int SDR_INSERTLIST_ERR = SDR_BASE + 0x00000033;

    /**
     * Codes with the SDF_ prefix continue on the same SDR_BASE, from offset 0x34 to 0x3B, so one
     * range check covers both prefixes.
     */
    public static final int SDF_OFFSET_ERROR = SDR_BASE + 0x00000034;
    public static final int SDF_SESSIONHANDLE_ERR = SDR_BASE + 0x00000035;
    public static final int SDF_KEYHANDLE_ERR = SDR_BASE + 0x00000036;
    public static final int SDF_PARAMETER_ERR = SDR_BASE + 0x00000037;
    public static final int SDF_FILEINDEX_TOO_LONG = SDR_BASE + 0x00000038;
    public static final int SDF_DER_DECODE_ERR = SDR_BASE + 0x00000039;
    public static final int SDF_MANAGEMENT_DENY_ERR = SDR_BASE + 0x0000003A;
    public static final int SDF_IMPORTKEYPAIR_ERR = SDR_BASE + 0x0000003B;

    public static final int RSAref_MAX_BITS = 2048;
    /**
     * (2048 + 7) / 8 = 256, the whole-byte size of every RSA byte array of full length.
     */
    public static final int RSAref_MAX_LEN = ((RSAref_MAX_BITS + 7) / 8);
    /**
     * (2048 + 1) / 2 = 1024 bits, and the next line turns that into (1024 + 7) / 8 = 128 bytes for
     * half-length fields.
     */
    public static final int RSAref_MAX_PBITS = ((RSAref_MAX_BITS + 1) / 2);
    public static final int RSAref_MAX_PLEN = ((RSAref_MAX_PBITS + 7) / 8);

    public static final int ECCref_MAX_BITS = 256;
    /**
     * (256 + 7) / 8 = 32 bytes, the size of every ECC coordinate, scalar and signature half below.
     */
    public static final int ECCref_MAX_LEN = (ECCref_MAX_BITS + 7) / 8;

    /**
     * Native layout is 4 + 256 + 256 = 516 bytes. Unlike the other structures, it has no
     * ByReference or ByValue subclass, so it is used only in its plain form.
     */
    static public class RSArefPublicKey extends Structure {
        public int bits;
        /**
         * JNA sizes a structure from the lengths of its arrays, so these arrays must keep their
         * declared length. Replacing one with an array of another length changes the native
         * layout.
         */
        public byte[] m = new byte[RSAref_MAX_LEN];
        public byte[] e = new byte[RSAref_MAX_LEN];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"bits", "m", "e"});
        }
    }

    /**
     * Native layout is 4 + 3 × 256 + 256 + 256 + 128 = 1412 bytes.
     */
    static public class RSArefPrivateKey extends Structure {
        public int bits;
        public byte[] m = new byte[RSAref_MAX_LEN];
        public byte[] e = new byte[RSAref_MAX_LEN];
        public byte[] d = new byte[RSAref_MAX_LEN];
        //两个素数及其指数，各占 2 * RSAref_MAX_PLEN
        public byte[] prime = new byte[2 * RSAref_MAX_PLEN];
        public byte[] pexp = new byte[2 * RSAref_MAX_PLEN];
        /**
         * coef holds RSAref_MAX_PLEN (128) bytes, half the size of prime and pexp.
         */
        public byte[] coef = new byte[RSAref_MAX_PLEN];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"bits", "m", "e", "d", "prime", "pexp", "coef"});
        }

        /**
         * These are JNA marker subclasses. ByReference makes a field or return value a pointer to
         * the record, and ByValue copies the whole record into a call or an enclosing structure.
         * Passed as a plain parameter, the base class already travels as a pointer.
         */
        public static class ByReference extends RSArefPrivateKey implements Structure.ByReference {
        }

        public static class ByValue extends RSArefPrivateKey implements Structure.ByValue {
        }

    }

    /**
     * Native layout is 4 + 32 + 32 = 68 bytes.
     */
    static public class ECCrefPublicKey extends Structure {
        public int bits;
        public byte[] x = new byte[ECCref_MAX_LEN];
        public byte[] y = new byte[ECCref_MAX_LEN];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"bits", "x", "y"});
        }

        public static class ByReference extends ECCrefPublicKey implements Structure.ByReference {
        }

        public static class ByValue extends ECCrefPublicKey implements Structure.ByValue {
        }

    }

    /**
     * Native layout is 4 + 32 = 36 bytes.
     */
    static public class ECCrefPrivateKey extends Structure {
        public int bits;
        public byte[] D = new byte[ECCref_MAX_LEN];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"bits", "D"});

        }

        public static class ByReference extends ECCrefPrivateKey implements Structure.ByReference {
        }

        public static class ByValue extends ECCrefPrivateKey implements Structure.ByValue {
        }
    }

    /**
     * The length of C comes from SDF.ECCref_MAX_CIPHER_LEN, so changing that constant changes this
     * record's native size. This type is written by the encrypt and key-generation calls and read
     * by the decrypt, import and envelope calls.
     */
    static public class ECCCipher extends Structure {
        public int L;
        public byte[] x = new byte[ECCref_MAX_LEN];
        public byte[] y = new byte[ECCref_MAX_LEN];
        public byte[] C = new byte[SDF.ECCref_MAX_CIPHER_LEN];
        public byte[] M = new byte[ECCref_MAX_LEN];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"L", "x", "y", "C", "M"});
        }

        public static class ByReference extends ECCCipher implements Structure.ByReference {
        }

        public static class ByValue extends ECCCipher implements Structure.ByValue {
        }
    }

    /**
     * Two 32-byte arrays, 64 bytes in total. The sign calls fill it and the verify calls read it.
     */
    static public class ECCSignature extends Structure {
        public byte[] r = new byte[ECCref_MAX_LEN];
        public byte[] s = new byte[ECCref_MAX_LEN];

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"r", "s"});
        }

        public static class ByReference extends ECCSignature implements Structure.ByReference {
        }

        public static class ByValue extends ECCSignature implements Structure.ByValue {
        }
    }

    /**
     * Native layout is 40 + 16 + 16 + 4 + 4 + 2 × 4 + 4 + 4 + 4 = 100 bytes. The name and serial
     * fields are fixed-length byte arrays, not Java strings.
     */
    static public class DEVICEINFO extends Structure {
        public byte[] IssuerName = new byte[40];
        public byte[] DeviceName = new byte[16];
        public byte[] DeviceSerial = new byte[16];
        public int DeviceVersion;
        public int StandardVersion;
        public int[] AsymAlgAbility = new int[2];
        public int SymAlgAbility;
        public int HashAlgAbility;
        public int BufferSize;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[] {"IssuerName", "DeviceName", "DeviceSerial", "DeviceVersion", "StandardVersion", "AsymAlgAbility", "SymAlgAbility", "HashAlgAbility", "BufferSize"});
        }

        public static class ByReference extends DEVICEINFO implements Structure.ByReference {
        }

        public static class ByValue extends DEVICEINFO implements Structure.ByValue {
        }

    }

    /**
     * JNA maps this base name to the platform's file naming, such as a lib prefix and .so suffix
     * on Linux.
     */
    static final public String JNA_LIBRARY_NAME = "swsds";
    /**
     * Static field initializers run in textual order before the static block below. A missing
     * library therefore fails class initialization here, and every later use of SDFJna then fails
     * too.
     */
    static final public NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(SDFJna.JNA_LIBRARY_NAME);

    static {
        // Binds each static native method in this class to the library function of the same name,
        // and must run before any of them is called. Each Java signature must match its C
        // prototype, because JNA checks only the names.
        Native.register(SDFJna.JNA_LIBRARY_NAME);
    }

    /**
     * The device handle is written into the PointerByReference and read with getValue().
     * SDF_OpenSession needs that handle, so this call comes first.
     */
    static native int SDF_OpenDevice(PointerByReference deviceHandle);

    /**
     * Sessions opened on the device take its handle as their parent, so close them with
     * SDF_CloseSession before closing the device.
     */
    static native int SDF_CloseDevice(Pointer deviceHandle);

    /**
     * Writes a new session handle into sessionHandle. Every later call except SDF_CloseDevice
     * takes this handle.
     */
    static native int SDF_OpenSession(Pointer deviceHandle, PointerByReference sessionHandle);

    static native int SDF_CloseSession(Pointer sessionHandle);

    /**
     * As a Structure parameter, deviceInfo is passed as a pointer, and JNA reads the native memory
     * back into its Java fields after the call returns.
     */
    static native int SDF_GetDeviceInfo(Pointer sessionHandle, DEVICEINFO deviceInfo);

    @Deprecated
    static native int SDF_GenerateRandom(Pointer sessionHandle, int length, Pointer random);

    static native int SDF_GenerateRandom(Pointer sessionHandle, int length, ByteBuffer random);

    @Deprecated
    static native int SDF_GetPrivateKeyAccessRight(Pointer sessionHandle, int keyIndex, Pointer password, int passwordLength);

    /**
     * The password is passed with a separate length, and the native side reads passwordLength
     * bytes from the buffer.
     */
    static native int SDF_GetPrivateKeyAccessRight(Pointer sessionHandle, int keyIndex, ByteBuffer password, int passwordLength);

    /**
     * Pairs with SDF_GetPrivateKeyAccessRight for the same keyIndex on the same session.
     */
    static native int SDF_ReleasePrivateKeyAccessRight(Pointer sessionHandle, int keyIndex);

    static native int SDF_ExportSignPublicKey_RSA(Pointer sessionHandle, int keyIndex, RSArefPublicKey publicKey);

    static native int SDF_ExportEncPublicKey_RSA(Pointer sessionHandle, int keyIndex, RSArefPublicKey publicKey);

    /**
     * Both key structures are out-parameters that JNA fills from native memory after the call.
     */
    static native int SDF_GenerateKeyPair_RSA(Pointer sessionHandle, int keyBits, RSArefPublicKey publicKey, RSArefPrivateKey privateKey);

    @Deprecated
    static native int SDF_GenerateKeyWithIPK_RSA(Pointer sessionHandle, int keyIndex, int keyBits, Pointer key, IntByReference keyLength, PointerByReference keyHandle);

    /**
     * The IntBuffer and the PointerByReference let the native code write back a key length and a
     * new key handle. That handle feeds SDF_Encrypt, SDF_Decrypt and SDF_CalculateMAC until
     * SDF_DestroyKey releases it.
     */
    static native int SDF_GenerateKeyWithIPK_RSA(Pointer sessionHandle, int keyIndex, int keyBits, ByteBuffer key, IntBuffer keyLength, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_GenerateKeyWithEPK_RSA(Pointer sessionHandle, int keyBits, RSArefPublicKey publicKey, Pointer key, IntByReference keyLength, PointerByReference keyHandle);

    static native int SDF_GenerateKeyWithEPK_RSA(Pointer sessionHandle, int keyBits, RSArefPublicKey publicKey, ByteBuffer key, IntBuffer keyLength, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_ImportKeyWithISK_RSA(Pointer sessionHandle, int keyIndex, Pointer key, int keyLength, PointerByReference keyHandle);

    static native int SDF_ImportKeyWithISK_RSA(Pointer sessionHandle, int keyIndex, ByteBuffer key, int keyLength, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_ExchangeDigitEnvelopeBaseOnRSA(Pointer sessionHandle, int keyIndex, RSArefPublicKey publicKey, Pointer input, int inputLength, Pointer output, IntByReference outputLength);

    static native int SDF_ExchangeDigitEnvelopeBaseOnRSA(Pointer sessionHandle, int keyIndex, RSArefPublicKey publicKey, ByteBuffer input, int inputLength, ByteBuffer output, IntBuffer outputLength);

    static native int SDF_ExportSignPublicKey_ECC(Pointer sessionHandle, int keyIndex, ECCrefPublicKey publicKey);

    static native int SDF_ExportEncPublicKey_ECC(Pointer sessionHandle, int keyIndex, ECCrefPublicKey publicKey);

    static native int SDF_GenerateKeyPair_ECC(Pointer sessionHandle, int flag, int bits, ECCrefPublicKey publicKey, ECCrefPrivateKey privateKey);

    /**
     * The ECC variants return the wrapped key as an ECCCipher record instead of a byte buffer with
     * a length.
     */
    static native int SDF_GenerateKeyWithIPK_ECC(Pointer sessionHandle, int keyIndex, int keyBits, ECCCipher key, PointerByReference keyHandle);

    static native int SDF_GenerateKeyWithEPK_ECC(Pointer sessionHandle, int keyBits, int algId, ECCrefPublicKey publicKey, ECCCipher key, PointerByReference keyHandle);

    static native int SDF_ImportKeyWithISK_ECC(Pointer sessionHandle, int keyIndex, ECCCipher key, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_GenerateAgreementDataWithECC(Pointer sessionHandle, int keyIndex, int keyBits, Pointer sponsorId, int sponsorIdLength, ECCrefPublicKey sponsorPublicKey, ECCrefPublicKey sponsorTmpPublicKey, PointerByReference agreementHandle);

    /**
     * Writes an agreement handle that SDF_GenerateKeyWithECC later takes as its agreementHandle
     * argument to produce a key handle. The two calls must run in that order.
     */
    static native int SDF_GenerateAgreementDataWithECC(Pointer sessionHandle, int keyIndex, int keyBits, ByteBuffer sponsorId, int sponsorIdLength, ECCrefPublicKey sponsorPublicKey, ECCrefPublicKey sponsorTmpPublicKey, PointerByReference agreementHandle);

    @Deprecated
    static native int SDF_GenerateKeyWithECC(Pointer sessionHandle, Pointer responseId, int responseIdLength, ECCrefPublicKey responsePublicKey, ECCrefPublicKey responseTmpPublicKey, Pointer agreementHandle, PointerByReference keyHandle);

    /**
     * agreementHandle is the value written by SDF_GenerateAgreementDataWithECC, and keyHandle
     * receives the resulting key.
     */
    static native int SDF_GenerateKeyWithECC(Pointer sessionHandle, ByteBuffer responseId, int responseIdLength, ECCrefPublicKey responsePublicKey, ECCrefPublicKey responseTmpPublicKey, Pointer agreementHandle, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_GenerateAgreementDataAndKeyWithECC(Pointer sessionHandle, int keyIndex, int keyBits, Pointer responseId, int responseIdLength, Pointer sponsorId, int sponsorIdLength, ECCrefPublicKey sponsorPublicKey, ECCrefPublicKey sponsorTmpPublicKey, ECCrefPublicKey responsePublicKey, ECCrefPublicKey responseTmpPublicKey, PointerByReference keyHandle);

    /**
     * Does both sides of the agreement in one call, so no agreement handle passes between calls.
     */
    static native int SDF_GenerateAgreementDataAndKeyWithECC(Pointer sessionHandle, int keyIndex, int keyBits, ByteBuffer responseId, int responseIdLength, ByteBuffer sponsorId, int sponsorIdLength, ECCrefPublicKey sponsorPublicKey, ECCrefPublicKey sponsorTmpPublicKey, ECCrefPublicKey responsePublicKey, ECCrefPublicKey responseTmpPublicKey, PointerByReference keyHandle);

    /**
     * Reads encDataIn and writes encDataOut. Pass two separate ECCCipher instances, because JNA
     * writes each one's fields back independently.
     */
    static native int SDF_ExchangeDigitEnvelopeBaseOnECC(Pointer sessionHandle, int keyIndex, int algId, ECCrefPublicKey publicKey, ECCCipher encDataIn, ECCCipher encDataOut);

    @Deprecated
    static native int SDF_GenerateKeyWithKEK(Pointer sessionHandle, int keyBits, int algId, int kekIndex, Pointer key, IntByReference keyLength, PointerByReference keyHandle);

    /**
     * kekIndex selects a key held on the device. The wrapped key comes back through key and
     * keyLength, and the new key handle through keyHandle.
     */
    static native int SDF_GenerateKeyWithKEK(Pointer sessionHandle, int keyBits, int algId, int kekIndex, ByteBuffer key, IntBuffer keyLength, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_ImportKeyWithKEK(Pointer sessionHandle, int algId, int kekIndex, Pointer key, int keyLength, PointerByReference keyHandle);

    static native int SDF_ImportKeyWithKEK(Pointer sessionHandle, int algId, int kekIndex, ByteBuffer key, int keyLength, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_ImportKey(Pointer sessionHandle, Pointer key, int keyLength, PointerByReference keyHandle);

    /**
     * Unlike SDF_ImportKeyWithKEK, this form takes no algorithm identifier or key index.
     */
    static native int SDF_ImportKey(Pointer sessionHandle, ByteBuffer key, int keyLength, PointerByReference keyHandle);

    @Deprecated
    static native int SDF_ExternalPublicKeyOperation_RSA(Pointer sessionHandle, RSArefPublicKey publicKey, Pointer input, int inputLength, Pointer output, IntByReference outputLength);

    /**
     * Output comes back through output and outputLength, with the same out-parameter shape as the
     * internal RSA operations below.
     */
    static native int SDF_ExternalPublicKeyOperation_RSA(Pointer sessionHandle, RSArefPublicKey publicKey, ByteBuffer input, int inputLength, ByteBuffer output, IntBuffer outputLength);

    @Deprecated
    static native int SDF_ExternalPrivateKeyOperation_RSA(Pointer sessionHandle, RSArefPrivateKey privateKey, Pointer input, int inputLength, Pointer output, IntByReference outputLength);

    static native int SDF_ExternalPrivateKeyOperation_RSA(Pointer sessionHandle, RSArefPrivateKey privateKey, ByteBuffer input, int inputLength, ByteBuffer output, IntBuffer outputLength);

    @Deprecated
    static native int SDF_InternalPublicKeyOperation_RSA(Pointer sessionHandle, int keyIndex, Pointer input, int inputLength, Pointer output, IntByReference outputLength);

    static native int SDF_InternalPublicKeyOperation_RSA(Pointer sessionHandle, int keyIndex, ByteBuffer input, int inputLength, ByteBuffer output, IntBuffer outputLength);

    @Deprecated
    static native int SDF_InternalPrivateKeyOperation_RSA(Pointer sessionHandle, int keyIndex, Pointer input, int inputLength, Pointer output, IntByReference outputLength);

    static native int SDF_InternalPrivateKeyOperation_RSA(Pointer sessionHandle, int keyIndex, ByteBuffer input, int inputLength, ByteBuffer output, IntBuffer outputLength);

    @Deprecated
    static native int SDF_ExternalSign_ECC(Pointer sessionHandle, int algId, ECCrefPrivateKey privateKey, Pointer data, int dataLength, ECCSignature signature);

    /**
     * algId selects the ECC algorithm, and the signature record receives the result.
     */
    static native int SDF_ExternalSign_ECC(Pointer sessionHandle, int algId, ECCrefPrivateKey privateKey, ByteBuffer data, int dataLength, ECCSignature signature);

    @Deprecated
    static native int SDF_ExternalVerify_ECC(Pointer sessionHandle, int algId, ECCrefPublicKey publicKey, Pointer data, int dataLength, ECCSignature signature);

    /**
     * Reads the ECCSignature instead of filling it, so the caller must populate it first. Any
     * status other than SDR_OK means the check did not pass or did not run.
     */
    static native int SDF_ExternalVerify_ECC(Pointer sessionHandle, int algId, ECCrefPublicKey publicKey, ByteBuffer data, int dataLength, ECCSignature signature);

    @Deprecated
    static native int SDF_InternalSign_ECC(Pointer sessionHandle, int keyIndex, Pointer data, int dataLength, ECCSignature signature);

    static native int SDF_InternalSign_ECC(Pointer sessionHandle, int keyIndex, ByteBuffer data, int dataLength, ECCSignature signature);

    @Deprecated
    static native int SDF_InternalVerify_ECC(Pointer sessionHandle, int keyIndex, Pointer data, int dataLength, ECCSignature signature);

    static native int SDF_InternalVerify_ECC(Pointer sessionHandle, int keyIndex, ByteBuffer data, int dataLength, ECCSignature signature);

    @Deprecated
    static native int SDF_ExternalEncrypt_ECC(Pointer sessionHandle, int algId, ECCrefPublicKey publicKey, Pointer data, int dataLength, ECCCipher encData);

    static native int SDF_ExternalEncrypt_ECC(Pointer sessionHandle, int algId, ECCrefPublicKey publicKey, ByteBuffer data, int dataLength, ECCCipher encData);

    @Deprecated
    static native int SDF_ExternalDecrypt_ECC(Pointer sessionHandle, int algId, ECCrefPrivateKey privateKey, ECCCipher encData, Pointer data, IntByReference dataLength);

    static native int SDF_ExternalDecrypt_ECC(Pointer sessionHandle, int algId, ECCrefPrivateKey privateKey, ECCCipher encData, ByteBuffer data, IntBuffer dataLength);

    @Deprecated
    static native int SDF_Encrypt(Pointer sessionHandle, Pointer keyHandle, int algId, Pointer iv, Pointer data, int dataLength, Pointer encData, IntByReference encDataLength);

    /**
     * keyHandle comes from one of the key generation or import calls. iv is passed separately from
     * the data, and the IntBuffer receives the output length.
     */
    static native int SDF_Encrypt(Pointer sessionHandle, Pointer keyHandle, int algId, ByteBuffer iv, ByteBuffer data, int dataLength, ByteBuffer encData, IntBuffer encDataLength);

    @Deprecated
    static native int SDF_Decrypt(Pointer sessionHandle, Pointer keyHandle, int algId, Pointer iv, Pointer encData, int encDataLength, Pointer data, IntByReference dataLength);

    static native int SDF_Decrypt(Pointer sessionHandle, Pointer keyHandle, int algId, ByteBuffer iv, ByteBuffer encData, int encDataLength, ByteBuffer data, IntBuffer dataLength);

    @Deprecated
    static native int SDF_CalculateMAC(Pointer sessionHandle, Pointer keyHandle, int algId, Pointer iv, Pointer data, int dataLength, Pointer mac, IntByReference macLength);

    static native int SDF_CalculateMAC(Pointer sessionHandle, Pointer keyHandle, int algId, ByteBuffer iv, ByteBuffer data, int dataLength, ByteBuffer mac, IntBuffer macLength);

    @Deprecated
    static native int SDF_HashInit(Pointer sessionHandle, int algId, ECCrefPublicKey publicKey, Pointer id, int idLength);

    /**
     * Starts a digest held by the session. The public key and ID arguments are passed alongside
     * the algorithm identifier.
     */
    static native int SDF_HashInit(Pointer sessionHandle, int algId, ECCrefPublicKey publicKey, ByteBuffer id, int idLength);

    @Deprecated
    static native int SDF_HashUpdate(Pointer sessionHandle, Pointer data, int dataLength);

    /**
     * Takes no handle beyond the session, so the running digest lives in the session. Init, Update
     * and Final must therefore run in that order on one session, and two interleaved digests need
     * two sessions.
     */
    static native int SDF_HashUpdate(Pointer sessionHandle, ByteBuffer data, int dataLength);

    @Deprecated
    static native int SDF_HashFinal(Pointer sessionHandle, Pointer hash, IntByReference hashLength);

    /**
     * Writes the digest into hash and its length into hashLength, completing the sequence begun by
     * SDF_HashInit.
     */
    static native int SDF_HashFinal(Pointer sessionHandle, ByteBuffer hash, IntBuffer hashLength);

    @Deprecated
    static native int SDF_CreateFile(Pointer sessionHandle, Pointer fileName, int nameLength, int fileSize);

    /**
     * Device files are named by a byte buffer plus an explicit length, not by a Java String.
     */
    static native int SDF_CreateFile(Pointer sessionHandle, ByteBuffer fileName, int nameLength, int fileSize);

    @Deprecated
    static native int SDF_ReadFile(Pointer sessionHandle, Pointer fileName, int nameLength, int offset, IntByReference length, Pointer buffer);

    /**
     * length is an IntBuffer, so the native side can write back a byte count. The write form takes
     * a plain int length instead.
     */
    static native int SDF_ReadFile(Pointer sessionHandle, ByteBuffer fileName, int nameLength, int offset, IntBuffer length, ByteBuffer buffer);

    @Deprecated
    static native int SDF_WriteFile(Pointer sessionHandle, Pointer fileName, int nameLength, int offset, int length, Pointer buffer);

    static native int SDF_WriteFile(Pointer sessionHandle, ByteBuffer fileName, int nameLength, int offset, int length, ByteBuffer buffer);

    @Deprecated
    static native int SDF_DeleteFile(Pointer sessionHandle, Pointer fileName, int nameLength);

    static native int SDF_DeleteFile(Pointer sessionHandle, ByteBuffer fileName, int nameLength);

    @Deprecated
    static native int SDF_ImportKeyPair(Pointer sessionHandle, int keyIndex, int keyType, Pointer publicKey, int publicKeyLength, Pointer privateKey, int privateKeyLength);

    /**
     * Public and private key material travel as raw byte buffers with explicit lengths, not as the
     * key structures above.
     */
    static native int SDF_ImportKeyPair(Pointer sessionHandle, int keyIndex, int keyType, ByteBuffer publicKey, int publicKeyLength, ByteBuffer privateKey, int privateKeyLength);

    /**
     * Unlike SDF_GenerateKeyPair_RSA, these forms take a keyIndex and return no key structures.
     */
    static native int SDF_GenerateKeyPairEx_RSA(Pointer sessionHandle, int keyIndex, int keyType, int keyBits);

    static native int SDF_GenerateKeyPairEx_ECC(Pointer sessionHandle, int keyIndex, int keyType, int keyBits);

    /**
     * These two internal ECC operations have only the buffer-based form, with no deprecated
     * Pointer overload.
     */
    static native int SDF_InternalDecrypt_ECC(Pointer sessionHandle, int keyIndex, int algId, ECCCipher encData, ByteBuffer data, IntBuffer dataLength);

    static native int SDF_InternalEncrypt_ECC(Pointer sessionHandle, int keyIndex, int algId, ByteBuffer data, int dataLength, ECCCipher encData);

    /**
     * Releases a key handle from the calls above. Using the handle after this call is outside what
     * the bindings track.
     */
    static native int SDF_DestroyKey(Pointer sessionHandle, Pointer keyHandle);

}
