/*
 * Produces X.509 v2 CRLs signed either by a ZAYK device key or by a software private key.
 * Construction fixes the issuer name, the issuer public key and the signer choice, and derives the
 * key type and signature algorithm from the public key's class. makeCRL then adds an authority key
 * identifier, a CRL number, the next-update time and one entry per revoked certificate. It signs
 * the list and converts the result to a JCA X509CRL through the BC provider.
 */
package com.selnelix.cert.maker;

import com.selnelix.cert.CRLEntry;
import com.selnelix.cert.KeyUtils;
import org.bouncycastle.cert.X509ExtensionUtils;
import com.selnelix.cert.signer.ContentSignerSoft;
import com.selnelix.cert.signer.ContentSignerZAYK;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

public class X509CRLMaker {

    String keyType;

    X500Name issuer;

    PrivateKey issuerPrivateKey;
    PublicKey issuerPublicKey;
    String signatureAlgorithm = null;
	/**
	 * -1 selects software signing with issuerPrivateKey; any other value names a device key.
	 */
	int issuerKeyIndex;// 颁发者密钥索引

    /**
     * @param issuer
     * @param issuerPublicKey
     * @throws Exception
     */
    private X509CRLMaker(String issuer, PublicKey issuerPublicKey) throws Exception {

        // A null key is treated as RSA with SHA256WITHRSA and an EC key as SM2 with SM3WITHSM2;
        // any other key class throws before the issuer is stored.
        if (issuerPublicKey == null || issuerPublicKey instanceof RSAPublicKey) {
            this.keyType = "RSA";
            signatureAlgorithm = "SHA256WITHRSA";
        } else if (issuerPublicKey instanceof ECPublicKey) {
            this.keyType = "SM2";
            signatureAlgorithm = "SM3WITHSM2";
        } else {
            throw new Exception("PublicKey Type Error:" + issuerPublicKey.getClass());
        }

        this.issuer = new X500Name(issuer);
        this.issuerPublicKey = issuerPublicKey;
    }

    /**
     * 设备
     *
     * @param issuer
     * @param issuerPublicKey
     * @param issuerKeyIndex
     * @throws Exception
     */
    public X509CRLMaker(String issuer, PublicKey issuerPublicKey, int issuerKeyIndex) throws Exception {
        this(issuer, issuerPublicKey);
        // Pass an index other than -1 here, since makeCRL treats -1 as software signing with
        // issuerPrivateKey.
        this.issuerKeyIndex = issuerKeyIndex;
    }

    /**
     * 软证书
     *
     * @param issuer
     * @param issuerPublicKey
     * @param issuerPrivateKey
     * @throws Exception
     */
    public X509CRLMaker(String issuer, PublicKey issuerPublicKey, PrivateKey issuerPrivateKey) throws Exception {
        // Index -1 makes makeCRL sign with issuerPrivateKey.
        this(issuer, issuerPublicKey, -1);
        this.issuerPrivateKey = issuerPrivateKey;
    }

    /**
     * @param thisUpdate    发布时间
     * @param nextUpdate    下次发布时间
     * @param crlEntryList  被吊销证书的相关信息
     * @return
     * @throws Exception
     */
    public X509CRL makeCRL(Date thisUpdate, Date nextUpdate, List<CRLEntry> crlEntryList) throws Exception {
        // thisUpdate is both the CRL's issue time and, below, the source of the CRL number.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(issuer, thisUpdate);
        // The issuer key's whole encoding is wrapped as key data so X509ExtensionUtils can
        // derive the authority key identifier with the SHA-1 calculator.
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey);
        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, issuerPublicKey.getEncoded());
        //AuthorityKeyIdentifier
        DigestCalculator calculator = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
        X509ExtensionUtils extensionUtils = new X509ExtensionUtils(calculator);
        byte[] encoded = extensionUtils.createAuthorityKeyIdentifier(subjectPublicKeyInfo).getEncoded();
        Extension authorityKeyIdentifier = new Extension(Extension.authorityKeyIdentifier, false, new DEROctetString(encoded));
        // The extension is built and then unwrapped: its octet value is parsed back so the builder
        // receives the AuthorityKeyIdentifier structure itself and encodes it only once.
        builder.addExtension(authorityKeyIdentifier.getExtnId(), authorityKeyIdentifier.isCritical(), ASN1Sequence.fromByteArray(authorityKeyIdentifier.getExtnValue().getOctets()));
        //CRL number
        Extension cRLNumber = new Extension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(thisUpdate.getTime())).toASN1Primitive().getEncoded());
        // The CRL number is thisUpdate in milliseconds since 1970, so each later CRL of the issuer
        // carries a larger number.
        builder.addExtension(cRLNumber.getExtnId(), cRLNumber.isCritical(), ASN1Sequence.fromByteArray(cRLNumber.getExtnValue().getOctets()));

        builder.setNextUpdate(nextUpdate);
        CRLEntry crlEntry = null;
        // Entries are added in list order; an empty list gives a CRL with no revoked certificates.
        for (int i = 0; i < crlEntryList.size(); i++) {
            crlEntry = crlEntryList.get(i);
            // 原因为0时不写入吊销原因扩展
            builder.addCRLEntry(crlEntry.getUserCertificateSerial(), crlEntry.getRevocationDate(), crlEntry.getReason());
        }
        ContentSigner cs = null;
        // The device signer gets the signatureAlgorithm chosen in the constructor, while
        // ContentSignerSoft receives only the private key.
        if(issuerKeyIndex!=-1){
            cs = new ContentSignerZAYK(keyType, KeyUtils.convert2PublicKeyByte(issuerPublicKey), issuerKeyIndex, signatureAlgorithm);
        }else{
            cs = new ContentSignerSoft(issuerPrivateKey);
        }
        // setProvider("BC") looks the provider up by name, so BouncyCastle must already be
        // registered with Security before this call.
        X509CRL crl = new JcaX509CRLConverter().setProvider("BC").getCRL(builder.build(cs));
        return crl;
    }
}
