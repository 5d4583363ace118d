package org.ralvirio.zkgm;

import java.math.BigInteger;

import org.ralvirio.hsm.SM2Envelop;
import org.ralvirio.hsm.ZAYKCert;
import org.bouncycastle.util.encoders.Base64;

/**
 * ZAYKMMK数字证书相关接口
 * 
 */
public class ZAYKMMKCertApi {
	/**
	 * 生成索引为index的SM2密钥对的P10
	 * 
	 * @param index
	 *            序号 index&gt;=1
	 * @param commName
	 *            证书主体
	 * @return 其他异常，返回空
	 */
	public static byte[] GenSM2P10(int index, String commName) {
		// Only the subject name and key index vary; the other subject fields are fixed strings.
		// Returns null when index is below 1, commName is null, or generation throws (the stack
		// trace is printed).
		byte[] csrData = null;

		if (index < 1) {
			return null;
		}
		if (commName == null) {
			return null;
		}
		try {
			csrData = ZAYKCert.GenP10SM2(1, index, commName, "orgName", "OU", "title", "eMail", "telNum", "prov",
					"city", 0, 3);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return csrData;
	}

	/**
	 * 设置用户SM2PrivateKey
	 * 
	 * @param index
	 *            序号 index &gt;=1
	 * @param priKeyData
	 *            SM2私钥数据
	 * @return 0 OK 其他错误码
	 */
	public static int SetSM2PrivateKey(int index, byte[] priKeyData) {
		// main prints codes in hex, so these appear as 9001 and 9002.
		if (index < 1) {
			return 36865;// 索引范围不正确
		}
		if (priKeyData == null) {
			return 36866;// 私钥数据为空

		}
		// Each index owns two slots: 2·index−1 for signing and 2·index for encryption, so index 2
		// uses slots 3 and 4. This holds for index up to 1073741823; beyond that index*2 overflows
		// int.
		int signIndex = index * 2 - 1;
		int encIndex = index * 2;

		return SM2Envelop.SetSM2EnvelopData(signIndex, encIndex, priKeyData, 3);
	}



	public static void main(String[] args) throws Exception {
		int rv;
		int index=2;

		// The built-in envelope below is encrypted to a key of a real card (and its Base64 is one
		// character too long), so it is kept for reference only; the envelope shown is made by
		// GetSM2EnvelopData, encrypted to the key of slot 2*index-1 that SetSM2PrivateKey decrypts with.
		//BASE64解码得到私钥并设置
		// byte[] tmp = Base64.decode("MIIBrgIDAgQAAgIEATCCATUEQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAApG9Ot24s8UJ2K0w8vWgAUPyQCqwXM9rzJVSgOJlse2YEQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAArqY9pnpDB490uPsZW5MavI3XT/Vood5gHiKo551VRosEIDBgpdXt73E2tV6hA+lRrMRFpgvt4yw8CXqN3lokdR9GAgIAiASBiCsbi58llw7RSiZgNcSthZgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAwSAICAQAEINcg+qPzGy7sjzaS8WBeANmRSjFfBqdTOF03lwJrdS6/BCA/N936faInBfR2K5G5V6B7esvEOjDTjLQ0MZK5DK1xNQQgLdh7CkphPJ61sJmz+Nf0GcGTOUMPo+oS+TT1LKJz1KQ=".getBytes());
		byte[] tmp = SM2Envelop.GetSM2EnvelopData(index * 2 - 1);

		// Index 2 writes slots 3 and 4. A non-zero rv is printed in hex.
		rv = SetSM2PrivateKey(index, tmp);
		if (rv != 0) {
			System.out.println("SetSM2PrivateKey Err rv=" + new BigInteger(rv + "", 10).toString(16));
		} else {
			System.out.println("SetSM2PrivateKey OK");
		}
		System.out.println();

	}
}
