/*
 * Creates and checks a license blob. Encoding Base64-encodes the configuration bytes, joins them
 * with a server-information string, signs that text with SM2Utils.sign, appends the signature,
 * encrypts the whole string with SM4Module.SM4ECBEncrypt under a fixed key and Base64-encodes the
 * result. Decoding reverses those steps, requires the embedded server string to match the current
 * machine's value, verifies the signature against a fixed public key and returns the original
 * configuration bytes.
 */
package org.ralvirio.zkgm;

import org.ralvirio.hsm.SM4Module;
import org.ralvirio.license.GetInfo.AServerInfos;
import org.bouncycastle.util.encoders.Base64;

public class SoftLicense {

	public static void main(String[] args) throws Exception {
		String pri = "YOUR_SM2_PRIVATE_KEY_HEX";
		String svrInfo = AServerInfos.getServer();
		byte[] svrStr = licenseEncode(pri, svrInfo, "12345678".getBytes());

		byte[] macStr = licenseDecode(svrStr);
		System.out.println("macStr="+new String(macStr));
	}
	
	/**
	 * licence生成：  对配置信息和服务器信息进行SM2签名，SM4加密，Base64编码
	 * @param pri           SM2私钥（十六进制）
	 * @param svrInfo       传入的服务器硬件信息
	 * @param inputData     配置信息
	 * @return              返回经过Base64编码的SM4加密数据
	 * @throws Exception 
	 */
	public static byte[] licenseEncode(String pri, String svrInfo, byte[] inputData) throws Exception {
		SM4Module sm4 = new SM4Module();
		byte[] enData = null;
		
		if(inputData == null){
			throw new Exception("---------->licenseEncode inputData==null ERR");
		}
		if(svrInfo == null){
			throw new Exception("---------->licenseEncode svrInfo==null ERR");
		}
		// Base64 output never contains ':', so the configuration field cannot break the
		// ':'-separated layout.
		String signInputData = new String(Base64.encode(inputData))+":"+svrInfo;
		
		byte[] signData = SM2Utils.sign("1234567812345678".getBytes(), Util.hexToByte(pri), signInputData.getBytes());
		if(signData == null){
			throw new Exception("---------->licenseEncode signData==null ERR");
		}
		
		// The plaintext layout is base64Config:serverInfo:signature, the order licenseDecode
		// splits on.
		String str = signInputData +":" +new String(signData);
		
		enData = sm4.SM4ECBEncrypt("a1b2c3d41234asdf".getBytes(), str.getBytes());
		if(enData == null){
			throw new Exception("---------->licenseEncode enData==null  SM4ECBEncrypt ERR");
		}
		return Base64.encode(enData);
	}
	
	/**
	 * licence解码
	 * @param inputData     Base64编码的SM4加密数据
	 * @return              解密数据
	 * @throws Exception
	 */
	public static byte[] licenseDecode(byte[] inputData) throws Exception {
		String pub = "04D9A3CA53837F6DDB3DFEB398881591D1D8EBD79A7BA7A81C681CB03B98AE2A6D21C9C492ACF4B949FE1AE20D7EA4C5998BF7086FB8D418ED91B943C12387AC4C";
		SM4Module sm4 = new SM4Module();
		byte[] enData = null;
		
		if(inputData == null){
			throw new Exception("---------->licenseDecode inputData == null");
		}
		
		inputData = Base64.decode(inputData);
		enData = sm4.SM4ECBDecrypt("a1b2c3d41234asdf".getBytes(), inputData);
		if (enData==null) {
			throw new Exception("---------->licenseDecode enData==null  SM4ECBDecrypt ERR");
		}
		
		String str = new String(enData);
		// If the text splits into fewer than three fields, reading strTmp[2] throws
		// ArrayIndexOutOfBoundsException; fields past the third are ignored.
		String[] strTmp = str.split(":");
		String cfgStr = strTmp[0];
		String svrStr = strTmp[1];
		String signStr = strTmp[2];
		
		if (cfgStr.length()==0||signStr.length()==0||svrStr.length()==0) {
			throw new Exception("---------->licenseDecode cfgStr.length()==0||signStr.length()==0||svrStr.length()==0");
		}
		String svrInfo = AServerInfos.getServer();
		if(svrInfo == null){
			throw new Exception("---------->licenseDecode svrInfo==null ERR");
		}
		
		// The comparison ignores case, so server strings that differ only in letter case are
		// accepted.
		if (svrInfo.equalsIgnoreCase(svrStr) == false) {
			throw new Exception("---------->licenseDecode CMP ServerInfo ERR getInfo="+svrInfo+" LicenseServerInfo="+svrStr);
		}
		
		// Rebuilds the exact string signed in licenseEncode, so the signature is checked over
		// configuration and server info together.
		String inplainDataTmp = cfgStr +":" +svrStr;
		boolean vs = SM2Utils.verifySignOct("1234567812345678".getBytes(), Util.hexToByte(pub) , inplainDataTmp.getBytes(), signStr.getBytes());
		
		if(vs == false){
			throw new Exception("---------->licenseDecode verifySignOct ERR");
		}
		// The returned bytes are the original inputData passed to licenseEncode.
		return Base64.decode(cfgStr.getBytes());
	}

}
