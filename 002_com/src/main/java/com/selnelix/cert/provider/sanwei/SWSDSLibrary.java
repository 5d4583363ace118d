/*
 * Binds a native cryptographic device library into Java through JNA direct mapping, and defines
 * the numeric vocabulary its calls use: algorithm identifiers, RSA and ECC size limits, and return
 * codes. The library is loaded once, during class initialization. After that, each static native
 * method calls the exported C function of the same name. Callers get a device handle from
 * SDF_OpenDevice or SDF_OpenDeviceWithPath and pass it to SDF_OpenSession; every other call except
 * SDF_CloseDevice then takes the resulting session handle. Every native method returns an int
 * status, where SDR_OK (zero) means success and other values correspond to the SDR_ and SWR_ codes
 * below.
 */
package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * No interface proxy is created from this Library type; the bindings come from Native.register on
 * this class. Most natives have package visibility, so code outside this package reaches only the
 * constants, SDF_GenerateKeyPair_RSA and SDF_ExportSignPublicKey_RSA.
 */
public class SWSDSLibrary implements Library{
	
	/**
	 * JNA turns this base name into the platform file name, such as libswsds.so on Linux or
	 * swsds.dll on Windows, and searches the JNA and system library paths for it.
	 */
	public static final String JNA_LIBRARY_NAME = "swsds";
	/**
	 * Static initializers run in source order, so this lookup happens before the register call
	 * below. If the library cannot be found, class initialization fails with an
	 * UnsatisfiedLinkError, and later uses of the class fail with NoClassDefFoundError.
	 */
	public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(SWSDSLibrary.JNA_LIBRARY_NAME);
	static {
		// Binds each native method declared in this class to the exported symbol with the same
		// name. The Pointer and ByteBuffer overloads of one function both reach the same C symbol
		// and differ only in how JNA passes the argument.
		Native.register(SWSDSLibrary.JNA_LIBRARY_NAME);
	}
	
	 /**
	  * Flag values for the native interface, one for true and zero for false.
	  */
	 public static final int SGD_TRUE = 0x00000001;  /*ÕýÈ·*/
	 public static final int SGD_FALSE =  0x00000000; /*´íÎó*/
	
	 /**
	  * The RSA identifiers share the base 0x00010000, and the signing and encryption variants add
	  * bit 0x100 or 0x200, so SGD_RSA_SIGN is 0x00010000 | 0x100 = 0x00010100.
	  */
	 public static final int  SGD_RSA =       0x00010000;  //RSAËã·¨
	 public static final int  SGD_RSA_SIGN =  0x00010100;
	 public static final int  SGD_RSA_ENC =   0x00010200;
	 /**
	  * Each hash identifier below is a distinct single bit in the low byte, from 0x01 for SM3 to
	  * 0x80 for MD5, so no two hash values coincide.
	  */
	 public static final int  SGD_MD5 =       0x00000080;  //MD5Ëã·¨
	 public static final int  SGD_SHA1=       0x00000002;  //SHA1Ëã·¨
	 public static final int  SGD_SHA256=     0x00000004;  //SHA-256Ëã·¨
	 public static final int  SGD_SHA224=     0x00000020;  //SHA-224Ëã·¨
	 public static final int  SGD_SHA384=     0x00000010;  //SHA-384Ëã·¨
	 public static final int  SGD_SHA512=     0x00000008;  //SHA-512Ëã·¨
	 public static final int  SGD_SM3 =       0x00000001;  //SM3Ëã·¨
	
	 
	 /**
	  * Byte lengths round bit counts up with (bits + 7) / 8, so 4096 bits gives 4103 / 8 = 512
	  * bytes. PBITS is half the modulus rounded up: (4096 + 1) / 2 = 2048 with integer division,
	  * which gives 2055 / 8 = 256 bytes.
	  */
	 public static final int RSAref_MAX_BITS  = 4096;	    //RSAµÄ×î´óÄ£³¤
	 public static final int RSAref_MAX_LEN   = ((RSAref_MAX_BITS+7)/8);//RSAµÄ×î´ó×Ö½Ú³¤¶È
	 public static final int RSAref_MAX_PBITS = ((RSAref_MAX_BITS+1)/2);//RSAË½Ô¿µÄ×î´óÄ£³¤
	 public static final int RSAref_MAX_PLEN  = ((RSAref_MAX_PBITS+7)/8);//RSAË½Ô¿µÄ×î´ó×Ö½Ú³¤¶È

	 /**
	  * (256 + 7) / 8 = 32 bytes, the byte size of one 256-bit value.
	  */
	 public static final int ECCref_MAX_BITS   = 256;		//ECCµÄ×î´óÄ£³¤
	 public static final int ECCref_MAX_LEN   = ((ECCref_MAX_BITS+7)/8);//ECC¹«Ô¿µÄ×î´ó×Ö½Ú³¤¶È
	 
	 /**
	  * These use the same formulas and the same 4096-bit cap as the RSAref limits, so they also
	  * come out at 512 bytes, 2048 bits and 256 bytes.
	  */
	 public static final int ExRSAref_MAX_BITS   = 4096;//RSAµÄ×î´óÄ£³¤
	 public static final int ExRSAref_MAX_LEN   = ((ExRSAref_MAX_BITS+7)/8); //RSA¹«Ô¿µÄ×î´ó×Ö½Ú³¤¶È
	 public static final int ExRSAref_MAX_PBITS   = ((ExRSAref_MAX_BITS+1)/2);//RSA½ôÒµÄ£³¤
	 public static final int ExRSAref_MAX_PLEN   = ((ExRSAref_MAX_PBITS+7)/8);//RSA½ôÒµ×î´ó×Ö½Ú³¤¶È
	 
	 /**
	  * With the 2048-bit cap, the same formulas give 2055 / 8 = 256 bytes, (2048 + 1) / 2 = 1024
	  * bits and 1031 / 8 = 128 bytes.
	  */
	 public static final int LiteRSAref_MAX_BITS   = 2048;//RSAµÄ×î´óÄ£³¤
	 public static final int LiteRSAref_MAX_LEN   = ((LiteRSAref_MAX_BITS+7)/8);//RSA¹«Ô¿µÄ×î´ó×Ö½Ú³¤¶È
	 public static final int LiteRSAref_MAX_PBITS   = ((LiteRSAref_MAX_BITS+1)/2);//RSA½ôÒµÄ£³¤
	 public static final int LiteRSAref_MAX_PLEN   = ((LiteRSAref_MAX_PBITS+7)/8);//RS½ôÒµ×î´ó×Ö½Ú³¤¶È
		
	 
	 /**
	  * A fixed byte limit written as a literal, not derived from ECCref_MAX_BITS.
	  */
	 public static final int ECCref_MAX_CIPHER_LEN = 136;   //ECCÃÜÎÄÊý¾Ý×î´ó³¤¶È

	 public static final int SGD_RSA_MAX_BITS  = 4096;	    //RSAµÄ×î´óÄ£³¤
	 /**
	  * 256 bytes is 2048 / 8, the byte length of a 2048-bit modulus; it is half of RSAref_MAX_LEN,
	  * which is sized for 4096 bits.
	  */
	 static public final int RSA_KEY_BYTE_LEN = 256;		//RSA 2048 key size
	 
	 
	
	//¶ÔÏó±êÊ¶Âë ¶¨ÒåËã·¨
	 public static final int SGD_SM2=0x00020000;
	 /**
	  * The SM2 variants add bit 0x100, 0x200 or 0x400 to the SGD_SM2 base 0x00020000, so SGD_SM2_3
	  * is 0x00020400.
	  */
	 public static final int SGD_SM2_1=0x00020100;   //SM2Ç©Ãû
	 public static final int SGD_SM2_2=0x00020200;   //SM2¹«Ô¿¼ÓÃÜ
	 public static final int SGD_SM2_3=0x00020400;   //SM2ÃÜÔ¿Ð­Éý
	 /**
	  * Symmetric identifiers combine an algorithm bit (SM1 0x100, SSF33 0x200, AES 0x400, 3DES
	  * 0x800, SMS4 0x2000) with a mode bit in the low byte (ECB 0x01, CBC 0x02, CFB 0x04, OFB
	  * 0x08, MAC 0x10, CTR 0x20). For example, SGD_AES_CBC is 0x400 | 0x02 = 0x402.
	  */
	 public static final int SGD_SSF33_ECB=0x00000201;  //SSF33Ëã·¨ÃÜÔ¿Éú³É  
	 public static final int SGD_SSF33_CBC=0x00000202; 
	 public static final int SGD_SSF33_CFB=0x00000204; 
	 public static final int SGD_SSF33_OFB=0x00000208;
	 public static final int SGD_SSF33_MAC=0x00000210;  
	 public static final int SGD_SSF33_CTR=0x00000220;

	 public static final int SGD_3DES_ECB=0x00000801;
	 public static final int SGD_3DES_CBC=0x00000802;
	 public static final int SGD_3DES_CFB=0x00000804;
	 public static final int SGD_3DES_OFB=0x00000808;
	 public static final int SGD_3DES_MAC=0x00000810;
	 public static final int SGD_3DES_CTR=0x00000820;
	 
	 /**
	  * Only ECB and CBC are defined for SMS4; the same mode bits apply, so SGD_SMS4_ECB is 0x2000
	  * | 0x01 = 0x2001.
	  */
	 public static final int SGD_SMS4_ECB=0x00002001;
	 public static final int SGD_SMS4_CBC=0x00002002;

	 public static final int SGD_SM1_ECB=0x00000101;
	 public static final int SGD_SM1_CBC=0x00000102;
	 public static final int SGD_SM1_CFB=0x00000104;
	 public static final int SGD_SM1_OFB=0x00000108;
	 public static final int SGD_SM1_MAC=0x00000110;
	 public static final int SGD_SM1_CTR=0x00000120;
	 
	 public static final int SGD_AES_ECB=0x00000401;
	 public static final int SGD_AES_CBC=0x00000402;
	 public static final int SGD_AES_CFB=0x00000404;
	 public static final int SGD_AES_OFB=0x00000408;
	 public static final int SGD_AES_MAC=0x00000410;
	 public static final int SGD_AES_CTR=0x00000420;
	
	/***************CSM错误代码************************/
	   public static final int SWR_INVALID_USER        = 0x01010001;
	   /**
	    * These codes sit just above SWR_BASE (0x01010000), with the low bytes numbering each case,
	    * so SWR_INVALID_PACKAGE is 0x01010005.
	    */
	   public static final int SWR_INVALID_AUTHENCODE  = 0x01010002;
	   public static final int SWR_PROTOCOL_VER_ERR    = 0x01010003;
	   public static final int SWR_INVALID_COMMAND     = 0x01010004;
	   public static final int SWR_INVALID_PACKAGE     = 0x01010005;//数据包无效
	   public static final int SWR_FILE_ALREADY_EXIST  = 0x01010006;

	   /**
	    * The codes from here to SWR_MANAGEMENT_DENY lie in the 0x0102xxxx range that starts at
	    * SWR_CARD_BASE, not under SWR_BASE. They are not declared in numeric order: SWR_KEYTYPEERR
	    * at 0x01020020 is the lowest.
	    */
	   public static final int SWR_LOGIN_ERR           = 0x01021011;
	   public static final int SWR_OPERATION_DENY      = 0x01021002;
	   public static final int SWR_DEVICE_STATUS_ERR   = 0x01021003;
	   public static final int SWR_KEYTYPEERR      	   = 0x01020020;
	   public static final int SWR_USERID_ERR      	   = 0x01021012;
	   public static final int SWR_PARAMENT_ERR      	= 0x01021013;
	   
	   public static final int SWR_MANAGEMENT_DENY      = 0x01021001; //管理权限被拒绝
	 
	  //网络错误 1010xxxx
	   public static final int SWR_SOCKET_TIMEOUT    = 0x01010100;
	   /**
	    * Network failures use 0x010101xx, device-availability failures use 0x010102xx and the
	    * configuration error uses 0x010103xx, all under SWR_BASE.
	    */
	   public static final int SWR_CONNECT_ERR       = 0x01010101;
	   public static final int SWR_SOCKET_SEND_ERR   = 0x01010104;
	   public static final int SWR_SOCKET_RECV_ERR   = 0x01010105;
	   public static final int SWR_SOCKET_RECV_0     = 0x01010106;
	   public static final int SWR_NO_AVAILABLE_HSM  = 0x01010201;
	   public static final int SWR_NO_AVAILABLE_CSM  = 0x01010202;
	   public static final int SWR_SET_SOCKOPT_ERR   = 0x01010102;

	  //配置错误
	   public static final int SWR_CONFIG_ERR        = 0x01010301;
	  
	  /**
	   * Both bases lie above SDR_BASE (0x01000000), so every SWR_ code exceeds every
	   * SDR_BASE-derived code here, the largest of which is SDR_BASE + 0x15.
	   */
	  public static final int SWR_BASE = 0x01010000;
	  public static final int SWR_CARD_BASE = 0x01020000;
	 
	 
	/**********************************************
	//SDF错误代码
	**********************************************/
	 
	//Í¨ÓÃ´íÎóÂëÅäÖÃ
 	public static final int SDR_BASE = (0x01000000);
 	/**
 	 * Zero signals success. Each error below is SDR_BASE plus a small index, so SDR_KEYNOTEXIST is
 	 * 0x01000000 + 0x08 = 0x01000008.
 	 */
 	public static final int SDR_OK = 0x0;	 // 成功
 	public static final int SDR_UNKNOWERR  = (SDR_BASE + 0x00000001);	//  未定义的错误
 	public static final int SDR_NOTSUPPORT = (SDR_BASE + 0x00000002);	//  不支持的接口调用
 	public static final int SDR_COMMFAIL = (SDR_BASE + 0x00000003);	//  与设备通信失败
 	public static final int SDR_HARDFAIL = (SDR_BASE + 0x00000004);	//  运算模块无响应
 	public static final int SDR_OPENDEVICE = (SDR_BASE + 0x00000005);	//  打开设备失败
 	public static final int SDR_OPENSESSION = (SDR_BASE + 0x00000006);	//  创建会话失败
 	public static final int SDR_PARDENY = (SDR_BASE + 0x00000007);	//  用户权限不足
 	public static final int SDR_KEYNOTEXIST = (SDR_BASE + 0x00000008);	//  密钥不存在
 	public static final int SDR_ALGNOTSUPPORT = (SDR_BASE + 0x00000009);	//  不支持的算法
 	public static final int SDR_ALGMODNOTSUPPORT = (SDR_BASE + 0x0000000A); //  不支持的算法模式
 	public static final int SDR_PKOPERR = (SDR_BASE + 0x0000000B); //  公钥运算失败
 	public static final int SDR_SKOPERR = (SDR_BASE + 0x0000000C);	//  私钥运算失败
 	public static final int SDR_SIGNERR = (SDR_BASE + 0x0000000D);	//  签名失败
 	public static final int SDR_VERIFYERR = (SDR_BASE + 0x0000000E);	//  验证失败
 	public static final int SDR_SYMOPERR = (SDR_BASE + 0x0000000F);	//  对称运算失败
 	public static final int SDR_STEPERR = (SDR_BASE + 0x00000010);	//  步骤错误
 	public static final int SDR_FILESIZEERR = (SDR_BASE + 0x00000011);	//  文件大小错误或指定文件&size不一致
 	public static final int SDR_FILENOEXIST = (SDR_BASE + 0x00000012);	//  文件不存在
 	public static final int SDR_FILEOFSERR = (SDR_BASE + 0x00000013);	//  文件操作偏移量错误
 	public static final int SDR_KEYTYPEERR = (SDR_BASE + 0x00000014);	// 密钥类型错误
 	public static final int SDR_KEYERR     = (SDR_BASE + 0x00000015);	//密钥错误
	
	/**
	 * Although named SDR_, this code and the three after it are built on SWR_CARD_BASE.
	 * SDR_DATA_PAD is 0x01020000 + 0x102 = 0x01020102, in the same range as the SWR_ card codes.
	 */
	public static final int SDR_DATA_PAD = (SWR_CARD_BASE + 0x00000102);   //Êý¾ÝÌî³ä³öÎó
	
	public static final int SDR_DATA_SIZE = (SWR_CARD_BASE + 0x00000103);   //Êý¾Ý³¤¶È³ö´í
	 

    /**
     * SDR_BUFFER_TOO_SMALL is 0x01020101 and SDR_CRYPTO_NOT_INIT is 0x01020104, on either side of
     * the two data codes above.
     */
    public static final int  SDR_BUFFER_TOO_SMALL = (SWR_CARD_BASE + 0x00000101);
    
    public static final int  SDR_CRYPTO_NOT_INIT = (SWR_CARD_BASE + 0x00000104);

	 
	 
	 
	/***************ARMÉ¨ÂëËùÐèµÄ³£Á¿¶¨Òå*************************/

	 
	//¿í×Ö½Ú¶ÔÆëÓÃ£¬¹æ¶¨1×Ö½Ú
    public static final int _SW_SDS_H_ =  1;

	
	
	   /**
	    * On success the device handle arrives in phDevice; its getValue() result is what
	    * SDF_OpenSession and SDF_CloseDevice take.
	    */
	   native static int SDF_OpenDevice(PointerByReference phDevice);
	   
	   /**
	    * Both overloads bind to the same function. The path is passed without a length, so its
	    * bytes must carry their own terminator for the native side to find the end.
	    */
	   @Deprecated
	   native static int SDF_OpenDeviceWithPath(Pointer devicePath, PointerByReference phDevice);
	   native static int SDF_OpenDeviceWithPath(ByteBuffer devicePath, PointerByReference phDevice);

	   /**
	    * Takes the device handle from one of the open calls, not a session handle.
	    */
	   native static int SDF_CloseDevice(Pointer hDevice);

	
	   /**
	    * Needs the device handle from SDF_OpenDevice or SDF_OpenDeviceWithPath. The handle written
	    * to phSession becomes the first argument of every key, cryptographic and file call here.
	    */
	   native static int SDF_OpenSession(Pointer hDevice, PointerByReference  phSession);
	   
	   /**
	    * Takes the handle that SDF_OpenSession wrote to phSession.
	    */
	   native static int SDF_CloseSession(Pointer hSession);
	

	   
	   /**
	    * The password goes with an explicit byte count, so it needs no terminator. Access obtained
	    * for uiKeyIndex is given up through SDF_ReleasePrivateKeyAccessRight with the same session
	    * and index.
	    */
	   @Deprecated
	   native static int SDF_GetPrivateKeyAccessRight(Pointer hSession, int uiKeyIndex, Pointer pucPassword, int uiPwdLength);
	   native static int SDF_GetPrivateKeyAccessRight(Pointer hSession, int uiKeyIndex, ByteBuffer pucPassword, int uiPwdLength);
	  
	   native static int SDF_ReleasePrivateKeyAccessRight(Pointer hSession, int uiKeyIndex);
	   
	   /**
	    * The DEVICEINFO object is handed to the native side, which fills it with the device
	    * description.
	    */
	   native static int SDF_GetDeviceInfo(Pointer hSession,  DEVICEINFO pstDeviceInfo);
	   
	  /**
	   * The native side writes uiLength random bytes into pucRandom, so the buffer needs room for
	   * at least that many.
	   */
	  @Deprecated 
	  native static int SDF_GenerateRandom(Pointer hSession, int uiLength, Pointer pucRandom);
	  native static int SDF_GenerateRandom(Pointer hSession, int uiLength, ByteBuffer pucRandom);

	  /**
	   * Key information and key status for the requested uiKeyType come back through the two int
	   * outputs.
	   */
	  @Deprecated 
	  native static int SDF_GetKeyStatus(Pointer hSession, int  uiKeyType, IntByReference uiKeyInfo, IntByReference uiKeyStatus);
	  native static int SDF_GetKeyStatus(Pointer hSession, int  uiKeyType, IntBuffer uiKeyInfo, IntBuffer uiKeyStatus);

	  /**
	   * The status object is handed to the native side, which fills it.
	   */
	  native static int SDF_GetDeviceRunStatus(Pointer hSession, DEVICE_RUN_STATUS status);
	  
	  /**
	   * These calls use an RSA key held inside the device, chosen by uiKeyIndex. The result goes
	   * to pucDataOutput and its length to pucOutputLength; the private-key variant exists only in
	   * the ByteBuffer form.
	   */
	  @Deprecated 
	  native static int SDF_InternalPublicKeyOperation_RSA(Pointer hSession,int uiKeyIndex,int uiKeyUsage,Pointer pucDataInput,int uiInputLength,Pointer pucDataOutput,  IntByReference pucOutputLength);
	  native static int SDF_InternalPublicKeyOperation_RSA(Pointer hSession,int uiKeyIndex,int uiKeyUsage,ByteBuffer pucDataInput,int uiInputLength,ByteBuffer pucDataOutput,  IntByReference pucOutputLength);
	  native static int SDF_InternalPrivateKeyOperation_RSA(Pointer hSession,int uiKeyIndex,int uiKeyUsage,ByteBuffer pucDataInput,int uiInputLength,ByteBuffer pucDataOutput,  IntByReference pucOutputLength);
	  
	  /**
	   * Returns both halves of the new pair in the two structures rather than storing them under
	   * an index.
	   */
	  native static int SDF_GenerateKeyPair_ECC(Pointer hSession, int uiAlgID, int uiKeyBits, ECCrefPublicKey pucPublicKey, ECCrefPrivateKey pucPrivateKey);
	  /**
	   * These export the public half of the signing key or the encryption key stored at uiKeyIndex
	   * into pucPublicKey.
	   */
	  native static int SDF_ExportSignPublicKey_ECC(Pointer hSession, int uiKeyIndex, ECCrefPublicKey pucPublicKey);
	  native static int SDF_ExportEncPublicKey_ECC(Pointer hSession, int uiKeyIndex, ECCrefPublicKey pucPublicKey);
	   
	  /**
	   * The External calls take the key from the caller as a structure, while the Internal calls
	   * name a stored key by index. In both, pucData and uiDataLength give the input bytes.
	   */
	  @Deprecated 
	  native static int SDF_ExternalSign_ECC(Pointer hSession, int uiAlgID, ECCrefPrivateKey pucPrivateKey, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
	  native static int SDF_ExternalSign_ECC(Pointer hSession, int uiAlgID, ECCrefPrivateKey pucPrivateKey, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

	  @Deprecated 
	  native static int SDF_ExternalVerify_ECC(Pointer hSession, int uiAlgID, ECCrefPublicKey pucPublicKey, Pointer pucDataInput, int uiInputLength, ECCSignature pucSignature);
	  native static int SDF_ExternalVerify_ECC(Pointer hSession, int uiAlgID, ECCrefPublicKey pucPublicKey, ByteBuffer pucDataInput, int uiInputLength, ECCSignature pucSignature);

	  /**
	   * The signature is written to, or read from, the ECCSignature structure. The _Ex variants
	   * further down take an extra uiAlgID.
	   */
	  @Deprecated 
	  native static int SDF_InternalSign_ECC(Pointer hSession, int uiISKIndex, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
	  native static int SDF_InternalSign_ECC(Pointer hSession, int uiISKIndex, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);
	  
	  @Deprecated 
	  native static int SDF_InternalVerify_ECC(Pointer hSession, int uiIPKIndex, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
	  native static int SDF_InternalVerify_ECC(Pointer hSession, int uiIPKIndex, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

	  /**
	   * Encryption writes its result into an SWSDSDEVICEECCCipher structure. The decryption
	   * counterparts read that structure and report the plaintext length through uiDataLength.
	   */
	  @Deprecated 
	  native static int SDF_ExternalEncrypt_ECC(Pointer hSession, int uiAlgID, ECCrefPublicKey pucPublicKey, Pointer pucData, int uiDataLength, SWSDSDEVICEECCCipher pucEncData);
	  native static int SDF_ExternalEncrypt_ECC(Pointer hSession, int uiAlgID, ECCrefPublicKey pucPublicKey, ByteBuffer pucData, int uiDataLength, SWSDSDEVICEECCCipher pucEncData);

	  @Deprecated 
	  native static int SDF_ExternalDecrypt_ECC(Pointer hSession, int uiAlgID, ECCrefPrivateKey pucPrivateKey, SWSDSDEVICEECCCipher pucEncData, Pointer pucData, IntByReference uiDataLength);
	  native static int SDF_ExternalDecrypt_ECC(Pointer hSession, int uiAlgID, ECCrefPrivateKey pucPrivateKey, SWSDSDEVICEECCCipher pucEncData, ByteBuffer pucData, IntBuffer uiDataLength);

	  /**
	   * Internal encryption names the public key by uiIPKIndex; internal decryption names the
	   * private key by uiISKIndex.
	   */
	  @Deprecated 
	  native static int SDF_InternalEncrypt_ECC(Pointer hSession, int uiIPKIndex, int uiAlgID, Pointer pucData, int uiDataLength, SWSDSDEVICEECCCipher pucEncData);
	  native static int SDF_InternalEncrypt_ECC(Pointer hSession, int uiIPKIndex, int uiAlgID, ByteBuffer pucData, int uiDataLength, SWSDSDEVICEECCCipher pucEncData);

	  @Deprecated 
	  native static int SDF_InternalDecrypt_ECC(Pointer hSession, int uiISKIndex, int uiAlgID, SWSDSDEVICEECCCipher pucEncData, Pointer pucData, IntByReference uiDataLength);
	  native static int SDF_InternalDecrypt_ECC(Pointer hSession, int uiISKIndex, int uiAlgID, SWSDSDEVICEECCCipher pucEncData, ByteBuffer pucData, IntBuffer uiDataLength);

	   
	  /**
	   * These match SDF_InternalSign_ECC and SDF_InternalVerify_ECC but also take an explicit
	   * uiAlgID.
	   */
	  @Deprecated 
	  native static int SDF_InternalSign_ECC_Ex(Pointer hSession, int uiISKIndex, int uiAlgID, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
	  native static int SDF_InternalSign_ECC_Ex(Pointer hSession, int uiISKIndex, int uiAlgID, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

	  @Deprecated 
	  native static int SDF_InternalVerify_ECC_Ex(Pointer hSession, int uiIPKIndex, int uiAlgID, Pointer pucData, int uiDataLength, ECCSignature pucSignature);
	  native static int SDF_InternalVerify_ECC_Ex(Pointer hSession, int uiIPKIndex, int uiAlgID, ByteBuffer pucData, int uiDataLength, ECCSignature pucSignature);

	 
	  /**
	   * The device creates a key of uiKeyBits bits, writes key data to pucKey with its length in
	   * puiKeyLength, and returns in phKeyHandle a handle of the kind SDF_Encrypt, SDF_Decrypt,
	   * SDF_CalculateMAC and SDF_DestroyKey take.
	   */
	  @Deprecated 
	  native static int SDF_GenerateKeyWithIPK_RSA(Pointer hSession, int uiKeyBits,  int uiIPKIndex,   Pointer pucKey,   IntByReference puiKeyLength,   PointerByReference phKeyHandle);
	  native static int SDF_GenerateKeyWithIPK_RSA(Pointer hSession, int uiKeyBits,  int uiIPKIndex,   ByteBuffer pucKey,   IntBuffer puiKeyLength,   PointerByReference phKeyHandle);

	  /**
	   * This form names the key-encryption key by uiKEKIndex and also takes an algorithm
	   * identifier.
	   */
	  @Deprecated 
	  native static int SDF_GenerateKeyWithKEK(Pointer hSession, int uiKeyBits, int uiAlgID, int uiKEKIndex, Pointer pucKey, IntByReference puiKeyLength, PointerByReference phKeyHandle);
	  native static int SDF_GenerateKeyWithKEK(Pointer hSession, int uiKeyBits, int uiAlgID, int uiKEKIndex, ByteBuffer pucKey, IntBuffer puiKeyLength, PointerByReference phKeyHandle);

	  /**
	   * The ECC forms put the key data into an SWSDSDEVICEECCCipher structure, either for the
	   * stored key at uiIPKIndex or for a public key supplied by the caller.
	   */
	  native static int SDF_GenerateKeyWithIPK_ECC(Pointer hSession,int uiKeyBits,int uiIPKIndex,SWSDSDEVICEECCCipher  pucKey,PointerByReference phKeyHandle);
   	  native static int SDF_GenerateKeyWithEPK_ECC(Pointer hSession,int uiKeyBits,int uiAlgID,ECCrefPublicKey pucPublicKey,SWSDSDEVICEECCCipher pucKey,PointerByReference phKeyHandle);

	  /**
	   * The import calls take key data plus its length and return a handle through phKeyHandle,
	   * the same kind of handle the generate calls produce.
	   */
	  @Deprecated 
	  native static int SDF_ImportKeyWithISK_RSA(Pointer hSession,int uiISKIndex,Pointer pucKey,int uiKeyLength,PointerByReference phKeyHandle);
	  native static int SDF_ImportKeyWithISK_RSA(Pointer hSession,int uiISKIndex,ByteBuffer pucKey,int uiKeyLength,PointerByReference phKeyHandle);
	
	  @Deprecated 
	  native static int SDF_ImportKeyWithKEK(Pointer hSession, int uiAlgID, int uiKEKIndex, Pointer pucKey, int uiKeyLength, PointerByReference phKeyHandle);
	  native static int SDF_ImportKeyWithKEK(Pointer hSession, int uiAlgID, int uiKEKIndex, ByteBuffer pucKey, int uiKeyLength, PointerByReference phKeyHandle);

	  /**
	   * ECC import reads the key from a cipher structure instead of a byte buffer.
	   */
	  native static int SDF_ImportKeyWithISK_ECC(Pointer hSession,int uiISKIndex,SWSDSDEVICEECCCipher  pucKey,PointerByReference phKeyHandle);
	
	  @Deprecated 
	  native static int SDF_ImportKey(Pointer hSession, Pointer pucKey, int uiKeyLength, PointerByReference phKeyHandle);
	  native static int SDF_ImportKey(Pointer hSession, ByteBuffer pucKey, int uiKeyLength, PointerByReference phKeyHandle);

	  /**
	   * Takes a handle returned through phKeyHandle by a generate, import or SDF_GetSymmKeyHandle
	   * call.
	   */
	  native static int SDF_DestroyKey(Pointer hSession, Pointer hKeyHandle);
	  
	  /**
	   * Returns in phKeyHandle a handle for the symmetric key stored at keyIndex.
	   */
	  native static int SDF_GetSymmKeyHandle(Pointer hSession, int keyIndex, PointerByReference phKeyHandle);
	  
	  /**
	   * uiAlgID selects both algorithm and mode, for example SGD_SM1_CBC = 0x102. The IV is passed
	   * separately, and the output length comes back through the int output.
	   */
	  @Deprecated 
	  native static int SDF_Encrypt(Pointer hSession, Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucData, int uiDataLength, Pointer pucEncData, IntByReference puiEncDataLength);
	  native static int SDF_Encrypt(Pointer hSession, Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucData, int uiDataLength, ByteBuffer pucEncData, IntBuffer puiEncDataLength);

	  @Deprecated 
	  native static int SDF_Decrypt(Pointer hSession, Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucEncData, int uiEncDataLength, Pointer pucData, IntByReference puiDataLength);
	  native static int SDF_Decrypt(Pointer hSession, Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucEncData, int uiEncDataLength, ByteBuffer pucData, IntBuffer puiDataLength);

	  /**
	   * The MAC is computed with a key handle and an identifier such as SGD_AES_MAC, and its
	   * length is written through puiMACLength.
	   */
	  @Deprecated 
	  native static int SDF_CalculateMAC(Pointer hSession, Pointer hKeyHandle, int uiAlgID, Pointer pucIV, Pointer pucData, int uiDataLength, Pointer pucMAC, IntByReference puiMACLength);
	  native static int SDF_CalculateMAC(Pointer hSession, Pointer hKeyHandle, int uiAlgID, ByteBuffer pucIV, ByteBuffer pucData, int uiDataLength, ByteBuffer pucMAC, IntBuffer puiMACLength);

	  /**
	   * Hashing is split over three calls that share only the session handle, so the running
	   * digest is tied to the session. Call SDF_HashInit first, SDF_HashUpdate any number of
	   * times, then SDF_HashFinal, which writes the digest and its length.
	   */
	  @Deprecated
	  native static int SDF_HashInit(Pointer hSession,  int uiAlgID,  ECCrefPublicKey pucPublicKey,  Pointer pucID, int uiIDLength);
	  native static int SDF_HashInit(Pointer hSession,  int uiAlgID,  ECCrefPublicKey pucPublicKey,  ByteBuffer pucID, int uiIDLength);

	  @Deprecated
	  native static int SDF_HashUpdate(Pointer hSession, Pointer pucData, int uiDataLength);
	  native static int SDF_HashUpdate(Pointer hSession, ByteBuffer pucData, int uiDataLength);

	  @Deprecated
	  native static int SDF_HashFinal(Pointer hSession, Pointer pucHash, IntByReference puiHashLength);
	  native static int SDF_HashFinal(Pointer hSession, ByteBuffer pucHash, IntBuffer puiHashLength);
	  
	  /**
	   * File names are passed as a buffer plus uiNameLen, so they need no terminator; the file
	   * size is fixed when the file is created.
	   */
	  @Deprecated
	  native static int SDF_CreateFile(Pointer hSession, Pointer pucFileName, int uiNameLen, int  uiFileSize);
	  native static int SDF_CreateFile(Pointer hSession, ByteBuffer pucFileName, int uiNameLen, int  uiFileSize);

	  /**
	   * The read starts at uiOffset, the length goes through uiReadLength and the data lands in
	   * pucBuffer.
	   */
	  @Deprecated
	  native static int SDF_ReadFile(Pointer hSession, Pointer pucFileName, int  uiNameLen, int uiOffset, IntByReference uiReadLength, Pointer pucBuffer);
	  native static int SDF_ReadFile(Pointer hSession, ByteBuffer pucFileName, int  uiNameLen, int uiOffset, IntBuffer uiReadLength, ByteBuffer pucBuffer);

	  /**
	   * Writes uiWriteLength bytes from pucBuffer into the named file, starting at uiOffset.
	   */
	  @Deprecated
	  native static int SDF_WriteFile(Pointer hSession, Pointer pucFileName, int  uiNameLen, int uiOffset, int uiWriteLength, Pointer pucBuffer);
	  native static int SDF_WriteFile(Pointer hSession, ByteBuffer pucFileName, int  uiNameLen, int uiOffset, int uiWriteLength, ByteBuffer pucBuffer);

	  @Deprecated
	  native static int SDF_DeleteFile(Pointer hSession, Pointer pucFileName, int uiNameLen);
	  native static int SDF_DeleteFile(Pointer hSession, ByteBuffer pucFileName, int uiNameLen);
	  
	  /**
	   * Creates an RSA key pair of keySize bits at keyIndex inside the device; only the status
	   * comes back.
	   */
	  native static int  SWCSM_GenerateRSAKeyPair(Pointer hSession, int keyIndex, int keySize);
	  
	  /**
	   * Sets the password for the private key at in_KeyIndex, with the bytes and their length
	   * passed separately.
	   */
	  @Deprecated
	  native static int  SWCSM_SetPrivateKeyAccessPwd(Pointer in_hSession, int in_KeyIndex, Pointer pcPinValue, int in_PinLen);
	  native static int  SWCSM_SetPrivateKeyAccessPwd(Pointer in_hSession, int in_KeyIndex, ByteBuffer pcPinValue, int in_PinLen);
	  
	  /**
	   * SWMF counterparts of the SWCSM calls above, followed by generation and input of a KEK at
	   * in_KeyIndex.
	   */
	  native static int  SWMF_GenerateRSAKeyPair(Pointer hSession, int keyIndex, int keySize);
	  
	  @Deprecated
	  native static int  SWMF_SetPrivateKeyAccessPwd(Pointer in_hSession, int in_KeyIndex, Pointer in_pcPinValue, int in_PinLen);
	  native static int  SWMF_SetPrivateKeyAccessPwd(Pointer in_hSession, int in_KeyIndex, ByteBuffer in_pcPinValue, int in_PinLen);
	  
	  native static int  SWMF_GenerateKEK(Pointer in_hSession, int in_KeyIndex, int keyBits);
	  
	  @Deprecated
	  native static int  SWMF_InputKEK(Pointer in_hSession, int in_KeyIndex, Pointer in_pucKeyValue, int in_nKeyValueLen);
	  native static int  SWMF_InputKEK(Pointer in_hSession, int in_KeyIndex, ByteBuffer in_pucKeyValue, int in_nKeyValueLen);
	  
	  /**
	   * The two public natives exchange RSA keys as RSArefPublicKeyEx and RSArefPrivateKeyEx
	   * structures; keysizeBits gives the key size in bits.
	   */
	  public native static int SDF_GenerateKeyPair_RSA(Pointer hSession, int keysizeBits, RSArefPublicKeyEx publicKey, RSArefPrivateKeyEx privateKey);
	  /**
	   * Fills publicKey with the public half of the signing key stored at keyIndex.
	   */
	  public native static int SDF_ExportSignPublicKey_RSA(Pointer hSession, int keyIndex, RSArefPublicKeyEx publicKey);

}
