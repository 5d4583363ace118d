/*
 * Derives per-index elliptic-curve key pairs from a base key pair, a 16-byte SM4 key and two
 * integer indices i and j. The shared scalar comes from fSign: it builds a 16-byte block from the
 * key flag, i and j, SM4-encrypts three counter variants of it, XORs each result with its input
 * and reduces the concatenation mod n. Private derivations add that scalar to a private key mod n,
 * and public derivations add scalar·G to a public point, so matching calls on a key pair give
 * matching results. Every curve method rebuilds the curve from ecc_param, and points cross the API
 * as 64 bytes X||Y, each coordinate 32 bytes big-endian.
 */
package org.ralvirio.zkgm;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.math.BigInteger;

import org.ralvirio.hsm.SM4Module;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.encoders.Hex;

public class V2XTest {
	
	/**
	 * Curve constants as hex, read by index in the curve methods: 0 is the prime p, 1 is a, 2 is
	 * b, 3 is the order n, and 4 and 5 are the generator's x and y. Reordering them would break
	 * every curve method.
	 */
	public static  String [] ecc_param = {
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
			"28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
			"32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 
			"BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"
	};

	/**
	 * Encodes x as unsigned big-endian, left-padded with zeros to resultByteLen. For example,
	 * x=0x80 gives toByteArray {0x00,0x80}, the sign byte is dropped, and with length 4 the result
	 * is {0,0,0,0x80}. It throws when x is zero or negative, or when it needs more than
	 * resultByteLen bytes.
	 */
	public static byte [] toFixedLenByteArray(
	        BigInteger x,
	        int resultByteLen)
	    {
	        if (x.signum() != 1) // INT_X must be positive
	        {
	            throw new IllegalArgumentException("BigInteger not positive.");
	        }

	        byte[] x_bytes = x.toByteArray(); // x_bytes = SM2 (INT_X) //获取大数的字节数
	        int x_len = x_bytes.length;
	        // 去除符号位 - int_x
	        if (x_len <= 0) // This should never occur.
	        {
	            throw new IllegalArgumentException("BigInteger too small.");
	        }

	        // toByteArray adds a leading zero only when the top bit of the magnitude is set, so at
	        // most one byte is skipped.
	        int x_off = x_bytes[0] == 0 ? 1 : 0; // x_off = 1时表示正数，去除符号位
	        x_len -= x_off;
	        // 大数字节长度大于标准长度
	        if (x_len > resultByteLen) // 去除符号位后的x_len比wLen还大。
	        {
	            throw new IllegalArgumentException("BigInteger too large.");
	        }

	        // 填充补零
	        byte[] res_bytes = new byte[resultByteLen];
	        // 将x_bytes数组的有效数据x_len（去除符号位）复制到res_bytes中（长度填充为wLen）
	        int res_off = resultByteLen - x_len;
	        System.arraycopy(x_bytes, x_off, res_bytes, res_off, x_len); // 将x_bytes从x_off开始的数组子集复制到
	                                                                     // res_bytes从res_off开始的子集，长度为x_len
	        return res_bytes;
	    }

	    /**
	     * For non-negative x this gives the four big-endian bytes. byteValue keeps the low 8 bits
	     * of each shifted quotient, so 0x1234 becomes {0,0,0x12,0x34}.
	     */
	    private static byte[] inttoByteArray(int x) {
	        //此函数只是完成int转化为4个字节的byte数组
	        if(x <= Integer.MAX_VALUE){
	            Integer xo1  = new Integer(x);
	            Integer xo2  = new Integer(x/0x100);
	            Integer xo3  = new Integer(x/0x100/0x100);
	            Integer xo4  = new Integer(x/0x100/0x100/0x100);

	            byte[] rv = new byte[4];
	            rv[0] = xo4.byteValue();
	            rv[1] = xo3.byteValue();
	            rv[2] = xo2.byteValue();
	            rv[3] = xo1.byteValue();
	            return rv;
	        }
	        else 
	        	return null;
	    }

	    /**
	     * Sets every byte of input to the low 8 bits of x.
	     */
	    private static void CharFill(byte []input, int x)
	    {
	    	for (int i = 0; i < input.length; i++)
	    		input[i] = (byte)x;
	    }

	    /**
	     * Builds a new SM4Module on each call and encrypts all of input in ECB mode with key.
	     */
	    static byte[] SM4Enc(byte[] key, byte[] input) {
			SM4Module sm4 = new SM4Module();
			return sm4.sm4ECB(input, input.length, key, SM4Module.SM4_ENCRYPT);//sm4ECB 加密
		}

	    /**
	     * The output has the length of the longer array. It XORs only the overlapping prefix and
	     * keeps the tail of the longer input unchanged. When the lengths are equal, all bytes are
	     * XORed.
	     */
	    static byte[] xor(byte[] inputData1, byte[] inputData2) {
			byte[] outData = null;
			int loopInt = 0;
			if (inputData1.length > inputData2.length) {
				outData = new byte[inputData1.length];
				System.arraycopy(inputData1, 0, outData, 0, inputData1.length);
				loopInt = inputData2.length;
			}
			else {
				outData = new byte[inputData2.length];
				System.arraycopy(inputData2, 0, outData, 0, inputData2.length);
				loopInt = inputData1.length;
			}
			for (int i = 0; i < loopInt; i++) 
				outData[i] = (byte) (inputData1[i] ^ inputData2[i]);
			return outData;
		}


	    /**
	     * Returns the derivation scalar in [0, n) used by every derive method. For keyFlag=1, i=1
	     * and j=0, the block is 00000000 00000001 00000000 00000000, and the three inputs end in
	     * 01, 02 and 03.
	     */
	    static BigInteger fSign(int keyFlag, byte[]key, int i, int j) {

	    	byte [] xSign = new byte [16];

	    	byte [] iTmp = inttoByteArray(i);

	    	byte [] jTmp = inttoByteArray(j);

	    	byte [] Tmp1 = new byte [4];

	    	CharFill(Tmp1, 0xFF);

	    	CharFill(xSign, 0x00);

	    	// Layout: bytes 0-3 hold a prefix, 4-7 hold i and 8-11 hold j, while 12-15 stay zero.
	    	// Because those last bytes are zero, adding 1, 2 or 3 never carries out of 16 bytes.
	    	System.arraycopy(iTmp, 0, xSign, 4, iTmp.length);

	    	System.arraycopy(jTmp, 0, xSign, 4 + iTmp.length, jTmp.length);

	    
	    	// Only flag 2 sets the prefix to FF FF FF FF. Any other flag leaves zeros, so flag 1
	    	// and flag 3 give the same scalar.
	    	if (keyFlag == 2)
	    		System.arraycopy(Tmp1, 0, xSign, 0, Tmp1.length);


	    	// The block is read as unsigned so that the 0xFF prefix of flag 2 stays positive. That
	    	// lets toFixedLenByteArray accept the sums.
	    	BigInteger tmpBigInt1 = new BigInteger (1, xSign);

	    	tmpBigInt1 = tmpBigInt1.add(new BigInteger ("1")); 

	    	BigInteger tmpBigInt2 = new BigInteger (1, xSign);

	    	tmpBigInt2 = tmpBigInt2.add(new BigInteger ("2"));


	    	BigInteger tmpBigInt3 = new BigInteger (1, xSign);

	    	tmpBigInt3 = tmpBigInt3.add(new BigInteger ("3"));

	    	// Each sum is at least 1, so the positivity check cannot fail, and the encoding stays
	    	// 16 bytes.
	    	byte [] xSignTmp1 = toFixedLenByteArray(tmpBigInt1, xSign.length);


	    	byte [] xSignTmp2 = toFixedLenByteArray(tmpBigInt2, xSign.length);

	    	byte [] xSignTmp3 = toFixedLenByteArray(tmpBigInt3, xSign.length);

	    	byte [] sm4_1 = SM4Enc(key, xSignTmp1); 

	    	byte [] sm4_2 = SM4Enc(key, xSignTmp2);

	    	byte [] sm4_3 = SM4Enc(key, xSignTmp3);

	    	// The cipher output is XORed with its own plaintext, which mixes the input back into
	    	// each block.
	    	byte[] tmp1 = xor(sm4_1, xSignTmp1);

	    	byte[] tmp2 = xor(sm4_2, xSignTmp2);

	    	byte[] tmp3 = xor(sm4_3, xSignTmp3);

	    	// Each XOR result is at least 16 bytes long, so the concatenation is at least 48 bytes
	    	// before reduction.
	    	byte [] ySign = new byte [tmp1.length + tmp2.length + tmp3.length];

	    	System.arraycopy(tmp1, 0, ySign, 0, tmp1.length);

	    	System.arraycopy(tmp2, 0, ySign, tmp1.length, tmp2.length); 

	    	System.arraycopy(tmp3, 0, ySign, tmp1.length + tmp2.length, tmp3.length);

	    
	    	
	    	String n = "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123";

	    	BigInteger tmpBigInt_n = new BigInteger(n, 16);
	    	
	    	BigInteger tmpBigInt_y = new BigInteger (1, ySign);
	    	
	    	// n has the same text as ecc_param[3], the curve order.
	    	return tmpBigInt_y.mod(tmpBigInt_n);
	    }


	    /**
	     * Returns fSign·G + V2X point. It returns null unless v2xPub is exactly 64 bytes.
	     */
	    static ECPoint BQ(int keyFlag, byte[]v2xPub, byte[]key, int i, int j){

	    	BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
	    	BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
	    	BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
	    	BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
	    	BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
	    	BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);

	    	BigInteger SM2_ECC_H = ECConstants.ONE;//余因子
	    	ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
	    	ECPoint ecc_point_g = ecc_curve.createPoint(ecc_gx, ecc_gy);

	    	if (v2xPub.length != 64)
	    		return null;
	    	byte [] byteX = new byte [32];
	    	byte [] byteY = new byte [32];
	    	System.arraycopy(v2xPub, 0, byteX, 0, 32);
	    	System.arraycopy(v2xPub, 32, byteY, 0, 32);
	    	BigInteger x = new BigInteger(1, byteX);
	    	BigInteger y = new BigInteger(1, byteY);
	    	ECPoint pubQ = ecc_curve.createPoint(x, y);

	    	BigInteger xSign = fSign(keyFlag, key, i, j);

	    	// A fixed-point comb multiplier computes scalar times the generator.
	    	ECPoint Q = new FixedPointCombMultiplier().multiply(ecc_point_g, xSign);


	    	return Q.add(pubQ);
	    }

	    /**
	     * Computes fSign·G + V2XPub + PCAPub and returns the sum as 64 bytes X||Y. It returns null
	     * on any null argument or wrong length: public keys must be 64 bytes and the key 16 bytes.
	     */
	    static byte[] DerivePublicKey(int keyFlag, byte[]PCAPub, byte[]V2XPub, byte[]key, int i, int j){  
	    	if (PCAPub == null || V2XPub == null ||  key == null)
	    		return null;
	    	if (PCAPub.length != 64 || V2XPub.length != 64 || key.length != 16)
	    		return null;
	       	ECPoint bq = BQ(keyFlag, V2XPub, key, i, j);

	       	BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
	    	BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
	    	BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
	    	BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
	    	
	    	BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);//用不到
	    	BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);//用不到

	    	BigInteger SM2_ECC_H = ECConstants.ONE;
	    	ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
	    	
	    	byte [] byteX = new byte [32];
	    	byte [] byteY = new byte [32];
	    	System.arraycopy(PCAPub, 0, byteX, 0, 32);
	    	System.arraycopy(PCAPub, 32, byteY, 0, 32);
	    	BigInteger x = new BigInteger(1, byteX);
	    	BigInteger y = new BigInteger(1, byteY);
	    	ECPoint pubC = ecc_curve.createPoint(x, y);

	    	// Point addition is commutative, so the order of the three terms does not change the
	    	// result.
	    	ECPoint SIJ = bq.add(pubC);

	    	byte[] pubTmp = SIJ.getEncoded();
	    	byte[] pubKey = new byte[64];
	    	// BouncyCastle's default getEncoded is uncompressed: a 0x04 tag followed by X and Y.
	    	// Skipping byte 0 leaves the 64 coordinate bytes.
	    	System.arraycopy(pubTmp, 1, pubKey, 0, 64);
	    	return pubKey;
	    }

	    /**
	     * The private counterpart of DerivePublicKey: (V2XPri + fSign + PCAPri) mod n. If V2XPri
	     * and PCAPri belong to the public keys given there, the result times G equals that public
	     * output.
	     */
	    static byte[] DerivePrivateKey(int keyFlag,byte[]PCAPri, byte[]V2XPri,  byte[]key, int i, int j){

	    	if (key == null || V2XPri == null || PCAPri == null)
	    		return null;
	    	if (V2XPri.length != 32 || PCAPri.length != 32 || key.length != 16)
	    		return null;

	    	BigInteger priEx1 = fSign(keyFlag, key, i, j);
	    	BigInteger pri1 = new BigInteger(1, V2XPri);
	    	BigInteger pri2 = pri1.add(priEx1);
	    	
	    	String n = "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123";

	    	BigInteger tmpBigInt_n = new BigInteger(n, 16);

	    	// Reducing after each addition keeps intermediates below 2n. A final value of zero
	    	// would make toFixedLenByteArray throw.
	    	BigInteger pri3 = pri2.mod(tmpBigInt_n);

	    	BigInteger pri4 = new BigInteger(1, PCAPri);

	    	BigInteger pri5 = pri3.add(pri4);

	    	BigInteger pri6 = pri5.mod(tmpBigInt_n);

	    	return toFixedLenByteArray(pri6, 32);
	    }

	    /**
	     * Returns (v2xPri + fSign) mod n as 32 bytes, or null if v2xPri is not 32 bytes long. It
	     * is the private match of SM2PubTmp.
	     */
	    static byte[] SM2PriTmp(int keyFlag, byte[]v2xPri,  byte[]key, int i, int j){
	    	BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
	    	BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
	    	BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
	    	BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
	    	BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
	    	BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);

	    	BigInteger SM2_ECC_H = ECConstants.ONE;
	    	ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
	    	ecc_curve.createPoint(ecc_gx, ecc_gy);

	    	if (v2xPri.length != 32)
	    		return null;

	    	BigInteger xSign = fSign(keyFlag, key, i, j);

	    	BigInteger d = new BigInteger(1, v2xPri);//签发者的请求方私钥
	    	BigInteger bq = d.add(xSign);

	    	String n = "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123";
	    	BigInteger tmpBigInt_n = new BigInteger(n, 16);
	    	BigInteger bqPri = bq.mod(tmpBigInt_n);
	    	return toFixedLenByteArray(bqPri, 32);
	    }

	    /**
	     * Same as BQ, but it returns the encoded point. That encoding carries a leading tag byte,
	     * which callers must strip to get X||Y.
	     */
	    public static byte[] SM2PubTmp(int keyFlag, byte[]v2xPub, byte[]key, int i, int j){
	    	BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
	    	BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
	    	BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
	    	BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
	    	BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
	    	BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);

	    	BigInteger SM2_ECC_H = ECConstants.ONE;
	    	ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
	    	ECPoint ecc_point_g = ecc_curve.createPoint(ecc_gx, ecc_gy);

	    	if (v2xPub.length != 64)
	    		return null;
	    	byte [] byteX = new byte [32];
	    	byte [] byteY = new byte [32];
	    	System.arraycopy(v2xPub, 0, byteX, 0, 32);
	    	System.arraycopy(v2xPub, 32, byteY, 0, 32);
	    	BigInteger x = new BigInteger(1, byteX);
	    	BigInteger y = new BigInteger(1, byteY);
	    	ECPoint pubQ = ecc_curve.createPoint(x, y);

	    	BigInteger xSign = fSign(keyFlag, key, i, j);

	    	ECPoint Q = new FixedPointCombMultiplier().multiply(ecc_point_g, xSign);

	    	ECPoint BQ = Q.add(pubQ);
	    	// For any finite point the result is 65 bytes; main copies bytes 1 to 64.
	    	return BQ.getEncoded();
	    }

	    /**
	     * Builds the 33-byte encoding decompressType||X and decodes it on the curve. The type byte
	     * selects which of the two Y roots is returned. The output is 64 bytes: X then Y.
	     */
	    public static byte [] ZAYK_DecompressPoint(byte decompressType, byte [] X){
	    	byte[] xy = null;

	    	if (X  == null)
	    		return xy;
	    	if (X.length != 32)
	    		return xy;
	    	
	    	//SM2曲线参数
	    	BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
	    	BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
	    	BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
	    	BigInteger ecc_n = new BigInteger(ecc_param[3], 16);

	    	BigInteger SM2_ECC_H = ECConstants.ONE;//余因子
	    	ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);

	    	// decodePoint reads byte 0 as the encoding type, which is why X is copied in at offset
	    	// 1.
	    	byte[] x = new byte[33];
			System.arraycopy(X, 0, x, 1, 32);
		    x[0] = decompressType;

	    	// BouncyCastle throws IllegalArgumentException if X gives no curve point or the type
	    	// byte is not a valid compressed tag.
	    	ECPoint point = ecc_curve.decodePoint(x);

	    	xy = new byte[64];

	    	// Field-element encodings are padded to the field size, 32 bytes here, so both copies
	    	// fill their halves exactly.
	    	System.arraycopy(point.getAffineXCoord().getEncoded(), 0, xy, 0, 32);
			System.arraycopy(point.getAffineYCoord().getEncoded(), 0, xy, 32, 32);

			return xy;
	    }		
	    
	    /**
	     * Runs a demo with fixed test vectors: it derives a temporary public and private key with
	     * flag 1, i=1 and j=0, then a private key with flag 2 and i=0x55, and prints each in hex.
	     */
	    public static void main(String[] args) throws Base64DecodingException
	    {

	    	// AMP Algorithm
	    	byte[] v2xPub = null;
	    	byte[] pcaPub = null;
	    	byte [] SM2PriV2X = null;
	    	byte [] SM2PriPCA = null;
	    	
	    	v2xPub = Base64.decode("L9LKgPba3uniTqZuQ4OTyI7C0+0cgYSrS+2GlsxK/KlQNFKgAAl6c88H2AKJb7jkDwudQ8vp0nxsGcUtd8i2uA==".getBytes());
	    	pcaPub = Base64.decode("yqNeb+VIovSfDQ4uByNeV9r15d0aZEGYy8+JIbCjwKHzJkDfk23IRjDnfjxb0+wvMHsyVGd+F1ipBGttQydRHQ==".getBytes());
			SM2PriV2X = Base64.decode("q3D9b8EZvxvh7Ae41euUc7XPbQMz3OTG6UWjkEimv2w=".getBytes());
			SM2PriPCA = Base64.decode("vt6HuBlibxHA7tBibdy2R1yw2dCl4pPJ991A9XU8lcs=".getBytes());
			
			v2xPub = Hex.decode("2FD2CA80F6DADEE9E24EA66E438393C88EC2D3ED1C8184AB4BED8696CC4AFCA9503452A000097A73CF07D802896FB8E40F0B9D43CBE9D27C6C19C52D77C8B6B8".getBytes());
			SM2PriV2X = Hex.decode("AB70FD6FC119BF1BE1EC07B8D5EB9473B5CF6D0333DCE4C6E945A39048A6BF6C".getBytes());
			
			byte[] pub1 = SM2PubTmp(1, v2xPub, Hex.decode("674491c660b28b83abac9efd8bbc47d2".getBytes()), 1, 0);
			
			byte[] xy = new byte[64];

	    	// Skips the tag byte returned by SM2PubTmp.
	    	System.arraycopy(pub1, 1, xy, 0, 64);
	    	System.out.println("pub1=" + new String(Hex.encode(xy)));
	    	
	    	byte[] pri1 = SM2PriTmp(1, SM2PriV2X, Hex.decode("674491c660b28b83abac9efd8bbc47d2".getBytes()), 1, 0);
	    	System.out.println("Encpri1=" + new String(Hex.encode(pri1)));
	    	// AMP Algorithm
	    	
	    	System.out.println("");
	    	System.out.println("");
	    	System.out.println("");
	    	byte[] priTmp = Hex.decode("7b8dc4a2525c1ded6c01c6b638833dd34af5d33246fbdb0c2d7c6cdc426f968c".getBytes());
	    	// Flag 2 sets the FF prefix in fSign's block, so this call uses a different scalar
	    	// from the first derivation, even apart from the new index.
	    	pri1 = SM2PriTmp(2, priTmp, Hex.decode("674491c660b28b83abac9efd8bbc47d2".getBytes()), 0x55, 0);
	    	System.out.println("Encpri1=" + new String(Hex.encode(pri1)));
	 }
}
