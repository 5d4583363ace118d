/*
 * Validates Base64 key material against a declared algorithm and bit length, throwing
 * KMIPDecoderException on any mismatch. The symmetric check compares the decoded byte count with
 * the length and applies fixed AES and SM4 sizes. The asymmetric check parses the DER as PKCS#8,
 * then as SubjectPublicKeyInfo, and measures the RSA modulus or the named curve's field size. Both
 * checks go through decode(), so text outside the Base64 alphabet fails first.
 */
package com.sc.kmip.utils;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;

import com.sc.kmip.kmipenum.EnumCryptographicAlgorithm;
import com.sc.kmip.process.decoder.KMIPDecoderException;

/**
 * Checks key material before it is registered. Key strings are Base64: a symmetric key's raw
 * bytes; a private key as PKCS#8, a public key as X.509 SubjectPublicKeyInfo (DER).
 */
public class KeyCheckUtil {

    /** The key must decode to length bits; AES keys must be 128, 192 or 256 bits, SM4 keys 128. */
    public static void checkSymmetricKey(String keyMaterial, int alg, int length) throws KMIPDecoderException {
        byte[] key = decode(keyMaterial);
        // The byte count is checked first: 32 decoded bytes are 256 bits, so length must be 256. A
        // 24-byte SM4 key with length 192 passes here and fails the next rule.
        if (key.length * 8 != length) {
            throw new KMIPDecoderException("key is " + key.length * 8 + " bits, not " + length);
        }
        // Algorithms other than AES and SM4 only need to match the decoded size.
        if ((alg == EnumCryptographicAlgorithm.AES && length != 128 && length != 192 && length != 256)
                || (alg == EnumCryptographicAlgorithm.SM4 && length != 128)) {
            throw new KMIPDecoderException("invalid key length " + length + " for algorithm " + alg);
        }
    }

    /**
     * The key must parse as a PKCS#8 private key or an X.509 public key; for RSA its modulus, for
     * EC/ECDSA/SM2 its named curve's field must have length bits.
     */
    public static void checkAsymmetricKey(String keyMaterial, int alg, int length) throws KMIPDecoderException {
        byte[] der = decode(keyMaterial);
        AlgorithmIdentifier algId;
        BigInteger modulus = null;
        try {
            // A parse failure falls to the catch, which retries the same bytes as a public key.
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(der);
            algId = pki.getPrivateKeyAlgorithm();
            if (PKCSObjectIdentifiers.rsaEncryption.equals(algId.getAlgorithm())) {
                modulus = RSAPrivateKey.getInstance(pki.parsePrivateKey()).getModulus();
            }
        } catch (Exception notPrivate) {
            try {
                SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(der);
                algId = spki.getAlgorithm();
                if (PKCSObjectIdentifiers.rsaEncryption.equals(algId.getAlgorithm())) {
                    modulus = RSAPublicKey.getInstance(spki.parsePublicKey()).getModulus();
                }
            } catch (Exception notPublic) {
                throw new KMIPDecoderException("key is neither a PKCS#8 private key nor an X.509 public key");
            }
        }
        // Stays -1 for algorithms other than RSA, EC, ECDSA and SM2, so those keys pass once they
        // parse.
        int bits = -1;
        if (alg == EnumCryptographicAlgorithm.RSA) {
            if (modulus == null) {
                throw new KMIPDecoderException("not an RSA key");
            }
            // A 2048-bit modulus passes only with length 2048.
            bits = modulus.bitLength();
        } else if (alg == EnumCryptographicAlgorithm.EC || alg == EnumCryptographicAlgorithm.ECDSA
                || alg == EnumCryptographicAlgorithm.SM2) {
            // Only parameters that are a curve OID known to ECNamedCurveTable resolve; explicit
            // parameters or an unknown OID give null.
            X9ECParameters curve = algId.getParameters() instanceof ASN1ObjectIdentifier
                    ? ECNamedCurveTable.getByOID((ASN1ObjectIdentifier) algId.getParameters()) : null;
            if (curve == null) {
                throw new KMIPDecoderException("not a key on a named EC curve");
            }
            // The curve prime256v1 has a 256-bit field, so its keys need length 256.
            bits = curve.getCurve().getFieldSize();
        }
        if (bits >= 0 && bits != length) {
            throw new KMIPDecoderException("key is " + bits + " bits, not " + length);
        }
    }

    private static byte[] decode(String keyMaterial) throws KMIPDecoderException {
        // Null or empty text is rejected before the alphabet test.
        if (keyMaterial == null || keyMaterial.isEmpty() || !Base64.isBase64(keyMaterial)) {
            throw new KMIPDecoderException("key material is not Base64 text");
        }
        return Base64.decodeBase64(keyMaterial);
    }
}
