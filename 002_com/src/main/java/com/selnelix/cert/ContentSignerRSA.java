/*
 * Implements Bouncy Castle's ContentSigner: a builder writes the bytes to sign into the stream
 * from getOutputStream and then calls getSignature. getSignature signs the whole buffer in one of
 * two ways: in software with a held PrivateKey, or through a device service that is loaded by
 * class name and addressed by key index. The constructor used fixes which of the two ways applies.
 */
package com.selnelix.cert;

import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;
import com.selnelix.cert.signer.SignersSoft;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class ContentSignerRSA implements ContentSigner {

  /**
   * Signature algorithm name; getAlgorithmIdentifier resolves it with
   * DefaultSignatureAlgorithmIdentifierFinder, which throws for names it does not know.
   */
  String alg;

  PrivateKey issuerPrivateKey;

  /**
   * Set to -1 when a key object is held; getSignature picks the mode by testing issuerPrivateKey
   * for null, not by this index.
   */
  int issuerKeyIndex;

  /**
   * Never reset, so reusing one instance signs everything written to it so far.
   */
  ByteArrayOutputStream buf = new ByteArrayOutputStream();

  public ContentSignerRSA(String alg, PrivateKey issuerPrivateKey) {
    this.alg = alg;
    this.issuerPrivateKey = issuerPrivateKey;
    this.issuerKeyIndex = -1;
  }

  public ContentSignerRSA(String alg, int issuerKeyIndex) {
    this.alg = alg;
    this.issuerKeyIndex = issuerKeyIndex;
    this.issuerPrivateKey = null;
  }

  public ContentSignerRSA(PrivateKey caPriKey) {
    this("SHA256WITHRSA", caPriKey);
  }

  public ContentSignerRSA(int caKeyIndex) {
    this("SHA256WITHRSA", caKeyIndex);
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
    byte[] signatureData = null;

    try {
      // Returns null if loading the device service or signing fails. The exception is only
      // printed. A held private key signs in software under alg.
      if (issuerPrivateKey != null)
        return SignersSoft.sign(alg, buf.toByteArray(), issuerPrivateKey);
      SDFService sdfService = (SDFService) Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl").newInstance();
      SDFStrategy sdfStrategy = new SDFStrategy(sdfService);

      //用guoMi进行签名
      signatureData = sdfStrategy.SDF_InternalPrivateKeyOperation_RSA(issuerKeyIndex, buf.toByteArray());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return signatureData;
  }

}
