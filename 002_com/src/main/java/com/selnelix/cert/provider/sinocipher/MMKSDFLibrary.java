/*
 * Binds a native cryptographic device library through JNA direct mapping and collects the numeric
 * algorithm identifiers and status codes its calls use. The static initializer loads the library
 * and registers every static native method of this class against it. A caller opens a device to
 * get a device handle, opens a session on that handle, passes the session handle to the key import
 * calls, and then closes the session and the device with the handles it received. Each native call
 * returns an int status that callers compare with the SDR_ codes, where SDR_OK is zero.
 */
package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;

public class MMKSDFLibrary implements Library {
	
	/**
	 * JNA turns this base name into the platform's file name, so the library file must be findable
	 * under that name on the library path.
	 */
	public static final String JNA_LIBRARY_MMK_SDF = "ZaykMmkSDF";
	public static final String JNA_LIBRARY_MMK_KEY = "ZaykKey";
	public static final String JNA_LIBRARY_MMK_SC12 = "SC12api";

	static {
		// The library is loaded before Native.register binds this class's native methods to it.
		// Reading the static final int constants does not run this block, because they are
		// compile-time constants; the first call to a native method does.
		NativeLibrary.getInstance(JNA_LIBRARY_MMK_SDF);
		Native.register(JNA_LIBRARY_MMK_SDF);
	}

	/**
	 * ECC私钥长度
	 */
	public static final int ECC_KEY_BYTE_LEN = 32;

	/**
	 * RSA密钥长度
	 */
	public static final int RSA_KEY_BYTE_LEN = 256;

	public static final int ECCref_MAX_LEN = 64;

	// 杂凑算法标识
	public static final int SGD_SM3 = 0x00000001;
	/**
	 * Each hash identifier is a distinct single bit, so the values never overlap.
	 */
	public static final int SGD_SHA256 = 0x00000004;
	public static final int SGD_SHA512 = 0x00000008;
	public static final int SGD_SHA224 = 0x00000010;
	public static final int SGD_SHA384 = 0x00000020;
	public static final int SGD_MD5 = 0x00000040;

	// 非对称算法密钥标识
	public static final int SGD_SM2_1 = 0x00020200; // 签名
	/**
	 * All three SM2 identifiers share 0x00020000 and differ only in one usage bit (0x200, 0x400 or
	 * 0x800).
	 */
	public static final int SGD_SM2_2 = 0x00020400; // 密钥协商
	public static final int SGD_SM2_3 = 0x00020800; // 加密
	public static final int SGD_SMS4_ECB = 0x00000401;

	public static final int SGD_RSA_SIGN = 0x00010100;
	public static final int SGD_RSA_ENC = 0x00010200;

	public static final int SGD_ECC = 0x00080100;
	public static final int SGD_ECC_1 = 0x00080200;
	public static final int SGD_ECC_2 = 0x00080400;
	public static final int SGD_ECC_3 = 0x00080800;

	/**
	 * Each sign-with-hash identifier is 0x00080000 combined with a hash bit from the list above,
	 * e.g. SGD_SHA256_ECC = 0x00080000 | SGD_SHA256 (0x4).
	 */
	public static final int SGD_SHA1_ECC = 0x00080002;
	public static final int SGD_SHA256_ECC = 0x00080004;
	public static final int SGD_SHA512_ECC = 0x00080008;
	public static final int SGD_SHA224_ECC = 0x00080010;
	public static final int SGD_SHA384_ECC = 0x00080020;

	// 对称算法标识
	public static final int SGD_DES_ECB = 0x00001001;
	/**
	 * The low byte selects the mode (ECB 0x01, CBC 0x02, CFB 0x04, OFB 0x08, MAC 0x10), and 0x1000
	 * selects DES; the 3DES, AES and AES256 groups use 0x2000, 0x4000 and 0x8000 with the same
	 * mode bits.
	 */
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
	 * These equal the SGD_AES_ values one for one, so the two names are interchangeable and a
	 * switch cannot list both as separate cases.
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

	// 设备接口返回码
	public static final int SDR_OK = 0x00000000;
	/**
	 * Device errors are SDR_BASE plus an offset, e.g. SDR_KEYNOTEXIST = 0x01000000 + 0x08.
	 */
	public static final int SDR_BASE = 0x01000000;
	public static final int SDR_UNKNOWERR = 0x01000001;
	public static final int SDR_NOTSUPPORT = 0x01000002;
	public static final int SDR_COMMFAIL = 0x01000003;
	public static final int SDR_HARDFAIL = 0x01000004;
	public static final int SDR_OPENDEVICE = 0x01000005;
	public static final int SDR_OPENSESSION = 0x01000006;
	public static final int SDR_PARDENY = 0x01000007;
	public static final int SDR_KEYNOTEXIST = 0x01000008;
	public static final int SDR_ALGNOTSUPPORT = 0x01000009;
	public static final int SDR_ALGMODNOTSUPPORT = 0x0100000A;
	public static final int SDR_PKOPERR = 0x0100000B;
	public static final int SDR_SKOPERR = 0x0100000C;
	public static final int SDR_SIGNERR = 0x0100000D;
	public static final int SDR_VERIFYERR = 0x0100000E;
	public static final int SDR_SYMOPERR = 0x0100000F;
	public static final int SDR_STEPERR = 0x01000010;
	public static final int SDR_FILESIZEERR = 0x01000011;
	public static final int SDR_FILENOEXIST = 0x01000012;
	public static final int SDR_FILEOFSERR = 0x01000013;
	public static final int SDR_KEYTYPEERR = 0x01000014;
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
	/**
	 * The buffer and padding codes sit in a separate 0x010201xx range rather than following
	 * SDR_BASE offsets.
	 */
	public static final int SDR_BUFFER_TOO_SMALL = 0x01020101;
	public static final int SDR_DATA_PAD = 0x01020102;
	public static final int SDR_DATA_SIZE = 0x01020103;
	public static final int SDR_CRYPTO_NOT_INIT = 0x01020104;

	/**
	 * The device handle comes back through the out-parameter; read it with getValue() and pass it
	 * to SDF_OpenSession and SDF_CloseDevice.
	 */
	static native int SDF_OpenDevice(PointerByReference phDeviceHandle);

	static native int SDF_CloseDevice(Pointer hDeviceHandle);

	/**
	 * The session handle returned here is what the import calls and SDF_CloseSession take.
	 */
	static native int SDF_OpenSession(Pointer hDeviceHandle,
			PointerByReference phSessionHandle);

	static native int SDF_CloseSession(Pointer hSessionHandle);

	static native int SDF_ImportKeyPair_ECC(Pointer hSessionHandle,
			int uiKeyIndex, int uiAlgID,
			ECCrefPrivateKey pucEncryptedPrivateKey,
			ECCrefPublicKey pucPublicKey);

	static native int SDF_ImportKeyPair_RSA(Pointer hSessionHandle,
			int uiKeyIndex, int uiAlgID,
			RSArefPrivateKey pucEncryptedPrivateKey);

	static native int SDF_ImportKey_Ex(Pointer hSessionHandle, int keyUsage,
			ByteBuffer pucKey, int uiAlgID);

}
