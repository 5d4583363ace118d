/*
 * Checks DataTypeChange's padding and number helpers against the JDK. A PKCS#1 type 1 block raised
 * to the private exponent must verify as a NONEwithRSA signature. A type 2 block raised to the
 * public exponent must decrypt with RSA/ECB/PKCS1Padding. The tests also cover type-0 round trips
 * and big-endian int and fixed-width BigInteger conversion.
 */
package com.rentetia.tsa.api.share;

import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import static org.junit.jupiter.api.Assertions.*;

/** The PKCS#1 padding and number helpers, checked against the JDK's RSA. */
class DataTypeChangeTest {

	@Test
	void pkcs1PaddingAsTheJdkReadsIt() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key has a 128-byte modulus, which is the block length passed everywhere
		// below.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		BigInteger n = ((RSAPublicKey) kp.getPublic()).getModulus();
		BigInteger d = ((RSAPrivateKey) kp.getPrivate()).getPrivateExponent();
		BigInteger e = ((RSAPublicKey) kp.getPublic()).getPublicExponent();
		byte[] data = "digest info".getBytes();

		// type 1 + raw private-key operation = a PKCS#1 v1.5 signature
		byte[] block = DataTypeChange.pad(1, data, 128);
		// Left-pads the result to 128 bytes, because a signature shorter than the modulus would
		// fail to verify.
		byte[] sig = DataTypeChange.BigIntegerToByteArray(new BigInteger(1, block).modPow(d, n), 128);
		Signature v = Signature.getInstance("NONEwithRSA");
		v.initVerify(kp.getPublic());
		v.update(data);
		assertTrue(v.verify(sig));
		assertArrayEquals(data, DataTypeChange.unpad(1, block, 128));

		// type 2 + raw public-key operation = PKCS#1 v1.5 encryption
		block = DataTypeChange.pad(2, data, 128);
		byte[] enc = DataTypeChange.BigIntegerToByteArray(new BigInteger(1, block).modPow(e, n), 128);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertArrayEquals(data, c.doFinal(enc));
		assertArrayEquals(data, DataTypeChange.unpad(2, block, 128));
		// A type 2 block is not accepted as type 1 and yields null.
		assertNull(DataTypeChange.unpad(1, block, 128));
		// PKCS#1 v1.5 needs at least 11 bytes of padding, so 128 bytes hold at most 117 bytes of
		// data, and 118 bytes are refused.
		assertThrows(javax.crypto.BadPaddingException.class, () -> DataTypeChange.pad(1, new byte[118], 128));
	}

	@Test
	void zeroPaddingUnpadsToTheInput() throws Exception {
		byte[] data = "digest info".getBytes();
		assertArrayEquals(data, DataTypeChange.unpad(0, DataTypeChange.pad(0, data, 128), 128));
		assertArrayEquals(data, DataTypeChange.unpad(0, DataTypeChange.pad(0, data, 256), 256));
	}

	@Test
	void intsAndFixedLengthNumbers() {
		// 258 is 0x0102, written big-endian in four bytes.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, DataTypeChange.inttoByteArray(258));
		assertEquals(0x7f3a0102, DataTypeChange.ByteArraytoint(DataTypeChange.inttoByteArray(0x7f3a0102)));
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 0xff }, DataTypeChange.BigIntegerToByteArray(BigInteger.valueOf(255), 4));
		assertArrayEquals(new byte[] { (byte) 0xff }, DataTypeChange.BigIntegerToByteArray(BigInteger.valueOf(255), 1));
		// 256 needs two bytes, so a one-byte width is refused.
		assertThrows(IllegalArgumentException.class, () -> DataTypeChange.BigIntegerToByteArray(BigInteger.valueOf(256), 1));
	}
}
