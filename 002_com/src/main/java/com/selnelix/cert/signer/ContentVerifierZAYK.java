/*
 * Checks a DER-encoded SM2 signature over the bytes written into its buffer, using a device
 * reached through SDFStrategy and the issuer public key. The constructor mirrors
 * ContentSignerZAYK: it chooses the algorithm name from the key kind and, for SM2, fills the
 * device public key structure used by the preprocessing hash. The caller first writes the signed
 * content to getOutputStream and then passes the signature bytes to verify.
 */
package com.selnelix.cert.signer;

import com.selnelix.cert.SM2SignatureInfo;
import com.selnelix.cert.provider.sinocipher.ECCrefPublicKey;
import com.selnelix.cert.provider.sinocipher.ZAYKSDFLibrary;
import com.selnelix.cert.sanwei.ByteUtils;
import com.selnelix.cert.service.SDFService;
import com.selnelix.cert.service.SDFStrategy;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class ContentVerifierZAYK implements ContentVerifier {
private String keyType;
    private byte[] issuerPublicKey;
    private ECCrefPublicKey issuerSM2PublicKey;
    private Integer issuerKeyIndex;
    private String alg;
    /**
     * Identity for the SM2 preprocessing hash; it must equal the signer's bytes or no signature
     * will verify.
     */
    final byte[] id = new byte[]{0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38,0x31,0x32,0x33,0x34,0x35,0x36,0x37,0x38};
    ByteArrayOutputStream buf = new ByteArrayOutputStream();

    public ContentVerifierZAYK(String keyType,byte[] issuerPublicKey, int issuerKeyIndex) throws Exception {
        this.keyType=keyType;
        this.issuerPublicKey = issuerPublicKey;
        this.issuerKeyIndex = issuerKeyIndex;
        if(keyType.equals("SM2")){
            // Same 64- or 65-byte rule as the signer: the last 64 bytes are taken as X then Y.
            if(issuerPublicKey.length!=64&&issuerPublicKey.length!=65) {
                throw new IllegalArgumentException("issuerPublicKey Size Error:issuerPublicKey.length="+issuerPublicKey.length);
            }
            this.alg="SM3WITHSM2";
            this.issuerSM2PublicKey=new ECCrefPublicKey();
            this.issuerSM2PublicKey.bits=256;
            // 取末尾64字节的X、Y坐标，写入设备公钥结构的后32字节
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
    public boolean verify(byte[] bytes)
    {
        try {

            Class clazz=Class.forName("com.selnelix.cert.impl.ZAYKSDFDEVICEServiceImpl");
            SDFService service=(SDFService) clazz.newInstance();
            SDFStrategy strategy=new SDFStrategy(service);
            // The digest is SM3 over the public key structure, the identity and the buffered
            // content, which is the same preprocessing that the SM2 signer uses.
            byte[] pucHash = strategy.pucHash(this.issuerSM2PublicKey, ZAYKSDFLibrary.SGD_SM3, id, buf.toByteArray());
            // Parses the DER sequence of r and s; malformed bytes throw and end in false.
            SM2SignatureInfo si=new SM2SignatureInfo(ASN1Sequence.getInstance(bytes));
            System.out.println("signatureData:"+ByteUtils.bytesToHex(si.getEncoded()));
            // The device gets the raw issuerPublicKey bytes rather than the structure; a status of
            // 0 means valid, and any other status gives false.
            int flag = strategy.SDF_ExternalVerify_ECC(pucHash, si.getSigData(), this.issuerPublicKey);
            if (flag != 0) {
                return false;
            }
        }catch (Exception e){
            // Every exception, whether from loading, parsing or the device, is printed and
            // reported as a failed check.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
