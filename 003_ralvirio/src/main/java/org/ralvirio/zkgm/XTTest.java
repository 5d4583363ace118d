/*
 * Derives SM2 key pairs from a base key pair, a 16-byte SM4 key and two numbers i and j, and also
 * decompresses points and runs a small demo. fSign turns i, j and a flag into three 16-byte
 * blocks, SM4-encrypts each, XORs each result with its own input and reduces the 48 bytes mod n
 * into a scalar f. The private side adds f to the V2X private key (and, in DerivePrivateKey, the
 * PCA private key) mod n. The public side adds f·G to the V2X public point (and the PCA public
 * point), so matching inputs give a matching key pair. Each method rebuilds the curve from
 * ecc_param on every call, and no mutable state is shared.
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

public class XTTest {

	// SM2 256位曲线参数: p, a, b, n, gx, gy
	public static String[] ecc_param = { "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
			"28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
			"32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
			"BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0" };

    /**
     * Writes a positive BigInteger as unsigned big-endian bytes, left-padded with zeros to
     * resultByteLen; zero or negative input and values needing more than resultByteLen bytes
     * throw.
     */
    public static byte[] toFixedLenByteArray(BigInteger x, int resultByteLen)
    {
        if (x.signum() != 1)
            throw new IllegalArgumentException("BigInteger not positive.");

        byte[] x_bytes = x.toByteArray();

        int x_len = x_bytes.length;
        if (x_len <= 0) {
            throw new IllegalArgumentException("BigInteger too small.");
        }

        // toByteArray adds a leading 0x00 sign byte when the top bit is set, so 0x80 comes back as
        // {0x00, 0x80}; skipping it lets a full 32-byte value fit in 32 bytes.
        int x_off = ((x_bytes[0] == 0) ? 1 : 0);

        x_len -= x_off;
        if (x_len > resultByteLen) {
            throw new IllegalArgumentException("BigInteger too large.");
        }

        byte[] res_bytes = new byte[resultByteLen];

        // Right-aligns the digits, e.g. 0x0102 into 4 bytes gives res_off 2 and {00, 00, 01, 02}.
        int res_off = resultByteLen - x_len;
        System.arraycopy(x_bytes, x_off, res_bytes, res_off, x_len);

        return res_bytes;
    }

    // int转byte[],4bytes长
	private static byte[] inttoByteArray(int x) {
		byte[] rv;
		// Big-endian layout: each division by 256 shifts one byte down and byteValue keeps the low
		// 8 bits, so 0x01020304 becomes {01, 02, 03, 04}.
		if (x <= Integer.MAX_VALUE) {
			Integer xo1 = new Integer(x);
			Integer xo2 = new Integer(x / 256);
			Integer xo3 = new Integer(x / 256 / 256);
			Integer xo4 = new Integer(x / 256 / 256 / 256);
			rv = new byte[4];
			rv[0] = xo4.byteValue();
			rv[1] = xo3.byteValue();
			rv[2] = xo2.byteValue();
			rv[3] = xo1.byteValue();
		} else
			rv = null;

		return rv;
	}

	private static void CharFill(byte[] input, int x) {
		for (int i = 0; i < input.length; i++) {
			input[i] = (byte) x;
		}
	}

	static byte[] SM4Enc(byte[] key, byte[] input) {
		SM4Module sm4 = new SM4Module();
		// fSign passes 16-byte blocks here, so input.length is one SM4 block.
		return sm4.sm4ECB(input, input.length, key, SM4Module.SM4_ENCRYPT); // SM4加密
	}

	/**
	 * xor
	 */
	static byte[] xor(final byte[] inputData1, final byte[] inputData2) {
		byte[] outData = null;
		int loopInt = 0;

		// The result has the longer length; bytes beyond the shorter input are copied unchanged
		// from the longer one. With equal lengths the else branch copies inputData2 and the loop
		// then overwrites every byte.
		if (inputData1.length > inputData2.length) {
			outData = new byte[inputData1.length];
			System.arraycopy(inputData1, 0, outData, 0, inputData1.length);
			loopInt = inputData2.length;
		} else {
			outData = new byte[inputData2.length];
			System.arraycopy(inputData2, 0, outData, 0, inputData2.length);
			loopInt = inputData1.length;
		}
		for (int i = 0; i < loopInt; i++) {
			outData[i] = (byte) (inputData1[i] ^ inputData2[i]);
		}
		return outData;
	}

    /**
     * 用来生成参数fSign,提高重用性
     * @param keyFlag	为2时前4字节填充0xFF
     * @param key		密钥数据--16字节
     * @param i			编号i--4字节
     * @param j			编号j--4字节
     * @return			生成的fSign值(模n)
     */
	static BigInteger fSign(int keyFlag, byte[] key, int i, int j) {
		// Layout: bytes 0-3 are the prefix, 4-7 hold i, 8-11 hold j and 12-15 stay zero.
		byte[] xSign = new byte[16]; // x = 前缀(4字节) || i || j || 0(4字节)
		byte[] iTmp = inttoByteArray(i);
		byte[] jTmp = inttoByteArray(j);
		byte[] Tmp1 = new byte[4];
		CharFill(Tmp1, 255);
		CharFill(xSign, 0);

		System.arraycopy(iTmp, 0, xSign, 4, iTmp.length);
		System.arraycopy(jTmp, 0, xSign, 4 + iTmp.length, jTmp.length);
		// Only keyFlag 2 sets the prefix to FF FF FF FF; any other value leaves it zero, so the
		// two flags give different f for the same i and j.
		if (keyFlag == 2) {
			System.arraycopy(Tmp1, 0, xSign, 0, Tmp1.length);
		}
	    
		// The three counters are x+1, x+2 and x+3 read as 128-bit numbers. Because the last 4
		// bytes are zero, only byte 15 changes; e.g. flag 0, i=1, j=2 gives blocks ending
		// 00000001, 00000002 and 00000003 after the i and j words.
		BigInteger tmpBigInt1 = new BigInteger(1, xSign);
		tmpBigInt1 = tmpBigInt1.add(new BigInteger("1"));
		BigInteger tmpBigInt2 = new BigInteger(1, xSign);
		tmpBigInt2 = tmpBigInt2.add(new BigInteger("2"));
		BigInteger tmpBigInt3 = new BigInteger(1, xSign);
		tmpBigInt3 = tmpBigInt3.add(new BigInteger("3"));

		// x+1 is at least 1, so the positive check in toFixedLenByteArray passes, and the value is
		// re-padded to exactly 16 bytes.
		byte[] xSignTmp1 = toFixedLenByteArray(tmpBigInt1, xSign.length);
		byte[] xSignTmp2 = toFixedLenByteArray(tmpBigInt2, xSign.length);
		byte[] xSignTmp3 = toFixedLenByteArray(tmpBigInt3, xSign.length);
		// 生成ySign
		byte[] sm4_1 = SM4Enc(key, xSignTmp1);
		byte[] sm4_2 = SM4Enc(key, xSignTmp2);
		byte[] sm4_3 = SM4Enc(key, xSignTmp3);
		// Each block becomes E(key, x)⊕x.
		byte[] tmp1 = xor(sm4_1, xSignTmp1);
		byte[] tmp2 = xor(sm4_2, xSignTmp2);
		byte[] tmp3 = xor(sm4_3, xSignTmp3);

		// 3 × 16 = 48 bytes, i.e. 384 bits, which the final mod n brings into [0, n).
		byte[] ySign = new byte[tmp1.length + tmp2.length + tmp3.length];

		System.arraycopy(tmp1, 0, ySign, 0, tmp1.length);
		System.arraycopy(tmp2, 0, ySign, tmp1.length, tmp2.length);
		System.arraycopy(tmp3, 0, ySign,
				tmp1.length + tmp2.length, tmp3.length);

		// Same value as ecc_param[3], the group order.
		String n = "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123";
		BigInteger tmpBigInt_n = new BigInteger(n, 16);
		BigInteger tmpBigInt_y = new BigInteger(1, ySign);
		return tmpBigInt_y.mod(tmpBigInt_n);
	}

	static ECPoint BQ(int keyFlag, byte[] v2xPub, byte[] key, int i, int j) {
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

		// v2xPub is X||Y, 32 big-endian bytes each, with no prefix byte.
		byte[] byteX = new byte[32];
		byte[] byteY = new byte[32];
		System.arraycopy(v2xPub, 0, byteX, 0, 32);
		System.arraycopy(v2xPub, 32, byteY, 0, 32);
		BigInteger x = new BigInteger(1, byteX);
		BigInteger y = new BigInteger(1, byteY);
		ECPoint pubQ = ecc_curve.createPoint(x, y);

		BigInteger xSign = fSign(keyFlag, key, i, j);
		// f·G; adding the V2X point gives (d+f)·G, the public key of SM2PriTmp's (d+f) mod n.
		ECPoint Q = new FixedPointCombMultiplier().multiply(ecc_point_g, xSign);
		return Q.add(pubQ);
	}

	/**
	 * 由PCA公钥、V2X公钥和密钥计算所需的公钥
	 * 
	 * @param keyFlag
	 *            为2时前4字节填充0xFF
	 * @param PCAPub
	 *            PCA公钥--64字节
	 * @param V2XPub
	 *            V2X公钥--64字节
	 * @param key
	 *            密钥--16字节
	 * @param i
	 *            编号i--4字节
	 * @param j
	 *            编号j--4字节
	 * @return 公钥--64字节
	 */
	static byte[] DerivePublicKey(int keyFlag, byte[] PCAPub, byte[] V2XPub, byte[] key, int i, int j) {
		if (PCAPub == null || V2XPub == null || key == null) {
			return null;
		} else if (PCAPub.length != 64 || V2XPub.length != 64 || key.length != 16) {
			return null;
		}
		// The length checks above match BQ's 64-byte check, so BQ does not return null here.
		ECPoint bq = BQ(keyFlag, V2XPub, key, i, j);

		BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
		BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
		BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
		BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
		BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
		BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);
		BigInteger SM2_ECC_H = ECConstants.ONE;
		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
		byte[] byteX = new byte[32];
		byte[] byteY = new byte[32];
		System.arraycopy(PCAPub, 0, byteX, 0, 32);
		System.arraycopy(PCAPub, 32, byteY, 0, 32);
		BigInteger x = new BigInteger(1, byteX);
		BigInteger y = new BigInteger(1, byteY);
		ECPoint pubC = ecc_curve.createPoint(x, y);
		// V2XPub + f·G + PCAPub, which is the public key of DerivePrivateKey's (v2xPri + f +
		// pcaPri) mod n for the same keyFlag, key, i and j.
		ECPoint SIJ = bq.add(pubC);

		byte[] pubTmp = SIJ.getEncoded();
		byte[] pubKey = new byte[64];
		// Skips the first byte of the encoding and expects it to be followed by 32-byte X and
		// 32-byte Y.
		System.arraycopy(pubTmp, 1, pubKey, 0, 64);
		return pubKey;
	}

	/**
	 * 由PCA私钥、V2X私钥和密钥计算所需的私钥
	 * 
	 * @param keyFlag
	 *            为2时前4字节填充0xFF
	 * @param PCAPri
	 *            PCA私钥--32字节
	 * @param V2XPri
	 *            V2X私钥--32字节
	 * @param key
	 *            密钥--16字节
	 * @param i
	 *            编号i--4字节
	 * @param j
	 *            编号j--4字节
	 * @return 私钥--32字节
	 */
	static byte[] DerivePrivateKey(int keyFlag, byte[] PCAPri, byte[] V2XPri, byte[] key, int i, int j) {
		if (key == null || V2XPri == null || PCAPri == null) {
			return null;
		}
		if (V2XPri.length != 32 || PCAPri.length != 32 || key.length != 16) {
			return null;
		}
		// Reducing after each addition keeps intermediate values below 2n; the result is (v2xPri +
		// f + pcaPri) mod n.
		BigInteger priEx1 = fSign(keyFlag, key, i, j);
		BigInteger pri1 = new BigInteger(1, V2XPri);
		BigInteger pri2 = pri1.add(priEx1);
		String n = "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123";
		BigInteger tmpBigInt_n = new BigInteger(n, 16);
		BigInteger pri3 = pri2.mod(tmpBigInt_n);
		BigInteger pri4 = new BigInteger(1, PCAPri);
		BigInteger pri5 = pri3.add(pri4);
		BigInteger pri6 = pri5.mod(tmpBigInt_n);
		// A sum of zero mod n makes toFixedLenByteArray throw instead of returning 32 zero bytes.
		return toFixedLenByteArray(pri6, 32);
	}

	/**
	 * 用来生成参数SM2PriTmp,提高重用性
	 * @param keyFlag	为2时前4字节填充0xFF
	 * @param v2xPri	私钥数据--32字节
	 * @param key		密钥数据--16字节
	 * @param i			编号i--4字节
	 * @param j			编号j--4字节
	 * @return			(v2xPri + fSign) mod n--32字节
	 */
	static byte[] SM2PriTmp(int keyFlag, byte[] v2xPri, byte[] key, int i, int j) {
		BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
		BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
		BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
		BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
		BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
		BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);
		BigInteger SM2_ECC_H = ECConstants.ONE;
		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
		ecc_curve.createPoint(ecc_gx, ecc_gy);

		// Only the length is checked; key goes to fSign unchecked.
		if (v2xPri.length != 32)
			return null;

		BigInteger xSign = fSign(keyFlag, key, i, j);

		// Same as DerivePrivateKey without the PCA term.
		BigInteger d = new BigInteger(1, v2xPri);
		BigInteger bq = d.add(xSign);
		String n = "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123";
		BigInteger tmpBigInt_n = new BigInteger(n, 16);
		BigInteger bqPri = bq.mod(tmpBigInt_n);

		return toFixedLenByteArray(bqPri, 32);
	}

	/**
	 * Same point as BQ, but returns the full encoding including its prefix byte, unlike the
	 * 64-byte X||Y of DerivePublicKey.
	 */
	public static byte[] SM2PubTmp(int keyFlag, byte[] v2xPub, byte[] key, int i, int j) {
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

		byte[] byteX = new byte[32];
		byte[] byteY = new byte[32];
		System.arraycopy(v2xPub, 0, byteX, 0, 32);
		System.arraycopy(v2xPub, 32, byteY, 0, 32);
		BigInteger x = new BigInteger(1, byteX);
		BigInteger y = new BigInteger(1, byteY);
		ECPoint pubQ = ecc_curve.createPoint(x, y);

		BigInteger xSign = fSign(keyFlag, key, i, j);
		ECPoint Q = new FixedPointCombMultiplier().multiply(ecc_point_g, xSign);
		ECPoint BQ = Q.add(pubQ);

		return BQ.getEncoded();
	}

	/**
	 * Recovers Y from a 32-byte X and returns X followed by Y, 64 bytes. decompressType is the
	 * compressed-point prefix, 0x02 or 0x03 in SEC 1, which selects the parity of Y. Null for a
	 * missing or wrongly sized X.
	 */
	public static byte[] ZAYK_DecompressPoint(byte decompressType, byte[] X) {
		byte[] xy = null;

		if (X == null)
			return xy;
		if (X.length != 32)
			return xy;

		BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
		BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
		BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
		BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
		BigInteger SM2_ECC_H = ECConstants.ONE;
		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
		// Builds the 33-byte compressed form prefix||X, from which decodePoint solves the curve
		// equation for Y and picks the root whose parity the prefix selects.
		byte[] x = new byte[33];
		System.arraycopy(X, 0, x, 1, 32);
		x[0] = decompressType;
		ECPoint point = ecc_curve.decodePoint(x);

		xy = new byte[64];

		// A field element's encoding is sized by the 256-bit field, so each coordinate fills
		// exactly 32 bytes and small values keep their leading zeros.
		System.arraycopy(point.getAffineXCoord().getEncoded(), 0, xy, 0, 32);
		System.arraycopy(point.getAffineYCoord().getEncoded(), 0, xy, 32, 32);
		return xy;

	}
	/**
	 * Prints a Base64 sample, then d2 with sm2Pub = d1·d2·G: SM2Pri (the private key of sm2Pub)
	 * divided by d1 mod n.
	 */
	public static void main(String[] args) throws Base64DecodingException {
		byte[] sm2Pub = null;
		byte[] SM2Pri = null;
		String tmpPlain = "The quick brown fox jumps over the lazy dog";
		// Prints the Base64 of the sample text; nothing else uses it.
		System.out.println("BASE64:"+new String(Base64.encode(tmpPlain.getBytes())));
		
		
		byte[] d1 = Hex.decode("86A749C3607011CBD8F5E9F64D3D881696584D3933FF5630B5974897A5A04335".getBytes());
		byte[] d2 = null;
		
		
		sm2Pub = Hex.decode("EB2B83C6C5910D2308DF10E622F1723F76BA22095C6B6200B1057A602B2863DA6A22DAB16DCC75299B5C2427F390AB7F1D9DC5247DF867E0BF4FD191F7160A14".getBytes());
		SM2Pri = Hex.decode("8EFCCACE2AFF979A2D1807C521082379EA1AFE2220D48D7F9D7CAADB57239B98".getBytes());
		BigInteger d1Big = new BigInteger(1, d1);
		BigInteger pubBig = new BigInteger(1, sm2Pub);
		BigInteger BigInt = pubBig.divide(d1Big);
		byte[] gxgy = new byte[ecc_param[4].length() / 2 + ecc_param[5].length() / 2];
        System.arraycopy(Hex.decode(ecc_param[4].getBytes()), 0, gxgy, 0, ecc_param[4].length() / 2);
        System.arraycopy(Hex.decode(ecc_param[5].getBytes()), 0, gxgy, ecc_param[4].length() / 2, ecc_param[5].length() / 2);
        BigInteger ecc_gx = new BigInteger(ecc_param[4], 16);
		BigInteger ecc_gy = new BigInteger(ecc_param[5], 16);
	    BigInteger ecc_p = new BigInteger(ecc_param[0], 16);
		BigInteger ecc_a = new BigInteger(ecc_param[1], 16);
		BigInteger ecc_b = new BigInteger(ecc_param[2], 16);
		BigInteger ecc_n = new BigInteger(ecc_param[3], 16);
		BigInteger SM2_ECC_H = ECConstants.ONE;
		ECCurve ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, SM2_ECC_H);
		ECPoint ecc_point_g = ecc_curve.createPoint(ecc_gx, ecc_gy);
		
        BigInteger gxy     = new BigInteger(1,gxgy);
        // d2 = SM2Pri · d1⁻¹ mod n, so d1·d2 ≡ SM2Pri (mod n); modInverse throws if d1 has no
        // inverse mod n.
        BigInteger d2Int = new BigInteger(1, SM2Pri).multiply(d1Big.modInverse(ecc_n)).mod(ecc_n);
        d2 = toFixedLenByteArray(d2Int,32);
		// d2 is printed as 32 bytes of hex, with leading zeros kept by toFixedLenByteArray.
		System.out.println("d2="+new String(Hex.encode(d2)));
	}


}
