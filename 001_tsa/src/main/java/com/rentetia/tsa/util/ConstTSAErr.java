/*
 * Holds the integer status codes of the timestamp service and turns a code into readable text. The
 * codes sit in two ranges above 0x04000000: timestamp codes from 0x04000001 upward, and a second
 * range counted as offsets from STF_ERR_USER. The static initializer copies each code it lists
 * into errMap together with its message, and getErrString reads only that map. The map must be
 * filled after the code fields hold their values, and Java's top-to-bottom static initialization
 * ensures that order here.
 */
package com.rentetia.tsa.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance members, so everything is reached through the class itself.
 */
public class ConstTSAErr {

	/**
	 * The codes are public static but not final, so they are not compile-time constants. They
	 * cannot be used as switch case labels, and other classes read their current value at run
	 * time. STF_TS_OK has no entry in errMap, so getErrString(0) returns "0".
	 */
	public static int STF_TS_OK 					= 0x00000000;/*正常*/
	/**
	 * Each timestamp code below is this base plus a small step, for example STF_TS_MALFORMAT =
	 * 0x04000000 + 4. The base itself has no map entry, so getErrString returns "67108864" for it.
	 */
	public static int STF_TS_ERROR_BASE 			= 0x04000000;/*时间戳错误基数*/
	public static int STF_TS_INDATA_TOOLONG 		= 0x04000001;/*输入的用户信息超出规定范围*/
	public static int STF_TS_NOT_ENOUGH_MEMORY 		= 0x04000002;/*分配给tsrequest的内存空间不够*/
	public static int STF_TS_SERVER_ERROR 			= 0x04000003;/*找不到服务器或者超时响应*/
	public static int STF_TS_MALFORMAT 				= 0x04000004;/*时间戳格式错误*/
	public static int STF_TS_INVALID_ITEM 			= 0x04000005;/*输入项目编号无效*/
	public static int STF_TS_INVALID_SIGNATURE 		= 0x04000006;/*签名无效*/
	public static int STF_TS_INVALID_ALG 			= 0x04000007;/*申请使用了不支持的算法*/
	public static int STF_TS_INVALID_REQUEST 		= 0x04000008;/*非法的申请*/
	public static int STF_TS_INVALID_DATAFORMAT 	= 0x04000009;/*数据格式错误*/
	public static int STF_TS_TME_NOT_AVAILABLE 		= 0x0400000A;/*TSA可信时间源出现问题*/
	public static int STF_TS_UNACCEPTED_POLICY 		= 0x0400000B;/*不支持申请消息中声明的策略*/
	public static int STF_TS_UNACCEPTED_EXTENSION 	= 0x0400000C;/*申请消息中包含了不支持的扩展*/
	public static int STF_TS_ADDINFO_NOT_AVAILBLE 	= 0x0400000D;/*有不理解或不可用的附加信息*/
	public static int STF_TS_SYSTEM_FAILURE 		= 0x0400000E;/*系统内部错误*/

	/**
	 * Neither of these two codes is put into errMap, so getErrString falls back to the decimal
	 * value, for example "67108882" for STF_ERR_NO_SUCH_ITEM.
	 */
	public static int STF_ERR_SERIAL_NUMBER 	= 0x04000011;/*获取证书序列号错误*/
	public static int STF_ERR_NO_SUCH_ITEM 		= 0x04000012;/*无法获取该项信息*/

	/**
	 * Base of the second range, 67149824 in decimal; every code from here to the end is this base
	 * plus an offset. The offsets are grouped by tens: 1-15 general, 21-22 file access, 31-34
	 * digest, 41-44 sign, verify and cipher, 51-59 parsing, 61-66 symmetric operations.
	 */
	public static int STF_ERR_USER 				= 0x0400A000;/*STF_ERR_USER*/
	/**
	 * The sum is taken once, when the class initializes, so STF_ERR_PARAMETER = 0x0400A000 + 10 =
	 * 0x0400A00A. Assigning STF_ERR_USER later does not change any of the derived codes.
	 */
	public static int STF_ERR_MALLOC_FAILURE 	= STF_ERR_USER+1;/*分配内存错误*/
	public static int STF_ERR_CERT_NO_EXTENSION = STF_ERR_USER+2;/*缺少指定扩展*/
	public static int STF_ERR_CERT_NO_NAME_ENTRY= STF_ERR_USER+3;/*缺少名称字段*/
	public static int STF_ERR_NO_ISSUER_CERT 	= STF_ERR_USER+4;/*没找到颁发者证书*/
	public static int STF_ERR_NO_SIGNER_ID 		= STF_ERR_USER+5;/*没有对应的证书ID*/
	public static int STF_ERR_NO_SIGNER_PUBLIC_KEY 	= STF_ERR_USER+6;/*没有颁发者公钥*/
	public static int STF_ERR_NO_SIGNER_SIGN_CERT 	= STF_ERR_USER+7;/*没有颁发者证书*/
	public static int STF_ERR_SIGN_METHOD 		= STF_ERR_USER+8;/*签名算法错误*/
	public static int STF_ERR_DIGEST_METHOD 	= STF_ERR_USER+9;/*摘要算法错误*/
	public static int STF_ERR_PARAMETER 		= STF_ERR_USER+10;/*输入参数错误*/
	public static int STF_ERR_KEY_TYPE 			= STF_ERR_USER+11;/*密钥类型错误*/
	public static int STF_ERR_ALG_TYPE 			= STF_ERR_USER+12;/*算法类型错误*/
	public static int STF_ERR_CERT_USAGE 		= STF_ERR_USER+13;/*证书用法错误*/
	public static int STF_ERR_RANDOM_FAILURE 	= STF_ERR_USER+14;/*生成随机数错误*/
	public static int STF_ERR_SYSTEM_STATUS 	= STF_ERR_USER+15;/*系统内部状态错误*/

	public static int STF_ERR_ACCESS_DENIED 	= STF_ERR_USER+21;/*访问文件错误*/
	public static int STF_ERR_WRITE_FAULT 		= STF_ERR_USER+22;/*写入文件错误*/

	public static int STF_ERR_DIGEST_FAILED 		= STF_ERR_USER+31;/*计算摘要错误*/
	public static int STF_ERR_DIGEST_INIT_FAILED 	= STF_ERR_USER+32;/*摘要运算初始化错误*/
	public static int STF_ERR_DIGEST_UPDATE_FAILED 	= STF_ERR_USER+33;/*摘要运算更新错误*/
	public static int STF_ERR_DIGEST_FINAL_FAILED 	= STF_ERR_USER+34;/*摘要运算结束错误*/
	public static int STF_ERR_SIGN_FAILED 		= STF_ERR_USER+41;/*签名错误*/
	public static int STF_ERR_VERIFY_FAILED 	= STF_ERR_USER+42;/*验签错误*/
	public static int STF_ERR_ENCRYPT_FAILED 	= STF_ERR_USER+43;/*加密错误*/
	public static int STF_ERR_DECRYPT_FAILED 	= STF_ERR_USER+44;/*解密错误*/

	public static int STF_ERR_KEY_PARSE_ERROR 		= STF_ERR_USER+51;/*解析密钥错误*/
	public static int STF_ERR_CERT_PARSE_ERROR 		= STF_ERR_USER+52;/*解析证书错误*/
	public static int STF_ERR_CRL_PARSE_ERROR 		= STF_ERR_USER+53;/*解析CRL错误*/
	public static int STF_ERR_PKCS7_PARSE_ERROR 	= STF_ERR_USER+54;/*解析PKCS7错误*/
	public static int STF_ERR_PKCS12_PARSE_ERROR 	= STF_ERR_USER+55;/*解析PKCS12 错误*/
	public static int STF_ERR_URL_PARSE_ERROR 		= STF_ERR_USER+56;/*解析URL错误*/
	public static int STF_ERR_XML_PARSE_ERROR 		= STF_ERR_USER+57;/*解析XML错误*/
	public static int STF_ERR_JSON_PARSE_ERROR 		= STF_ERR_USER+58;/*解析JSON错误*/
	public static int STF_ERR_NO_PARSE_ITEM_ERROR 	= STF_ERR_USER+59;/*缺少解析条目*/

	public static int STF_ERR_CIPHER_INIT_FAILED 	= STF_ERR_USER+61;/*对称运算初始化错误*/
	public static int STF_ERR_CIPHER_UPDATE_FAILED 	= STF_ERR_USER+62;/*对称运算更新错误*/
	public static int STF_ERR_CIPHER_FINAL_FAILED 	= STF_ERR_USER+63;/*对称运算结束错误*/
	public static int STF_ERR_INVALID_KEY_LENGTH 	= STF_ERR_USER+64;/*密钥长度错误*/
	public static int STF_ERR_INVALID_IV_LENGTH 	= STF_ERR_USER+65;/*IV长度错误*/
	public static int STF_ERR_INVALID_IN_DATA_LENGTH= STF_ERR_USER+66;/*输入数据长度错误*/

	/**
	 * Static map, filled once when the class is first used.
	 */
	private static Map<Integer,String> errMap = new HashMap<>();
	/**
	 * Keys are the field values when the class is initialised. Reassigning a code field afterwards
	 * leaves the old key in place.
	 */
	static {
		// Each timestamp entry's text joins the message, the field name and the hex code with
		// hyphens, while the STF_ERR_USER entries below carry only the message. Every key put here
		// is distinct; a repeated key would make the later put replace the earlier message.
		errMap.put(STF_TS_INDATA_TOOLONG,"输入的用户信息超出规定范围-STF_TS_INDATA_TOOLONG-0x04000001");
		errMap.put(STF_TS_NOT_ENOUGH_MEMORY,"分配给tsrequest的内存空间不够-STF_TS_NOT_ENOUGH_MEMORY-0x04000002");
		errMap.put(STF_TS_SERVER_ERROR,"找不到服务器或者超时响应-STF_TS_SERVER_ERROR-0x04000003");
		errMap.put(STF_TS_MALFORMAT,"时间戳格式错误-STF_TS_MALFORMAT-0x04000004");
		errMap.put(STF_TS_INVALID_ITEM,"输入项目编号无效-STF_TS_INVALID_ITEM-0x04000005");
		errMap.put(STF_TS_INVALID_SIGNATURE,"签名无效-STF_TS_INVALID_SIGNATURE-0x04000006");
		errMap.put(STF_TS_INVALID_ALG,"申请使用了不支持的算法-STF_TS_INVALID_ALG-0x04000007");
		errMap.put(STF_TS_INVALID_REQUEST,"非法的申请-STF_TS_INVALID_REQUEST-0x04000008");
		errMap.put(STF_TS_INVALID_DATAFORMAT,"数据格式错误-STF_TS_INVALID_DATAFORMAT-0x04000009");
		errMap.put(STF_TS_TME_NOT_AVAILABLE,"TSA可信时间源出现问题-STF_TS_TME_NOT_AVAILABLE-0x0400000A");
		errMap.put(STF_TS_UNACCEPTED_POLICY,"不支持申请消息中声明的策略-STF_TS_UNACCEPTED_POLICY-0x0400000B");
		errMap.put(STF_TS_UNACCEPTED_EXTENSION,"申请消息中包含了不支持的扩展-STF_TS_UNACCEPTED_EXTENSION-0x0400000C");
		errMap.put(STF_TS_ADDINFO_NOT_AVAILBLE,"有不理解或不可用的附加信息-STF_TS_ADDINFO_NOT_AVAILBLE-0x0400000D");
		errMap.put(STF_TS_SYSTEM_FAILURE,"系统内部错误-STF_TS_SYSTEM_FAILURE-0x0400000E");
		// The text of this entry is just the field name.
		errMap.put(STF_ERR_USER,"STF_ERR_USER");
		errMap.put(STF_ERR_MALLOC_FAILURE,"分配内存错误");
		errMap.put(STF_ERR_CERT_NO_EXTENSION,"缺少指定扩展");
		errMap.put(STF_ERR_CERT_NO_NAME_ENTRY,"缺少名称字段");
		errMap.put(STF_ERR_NO_ISSUER_CERT,"没找到颁发者证书");
		errMap.put(STF_ERR_NO_SIGNER_ID,"没有对应的证书ID");
		errMap.put(STF_ERR_NO_SIGNER_PUBLIC_KEY,"没有颁发者公钥");
		errMap.put(STF_ERR_NO_SIGNER_SIGN_CERT,"没有颁发者证书");
		errMap.put(STF_ERR_SIGN_METHOD,"签名算法错误");
		errMap.put(STF_ERR_DIGEST_METHOD,"摘要算法错误");
		errMap.put(STF_ERR_PARAMETER,"输入参数错误");
		errMap.put(STF_ERR_KEY_TYPE,"密钥类型错误");
		errMap.put(STF_ERR_ALG_TYPE,"算法类型错误");
		errMap.put(STF_ERR_CERT_USAGE,"证书用法错误");
		errMap.put(STF_ERR_RANDOM_FAILURE,"生成随机数错误");
		errMap.put(STF_ERR_SYSTEM_STATUS,"系统内部状态错误");
		errMap.put(STF_ERR_ACCESS_DENIED,"访问文件错误");
		errMap.put(STF_ERR_WRITE_FAULT,"写入文件错误");
		errMap.put(STF_ERR_DIGEST_FAILED,"计算摘要错误");
		errMap.put(STF_ERR_DIGEST_INIT_FAILED,"摘要运算初始化错误");
		errMap.put(STF_ERR_DIGEST_UPDATE_FAILED,"摘要运算更新错误");
		errMap.put(STF_ERR_DIGEST_FINAL_FAILED,"摘要运算结束错误");
		errMap.put(STF_ERR_SIGN_FAILED,"签名错误");
		errMap.put(STF_ERR_VERIFY_FAILED,"验签错误");
		errMap.put(STF_ERR_ENCRYPT_FAILED,"加密错误");
		errMap.put(STF_ERR_DECRYPT_FAILED,"解密错误");
		errMap.put(STF_ERR_KEY_PARSE_ERROR,"解析密钥错误");
		errMap.put(STF_ERR_CERT_PARSE_ERROR,"解析证书错误");
		errMap.put(STF_ERR_CRL_PARSE_ERROR,"解析CRL错误");
		errMap.put(STF_ERR_PKCS7_PARSE_ERROR,"解析PKCS7错误");
		errMap.put(STF_ERR_PKCS12_PARSE_ERROR,"解析PKCS12 错误");
		errMap.put(STF_ERR_URL_PARSE_ERROR,"解析URL错误");
		errMap.put(STF_ERR_XML_PARSE_ERROR,"解析XML错误");
		errMap.put(STF_ERR_JSON_PARSE_ERROR,"解析JSON错误");
		errMap.put(STF_ERR_NO_PARSE_ITEM_ERROR,"缺少解析条目");
		errMap.put(STF_ERR_CIPHER_INIT_FAILED,"对称运算初始化错误");
		errMap.put(STF_ERR_CIPHER_UPDATE_FAILED,"对称运算更新错误");
		errMap.put(STF_ERR_CIPHER_FINAL_FAILED,"对称运算结束错误");
		errMap.put(STF_ERR_INVALID_KEY_LENGTH,"密钥长度错误");
		errMap.put(STF_ERR_INVALID_IV_LENGTH,"IV长度错误");
		errMap.put(STF_ERR_INVALID_IN_DATA_LENGTH,"输入数据长度错误");
	}
	/**
	 * Returns the message for a code. An unknown code comes back as its decimal value, for
	 * example "67108881" for STF_ERR_SERIAL_NUMBER. The result is
	 * never null.
	 */
	public static String getErrString(int errCode){
		// Looks up the boxed code twice. Every stored value is a non-null string, so a null from
		// the first lookup means the code has no entry, and String.valueOf then gives its decimal
		// form, for example "1" for an input of 1.
		return errMap.get(errCode)==null?String.valueOf(errCode):errMap.get(errCode);
	}

}
