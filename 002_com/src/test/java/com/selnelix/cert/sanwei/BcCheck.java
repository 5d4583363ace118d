/*
 * Gives the native-device tests an independent software check of SM2, SM3, SM4 and RSA results
 * through BouncyCastle. A static block builds the sm2p256v1 domain once and registers the BC
 * provider, which cipher needs because it asks for "BC" by name. Helpers turn raw 32-byte
 * coordinate fields into public keys and back, and check a key pair by scalar multiplication. They
 * also convert between the x||y||M||C ciphertext layout and BouncyCastle's C1C3C2 output, which
 * starts with 0x04. useNative only sets a system property, so it must run before the JNA binding
 * class loads.
 */
package com.selnelix.cert.sanwei;

import java.math.BigInteger;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;

/** BouncyCastle as the independent reader of the device tests' results. */
public class BcCheck {
    /**
     * Built from the named curve's curve, generator, order and cofactor; every helper here uses
     * it, so points and keys from different helpers share one domain.
     */
    public static final ECDomainParameters SM2;

    static {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
        Security.addProvider(new BouncyCastleProvider());
    }

    /** Points JNA at target/native/folder; call before the binding class loads. */
    public static void useNative(String folder) {
        // Appends folder to any existing jna.library.path, or to target/native when it is unset;
        // with no property, "swsds-sdfjna" gives target/native/swsds-sdfjna.
        System.setProperty("jna.library.path", System.getProperty("jna.library.path", "target/native") + "/" + folder);
    }

    /** Public key from the x and y coordinates taken at offset off of their fields. */
    public static ECPublicKeyParameters pub(byte[] x, byte[] y, int off) {
        // Each coordinate is read as 32 unsigned big-endian bytes; if an array is shorter than off
        // + 32, copyOfRange pads it with zeros instead of failing.
        return new ECPublicKeyParameters(SM2.getCurve().createPoint(
                new BigInteger(1, Arrays.copyOfRange(x, off, off + 32)),
                new BigInteger(1, Arrays.copyOfRange(y, off, off + 32))), SM2);
    }

    public static ECPublicKeyParameters pub(byte[] xy) {
        // Uses the last 64 bytes as x then y, so any leading bytes are skipped, and a 64-byte
        // input gives off 0. An input shorter than 64 bytes makes off negative, and copyOfRange
        // throws.
        int off = xy.length - 64;
        return pub(Arrays.copyOfRange(xy, off, off + 32), Arrays.copyOfRange(xy, off + 32, off + 64), 0);
    }

    /** True if d is the private key of pub. */
    public static boolean isPair(byte[] d, ECPublicKeyParameters pub) {
        // Both points are normalized to affine form before equals, because two projective forms of
        // the same point can have different coordinates.
        return SM2.getG().multiply(new BigInteger(1, d)).normalize().equals(pub.getQ().normalize());
    }

    /**
     * A fresh random pair on the shared domain.
     */
    public static AsymmetricCipherKeyPair keyPair() {
        ECKeyPairGenerator g = new ECKeyPairGenerator();
        g.init(new ECKeyGenerationParameters(SM2, new java.security.SecureRandom()));
        return g.generateKeyPair();
    }

    public static byte[] xy(ECPublicKeyParameters pub) {
        byte[] out = new byte[64];
        // asUnsignedByteArray(32, ...) left-pads with zeros, so each coordinate fills exactly 32
        // bytes even when its value is small.
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, pub.getQ().getAffineXCoord().toBigInteger()), 0, out, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, pub.getQ().getAffineYCoord().toBigInteger()), 0, out, 32, 32);
        return out;
    }

    /** SM2 verify of msg (SM3 with Z over id) against a raw r||s signature. */
    public static boolean verify(ECPublicKeyParameters pub, byte[] id, byte[] msg, byte[] rs) {
        // PlainDSAEncoding reads the signature as raw r||s instead of DER. ParametersWithID makes
        // the signer put the Z value computed over id into the SM3 hash.
        SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
        s.init(false, new ParametersWithID(pub, id));
        s.update(msg, 0, msg.length);
        return s.verifySignature(rs);
    }

    /** SM2 decrypt of x||y||M||C (C1 C3 C2). */
    public static byte[] decrypt(ECPrivateKeyParameters pri, byte[] xyMC) throws Exception {
        SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
        e.init(false, pri);
        // BouncyCastle expects C1 as an uncompressed point that starts with 0x04, and the
        // x||y||M||C input has no such byte, so one is put in front.
        byte[] in = new byte[xyMC.length + 1];
        in[0] = 4;
        System.arraycopy(xyMC, 0, in, 1, xyMC.length);
        return e.processBlock(in, 0, in.length);
    }

    /** SM2 encrypt to x||y||M||C (C1 C3 C2). */
    public static byte[] encrypt(ECPublicKeyParameters pub, byte[] data) throws Exception {
        SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
        e.init(true, new ParametersWithRandom(pub, new java.security.SecureRandom()));
        // Drops the leading 0x04 of C1, so the result starts directly with x.
        byte[] out = e.processBlock(data, 0, data.length);
        return Arrays.copyOfRange(out, 1, out.length);
    }

    /** SM4 or RSA through the BC provider, e.g. "SM4/ECB/NoPadding". */
    public static byte[] cipher(String transform, int mode, java.security.Key key, byte[] data) throws Exception {
        // "BC" is the provider added in the static block; without it, getInstance fails.
        Cipher c = Cipher.getInstance(transform, "BC");
        c.init(mode, key);
        return c.doFinal(data);
    }

    public static byte[] sm4(String transform, int mode, byte[] key, byte[] data) throws Exception {
        return cipher(transform, mode, new SecretKeySpec(key, "SM4"), data);
    }
}
