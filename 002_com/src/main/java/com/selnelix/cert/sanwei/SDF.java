package com.selnelix.cert.sanwei;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 定义了与密码设备相连接的计算机操作系统以应用程序编程接口形式提供的、供应用程序调用的函数原型接口。
 */
public class SDF {

	/**
	 * ECC密钥字节长度(32)
	 **/
	public static final int ECCref_LEN = 32;
	/**
	 * ECC数字信封加密密文的最大长度(136)
	 **/
	public static final int ECCref_MAX_CIPHER_LEN = (136);

	/**
	 * These holders receive the handles from the open calls. The plain Pointer fields below are
	 * the values read out of them.
	 */
	private PointerByReference phDeviceHandle = null;
	// 设备句柄
	private PointerByReference phSessionHandle = null;
	// 会话句柄

	private Pointer hDeviceHandle = null;
	// 设备句柄
	private Pointer hSessionHandle = null;
	// 会话句柄
	public int crv = 0;

	public int Init() throws Exception{
		phDeviceHandle = new PointerByReference();
		int rv = SDFJna.SDF_OpenDevice(phDeviceHandle);
		if (rv != 0) {
			crv = rv;
			throw new Exception("SDF_OpenDevice ERROR!"+Integer.toHexString(rv));
		}
		phSessionHandle = new PointerByReference();
		rv = SDFJna.SDF_OpenSession(phDeviceHandle.getValue(), phSessionHandle);
		if (rv != 0) {
			crv = rv;
			throw new Exception("SDF_OpenSession ERROR!");
		}

		// The handles are copied into the fields only after both opens return 0. A failed Init
		// leaves hDeviceHandle and hSessionHandle null for every later call.
		hDeviceHandle = phDeviceHandle.getValue();
		hSessionHandle = phSessionHandle.getValue();

		return rv;
	}

	public int Final() throws Exception {
		// The session is closed before the device, the reverse of the order Init opened them. Only
		// the SDF_CloseDevice code is returned.
		int rv = SDFJna.SDF_CloseSession(hSessionHandle);
		rv = SDFJna.SDF_CloseDevice(hDeviceHandle);
		return rv;
	}

	/**
	 * 设备管理类函数，对密码设备的管理、以及与密码设备相连接的计算机的管理。
	 */


	/**
	 * 设备获取设备信息（当前不支持）
	 * 
	 * @param pstDeviceInfo
	 *            返回设备信息
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */

	public int SDF_GetDeviceInfo(SDFJna.DEVICEINFO pstDeviceInfo)
			throws Exception {
		// Never returns. It always sets crv to -1 and throws, as do the other unsupported calls.
		crv=-1;
		throw new Exception("SDF_GetDeviceInfo not support!");
	}

	/**
	 * 获取设备信息列表（当前不支持）
	 * 
	 * @param pstDeviceInfo
	 *            返回设备信息的列表
	 * @param puiDeviceCount
	 *            返回设备个数
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */
	public int SDF_GetDeviceInfoEx(SDFJna.DEVICEINFO[] pstDeviceInfo,
			IntBuffer puiDeviceCount) throws Exception {
		crv=-1;
		throw new Exception("SDF_GetDeviceInfoEx not support!");
	}

	/**
	 * 获取固件版本（当前不支持）
	 * 
	 * @param firmware
	 *            用于接收的设备完整信息
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */
	public int SDF_GetFirmwareVersion(String firmware) throws Exception {
		crv=-1;
		throw new Exception("SDF_GetFirmwareVersion not support!");
	}

	/**
	 * 获取库版本（当前不支持）
	 * 
	 * @param sLibraryVersion
	 *            用于接收的库完整信息
	 * @param ulLibraryVersionLen
	 *            接收长度
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */
	public int SDF_GetLibraryVersion(ByteBuffer sLibraryVersion,
			IntBuffer ulLibraryVersionLen) throws Exception {
		crv=-1;
		throw new Exception("SDF_GetLibraryVersion not support!");
	}

	/**
	 * 产生随机数
	 * 
	 * @param uiLength
	 *            随机数长度
	 * @param random
	 *            随机内容
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateRandom(int uiLength, byte[] random) throws Exception {
		// The wrapped array itself is the native output buffer, so it must hold at least uiLength
		// bytes. For example, a 16-byte array with uiLength 32 is rejected before the device is
		// called.
		if (random.length < uiLength) {
			crv=-1;
			throw new Exception("random.length < uiLength");
		}
		// wrap shares the caller's array, so the random bytes land directly in random.
		ByteBuffer pucRandom = ByteBuffer.wrap(random);
		int rv = SDFJna.SDF_GenerateRandom(hSessionHandle, uiLength, pucRandom);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateRandom ERROR!rv="+rv);
		}
		return rv;
	}

	/**
	 * 获取私钥使用权限
	 * 
	 * @param uiKeyIndex
	 *            密钥索引值
	 * @param password
	 *            使用权限标识值
	 * @param uiPwdLength
	 *            使用权限标识值长度
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GetPrivateKeyAccessRight(int uiKeyIndex, byte[] password,
			int uiPwdLength) throws Exception {
		// The password array is shared with the call, and uiPwdLength is passed as given without
		// being compared to password.length.
		ByteBuffer pucPassword = ByteBuffer.wrap(password);
		int rv = SDFJna.SDF_GetPrivateKeyAccessRight(hSessionHandle,
				uiKeyIndex, pucPassword, uiPwdLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GetPrivateKeyAccessRight ERROR!");
		}
		return rv;
	}

	/**
	 * 获取私钥使用权限2（使用内置口令）
	 * @param uiKeyIndex
	 * 			   密钥索引值
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GetPrivateKeyAccessRight2(int uiKeyIndex) throws Exception {
		int uiPwdLength = 20;
		// 私钥访问口令占位值，需替换为设备实际口令
		byte[] password = new byte[40];
		// A 40-byte array is passed with a declared length of 20.
		ByteBuffer pucPassword = ByteBuffer.wrap(password);
		int rv = SDFJna.SDF_GetPrivateKeyAccessRight(hSessionHandle,
				uiKeyIndex, pucPassword, uiPwdLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GetPrivateKeyAccessRight ERROR!");
		}
		return rv;
	}

	/**
	 * 释放私钥使用权限（当前不支持）
	 * 
	 * @param uiKeyIndex
	 *            密钥索引值
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */
	public int SDF_ReleasePrivateKeyAccessRight(int uiKeyIndex)
			throws Exception {
		crv=-1;
		throw new Exception("SDF_ReleasePrivateKeyAccessRight not support!");
	}

	/**
	 * 获取密钥状态（当前不支持）
	 * 
	 * @param uiKeyType
	 *            密钥类型
	 * @param puiKeyStatus
	 *            密钥状态
	 * @param puiKeyCount
	 *            密钥数量
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */
	public int SDF_GetKeyStatus(int uiKeyType, IntBuffer puiKeyStatus,
			IntBuffer puiKeyCount) throws Exception {
		crv=-1;
		throw new Exception("SDF_GetKeyStatus not support!");
	}

	/**
	 * 密钥管理类函数，对密钥的生成、导入、导出、备份、恢复等进行管理，密钥包括：会话密钥、密钥加密密钥（简称KEK）及用户的非对称密钥对。
	 */

	/**
	 * 产生RSA公私钥对
	 * 
	 * @param uiKeyBits
	 *            密钥模长
	 * @param pucPublicKey
	 *            RSAref公钥结构
	 * @param pucPrivateKey
	 *            RSAref私钥结构
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateKeyPair_RSA(int uiKeyBits,
			SDFJna.RSArefPublicKey pucPublicKey,
			SDFJna.RSArefPrivateKey pucPrivateKey) throws Exception {
		int rv = SDFJna.SDF_GenerateKeyPair_RSA(hSessionHandle, uiKeyBits,
				pucPublicKey, pucPrivateKey);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyPair_RSA ERROR!");
		}
		return rv;
	}

	/**
	 * RSA签名公钥导出
	 * @param uiKeyIndex
	 *            密钥索引
	 * @param pucPublicKey
	 *            RSAref公钥结构
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExportSignPublicKey_RSA(int uiKeyIndex,
			SDFJna.RSArefPublicKey pucPublicKey) throws Exception {
		int rv = SDFJna.SDF_ExportSignPublicKey_RSA(hSessionHandle, uiKeyIndex,
				pucPublicKey);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExportSignPublicKey_RSA ERROR!");
		}
		return rv;
	}

	/**
	 * 导出RSA的加密公钥
	 * 
	 * @param uiKeyIndex
	 *            密钥索引
	 * @param pucPublicKey
	 *            RSAref公钥结构
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExportEncPublicKey_RSA(int uiKeyIndex,
			SDFJna.RSArefPublicKey pucPublicKey) throws Exception {
		int rv = SDFJna.SDF_ExportEncPublicKey_RSA(hSessionHandle, uiKeyIndex,
				pucPublicKey);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExportEncPublicKey_RSA ERROR!");
		}
		return rv;
	}

	/**
	 * 生成会话密钥并用内部RSA公钥加密输出
	 * 
	 * @param uiIPKIndex
	 *            内部公钥索引值
	 * @param uiKeyBits
	 *            生成的会话密钥长度
	 * @param phKeyHandle
	 *            密钥句柄，用于后续对称算法运算
	 * @return 加密后的会话密钥
	 */
	public byte[] SDF_GenerateKeyWithIPK_RSA(int uiIPKIndex, int uiKeyBits,
			PointerByReference phKeyHandle) throws Exception {
		// The buffer is 256 bytes for moduli up to 2048 bits, and ceil(uiKeyBits / 8) above that.
		// For example, 4096 gives 512 and 3000 gives (3000 + 7) / 8 = 375.
		int len = SDFJna.RSAref_MAX_LEN;
		if (uiKeyBits > SDFJna.RSAref_MAX_BITS)
			len = (uiKeyBits + 7) / 8;

		ByteBuffer pucKey = ByteBuffer.allocate(len);
		IntBuffer puiKeyLength = IntBuffer.allocate(1);
		// The length slot starts at the buffer capacity. After the call it holds the length the
		// device wrote, which sizes the returned copy.
		puiKeyLength.array()[0] = len;

		int rv = SDFJna.SDF_GenerateKeyWithIPK_RSA(hSessionHandle, uiIPKIndex,
				uiKeyBits, pucKey, puiKeyLength, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyWithIPK_RSA ERROR!");
		}

		// A relative get at position 0, which reads the same slot as get(0).
		len = puiKeyLength.get();
		byte[] ov = new byte[len];
		pucKey.get(ov, 0, len);
		return ov;
	}

	/**
	 * 生成会话密钥并用外部RSA 公钥加密输出
	 * 
	 * @param uiKeyBits
	 *            生成的会话密钥长度
	 * @param pucPublicKey
	 *            外部输入的公钥
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 加密后的会话密钥
	 */
	public byte[] SDF_GenerateKeyWithEPK_RSA(int uiKeyBits,
			SDFJna.RSArefPublicKey pucPublicKey, PointerByReference phKeyHandle)
			throws Exception {
		// Sized by the same rule as the internal-key variant: 256 bytes up to 2048 bits, otherwise
		// ceil(uiKeyBits / 8).
		int len = SDFJna.RSAref_MAX_LEN;
		if (uiKeyBits > SDFJna.RSAref_MAX_BITS)
			len = (uiKeyBits + 7) / 8;

		ByteBuffer pucKey = ByteBuffer.allocate(len);
		IntBuffer puiKeyLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_GenerateKeyWithEPK_RSA(hSessionHandle, uiKeyBits,
				pucPublicKey, pucKey, puiKeyLength, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyWithEPK_RSA ERROR!");
		}

		len = puiKeyLength.get(0);
		byte[] ov = new byte[len];
		pucKey.get(ov, 0, len);
		return ov;
	}

	/**
	 * 导入会话密钥并用内部RSA 私钥解密
	 * 
	 * @param uiISKIndex
	 *            内部密钥索引值
	 * @param key
	 *            加密后的会话密钥
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ImportKeyWithISK_RSA(int uiISKIndex, byte[] key,
			PointerByReference phKeyHandle) throws Exception {
		// The encrypted key is shared with the native call, and its full array length is the
		// declared length.
		ByteBuffer pucKey = ByteBuffer.wrap(key);
		int uiKeyLength = key.length;

		int rv = SDFJna.SDF_ImportKeyWithISK_RSA(hSessionHandle, uiISKIndex,
				pucKey, uiKeyLength, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ImportKeyWithISK_RSA ERROR!");
		}
		return rv;
	}

	/**
	 * 基于RSA算法的数字信封转换
	 * 
	 * @param uiKeyIndex
	 *            内部RSA私钥索引
	 * @param pucPublicKey
	 *            外部RSA公钥
	 * @param indata
	 *            数字信封，用内部RSA公钥加密的会话密钥
	 * @return 转换后的数字信封
	 */
	public byte[] SDF_ExchangeDigitEnvelopeBaseOnRSA(int uiKeyIndex,
			SDFJna.RSArefPublicKey pucPublicKey, byte[] indata)
			throws Exception {
		ByteBuffer pucDEInput = ByteBuffer.wrap(indata);
		int uiDELength = indata.length;

		// The output envelope gets twice the input length, so a 256-byte envelope gets 512 bytes
		// of room. Only the length the device reports is copied out.
		ByteBuffer pucDEOutput = ByteBuffer.allocate(uiDELength * 2);
		IntBuffer puiDELength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_ExchangeDigitEnvelopeBaseOnRSA(hSessionHandle,
				uiKeyIndex, pucPublicKey, pucDEInput, uiDELength, pucDEOutput,
				puiDELength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExchangeDigitEnvelopeBaseOnRSA ERROR!");
		}

		int len = puiDELength.get();
		byte[] ov = new byte[len];
		pucDEOutput.get(ov, 0, len);
		return ov;
	}

	/**
	 * 导出ECC 签名公钥
	 * 
	 * @param uiKeyIndex
	 *            密钥对索引值
	 * @param pucPublicKey
	 *            ECC 公钥结构
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExportSignPublicKey_ECC(int uiKeyIndex,
			SDFJna.ECCrefPublicKey pucPublicKey) throws Exception {
		int rv = SDFJna.SDF_ExportSignPublicKey_ECC(hSessionHandle, uiKeyIndex,
				pucPublicKey);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExportSignPublicKey_ECC ERROR!");
		}
		return rv;
	}

	/**
	 * 导出ECC 加密公钥
	 * 
	 * @param uiKeyIndex
	 *            密钥对索引值
	 * @param pucPublicKey
	 *            ECC 公钥结构
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExportEncPublicKey_ECC(int uiKeyIndex,
			SDFJna.ECCrefPublicKey pucPublicKey) throws Exception {
		int rv = SDFJna.SDF_ExportEncPublicKey_ECC(hSessionHandle, uiKeyIndex,
				pucPublicKey);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExportEncPublicKey_ECC ERROR!");
		}
		return rv;
	}

	/**
	 * 产生用户ECC密钥对
	 * 
	 * @param uiAlgID
	 *            生成密钥对的算法标识
	 * @param uiKeyBits
	 *            密钥长度
	 * @param pucPublicKey
	 *            ECC 公钥结构
	 * @param pucPrivateKey
	 *            ECC 私钥结构
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateKeyPair_ECC(int uiAlgID, int uiKeyBits,
			SDFJna.ECCrefPublicKey pucPublicKey,
			SDFJna.ECCrefPrivateKey pucPrivateKey) throws Exception {
		int rv = SDFJna.SDF_GenerateKeyPair_ECC(hSessionHandle, uiAlgID,
				uiKeyBits, pucPublicKey, pucPrivateKey);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyPair_ECC ERROR!");
		}
		return rv;
	}

	/**
	 * 生成会话密钥并用内部ECC公钥加密输出
	 * 
	 * @param uiIPKIndex
	 *            内部公钥索引
	 * @param uiKeyBits
	 *            密钥长度
	 * @param pucKey
	 *            输出的密钥密文（被内部加密公钥加密）
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateKeyWithIPK_ECC(int uiIPKIndex, int uiKeyBits,
			SDFJna.ECCCipher pucKey, PointerByReference phKeyHandle)
			throws Exception {
		// The ciphertext goes into pucKey, and the new key handle goes into phKeyHandle.
		int rv = SDFJna.SDF_GenerateKeyWithIPK_ECC(hSessionHandle, uiIPKIndex,
				uiKeyBits, pucKey, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyWithIPK_ECC ERROR!"+rv);
		}
		return rv;
	}

	/**
	 * 生成会话密钥并用外部ECC公钥加密输出
	 * 
	 * @param uiKeyBits
	 *            密钥长度
	 * @param uiAlgID
	 *            算法标识
	 * @param pucPublicKey
	 *            用于加密会话密钥的公钥
	 * @param pucKey
	 *            密钥密文（被外部公钥加密）
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateKeyWithEPK_ECC(int uiKeyBits, int uiAlgID,
			SDFJna.ECCrefPublicKey pucPublicKey, SDFJna.ECCCipher pucKey,
			PointerByReference phKeyHandle) throws Exception {
		int rv = SDFJna.SDF_GenerateKeyWithEPK_ECC(hSessionHandle, uiKeyBits,
				uiAlgID, pucPublicKey, pucKey, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyWithEPK_RSA ERROR!" + rv);
		}
		return rv;
	}

	/**
	 * 导入会话密钥并用内部ECC私钥解密
	 * 
	 * @param uiISKIndex
	 *            内部密钥索引
	 * @param pucKey
	 *            被内部ECC公钥加密的密钥
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ImportKeyWithISK_ECC(int uiISKIndex,
			SDFJna.ECCCipher pucKey, PointerByReference phKeyHandle)
			throws Exception {
		// On success phKeyHandle holds the imported key, which is later passed to SDF_Encrypt,
		// SDF_Decrypt or SDF_CalculateMAC.
		int rv = SDFJna.SDF_ImportKeyWithISK_ECC(hSessionHandle, uiISKIndex,
				pucKey, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ImportKeyWithISK_ECC ERROR!rv=" + rv);
		}
		return rv;
	}

	/**
	 * 密钥协商（当前不支持）
	 * 
	 * @throws Exception
	 *             始终抛出，接口不支持
	 */
	public int SDIF_KeyAgreement_ECC(int uiFlag, int uiISKIndex,
			SDFJna.ECCrefPublicKey pucOwnTmpPublicKey,
			SDFJna.ECCrefPrivateKey pucOwnTmpPrivateKey,
			SDFJna.ECCrefPublicKey pucOppositePublicKey,
			SDFJna.ECCrefPublicKey pucOppositeTmpPublicKey, int uiKeyBits,
			int uiOwnIDLength, ByteBuffer pucOwnID, int uiOppositeIDLength,
			ByteBuffer pucOppositeID, ByteBuffer pucAgreementData)
			throws Exception {
		crv=-1;
		throw new Exception("SDIF_KeyAgreement_ECC not support!");
	}

	/**
	 * 产生协商数据并计算会话密钥―发起方第一步
	 * 
	 * @param uiISKIndex
	 *            内部密钥索引
	 * @param uiKeyBits
	 *            协商密钥长度
	 * @param sponID
	 *            发起方ID
	 * @param pucSponsorPublicKey
	 *            发起方公钥
	 * @param pucSponsorTmpPublicKey
	 *            发起方临时公钥
	 * @param phAgreementHandle
	 *            返回计算会话密钥参数句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateAgreementDataWithECC(int uiISKIndex, int uiKeyBits,
			String sponID, SDFJna.ECCrefPublicKey pucSponsorPublicKey,
			SDFJna.ECCrefPublicKey pucSponsorTmpPublicKey,
			PointerByReference phAgreementHandle) throws Exception {
		// The ID bytes come from String.getBytes with the platform default charset.
		ByteBuffer pucSponsorID = ByteBuffer.wrap(sponID.getBytes());
		int uiSponsorIDLength = sponID.length();

		int rv = SDFJna.SDF_GenerateAgreementDataWithECC(hSessionHandle,
				uiISKIndex, uiKeyBits, pucSponsorID, uiSponsorIDLength,
				pucSponsorPublicKey, pucSponsorTmpPublicKey, phAgreementHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateAgreementDataWithECC ERROR!");
		}
		return rv;
	}

	/**
	 * 计算会话密钥
	 * 
	 * @param resID
	 *            响应方ID
	 * @param pucResponsePublicKey
	 *            响应方公钥
	 * @param pucResponseTmpPublicKey
	 *            响应方临时公钥
	 * @param hAgreementHandle
	 *            协商句柄
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateKeyWithECC(String resID,
			SDFJna.ECCrefPublicKey pucResponsePublicKey,
			SDFJna.ECCrefPublicKey pucResponseTmpPublicKey,
			Pointer hAgreementHandle, PointerByReference phKeyHandle)
			throws Exception {
		ByteBuffer pucResponseID = ByteBuffer.wrap(resID.getBytes());
		int uiResponseIDLength = resID.length();

		int rv = SDFJna.SDF_GenerateKeyWithECC(hSessionHandle,
				pucResponseID, uiResponseIDLength, pucResponsePublicKey,
				pucResponseTmpPublicKey, hAgreementHandle, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyWithECC ERROR!");
		}
		return rv;
	}

	/**
	 * 产生协商数据并计算会话密钥―响应方
	 * 
	 * @param uiISKIndex
	 *            内部密钥索引
	 * @param uiKeyBits
	 *            协商密钥长度
	 * @param resID
	 *            响应方ID
	 * @param sponID
	 *            发起方ID
	 * @param pucSponsorPublicKey
	 *            发起方公钥
	 * @param pucSponsorTmpPublicKey
	 *            发起方临时公钥
	 * @param pucResponsePublicKey
	 *            响应方公钥
	 * @param pucResponseTmpPublicKey
	 *            响应方临时公钥
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_GenerateAgreementDataAndKeyWithECC(int uiISKIndex,
			int uiKeyBits, String resID, String sponID,
			SDFJna.ECCrefPublicKey pucSponsorPublicKey,
			SDFJna.ECCrefPublicKey pucSponsorTmpPublicKey,
			SDFJna.ECCrefPublicKey pucResponsePublicKey,
			SDFJna.ECCrefPublicKey pucResponseTmpPublicKey,
			PointerByReference phKeyHandle) throws Exception {
		ByteBuffer pucResponseID = ByteBuffer.wrap(resID.getBytes());
		int uiResponseIDLength = resID.length();

		ByteBuffer pucSponsorID = ByteBuffer.wrap(sponID.getBytes());
		int uiSponsorIDLength = sponID.length();

		int rv = SDFJna.SDF_GenerateAgreementDataAndKeyWithECC(hSessionHandle,
				uiISKIndex, uiKeyBits, pucResponseID, uiResponseIDLength,
				pucSponsorID, uiSponsorIDLength, pucSponsorPublicKey,
				pucSponsorTmpPublicKey, pucResponsePublicKey,
				pucResponseTmpPublicKey, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateAgreementDataAndKeyWithECC ERROR!");
		}
		return rv;
	}

	/**
	 * 基于ECC算法的数字信封转换
	 * 
	 * @param uiKeyIndex
	 *            内部私钥的索引值
	 * @param uiAlgID
	 *            运算类型
	 * @param pucPublicKey
	 *            外部公钥
	 * @param pucEncDataIn
	 *            输入的需要转换的数据
	 * @param pucEncDataOut
	 *            外部公钥加密后的对称密钥
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExchangeDigitEnvelopeBaseOnECC(int uiKeyIndex, int uiAlgID,
			SDFJna.ECCrefPublicKey pucPublicKey, SDFJna.ECCCipher pucEncDataIn,
			SDFJna.ECCCipher pucEncDataOut) throws Exception {
		// Input and output envelopes are both caller-supplied structures, filled in place by the
		// device.
		int rv = SDFJna.SDF_ExchangeDigitEnvelopeBaseOnECC(hSessionHandle,
				uiKeyIndex, uiAlgID, pucPublicKey, pucEncDataIn, pucEncDataOut);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExchangeDigitEnvelopeBaseOnECC ERROR!");
		}
		return rv;
	}

	/**
	 * 产生会话密钥并用密钥加密密钥加密输出
	 * 
	 * @param uiKeyBits
	 *            生成的会话密钥长度
	 * @param uiAlgID
	 *            算法标识
	 * @param uiKEKIndex
	 *            密钥加密密钥的索引值
	 * @param phKeyHandle
	 *            返回密钥句柄
	 * @return 加密后的会话密钥
	 */
	public byte[] SDF_GenerateKeyWithKEK(int uiKeyBits, int uiAlgID,
			int uiKEKIndex, PointerByReference phKeyHandle) throws Exception {
		// A 128-byte output buffer for the wrapped session key. Only the first slot of the length
		// buffer is read back.
		ByteBuffer pucKey = ByteBuffer.allocate(128);
		IntBuffer puiKeyLength = IntBuffer.allocate(128);

		int rv = SDFJna.SDF_GenerateKeyWithKEK(hSessionHandle, uiKeyBits,
				uiAlgID, uiKEKIndex, pucKey, puiKeyLength, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_GenerateKeyWithKEK ERROR!rv=" + rv);
		}

		// The returned copy holds only the length the device reports in slot 0.
		int len = puiKeyLength.get(0);
		byte[] ov = new byte[len];
		pucKey.get(ov, 0, len);
		return ov;
	}

	/**
	 * 导入会话密钥并用密钥加密密钥解密
	 * 
	 * @param uiAlgID
	 *            算法标识
	 * @param uiKEKIndex
	 *            密钥加密密钥的索引值
	 * @param key
	 *            加密的密钥密文
	 * @param phKeyHandle
	 *            返回密钥对应的句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ImportKeyWithKEK(int uiAlgID, int uiKEKIndex, byte[] key,
			PointerByReference phKeyHandle) throws Exception {
		ByteBuffer pucKey = ByteBuffer.wrap(key);
		int uiKeyLength = key.length;

		// Takes the session from the holder rather than the cached field. After a successful Init
		// both hold the same value.
		int rv = SDFJna.SDF_ImportKeyWithKEK(phSessionHandle.getValue(),
				uiAlgID, uiKEKIndex, pucKey, uiKeyLength, phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ImportKeyWithKEK ERROR!rv=" + rv);
		}
		return rv;
	}

	/**
	 * 明文导入会话密钥
	 * 
	 * @param key
	 *            导入的密钥值
	 * @param phKeyHandle
	 *            返回密钥对应的句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ImportKey(byte[] key, PointerByReference phKeyHandle)
			throws Exception {
		// The key is passed in plaintext, and its full array length is the key length.
		ByteBuffer pucKey = ByteBuffer.wrap(key);
		int uiKeyLength = key.length;

		int rv = SDFJna.SDF_ImportKey(hSessionHandle, pucKey, uiKeyLength,
				phKeyHandle);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ImportKey ERROR!");
		}
		return rv;
	}

	/**
	 * 销毁密钥
	 * 
	 * @param hKeyHandle
	 *            密钥句柄
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_DestroyKey(Pointer hKeyHandle) throws Exception {
		// Any nonzero return throws without recording the code in crv.
		int rv = SDFJna.SDF_DestroyKey(hSessionHandle, hKeyHandle);
		if (rv != 0) {
			throw new Exception("SDF_DestroyKey not support!" + rv);
		}
		return rv;
	}

	/**
	 * 非对称算法运算类接口函数
	 */

	/**
	 * 外部公钥RSA运算
	 * 
	 * @param pucPublicKey
	 *            RSA公钥
	 * @param data
	 *            输入的数据
	 * @return 运算结果
	 */
	public byte[] SDF_ExternalPublicKeyOperation_RSA(
			SDFJna.RSArefPublicKey pucPublicKey, byte[] data) throws Exception {
		ByteBuffer pucDataInput = ByteBuffer.wrap(data);
		int uiInputLength = data.length;

		// The output gets the input length plus 256 bytes, so a 256-byte input gets 512 bytes of
		// room. The same sizing is used by the other three RSA operations.
		ByteBuffer pucDataOutput = ByteBuffer.allocate(uiInputLength + 256);
		IntBuffer puiOutputLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_ExternalPublicKeyOperation_RSA(hSessionHandle,
				pucPublicKey, pucDataInput, uiInputLength, pucDataOutput,
				puiOutputLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExternalPublicKeyOperation_RSA ERROR!");
		}

		// The returned copy holds only the length the device reports in slot 0.
		int len = puiOutputLength.get(0);
		byte[] ov = new byte[len];
		pucDataOutput.get(ov, 0, len);
		return ov;
	}

	/**
	 * 外部私钥RSA运算
	 * 
	 * @param pucPrivateKey
	 *            RSA私钥
	 * @param data
	 *            输入的数据
	 * @return 运算结果
	 */
	public byte[] SDF_ExternalPrivateKeyOperation_RSA(
			SDFJna.RSArefPrivateKey pucPrivateKey, byte[] data)
			throws Exception {
		ByteBuffer pucDataInput = ByteBuffer.wrap(data);
		int uiInputLength = data.length;

		ByteBuffer pucDataOutput = ByteBuffer.allocate(uiInputLength + 256);
		IntBuffer puiOutputLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_ExternalPrivateKeyOperation_RSA(hSessionHandle,
				pucPrivateKey, pucDataInput, uiInputLength, pucDataOutput,
				puiOutputLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExternalPrivateKeyOperation_RSA ERROR!");
		}

		int len = puiOutputLength.get(0);
		byte[] ov = new byte[len];
		pucDataOutput.get(ov, 0, len);
		return ov;
	}

	/**
	 * 内部公钥RSA运算
	 * 
	 * @param uiKeyIndex
	 *            内部密钥对的索引值
	 * @param data
	 *            输入的数据
	 * @return 运算结果
	 */
	public byte[] SDF_InternalPublicKeyOperation_RSA(int uiKeyIndex, byte[] data)
			throws Exception {
		ByteBuffer pucDataInput = ByteBuffer.wrap(data);
		int uiInputLength = data.length;

		ByteBuffer pucDataOutput = ByteBuffer.allocate(uiInputLength + 256);
		IntBuffer puiOutputLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_InternalPublicKeyOperation_RSA(hSessionHandle,
				uiKeyIndex, pucDataInput, uiInputLength, pucDataOutput,
				puiOutputLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_InternalPublicKeyOperation_RSA ERROR!");
		}

		int len = puiOutputLength.get(0);
		byte[] ov = new byte[len];
		pucDataOutput.get(ov, 0, len);
		return ov;
	}

	/**
	 * 内部私钥RSA运算
	 * 
	 * @param uiKeyIndex
	 *            内部密钥对的索引值
	 * @param data
	 *            输入的数据
	 * @return 运算结果
	 */
	public byte[] SDF_InternalPrivateKeyOperation_RSA(int uiKeyIndex,
			byte[] data) throws Exception {
		ByteBuffer pucDataInput = ByteBuffer.wrap(data);
		int uiInputLength = data.length;

		ByteBuffer pucDataOutput = ByteBuffer.allocate(uiInputLength + 256);
		IntBuffer puiOutputLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_InternalPrivateKeyOperation_RSA(hSessionHandle,
				uiKeyIndex, pucDataInput, uiInputLength, pucDataOutput,
				puiOutputLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_InternalPrivateKeyOperation_RSA ERROR!");
		}

		int len = puiOutputLength.get(0);
		byte[] ov = new byte[len];
		pucDataOutput.get(ov, 0, len);
		return ov;
	}

	/**
	 * 外部密钥ECC加密
	 * 
	 * @param uiAlgID
	 *            算法标识
	 * @param pucPublicKey
	 *            ECC公钥
	 * @param data
	 *            明文
	 * @param pucEncData
	 *            输出的密文
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExternalEncrypt_ECC(int uiAlgID,
			SDFJna.ECCrefPublicKey pucPublicKey, byte[] data,
			SDFJna.ECCCipher pucEncData) throws Exception {
		int rv = 0;

		// The whole data array is the plaintext, and the cipher structure is filled in place.
		ByteBuffer pucData = ByteBuffer.wrap(data);
		int uiDataLength = data.length;

		rv = SDFJna.SDF_ExternalEncrypt_ECC(hSessionHandle, uiAlgID,
				pucPublicKey, pucData, uiDataLength, pucEncData);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExternalEncrypt_ECC ERROR!");
		}
		return rv;
	}

	/**
	 * 外部密钥ECC解密
	 * 
	 * @param uiAlgID
	 *            算法标识
	 * @param pucPrivateKey
	 *            ECC私钥
	 * @param pucEncData
	 *            密文
	 * @return 解密后的明文
	 */
	public byte[] SDF_ExternalDecrypt_ECC(int uiAlgID,
			SDFJna.ECCrefPrivateKey pucPrivateKey, SDFJna.ECCCipher pucEncData)
			throws Exception {
		// A fixed 256-byte buffer receives the plaintext. The returned array is cut to the
		// device-reported length.
		ByteBuffer pucData = ByteBuffer.allocate(256);
		IntBuffer puiDataLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_ExternalDecrypt_ECC(hSessionHandle, uiAlgID,
				pucPrivateKey, pucEncData, pucData, puiDataLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExternalDecrypt_ECC ERROR!" + rv);
		}
		// The returned array holds only the device-reported length.
		int len = puiDataLength.get(0);
		byte[] ov = new byte[len];
		pucData.get(ov, 0, len);
		return ov;
	}

	/**
	 * 外部密钥ECC签名
	 * 
	 * @param uiAlgID
	 *            算法标识
	 * @param pucPrivateKey
	 *            ECC私钥
	 * @param data
	 *            待签名数据
	 * @param pucSignature
	 *            ECC签名值
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExternalSign_ECC(int uiAlgID,
			SDFJna.ECCrefPrivateKey pucPrivateKey, byte[] data,
			SDFJna.ECCSignature pucSignature) throws Exception {
		// The whole data array is signed as given. The signature is written into pucSignature in
		// place.
		ByteBuffer pucData = ByteBuffer.wrap(data);
		int uiDataLength = data.length;

		int rv = SDFJna.SDF_ExternalSign_ECC(hSessionHandle, uiAlgID,
				pucPrivateKey, pucData, uiDataLength, pucSignature);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExternalSign_ECC ERROR!");
		}
		return rv;
	}

	/**
	 * 外部密钥ECC验证
	 * 
	 * @param uiAlgID
	 *            算法标识
	 * @param pucPublicKey
	 *            ECC公钥
	 * @param data
	 *            待验证的数据的摘要值
	 * @param pucSignature
	 *            待验证的签名值
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_ExternalVerify_ECC(int uiAlgID,
			SDFJna.ECCrefPublicKey pucPublicKey, byte[] data,
			SDFJna.ECCSignature pucSignature) throws Exception {
		// The signature is checked over the bytes exactly as given. A nonzero return, including a
		// failed check, throws.
		ByteBuffer pucDataInput = ByteBuffer.wrap(data);
		int uiInputLength = data.length;

		int rv = SDFJna.SDF_ExternalVerify_ECC(hSessionHandle, uiAlgID,
				pucPublicKey, pucDataInput, uiInputLength, pucSignature);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ExternalVerify_ECC ERROR!rv=" + rv);
		}
		return rv;
	}

	/**
	 * 内部密钥ECC签名
	 * 
	 * @param uiISKIndex
	 *            密钥索引值
	 * @param data
	 *            待签名数据
	 * @param pucSignature
	 *            签名值
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_InternalSign_ECC(int uiISKIndex, byte[] data,
			SDFJna.ECCSignature pucSignature) throws Exception {
		// Signs with the internal key at uiISKIndex. The whole data array is passed as its length.
		ByteBuffer pucData = ByteBuffer.wrap(data);
		int uiDataLength = data.length;

		int rv = SDFJna.SDF_InternalSign_ECC(hSessionHandle, uiISKIndex,
				pucData, uiDataLength, pucSignature);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_InternalSign_ECC ERROR!rv=" + rv);
		}
		return rv;
	}

	/**
	 * 内部密钥ECC验证
	 * 
	 * @param uiISKIndex
	 *            密钥索引值
	 * @param data
	 *            待验证的数据的摘要值
	 * @param pucSignature
	 *            待验证的签名值
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_InternalVerify_ECC(int uiISKIndex, byte[] data,
			SDFJna.ECCSignature pucSignature) throws Exception {
		// Verifies against the internal key at uiISKIndex. A nonzero return throws.
		ByteBuffer pucData = ByteBuffer.wrap(data);
		int uiDataLength = data.length;

		int rv = SDFJna.SDF_InternalVerify_ECC(hSessionHandle, uiISKIndex,
				pucData, uiDataLength, pucSignature);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_InternalVerify_ECC ERROR!");
		}
		return rv;
	}

	/**
	 * 对称计算
	 */

	/**
	 * 对称加密
	 * 
	 * @param hKeyHandle
	 *            输入的密钥句柄
	 * @param uiAlgID
	 *            算法标识
	 * @param iv
	 *            初始化向量
	 * @param data
	 *            需要加密的数据(长度须为16的整数倍)
	 * @return 密文
	 */
	public byte[] SDF_Encrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv,
			byte[] data) throws Exception {
		// Rejects input whose length is not a multiple of 16 before any device call, and adds no
		// padding. For example, 20 bytes throws and 32 bytes is accepted. This check does not set
		// crv.
		ByteBuffer pucIV = ByteBuffer.wrap(iv);
		if (data.length % 16 != 0)
			throw new Exception("补长长度非16整数倍数");
		int uiDataLength = data.length;
		byte[] tmpdata = new byte[uiDataLength];

		// The ciphertext buffer is the same size as the input, and its length slot starts at that
		// capacity. The device reports the real length there, and only that many bytes are
		// returned.
		ByteBuffer pucEncData = ByteBuffer.allocate(uiDataLength);
		IntBuffer puiEncDataLength = IntBuffer.allocate(1);
		puiEncDataLength.array()[0] = uiDataLength;
		// The device reads from a private copy of the input, so the caller's array is never the
		// buffer handed to the native call.
		System.arraycopy(data, 0, tmpdata, 0, data.length);

		ByteBuffer pucData = ByteBuffer.wrap(tmpdata);
		int rv = SDFJna.SDF_Encrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV,
				pucData, uiDataLength, pucEncData, puiEncDataLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_Encrypt ERROR!" + rv);
		}
		// The returned copy holds only the length the device reports in slot 0.
		int len = puiEncDataLength.get(0);
		byte[] ov = new byte[len];
		pucEncData.get(ov, 0, len);
		return ov;
	}

	/**
	 * 对称解密
	 * 
	 * @param hKeyHandle
	 *            输入的密钥句柄
	 * @param uiAlgID
	 *            算法标识
	 * @param iv
	 *            初始化向量
	 * @param data
	 *            需解密的数据
	 * @return 明文
	 */
	public byte[] SDF_Decrypt(Pointer hKeyHandle, int uiAlgID, byte[] iv,
			byte[] data) throws Exception {
		// The IV array is shared with the native call.
		ByteBuffer pucIV = ByteBuffer.wrap(iv);

		ByteBuffer pucEncData = ByteBuffer.wrap(data);
		int uiEncDataLength = data.length;

		// The plaintext buffer is the same size as the ciphertext. The returned array is cut to
		// the length the device reports.
		ByteBuffer pucData = ByteBuffer.allocate(uiEncDataLength);
		IntBuffer puiDataLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_Decrypt(hSessionHandle, hKeyHandle, uiAlgID, pucIV,
				pucEncData, uiEncDataLength, pucData, puiDataLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_Decrypt ERROR!");
		}

		// The returned copy holds only the length the device reports in slot 0.
		int len = puiDataLength.get(0);
		byte[] ov = new byte[len];
		pucData.get(ov, 0, len);
		return ov;
	}

	/**
	 * 计算MAC
	 * 
	 * @param hKeyHandle
	 *            密钥句柄
	 * @param uiAlgID
	 *            算法标识
	 * @param iv
	 *            密钥初始向量
	 * @param data
	 *            需计算MAC的数据
	 * @return MAC值
	 */
	public byte[] SDF_CalculateMAC(Pointer hKeyHandle, int uiAlgID, byte[] iv,
			byte[] data) throws Exception {
		// The IV and data arrays are shared with the call without length checks.
		ByteBuffer pucIV = ByteBuffer.wrap(iv);
		ByteBuffer pucData = ByteBuffer.wrap(data);
		int uiDataLength = data.length;

		// A fixed 64-byte buffer receives the MAC. Only the device-reported length is returned.
		ByteBuffer pucMAC = ByteBuffer.allocate(64);

		IntBuffer puiMACLength = IntBuffer.allocate(1);
		int rv = SDFJna.SDF_CalculateMAC(hSessionHandle, hKeyHandle, uiAlgID,
				pucIV, pucData, uiDataLength, pucMAC, puiMACLength);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_CalculateMAC ERROR!");
		}

		// The returned copy holds only the length the device reports in slot 0.
		int len = puiMACLength.get(0);
		byte[] ov = new byte[len];
		pucMAC.get(ov, 0, len);
		return ov;
	}

	/**
	 * 杂凑运算初始化
	 * 
	 * @param uiAlgID
	 *            算法标识
	 * @param pucPublicKey
	 *            签名者公钥
	 * @param pucID
	 *            签名者ID（可为空）
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_HashInit(int uiAlgID, SDFJna.ECCrefPublicKey pucPublicKey,
			byte[] pucID) throws Exception {
		// With a null ID, a null buffer and a length of 0 are passed, so the device runs without a
		// signer ID.
		ByteBuffer pucIDInput = null;
		int uiIDLength = 0;
		if (pucID != null) {
			pucIDInput = ByteBuffer.wrap(pucID);
			uiIDLength = pucID.length;
		}

		// HashInit, HashUpdate and HashFinal all act on the session handle and carry no hash
		// handle of their own. Call them in Init, Update..., Final order on one instance.
		int rv = SDFJna.SDF_HashInit(hSessionHandle, uiAlgID, pucPublicKey,
				pucIDInput, uiIDLength);
		if (rv != 0) {
			throw new Exception("SDF_HashInit ERROR!"+Integer.toHexString(rv));
		}
		return rv;
	}

	/**
	 * 多包数据Hash运算
	 * 
	 * @param pucData
	 *            输入的明文数据
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_HashUpdate(byte[] pucData) throws Exception {
		// Each call passes one chunk, and the whole array is taken as the chunk length.
		ByteBuffer pucDataInput = ByteBuffer.wrap(pucData);
		int uiDataLength = pucData.length;
		int rv = SDFJna.SDF_HashUpdate(hSessionHandle, pucDataInput,
				uiDataLength);
		if (rv != 0) {
			throw new Exception("SDF_HashUpdate ERROR!"+rv);
		}
		return rv;
	}

	/**
	 * 杂凑运算结束
	 * 
	 * @param pucHash
	 *            返回杂凑数据
	 * @return 杂凑数据长度
	 */
	public int SDF_HashFinal(byte[] pucHash) throws Exception {
		ByteBuffer pucHashInput = ByteBuffer.wrap(pucHash);
		IntBuffer puiHashLength = IntBuffer.allocate(1);
		// The length slot starts at the capacity of the caller's array. The digest is written into
		// pucHash in place, and the device-reported length is returned.
		puiHashLength.array()[0] = pucHash.length;

		int rv = SDFJna.SDF_HashFinal(hSessionHandle, pucHashInput,
				puiHashLength);
		if (rv != 0) {
			throw new Exception("SDF_HashFinal ERROR!");
		}
		return puiHashLength.get();
	}

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param uiFileSize
	 *            文件大小
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_CreateFile(String fileName, int uiFileSize)
			throws Exception {
		// The name bytes come from the platform default charset. The file size is passed through
		// without local checks.
		ByteBuffer pucFileName = ByteBuffer.wrap(fileName.getBytes());
		int uiNameLen = fileName.length();

		int rv = SDFJna.SDF_CreateFile(hSessionHandle, pucFileName, uiNameLen,
				uiFileSize);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_CreateFile ERROR!");
		}
		return rv;
	}

	/**
	 * 文件读取
	 * 
	 * @param fileName
	 *            文件名称
	 * @param uiOffset
	 *            文件操作的偏移地址
	 * @param data
	 *            读取缓冲区
	 * @param dataLen
	 *            操作文件的长度
	 * @return 读取的内容
	 */
	public byte[] SDF_ReadFile(String fileName, int uiOffset, byte[] data,
			int dataLen) throws Exception {
		ByteBuffer pucFileName = ByteBuffer.wrap(fileName.getBytes());
		int uiNameLen = fileName.length();
		// The caller's array is the read buffer, and dataLen is the requested length. The returned
		// copy holds only the length the device reports as read.
		ByteBuffer pucBuffer = ByteBuffer.wrap(data);
		IntBuffer puiReadLength = IntBuffer.allocate(1);
		puiReadLength.array()[0] = dataLen;

		int rv = SDFJna.SDF_ReadFile(hSessionHandle, pucFileName, uiNameLen,
				uiOffset, puiReadLength, pucBuffer);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_ReadFile ERROR!");
		}
		// The returned copy holds only the length the device reports in slot 0.
		int len = puiReadLength.get(0);
		byte[] ov = new byte[len];
		pucBuffer.get(ov, 0, len);
		return ov;
	}

	/**
	 * 文件写入
	 * 
	 * @param fileName
	 *            文件名
	 * @param uiOffset
	 *            文件操作的偏移地址
	 * @param uiWriteLength
	 *            写入的长度
	 * @param data
	 *            写入的内容
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_WriteFile(String fileName, int uiOffset,
			int uiWriteLength, byte[] data) throws Exception {
		ByteBuffer pucFileName = ByteBuffer.wrap(fileName.getBytes());
		int uiNameLen = fileName.length();
		// The caller's array is shared with the call, and uiWriteLength is sent as given without
		// being compared to data.length.
		ByteBuffer pucBuffer = ByteBuffer.wrap(data);

		int rv = SDFJna.SDF_WriteFile(hSessionHandle, pucFileName, uiNameLen,
				uiOffset, uiWriteLength, pucBuffer);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_WriteFile ERROR!");
		}
		return rv;
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 *            文件名称
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_DeleteFile(String fileName) throws Exception {
		ByteBuffer pucFileName = ByteBuffer.wrap(fileName.getBytes());
		int uiNameLen = fileName.length();

		// The name is encoded the same way as in SDF_CreateFile and SDF_ReadFile.
		int rv = SDFJna.SDF_DeleteFile(hSessionHandle, pucFileName, uiNameLen);
		if (rv != 0) {
			crv=rv;
			throw new Exception("SDF_DeleteFile ERROR!");
		}
		return rv;
	}

	/**
	 * 使用内部ECC密钥解密
	 * 
	 * @param uiISKIndex
	 *            密钥索引
	 * @param uiAlgID
	 *            算法标识
	 * @param pucEncData
	 *            需要解密的数据
	 * @return 解密后的明文
	 */
	public byte[] SDF_InternalDecrypt_ECC(int uiISKIndex, int uiAlgID,
			SDFJna.ECCCipher pucEncData) throws Exception {
		// The plaintext buffer is sized from the ciphertext's L field. Only the length the device
		// reports is copied out.
		ByteBuffer pucData = ByteBuffer.allocate(pucEncData.L);
		IntBuffer puiDataLength = IntBuffer.allocate(1);

		int rv = SDFJna.SDF_InternalDecrypt_ECC(hSessionHandle, uiISKIndex,
				uiAlgID, pucEncData, pucData, puiDataLength);
		if (rv != 0)
			throw new Exception("SDF_InternalDecrypt_ECC ERROR!rv="+Integer.toHexString(rv));

		// The returned array holds only the device-reported length.
		int len = puiDataLength.get(0);
		byte[] ov = new byte[len];
		pucData.get(ov, 0, len);
		return ov;
	}

	/**
	 * 使用内部ECC密钥加密
	 * 
	 * @param uiIPKIndex
	 *            密钥索引
	 * @param uiAlgID
	 *            算法标识
	 * @param data
	 *            需要加密的数据
	 * @param pucEncData
	 *            输出的加密数据
	 * @return 无错误则返回0，有错误则返回错误码
	 */
	public int SDF_InternalEncrypt_ECC(int uiIPKIndex, int uiAlgID,
			byte[] data, SDFJna.ECCCipher pucEncData) throws Exception {
		ByteBuffer pucData = ByteBuffer.wrap(data);
		int uiDataLength = data.length;
		// L is set to the plaintext length before the call, so the cipher structure carries the
		// data length the device is asked to encrypt.
		pucEncData.L = uiDataLength;

		int rv = SDFJna.SDF_InternalEncrypt_ECC(hSessionHandle, uiIPKIndex,
				uiAlgID, pucData, uiDataLength, pucEncData);
		if (rv != 0) {
			throw new Exception("SDF_InternalEncrypt_ECC ERROR!rv="+Integer.toHexString(rv));
		}
		return rv;
	}
}
