/*
 * Acts as a Bouncy Castle ContentSigner for SM3withSM2: callers write the data to sign into
 * getOutputStream, then call getSignature. An issuer private-key index of -1 means a held 32-byte
 * private key signs in software. Any other index makes a device service, loaded by reflection,
 * hash and sign with the key at that index. Key and signature values sit in bytes 32..63 of
 * 64-byte fields.
 */
package com.selnelix.cert;

import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPrivateKey;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFLibrary;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;
import com.selnelix.cert.signer.SignersSoft;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.util.Arrays;

public class ZaykContentSignerSM2 implements ContentSigner{
	String alg="SM3WITHSM2";
	int issuerKeyIndex;
	ECCrefPublicKey issuerPublicKey;
	ECCrefPrivateKey issuerPrivateKey;
	/**
	 * Fixed 16-byte user identifier fed into the SM3 pre-hash on the device path.
	 */
	byte[] id = {0x31,0x32 , 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};
	/**
	 * Collects everything written through getOutputStream, and getSignature does not clear it.
	 */
	ByteArrayOutputStream buf = new ByteArrayOutputStream();

	/**
	 * Both coordinates must be exactly 32 bytes and are copied into the upper half (offset 32) of
	 * the public-key fields.
	 */
	private ZaykContentSignerSM2(byte[] issuerPublicKeyX,byte[] issuerPublicKeyY)throws Exception{
		if (issuerPublicKeyX.length != 32)
			throw new Exception("Key Size Error!");
		if (issuerPublicKeyY.length != 32)
			throw new Exception("Key Size Error!");
		issuerPublicKey = new ECCrefPublicKey();
		issuerPublicKey.bits = 256;
		System.arraycopy(issuerPublicKeyX, 0, issuerPublicKey.x, 32, 32);
		System.arraycopy(issuerPublicKeyY, 0, issuerPublicKey.y, 32, 32);
	}
	
	public ZaykContentSignerSM2(byte[] issuerPubKeyX, byte[] issuerPubKeyY, byte[] issuerPrivateKey)throws Exception{
		this(issuerPubKeyX,issuerPubKeyY);
		if (issuerPrivateKey.length != 32)
			throw new Exception("Key Size Error!");
		this.issuerPrivateKey = new ECCrefPrivateKey();
		this.issuerPrivateKey.bits = 256;
		System.arraycopy(issuerPrivateKey, 0, this.issuerPrivateKey.D, 32, 32);
		this.issuerKeyIndex = -1;
	}
	
	/**
	 * The index selects the device-held private key and must not be -1, because -1 selects the
	 * software path in getSignature.
	 */
	public ZaykContentSignerSM2(byte[] issuerPubKeyX, byte[] issuerPubKeyY, int issuerKeyIndex)throws Exception{
		this(issuerPubKeyX,issuerPubKeyY);
		this.issuerKeyIndex = issuerKeyIndex;
		this.issuerPrivateKey = null;
	}
	
	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return new DefaultSignatureAlgorithmIdentifierFinder().find(alg);
	}

	@Override
	public OutputStream getOutputStream() {
		return buf;
	}

	@Override
	public byte[] getSignature() {
		try {
			// -1: the held private key signs in software, with the same default user ID.
			if (issuerKeyIndex == -1)
				return SignersSoft.SM2Sign(buf.toByteArray(), KeyUtils.convert2SM2PrivateKey(Arrays.copyOfRange(issuerPrivateKey.D, 32, 64)));
			// The device path hashes the data with SM3 together with the public key and the id. It
			// signs that hash internally at issuerKeyIndex and DER-encodes the upper 32 bytes of r
			// and s.
			SDFStrategy sdfStrategy = new SDFStrategy((SDFService)
					Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl").newInstance());
			ECCSignature pucSignature = new ECCSignature();
			byte[] pucHash = sdfStrategy.pucHash(issuerPublicKey,ZAYKSDFLibrary.SGD_SM3,id,buf.toByteArray());
			sdfStrategy.SDF_InternalSign_ECC(issuerKeyIndex, pucHash, pucSignature);
	        byte[] x = new byte[32];
	        byte[] y = new byte[32];
	        System.arraycopy(issuerPublicKey.x, 32, x, 0, 32);
	        System.arraycopy(issuerPublicKey.y, 32, y, 0, 32);
	        SM2SignatureInfo si = new SM2SignatureInfo(Arrays.copyOfRange(pucSignature.r, 32, 64), Arrays.copyOfRange(pucSignature.s, 32, 64));
			return si.getEncoded();
		}catch(Exception e) {
			// Any failure is printed and null is returned instead of a signature.
			e.printStackTrace();
		}
		return null;
	}

}
