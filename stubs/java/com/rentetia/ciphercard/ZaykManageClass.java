package com.rentetia.ciphercard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Properties;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * STAND-IN for the cipher-card SDK class of the same name (the card itself is not here).
 * It computes for real with BouncyCastle: one SM2 key pair and one 2048-bit RSA key per index,
 * kept in a key file (system property zayk.keyfile, else environment ZAYK_KEYFILE, else
 * zayk_keys.properties in the working directory). An index gets its key on first use;
 * ImportSM2 replaces the SM2 key of an index. The flag / enKey / devFlag arguments choose
 * nothing here. Formats as the callers read them: SM2 public key X||Y, SM2 signature
 * Base64(r||s), SM2 ciphertext X||Y||M||C (C1C3C2 without 04), RSA public key = modulus.
 */
public class ZaykManageClass {
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final BigInteger RSA_E = BigInteger.valueOf(65537);

	public int Initialize(int devFlag)
	{
		return 0;
	}

	/** X||Y of the SM2 key at keyNum (made on first use). */
	public byte[] getSM2PublicKey(int keyNum, int flag)
	{
		byte[] xyd = sm2Key(keyNum);
		return xyd == null ? null : Arrays.copyOfRange(xyd, 0, 64);
	}

	/** Modulus of the RSA key at keyNum (made on first use); the exponent is 65537. */
	public byte[] getRSAPublicKey(int keyNum, int flag)
	{
		RSAPrivateCrtKeyParameters k = rsaKey(keyNum);
		return k == null ? null : BigIntegers.asUnsignedByteArray((k.getModulus().bitLength() + 7) / 8, k.getModulus());
	}

	/** SM2 signature of the 32-byte digest e with the key at keyNum: Base64 text of r||s. */
	public byte[] SM2Sign(int keyNum, byte[] e, int enKey)
	{
		byte[] xyd = sm2Key(keyNum);
		if (xyd == null || e == null || e.length != 32)
			return null;
		BigInteger n = DOMAIN.getN();
		BigInteger d = new BigInteger(1, Arrays.copyOfRange(xyd, 64, 96));
		BigInteger eInt = new BigInteger(1, e);
		BigInteger r, s;
		do
		{
			BigInteger k;
			do
			{
				k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
				r = eInt.add(DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
			}
			while (r.signum() == 0 || r.add(k).equals(n));
			s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
		}
		while (s.signum() == 0);
		return Base64.encode(Arrays.concatenate(BigIntegers.asUnsignedByteArray(32, r), BigIntegers.asUnsignedByteArray(32, s)));
	}

	/** Raw RSA private-key operation on an already padded block of the modulus size. */
	public byte[] RSASign(int keyNum, byte[] block, int enKey)
	{
		RSAPrivateCrtKeyParameters k = rsaKey(keyNum);
		if (k == null || block == null)
			return null;
		BigInteger m = new BigInteger(1, block);
		if (m.compareTo(k.getModulus()) >= 0)
			return null;
		return BigIntegers.asUnsignedByteArray((k.getModulus().bitLength() + 7) / 8, m.modPow(k.getExponent(), k.getModulus()));
	}

	/** SM2 encryption under an outside public key (X||Y, or 04||X||Y): X||Y||M||C. */
	public byte[] ZaykEncrypt_ECC(byte[] xy, byte[] data)
	{
		if (xy == null || (xy.length != 64 && xy.length != 65))
			return null;
		return encrypt(Arrays.copyOfRange(xy, xy.length - 64, xy.length), data);
	}

	/** A fresh SM2 key pair, not stored: X||Y||D. */
	public byte[] GenSM2KeyPair()
	{
		ECKeyPairGenerator gen = new ECKeyPairGenerator();
		gen.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
		AsymmetricCipherKeyPair kp = gen.generateKeyPair();
		byte[] pub = ((ECPublicKeyParameters)kp.getPublic()).getQ().getEncoded(false);
		BigInteger d = ((ECPrivateKeyParameters)kp.getPrivate()).getD();
		return Arrays.concatenate(Arrays.copyOfRange(pub, 1, 65), BigIntegers.asUnsignedByteArray(32, d));
	}

	/** SM2 encryption to the key at index: X||Y||M||C. */
	public byte[] SM2PublicEnc(int index, byte[] data)
	{
		byte[] xyd = sm2Key(index);
		return xyd == null ? null : encrypt(Arrays.copyOfRange(xyd, 0, 64), data);
	}

	/** SM2 decryption of X||Y||M||C with the key at index (card opened with devFlag 1). */
	public byte[] SM2PriDec(int index, byte[] data)
	{
		return decrypt(index, data);
	}

	/** SM2 decryption of X||Y||M||C with the key at index (card opened with another devFlag). */
	public byte[] ZaykSM2PriDec(int index, byte[] data)
	{
		return decrypt(index, data);
	}

	/** Puts the SM2 key pair X||Y||D (96 bytes) at index. 0 = OK; -1 when it is no valid key pair. */
	public int ImportSM2(int index, String pwd, byte[] xyd)
	{
		if (pwd == null || xyd == null || xyd.length != 96)
			return -1;
		BigInteger d = new BigInteger(1, Arrays.copyOfRange(xyd, 64, 96));
		if (d.signum() == 0 || d.compareTo(DOMAIN.getN()) >= 0
				|| !Arrays.areEqual(DOMAIN.getG().multiply(d).getEncoded(false), Arrays.concatenate(new byte[] { 4 }, Arrays.copyOfRange(xyd, 0, 64))))
			return -1;
		return store("sm2." + index, Hex.toHexString(xyd)) ? 0 : -1;
	}

	private byte[] encrypt(byte[] xy, byte[] data)
	{
		try
		{
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			ECPoint q = SM2.getCurve().decodePoint(Arrays.concatenate(new byte[] { 4 }, xy));
			engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, DOMAIN), RANDOM));
			byte[] c = engine.processBlock(data, 0, data.length);
			return Arrays.copyOfRange(c, 1, c.length);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private byte[] decrypt(int index, byte[] data)
	{
		byte[] xyd = sm2Key(index);
		if (xyd == null || data == null || data.length <= 96)
			return null;
		try
		{
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, Arrays.copyOfRange(xyd, 64, 96)), DOMAIN));
			byte[] c = Arrays.concatenate(new byte[] { 4 }, data);
			return engine.processBlock(c, 0, c.length);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** X||Y||D of the SM2 key at index; a new pair is stored on first use. */
	private static synchronized byte[] sm2Key(int index)
	{
		String v = load().getProperty("sm2." + index);
		if (v == null)
		{
			v = Hex.toHexString(new ZaykManageClass().GenSM2KeyPair());
			if (!store("sm2." + index, v))
				return null;
		}
		return Hex.decode(v);
	}

	/** RSA key at index (2048 bits, e = 65537); a new key is stored on first use. */
	private static synchronized RSAPrivateCrtKeyParameters rsaKey(int index)
	{
		String v = load().getProperty("rsa." + index);
		if (v == null)
		{
			RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
			gen.init(new RSAKeyGenerationParameters(RSA_E, RANDOM, 2048, 80));
			RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters)gen.generateKeyPair().getPrivate();
			v = k.getModulus().toString(16) + "," + k.getExponent().toString(16) + "," + k.getP().toString(16) + "," + k.getQ().toString(16);
			if (!store("rsa." + index, v))
				return null;
		}
		String[] f = v.split(",");
		BigInteger n = new BigInteger(f[0], 16), d = new BigInteger(f[1], 16), p = new BigInteger(f[2], 16), q = new BigInteger(f[3], 16);
		return new RSAPrivateCrtKeyParameters(n, RSA_E, d, p, q, d.mod(p.subtract(BigInteger.ONE)),
				d.mod(q.subtract(BigInteger.ONE)), q.modInverse(p));
	}

	private static File keyFile()
	{
		String path = System.getProperty("zayk.keyfile");
		if (path == null)
			path = System.getenv("ZAYK_KEYFILE");
		return new File(path == null ? "zayk_keys.properties" : path);
	}

	private static synchronized Properties load()
	{
		Properties p = new Properties();
		File f = keyFile();
		if (f.isFile())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
			}
		}
		return p;
	}

	private static synchronized boolean store(String name, String value)
	{
		Properties p = load();
		p.setProperty(name, value);
		File f = keyFile();
		if (f.getAbsoluteFile().getParentFile() != null)
			f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, "cipher-card stand-in keys (test keys only)");
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
