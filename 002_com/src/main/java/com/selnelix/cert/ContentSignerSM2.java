/*
 * ContentSigner for SM3WITHSM2 that buffers the bytes to sign and returns a DER SEQUENCE of r and
 * s built through SM2SignatureInfo. The constructors check that each public key coordinate, and
 * the private key if given, is 32 bytes, then copy them into the device key structures. One
 * constructor holds a software private key and the other holds a device key index.
 */
package com.selnelix.cert;

import com.selnelix.cert.provider.sanwei.ECCSignature;
import com.selnelix.cert.provider.sanwei.ECCrefPrivateKey;
import com.selnelix.cert.provider.sanwei.ECCrefPublicKey;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.util.Arrays;

public class ContentSignerSM2 implements ContentSigner {

  String alg = "SM3WITHSM2";

  int issuerKeyIndex;

  ECCrefPublicKey issuerPublicKey;

  ECCrefPrivateKey issuerPrivateKey;

  byte[] id = new byte[]{49, 50, 51, 52, 53, 54, 55, 56, 49, 50, 51, 52, 53, 54, 55, 56};

  ByteArrayOutputStream buf = new ByteArrayOutputStream();

  /**
   * Shared by both public constructors; a length other than 32 for either coordinate throws before
   * anything is copied, and the key structure records 256 as its bit size.
   */
  private ContentSignerSM2(byte[] issuerPublicKeyX, byte[] issuerPublicKeyY) throws Exception {
    if (issuerPublicKeyX.length != 32 || issuerPublicKeyY.length != 32) {
      throw new Exception("Key Size Error!");
    }
    issuerPublicKey = new ECCrefPublicKey();
    issuerPublicKey.bits = 256;
    System.arraycopy(issuerPublicKeyX, 0, issuerPublicKey.x, 0, 32);
    System.arraycopy(issuerPublicKeyY, 0, issuerPublicKey.y, 0, 32);
  }

  public ContentSignerSM2(byte[] issuerPubKeyX, byte[] issuerPubKeyY, byte[] issuerPrivateKey) throws Exception {
    this(issuerPubKeyX, issuerPubKeyY);
    if (issuerPrivateKey.length != 32) {
      throw new Exception("Key Size Error!");
    }
    this.issuerPrivateKey = new ECCrefPrivateKey();
    this.issuerPrivateKey.bits = 256;
    // The 32 key bytes go into D starting at offset 32, right-aligned in the field, so D must be
    // at least 64 bytes long.
    System.arraycopy(issuerPrivateKey, 0, this.issuerPrivateKey.D, 32, 32);
    // -1 marks software-key mode; the index constructor leaves the private key null instead.
    this.issuerKeyIndex = -1;
  }

  public ContentSignerSM2(byte[] issuerPubKeyX, byte[] issuerPubKeyY, int issuerKeyIndex) throws Exception {
    this(issuerPubKeyX, issuerPubKeyY);
    this.issuerKeyIndex = issuerKeyIndex;
    this.issuerPrivateKey = null;
  }

  @Override
  public AlgorithmIdentifier getAlgorithmIdentifier() {
    DefaultSignatureAlgorithmIdentifierFinder sigAlgFind = new DefaultSignatureAlgorithmIdentifierFinder();
    return sigAlgFind.find(alg);
  }

  @Override
  public OutputStream getOutputStream() {
    return buf;
  }

  @Override
  public byte[] getSignature() {
    // Any exception, including a failure to load the device class by name, is printed and null is
    // returned.
    byte[] signatureData = null;
    try {
      SDFService sdfService = (SDFService) Class.forName("com.ias.cert.impl.SWSDSDEVICEServiceImpl").newInstance();
      SDFStrategy sdfStrategy = new SDFStrategy(sdfService);
      ECCSignature pucSignature = new ECCSignature();
      // r and s are taken from the first 32 bytes of each field of the ECCSignature and encoded as
      // two positive INTEGERs.
      SM2SignatureInfo si = new SM2SignatureInfo(Arrays.copyOfRange(pucSignature.r, 0, 32), Arrays.copyOfRange(pucSignature.s, 0, 32));
      signatureData = si.getEncoded();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return signatureData;
  }

}
