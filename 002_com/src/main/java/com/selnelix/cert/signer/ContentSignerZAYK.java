/*
 * Produces signatures with a private key that is held inside a cryptographic device reached
 * through SDFStrategy and addressed by an index. A constructor records the key kind (SM2, RSA or
 * ECC) and the algorithm name. For SM2 it also copies the issuer public key coordinates into a
 * device public key structure, which the SM3 preprocessing hash needs. The caller writes the data
 * into the buffer from getOutputStream, then calls getSignature. That method loads the device
 * service by reflection, hashes the data or passes it to the device, and DER-encodes r and s
 * through SM2SignatureInfo.
 */
package com.selnelix.cert.signer;

import com.selnelix.cert.SM2SignatureInfo;
import com.selnelix.cert.provider.sinocipher.CurveUtils;
import com.selnelix.cert.provider.sinocipher.ECCSignature;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ExECCSignature;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFLibrary;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentSignerZAYK implements ContentSigner {
private String keyType;
    private byte[] issuerPublicKey;
    private ECCrefPublicKey issuerSM2PublicKey;
    private Integer issuerKeyIndex;
    /**
     * Algorithm name used for the identifier; for RSA and ECC both constructors overwrite whatever
     * was passed in.
     */
    private String alg;

	private final static Logger log = LoggerFactory.getLogger(ContentSignerZAYK.class);
    /**
     * Signer identity that goes into the SM2 preprocessing hash together with the public key;
     * ContentVerifierZAYK hashes with the same bytes, so the two must stay equal.
     */
    final byte[] id = new byte[]{0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38};
    /**
     * Holds the bytes to be signed; getSignature reads all of it at once.
     */
    ByteArrayOutputStream buf = new ByteArrayOutputStream();


    public ContentSignerZAYK(String keyType, byte[] issuerPublicKey, int issuerKeyIndex, String signatureAlgorithm) throws Exception {
        this.keyType=keyType;
        this.issuerPublicKey = issuerPublicKey;
        this.issuerKeyIndex = issuerKeyIndex;
        this.alg = signatureAlgorithm;

        // Key kinds are compared by exact, case-sensitive string; an unknown kind keeps the passed
        // algorithm and fails later in getSignature.
        if(keyType.equals("SM2")){
            // Accepts a 64-byte X and Y pair, or a 65-byte form with one leading byte; for 65
            // bytes, length-64 is 1, so the leading byte is skipped.
            if(issuerPublicKey.length!=64&&issuerPublicKey.length!=65) {
                log.error("issuerPublicKey Size Error:issuerPublicKey.length="+issuerPublicKey.length);
                throw new IllegalArgumentException("issuerPublicKey Size Error:issuerPublicKey.length="+issuerPublicKey.length);
            }
            this.issuerSM2PublicKey=new ECCrefPublicKey();
            // The structure's x and y arrays keep the 32-byte coordinates right-aligned from index
            // 32, which the device reads as 256-bit values.
            this.issuerSM2PublicKey.bits=256;
            // 取末尾64字节的X、Y坐标，写入设备公钥结构的后32字节
            System.arraycopy(issuerPublicKey, issuerPublicKey.length-64, this.issuerSM2PublicKey.x, 32, 32);
            System.arraycopy(issuerPublicKey, issuerPublicKey.length-32, this.issuerSM2PublicKey.y, 32, 32);
        }else if (keyType.equals("RSA")){
            // For RSA and ECC the signatureAlgorithm argument is ignored and a SHA-256 name is
            // forced.
            alg = "SHA256WITHRSA";
        }else if (keyType.equals("ECC")){
            alg = "SHA256WITHECDSA";
        }
    }

    /**
     * Works like the four-argument constructor but also fixes SM3WITHSM2 for SM2; an unrecognised
     * keyType leaves alg null.
     */
    public ContentSignerZAYK(String keyType, byte[] issuerPublicKey, int issuerKeyIndex) throws Exception {
        this.keyType=keyType;
        this.issuerPublicKey = issuerPublicKey;
        this.issuerKeyIndex = issuerKeyIndex;

        if(keyType.equals("SM2")){
            if(issuerPublicKey.length!=64&&issuerPublicKey.length!=65) {
                log.error("issuerPublicKey Size Error:issuerPublicKey.length="+issuerPublicKey.length);
                throw new IllegalArgumentException("issuerPublicKey Size Error:issuerPublicKey.length="+issuerPublicKey.length);
            }
            this.alg="SM3WITHSM2";
            this.issuerSM2PublicKey=new ECCrefPublicKey();
            this.issuerSM2PublicKey.bits=256;
            System.arraycopy(issuerPublicKey, issuerPublicKey.length-64, this.issuerSM2PublicKey.x, 32, 32);
            System.arraycopy(issuerPublicKey, issuerPublicKey.length-32, this.issuerSM2PublicKey.y, 32, 32);
        }else if (keyType.equals("RSA")){
            this.alg = "SHA256WITHRSA";
        }else if (keyType.equals("ECC")){
            this.alg = "SHA256WITHECDSA";
        }
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier()
    {
        //本地签名时需要实现此方法
        return new DefaultSignatureAlgorithmIdentifierFinder().find(alg);
    }

    @Override
    public OutputStream getOutputStream()
    {
        return buf;
    }

    @Override
    public byte[] getSignature()
    {
        // The time taken is measured around the whole device round trip, including the reflective
        // load below.
        long t1 = System.currentTimeMillis();
        byte[] signatureData = null;
        try {
            // The device service class is loaded and instantiated anew on every call, so no device
            // state is kept between signatures.
            Class clazz = Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl");
            SDFService service = (SDFService) clazz.newInstance();
            SDFStrategy strategy = new SDFStrategy(service);
            if (keyType.equals("SM2")) {
                ECCSignature pucSignature = new ECCSignature();
                // SM2 signs a digest that the device computes from the public key structure, the
                // identity and the buffered data, not the raw data itself.
                byte[] pucHash = strategy.pucHash(this.issuerSM2PublicKey, ZAYKSDFLibrary.SGD_SM3, id, buf.toByteArray());
                strategy.SDF_InternalSign_ECC(issuerKeyIndex, pucHash, pucSignature);
                // The device returns r and s right-aligned in their arrays; bytes 32 to 63 hold
                // the 256-bit values that get encoded.
                SM2SignatureInfo si = new SM2SignatureInfo(Arrays.copyOfRange(pucSignature.r, 32, 64), Arrays.copyOfRange(pucSignature.s, 32, 64));
                signatureData = si.getEncoded();
            } else if (keyType.equals("RSA")) {
                // RSA passes the buffered bytes straight to the device's internal private-key
                // operation and returns its output as the signature.
                signatureData = strategy.SDF_InternalPrivateKeyOperation_RSA(this.issuerKeyIndex, buf.toByteArray());
            } else if (keyType.equals("ECC")) {
                ExECCSignature pucSignature = new ExECCSignature();
                // ECC hashes with SHA-256 alone, so no public key or identity is passed.
                byte[] pucHash = strategy.pucHash(null, ZAYKSDFLibrary.SGD_SHA256, null, buf.toByteArray());
                strategy.SDF_InternalSign_ExECC(issuerKeyIndex, pucHash, pucSignature);
                // The ExECC r and s are right-aligned in 96-byte fields and their length comes
                // from the curve id; for example, a length of 32 takes bytes 64 to 95.
                int length = CurveUtils.getCurveLengthById(pucSignature.curve);
                SM2SignatureInfo si = new SM2SignatureInfo(Arrays.copyOfRange(pucSignature.r,96 - length, 96), Arrays.copyOfRange(pucSignature.s, 96 - length, 96));
                signatureData = si.getEncoded();
            } else {
                log.error("keyType Error:" + keyType);
                throw new IllegalArgumentException("keyType Error:" + keyType);
            }
        }catch (Exception e) {
            // On any failure the error is logged and null is returned; the timing line below still
            // prints.
            log.error("证书签名错误",e);
           e.printStackTrace();
        }
        long t2 = System.currentTimeMillis();
        System.out.println("证书签名耗时："+(t2-t1));
        return signatureData;
    }
}
