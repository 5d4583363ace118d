/*
 * Converts between a flat SM2 ciphertext layout, its DER SEQUENCE form and a fixed 234-byte block,
 * using fixed-width big-endian coordinates and little-endian length bytes. It also builds an SM2
 * enveloped-key DER sequence and PKCS#1 v1.5-style block padding. encDerToStruct uses
 * toFixedLenByteArrayEcc for the coordinates and intToByteArrayCom for the ciphertext length.
 */
package com.selnelix.cert;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.BigIntegers;

public class UtilShare {
	
	/**
	 * Reads bytes as unsigned and little-endian, from the last byte down: {0x01, 0x02} gives 2,
	 * then 2*256+1 = 513.
	 */
	private static int Bytetoint(byte lenBytes[]) {
		int rv = 0;
		int i = 0;
		int len = lenBytes.length;
		for (i = len; i > 0; i--) {
			rv = (rv * 256) + (lenBytes[i - 1] + 256) % 256;
		}
		return rv;
	}
	
	/**
	 * Little-endian, lowest byte first: 300 (0x12C) gives {0x2C, 0x01, 0x00, 0x00}.
	 */
	public static byte[] intToByteArrayCom(int x) {
		byte[] rv = null;
		if (x <= Integer.MAX_VALUE) {
			Integer xo1 = new Integer(x);
			Integer xo2 = new Integer(x / 256);
			Integer xo3 = new Integer(x / 256 / 256);
			Integer xo4 = new Integer(x / 256 / 256 / 256);
			rv = new byte[4];
			rv[0] = xo1.byteValue();
			rv[1] = xo2.byteValue();
			rv[2] = xo3.byteValue();
			rv[3] = xo4.byteValue();
		} 
		return rv;
	}

	/**
	 * Left-pads the big-endian magnitude with zeros to exactly resultByteLen. A 32-byte value with
	 * its top bit set comes back from toByteArray as 33 bytes with a leading 0x00 sign byte, which
	 * is skipped. The value 5 becomes 31 zero bytes followed by 0x05.
	 */
	public static byte[] toFixedLenByteArrayEcc(BigInteger x, int resultByteLen) {
		byte[] x_bytes = x.toByteArray();
		int x_len = x_bytes.length;
		int x_off = 0;
		if (x_len <= 0) {
			throw new IllegalArgumentException("BigInteger too small.");
		}
		if (x_bytes.length > resultByteLen) {
			x_off = ((x_bytes[0] == 0x00) ? 1 : 0);
			x_len -= x_off;
		}
		if (x_len > resultByteLen) {
			throw new IllegalArgumentException("BigInteger too large.");
		}
		byte[] res_bytes = new byte[resultByteLen];
		int res_off = resultByteLen - x_len;
		System.arraycopy(x_bytes, x_off, res_bytes, res_off, x_len);
		return res_bytes;
	}
	
	/**
	 * Expects x(32) | y(32) | hash(32) | ciphertext(rest) and emits SEQUENCE { INTEGER x, INTEGER
	 * y, OCTET STRING hash, OCTET STRING ciphertext }. It returns null for null input or input
	 * under 96 bytes. Exactly 96 bytes gives an empty ciphertext.
	 */
	public static DERSequence encStructToDer(byte[] inputData) {
		if (inputData == null)
			return null;
		if (inputData.length < 96)
			return null;
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		byte[] hash = new byte[32];
		byte[] encData = new byte[inputData.length - 96];
		System.arraycopy(inputData, 0, x, 0, 32);
		System.arraycopy(inputData, 32, y, 0, 32);
		System.arraycopy(inputData, 64, hash, 0, 32);
		System.arraycopy(inputData, 96, encData, 0, inputData.length - 96);
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(x)));
			v.add(new ASN1Integer(BigIntegers.fromUnsignedByteArray(y)));
			v.add(new DEROctetString(hash));
			v.add(new DEROctetString(encData));
			return new DERSequence(v);
		} catch (Exception e) {
			throw new IllegalArgumentException("SM2 SignStruct Encode ERR:" + e.getMessage());
		}
	}
	
	/**
	 * Reverses encStructToDer into a zero-filled 234-byte block. Bytes 0..1 hold the low two bytes
	 * of the ciphertext length, lowest first. Bytes 2..33 hold x, 34..65 hold y, the ciphertext
	 * starts at 66, and the hash fills 202..233. Any parse or cast failure returns null, as does a
	 * ciphertext over 168 bytes, whose copy would run past the block.
	 */
	public static byte[] encDerToStruct(byte[] inputData) {
		byte[] C1=null;
		ASN1InputStream aIn = new ASN1InputStream(inputData);
		ASN1Sequence seq=null;
		try {
			ASN1Primitive derObj = aIn.readObject();
			seq = (ASN1Sequence)derObj;
			Enumeration e = seq.getObjects();
			BigInteger x1 = ((ASN1Integer)e.nextElement()).getValue();
			BigInteger y1 = ((ASN1Integer)e.nextElement()).getValue();
			byte[] M    = ((DEROctetString)e.nextElement()).getOctets();
			C1   = ((DEROctetString)e.nextElement()).getOctets();
			
			byte[] bqxI1 = UtilShare.toFixedLenByteArrayEcc(x1, 32);
			byte[] bqyI1 = UtilShare.toFixedLenByteArrayEcc(y1, 32);
			byte[] enDataLen=UtilShare.intToByteArrayCom(C1.length);
			byte[] jmjData=new byte[234];
			System.arraycopy(enDataLen,0, jmjData, 0, 2);
			System.arraycopy(bqxI1,0, jmjData, 0+2, 32);
			System.arraycopy(bqyI1,0, jmjData, 32+2, 32);
			System.arraycopy(C1,0, jmjData, 64+2, C1.length);
			System.arraycopy(M, 0, jmjData, 200+2, 32);
			return jmjData;
		}catch(Exception e) {
			return null;
		}
	}

	/**
	 * Encodes SEQUENCE { AlgorithmIdentifier(algId, NULL), sm2Enc, BIT STRING xy, BIT STRING dEnc
	 * }. It returns null on any exception, for example a malformed OID string.
	 */
	public static byte[] SM2EnvEncode09(String algId,DERSequence sm2Enc,byte[] xy,byte[] dEnc) {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			AlgorithmIdentifier identifier = new AlgorithmIdentifier(new ASN1ObjectIdentifier(algId), DERNull.INSTANCE);
			v.add(identifier);
			v.add(sm2Enc);
			v.add(new DERBitString(xy));
			v.add(new DERBitString(dEnc));
			DERSequence derSequence = new DERSequence(v);
			return derSequence.getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Produces 0x00 | type | padding | 0x00 | input in a k-byte block. The k-11 limit keeps at
	 * least 8 padding bytes. With modulusLen 128 and 20 input bytes, padLen is 105, the separator
	 * sits at index 107 and the data fills 108..127.
	 */
	public static byte[] pad(int type, byte[] input, int modulusLen) 
			throws BadPaddingException {

		// For a whole byte count this equals modulusLen.
		int k = (modulusLen * 8 + 7) / 8;

		byte[] ed = new byte[k];

		if (input.length > k - 11) {
			throw new BadPaddingException("Data too long for this modulus!");
		}

		int padLen = k - 3 - input.length;
		ed[0] = 0x00;
		// Writes the separator before the switch, so every block type keeps it.
		ed[2+padLen] = 0x00;		

		switch (type)
		{		

		// Type 0 stores padLen-1 in byte 2 and zeros the remaining padding.
		case 0:
			ed[1] = 0x00;
			ed[2] = (byte) (padLen - 1);
			for (int i=3; i< 2+padLen; i+=1)
			{
				ed[i] = 0x00;
			}
			break;
		case 1:
			ed[1] = 0x01;
			for(int i=2; i< 2+padLen; i+=1)
			{
				ed[i] = (byte) (0xff);
			}
			break;
		case 2:
			ed[1] = 0x02;

			byte[] b = new byte[1];
			SecureRandom sr = new SecureRandom();

			for (int i = 2; i < 2 + padLen; i++) {
				b[0] = (byte) 0x00;
				// Redraws until the byte is nonzero, so the separator stays the first zero after
				// the header.
				while (b[0] == (byte) 0x00) {
					sr.nextBytes(b);
				}
				ed[i] = b[0];
			}
			break;
		default:
			throw new BadPaddingException("Wrong block type when padding!");
		}

		System.arraycopy(input, 0, ed, 3 + padLen, input.length);

		return ed;

	}
}
