/*
 * Defines the numeric identifiers for cryptographic algorithms, certificate fields and extensions,
 * timestamp information items, and the timestamp call mode. Most algorithm codes are built from
 * bit fields, with an algorithm or family byte combined with a mode or hash bit, so the parts of
 * each code can be read from its bits. The tables reuse small numbers: for example, 1 is SGD_SM3,
 * SGD_CERT_VERSION and STF_TIME_OF_STAMP. A code therefore only has meaning together with the
 * table it was taken from.
 */
package com.rentetia.tsa.util;

public class ConstUtil {

	/*分组算法标识*/
	public static final int SGD_SM1_ECB = 0x00000101;/*SM1算法ECB加密模式*/
	/**
	 * In the block-cipher codes the second byte names the algorithm (SM1 0x01, SSF33 0x02, SM4
	 * 0x04, DES 0x10, 3DES 0x20, AES 0x40). The low byte names the mode (ECB 0x01, CBC 0x02, CFB
	 * 0x04, OFB 0x08, MAC 0x10), so SGD_SM4_CBC = 0x0400 | 0x02 = 0x0402.
	 */
	public static final int SGD_SM1_CBC = 0x00000102;/*SM1算法CBC加密模式*/
	public static final int SGD_SM1_CFB = 0x00000104;/*SM1算法CFB加密模式*/
	public static final int SGD_SM1_OFB = 0x00000108;/*SM1算法OFB加密模式*/
	public static final int SGD_SM1_MAC = 0x00000110;/*SM1算法MAC运算*/
	public static final int SGD_SSF33_ECB = 0x00000201;/*SSF33算法ECB加密模式*/
	public static final int SGD_SSF33_CBC = 0x00000202;/*SSF33算法CBC加密算法*/
	public static final int SGD_SSF33_CFB = 0x00000204;/*SSF33算法CFB加密模式*/
	public static final int SGD_SSF33_OFB = 0x00000208;/*SSF33算法OFB加密模式*/
	public static final int SGD_SSF33_MAC = 0x00000210;/*SSF33算法MAC运算*/
	public static final int SGD_SM4_ECB = 0x00000401;/*SMS4算法ECB加密模式*/
	public static final int SGD_SM4_CBC = 0x00000402;/*SMS4算法CBC加密模式*/
	public static final int SGD_SM4_CFB = 0x00000404;/*SMS4算法CFB加密模式*/
	public static final int SGD_SM4_OFB = 0x00000408;/*SMS4算法OFB加密模式*/
	public static final int SGD_SM4_MAC = 0x00000410;/*SMS4算法MAC运算*/
	public static final int SGD_DES_ECB = 0x00001001;/*DES算法ECB加密模式*/
	public static final int SGD_DES_CBC = 0x00001002;/*DES算法CBC加密模式*/
	public static final int SGD_DES_CFB = 0x00001004;/*DES算法CFB加密模式*/
	public static final int SGD_DES_OFB = 0x00001008;/*DES算法OFB加密模式*/
	public static final int SGD_DES_MAC = 0x00001010;/*DES算法MAC运算*/
	public static final int SGD_3DES_ECB = 0x00002001;/*3DES算法ECB加密模式*/
	public static final int SGD_3DES_CBC = 0x00002002;/*3DES算法CBC加密模式*/
	public static final int SGD_3DES_CFB = 0x00002004;/*3DES算法CFB加密模式*/
	public static final int SGD_3DES_OFB = 0x00002008;/*3DES算法OFB加密模式*/
	public static final int SGD_3DES_MAC = 0x00002010;/*3DES算法MAC运算*/
	public static final int SGD_AES_ECB = 0x00004001;/*AES算法ECB加密模式*/
	public static final int SGD_AES_CBC = 0x00004002;/*AES算法CBC加密模式*/
	public static final int SGD_AES_CFB = 0x00004004;/*AES算法CFB加密模式*/
	public static final int SGD_AES_OFB = 0x00004008;/*AES算法OFB加密模式*/
	public static final int SGD_AES_MAC = 0x00004010;/*AES算法MAC运算*/

	/*非对称算法标识*/
	public static final int SGD_RSA = 0x00010000;/*RSA*/
	/**
	 * Asymmetric codes keep the family in the third byte (RSA 0x01, SM2 0x02, ECC 0x08) and the
	 * variant in the second byte. For SM2 and ECC the second byte is 0x01 for the general code,
	 * and 0x02, 0x04 and 0x08 for signing, key exchange and encryption. RSA uses 0x01 for signing,
	 * 0x02 for encryption, and zero for plain SGD_RSA.
	 */
	public static final int SGD_RSA_SIGN = 0x00010100;/*RSA认证算法（私用算法）*/
	public static final int SGD_RSA_ENC = 0x00010200;/*RSA加密算法（私用算法）*/
	public static final int SGD_SM2 = 0x00020100;/*SM2椭圆曲线公钥密码算法*/
	public static final int SGD_SM2_1 = 0x00020200;/*SM2椭圆曲线签名算法*/
	public static final int SGD_SM2_2 = 0x00020400;/*SM2椭圆曲线密钥交换协议*/
	public static final int SGD_SM2_3 = 0x00020800;/*SM2椭圆曲线加密算法*/
	public static final int SGD_ECC = 0x00080100;/*ECC椭圆曲线公钥密码算法（私用算法）*/
	public static final int SGD_ECC_1 = 0x00080200;/*ECC椭圆曲线签名算法（私用算法）*/
	public static final int SGD_ECC_2 = 0x00080400;/*ECC椭圆曲线密钥交换协议（私用算法）*/
	public static final int SGD_ECC_3 = 0x00080800;/*ECC椭圆曲线加密算法（私用算法）*/
	/*密码杂凑算法标识*/
	public static final int SGD_SM3 = 0x00000001;/*SM3密码杂凑算法*/
	/**
	 * Each hash code is a single bit, from SM3 0x01 up to SHA384 0x20, and the same bits appear as
	 * the low byte of the signature codes below.
	 */
	public static final int SGD_SHA1 = 0x00000002;/*SHA1密码杂凑算法*/
	public static final int SGD_SHA256 = 0x00000004;/*SHA256密码杂凑算法*/
	public static final int SGD_SHA512 = 0x00000008;/*SHA512密码杂凑算法（私用算法）*/
	public static final int SGD_SHA224 = 0x00000010;/*SHA224密码杂凑算法*/
	public static final int SGD_SHA384 = 0x00000020;/*SHA384密码杂凑算法（私用算法）*/
	/*签名算法标识*/
	public static final int SGD_SM3_SM2 = 0x00020201;/*基于SM2算法和SM3算法的签名算法*/
	/**
	 * Signature codes combine an asymmetric code with a hash bit, for example SGD_SHA256_RSA =
	 * SGD_RSA | SGD_SHA256 = 0x00010000 | 0x04 = 0x00010004. By contrast, SGD_SM3_SM2 = SGD_SM2_1
	 * | SGD_SM3 = 0x00020200 | 0x01, so the SM2 code carries the signing variant byte while the
	 * RSA and ECC codes have zero there.
	 */
	public static final int SGD_SHA1_RSA = 0x00010002;/*基于RSA算法和SHA1算法的签名算法*/
	public static final int SGD_SHA256_RSA = 0x00010004;/*基于RSA算法和SHA256算法的签名算法*/
	public static final int SGD_SHA512_RSA = 0x00010008;/*基于RSA算法和SHA512算法的签名算法（私用算法）*/
	public static final int SGD_SHA224_RSA = 0x00010010;/*基于RSA算法和SHA224算法的签名算法（私用算法）*/
	public static final int SGD_SHA384_RSA = 0x00010020;/*基于RSA算法和SHA384算法的签名算法（私用算法）*/
	public static final int SGD_SHA1_ECC = 0x00080002;/*基于ECC算法和SHA1算法的签名算法（私用算法）*/
	public static final int SGD_SHA256_ECC = 0x00080004;/*基于ECC算法和SHA256算法的签名算法（私用算法）*/
	public static final int SGD_SHA512_ECC = 0x00080008;/*基于ECC算法和SHA512算法的签名算法（私用算法）*/
	public static final int SGD_SHA224_ECC = 0x00080010;/*基于ECC算法和SHA224算法的签名算法（私用算法）*/
	public static final int SGD_SHA384_ECC = 0x00080020;/*基于ECC算法和SHA384算法的签名算法（私用算法）*/

	/*证书属性字段*/
	public static final Integer SGD_CERT_VERSION = 1;/*证书版本*/
	/**
	 * Certificate field and extension numbers are boxed Integer constants grouped by their high
	 * hex digit. Basic fields are 0x01-0x09, extensions 0x11-0x1C (17-28), issuer name parts
	 * 0x21-0x23 (33-35), and subject name parts 0x31-0x34 (49-52); the numbers 3 and 4 are not
	 * defined.
	 */
	public static final Integer SGD_CERT_SERIAL = 2;/*证书序列号*/
	public static final Integer SGD_CERT_ISSUER = 5;/*签发者唯一标识*/
	public static final Integer SGD_CERT_VALID_TIME = 6;/*有效期*/
	public static final Integer SGD_CERT_SUBJECT = 7;/*证书持有者唯一标识*/
	public static final Integer SGD_CERT_DER_PUBLIC_KEY = 8;/*签名公钥DER编码*/
	public static final Integer SGD_CERT_DER_EXTENSIONS = 9;/*证书扩展项DER编码*/
	/*证书扩展项*/
	public static final Integer SGD_EXT_AUTHORITYKEYIDENTIFIER_INFO = 17;/*颁发者密钥标识符扩展项类型*/
	public static final Integer SGD_EXT_SUBJECTKEYIDENTIFIER_INFO = 18;/*持有者密钥标识符扩展项类型*/
	public static final Integer SGD_EXT_KEYUSAGE_INFO = 19;/*密钥用法扩展项类型*/
	public static final Integer SGD_EXT_PRIVATEKEYUSAGEPERIOD_INFO = 20;/*私钥有效期扩展项类型*/
	public static final Integer SGD_EXT_CERTIFICATEPOLICIES_INFO = 21;/*证书策略扩展项类型*/
	public static final Integer SGD_EXT_POLICYMAPPINGS_INFO = 22;/*策略映射扩展项类型*/
	public static final Integer SGD_EXT_BASICCONSTRAINTS_INFO = 23;/*基本限制扩展项类型*/
	public static final Integer SGD_EXT_POLICYCONSTRAINTS_INFO = 24;/*策略限制扩展项类型*/
	public static final Integer SGD_EXT_EXTKEYUSAGE_INFO = 25;/*扩展密钥用法扩展项类型*/
	public static final Integer SGD_EXT_CRLDISTRIBUTIONPOINTS_INFO = 26;/*CRL分发点扩展项类型*/
	public static final Integer SGD_EXT_NETSCAPE_CERT_TYPE_INFO = 27;/*netscape 证书类型扩展项类型*/
	public static final Integer SGD_EXT_SELFDEFINED_EXTENSION_INFO = 28;/*自定义扩展项类型*/
	/*证书颁发者主题信息*/
	public static final Integer SGD_CERT_ISSUE_CN = 33;/*签发者唯一标识通用名*/
	public static final Integer SGD_CERT_ISSUE_O = 34;/*签发者唯一标识组织*/
	public static final Integer SGD_CERT_ISSUE_OU = 35;/*签发者唯一标识组织单位*/
	/*证书持有者主题信息*/
	public static final Integer SGD_CERT_SUBJECT_CN = 49;/*证书持有唯一标识通用名*/
	public static final Integer SGD_CERT_SUBJECT_O = 50;/*证书持有唯一标识组织*/
	public static final Integer SGD_CERT_SUBJECT_OU = 51;/*证书持有唯一标识组织单位*/
	public static final Integer SGD_CERT_SUBJECT_EMAIL = 52;/*证书持有唯一标识邮箱*/

	/**
	 * Timestamp information item numbers run from 1 to 12. They are non-final ints, unlike the
	 * final constants above, so they cannot serve as switch case labels, and callers see whatever
	 * value the field holds at run time.
	 */
	public static int STF_TIME_OF_STAMP 	= 1;
	public static int STF_CN_OF_TSSIGNER 	= 2;
	public static int STF_ORINGINAL_DATA 	= 3;
	public static int STF_CERT_OF_TSSERVER 	= 4;
	public static int STF_CERTCHAIN_OF_TSSERVER 		= 5;
	public static int STF_SOURCE_OF_TIME 				= 6;
	public static int STF_TIME_PRECISION 				= 7;
	public static int STF_PESPOUSE_TYPE					= 8;
	public static int STF_SUBJECT_COUNTRY_OF_TSSIGNER	= 9;
	public static int STF_SUBJECT_ORGNIZATION_OF_TSSIGNER	= 10;
	public static int STF_SUBJECT_CITY_OF_TSSIGNER			= 11;
	public static int STF_SUBJECT_EMAIL_OF_TSSIGNER			= 12;



	/*生成时间戳的调用方式，ZAYK_SOCKET代表调用外部提供的socket接口，soft代表走本工程*/
	public static String STF_TIMESTAMP_CALL_MODE_SOFT = "soft";
	/**
	 * The call-mode values are plain, non-final Strings. Matching a configured mode against them
	 * needs equals, because an equal string read from elsewhere need not be the same object.
	 */
	public static String STF_TIMESTAMP_CALL_MODE_ZAYK = "ZAYK_SOCKET";



}
