/*
 * Reads DER-encoded X.509 certificate bytes with Bouncy Castle and copies readable fields into a
 * CertBean: serial, issuer, subject, validity, version, first CN, signature and digest algorithm
 * names, public key hex and size, key type, and any extensions that are present.
 * getCertInfoByCertificate first turns the signature OID into a name with getAlgEn and then
 * derives the digest from that name with getDigestAlgEn, so the two must keep the same naming.
 * Text for key usage, extended key usage, CRL points and authority info access comes from
 * CertExtension, while basic constraints and policies are formatted here. getCertPublicKey stands
 * apart and returns only the Base64 of the key bits.
 */
package com.selnelix.common.core.utils;

import cn.hutool.core.util.HexUtil;

import com.selnelix.common.core.exception.CertExtension;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * @desc X509V3证书解析工具类
 */
public class X509V3CertAnalysis {
    /**
     * Prepended to the numeric version, so a version 3 certificate is stored as "V3".
     */
    private static final String VERSION_PREFIX = "V";

    public static CertBean getCertInfoByCertificate(byte[] certificate) throws IOException {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe. It
        // uses the JVM default time zone, so the validity strings depend on where this runs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CertBean certBean = new CertBean();
        // Throws IOException when the bytes are not a DER certificate. The serial hex below comes
        // from two's-complement bytes, so a serial with its top bit set gains a leading zero byte:
        // 0x80 becomes "0080".
        X509CertificateHolder certificateHolder = new X509CertificateHolder(certificate);
        // 设置证书序列号
        certBean.setSerialNumber(Hex.toHexString(certificateHolder.getSerialNumber().toByteArray()));
        // 证书签发者
        certBean.setIssuer(certificateHolder.getIssuer().toString());

        // 证书主题Subject
        String subject = certificateHolder.getSubject().toString();
        certBean.setSubject(subject);
        // 证书生效时间
        certBean.setNotBefore(sdf.format(certificateHolder.getNotBefore()));
        // 证书失效时间
        certBean.setNotAfter(sdf.format(certificateHolder.getNotAfter()));
        // 证书版本
        certBean.setVersion(VERSION_PREFIX + certificateHolder.getVersionNumber());
        // The value of the subject's first CN; left unset when the subject has no CN.
        RDN[] cns = certificateHolder.getSubject().getRDNs(BCStyle.CN);
        // getFirst takes only the first attribute when the CN sits in a multi-valued RDN.
        String s = cns.length == 0 ? null : IETFUtils.valueToString(cns[0].getFirst().getValue());
        certBean.setCn(s);
        // This is the dotted OID of the signature algorithm, for example "1.2.840.113549.1.1.11".
        String alg = certificateHolder.getSignatureAlgorithm().getAlgorithm().toString();
        // 签名算法
        alg = getAlgEn(alg);
        // getAlgEn returns "" for an OID it does not know, so the stored name is then empty and
        // the digest step below is skipped, which leaves the digest unset.
        certBean.setSignAlogrithm(alg);

        // 摘要算法
        if (StringUtils.isNotEmpty(alg)) {
            // For example, "SHA256withRSA" gives "SHA256" and "SM3withSM2" gives "SM3".
            certBean.setDigestAlogrithm(getDigestAlgEn(alg));
        }

        // 设置主题公钥
        SubjectPublicKeyInfo subjectPublicKeyInfo = certificateHolder.getSubjectPublicKeyInfo();
        ASN1BitString publicKeyData = subjectPublicKeyInfo.getPublicKeyData();
        // The hex covers only the subjectPublicKey BIT STRING, not the algorithm identifier around
        // it.
        certBean.setPublicKey(Hex.toHexString(publicKeyData.getBytes()));
        // 公钥模数: key size in bits (RSA modulus, EC field, else the raw key, e.g. Ed25519)
        AsymmetricKeyParameter keyParams = PublicKeyFactory.createKey(subjectPublicKeyInfo);
        // Worked values: a 2048-bit RSA modulus gives "2048", a key on a 256-bit prime curve gives
        // "256", and a 32-byte raw key gives 32 * 8 = "256".
        certBean.setPublicKeyNum(String.valueOf(keyParams instanceof RSAKeyParameters
                ? ((RSAKeyParameters) keyParams).getModulus().bitLength()
                : keyParams instanceof ECKeyParameters
                ? ((ECKeyParameters) keyParams).getParameters().getCurve().getFieldSize()
                : publicKeyData.getOctets().length * 8));

        // 公钥类型
        AlgorithmIdentifier algorithm = subjectPublicKeyInfo.getAlgorithm();
        ASN1ObjectIdentifier keyAlgorithm = algorithm.getAlgorithm();
        ASN1Encodable keyParameter = algorithm.getParameters();
        String algor = null;
        // An absent parameter, or one that prints as "NULL" (as the ASN.1 NULL that RSA keys carry
        // does), means the key algorithm OID names the type. Otherwise the parameter string is
        // used, which for EC keys is the named curve OID.
        if (keyParameter == null || keyParameter.toString().equalsIgnoreCase("NUll")) {
            algor = EncryptionAlgorithms.getAlgorithm(keyAlgorithm.toString());
        } else {
            algor = EncryptionAlgorithms.getAlgorithm(keyParameter.toString());
        }
        certBean.setKeyType(algor);

        // Each block below runs only when its extension OID is in this list, so a certificate
        // without that extension leaves the matching CertBean field unset.
        List<?> exts = certificateHolder.getExtensionOIDs();

        // 获取密钥用法
        if (exts.contains(Extension.keyUsage)) {
            org.bouncycastle.asn1.x509.Extension keyUsage = certificateHolder.getExtension(Extension.keyUsage);
            // The readable text for each of these four extensions is produced by CertExtension and
            // stored as it returns it.
            String certUsage = CertExtension.parseKeyUsage(keyUsage);
            certBean.setKeyUsage(certUsage);
        }

        // 获取扩展密钥用法extendedKeyUsage
        if (exts.contains(Extension.extendedKeyUsage)) {
            org.bouncycastle.asn1.x509.Extension extKeyUsageExt = certificateHolder.getExtension(Extension.extendedKeyUsage);
            String certKeyUsageExt = CertExtension.parseExtendedKeyUsage(extKeyUsageExt);
            certBean.setExtendedKeyUsage(certKeyUsageExt);
        }

        // 获取cRLDistributionPoints
        if (exts.contains(Extension.cRLDistributionPoints)) {
            org.bouncycastle.asn1.x509.Extension crl = certificateHolder.getExtension(Extension.cRLDistributionPoints);
            String crlUrl = CertExtension.parseCRL(crl);
            certBean.setCrl(crlUrl);
        }

        // 获取authorityInfoAccess
        if (exts.contains(Extension.authorityInfoAccess)) {
            org.bouncycastle.asn1.x509.Extension ext = certificateHolder.getExtension(Extension.authorityInfoAccess);
            String ocsp = CertExtension.parseAuthorityInfoAccess(ext);
            certBean.setOcsp(ocsp);
        }

        // 获取subjectKeyIdentifier
        if (exts.contains(Extension.subjectKeyIdentifier)) {
            org.bouncycastle.asn1.x509.Extension sKi = certificateHolder.getExtension(Extension.subjectKeyIdentifier);
            // The extension value wraps the DER of a KeyIdentifier, which is itself an OCTET
            // STRING, so there are two layers to peel. A 20-byte identifier gives 40 hex
            // characters.
            ASN1OctetString extnValue = sKi.getExtnValue();
            // The whole key identifier, taken out of the OCTET STRING that the extension value holds.
            certBean.setSubjectKeyIdentifier(HexUtil.encodeHexStr(ASN1OctetString.getInstance(extnValue.getOctets()).getOctets()));
        }

        // 获取authorityKeyIdentifier
        if (exts.contains(Extension.authorityKeyIdentifier)) {
            org.bouncycastle.asn1.x509.Extension authKey = certificateHolder.getExtension(Extension.authorityKeyIdentifier);
            // getParsedValue decodes the extension value into the AuthorityKeyIdentifier SEQUENCE,
            // whose keyIdentifier field is optional.
            byte[] octets = AuthorityKeyIdentifier.getInstance(authKey.getParsedValue()).getKeyIdentifier();
            // The whole keyIdentifier field; left unset when the extension holds only issuer and serial.
            if (octets != null) {
                certBean.setAuthorityKeyIdentifier(HexUtil.encodeHexStr(octets));
            }

        }

        //获取基本约束
        if (exts.contains(Extension.basicConstraints)) {
            org.bouncycastle.asn1.x509.Extension basic = certificateHolder.getExtension(Extension.basicConstraints);
            BasicConstraints instance = BasicConstraints.getInstance(basic.getParsedValue());
            // It gives, for example, "Subject Type=CA,\nPath Length Constraint=0", or "Subject
            // Type=End Entity,\nPath Length Constraint=None" when cA is false and no path length
            // is given.
            StringBuffer sb = new StringBuffer();
            boolean ca = instance.isCA();
            BigInteger pathLenConstraint = instance.getPathLenConstraint();
            sb.append("Subject Type=");
            if (ca){
                sb.append("CA");
            }else {
                sb.append("End Entity");
            }
            sb.append(",\n");
            sb.append("Path Length Constraint=");
            if (pathLenConstraint == null){
                sb.append("None");
            }else {
                sb.append(pathLenConstraint.toString());
            }
            certBean.setBasicConstraints(sb.toString());
        }

        // 获取certificatePolicies
        if (exts.contains(Extension.certificatePolicies)) {
            org.bouncycastle.asn1.x509.Extension certPoli= certificateHolder.getExtension(Extension.certificatePolicies);
            CertificatePolicies instance = CertificatePolicies.getInstance(certPoli.getParsedValue());
            PolicyInformation[] policyInformation = instance.getPolicyInformation();
            StringBuffer sb = new StringBuffer();
            // Only the qualifiers are written out; the policy OIDs themselves never reach the
            // string, so a policy without qualifiers adds nothing.
            for (PolicyInformation information : policyInformation) {
                ASN1Sequence policyQualifiers = information.getPolicyQualifiers();
                if (policyQualifiers != null) {
                    Enumeration secEnum = policyQualifiers.getObjects();
                    while (secEnum.hasMoreElements()) {
                        ASN1Primitive seqObj = (ASN1Primitive) secEnum.nextElement();
                        if (seqObj != null && seqObj instanceof ASN1Sequence) {
                            Enumeration enumer = ((ASN1Sequence) seqObj).getObjects();
                            while (enumer.hasMoreElements()) {
                                ASN1Primitive primitive = (ASN1Primitive) enumer.nextElement();
                                // Each qualifier is a SEQUENCE of a qualifier OID and a value.
                                // Dropping the OID keeps just the value, such as a CPS URI string,
                                // in its toString form followed by ",\n".
                                if (!(primitive instanceof ASN1ObjectIdentifier)) {
                                    sb.append(primitive);
                                    sb.append(",\n");
                                }
                            }
                        }else {
                            // An element that is not a SEQUENCE is written whole in its toString
                            // form.
                            sb.append(seqObj);
                            sb.append(",\n");
                        }
                    }
                }
            }
            // 去掉末尾的分隔符，无限定符时保持为空
            int lastComma = sb.lastIndexOf(",");
            // For example, "a,\nb,\n" is cut at its last comma to give "a,\nb", and an empty
            // buffer stays "".
            String certificatePoliciesStr = lastComma < 0 ? sb.toString() : sb.substring(0, lastComma);
            certBean.setCertPolicy(certificatePoliciesStr);
        }
        return certBean;
    }

    /**
     * 获取X509证书公钥信息
     */
    public static String getCertPublicKey(byte[] certificate) throws IOException {
        // The result is the Base64 of the raw subjectPublicKey bits, not of the full
        // SubjectPublicKeyInfo. For RSA this is the DER RSAPublicKey, and for EC it is the encoded
        // point, for example 65 bytes starting with 04 on a 256-bit curve.
        X509CertificateHolder certificateHolder = new X509CertificateHolder(certificate);
        // 设置主题公钥
        SubjectPublicKeyInfo subjectPublicKeyInfo = certificateHolder.getSubjectPublicKeyInfo();
        ASN1BitString publicKeyData = subjectPublicKeyInfo.getPublicKeyData();

        return Base64.toBase64String(publicKeyData.getOctets());
    }

    /**
     * Takes the text before the first "WITH" after upper-casing, so "SHA256withRSA" gives
     * "SHA256". It returns null for empty input and for names with no "WITH", such as "ED25519" or
     * "srsaOAEPEncryptionSET".
     */
    public static String getDigestAlgEn(String alg) {
        final String with = "WITH" ;

        if (StringUtils.isEmpty(alg)) {
            return null;
        }
        String upperAlg = StringUtils.upperCase(alg);
        if (upperAlg.contains(with)) {
            return upperAlg.substring(0, upperAlg.indexOf(with));
        }
        return null;

    }

    /**
     * Maps a dotted signature algorithm OID to its display name and returns "" when nothing
     * matches. alg must not be null, because the first equals call is made on it.
     */
    public static String getAlgEn(String alg) {
        final String SM3WithSM2Flag = "SM3withSM2" ;
        final String SHA1WithRSAFlag = "SHA1withRSA" ;
        final String SHA224WithRSAFlag = "SHA224withRSA" ;
        final String SHA256WithRSAFlag = "SHA256withRSA" ;
        String algen = "";
        if (alg.equals(GMObjectIdentifiers.sm2sign_with_sm3.toString())) {// "1.2.156.10197.1.501"
            algen = SM3WithSM2Flag;
        } else if (alg.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption.toString())) {
            algen = SHA1WithRSAFlag;
        } else if (alg.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption.toString())) {

            algen = SHA224WithRSAFlag;

        } else if (alg.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption.toString())) {

            algen = SHA256WithRSAFlag;

        } else if (alg.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption.toString())) {

            algen = "SHA384withRSA";

        } else if (alg.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption.toString())) {

            algen = "SHA512withRSA";

        } else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA1.toString())) {

            algen = "SHA1withECDSA";

        } else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA224.toString())) {

            algen = "SHA224withECDSA";

        } else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA256.toString())) {

            algen = "SHA256withECDSA";

        } else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA384.toString())) {

            algen = "SHA384withECDSA";

        } else if (alg.equals(X9ObjectIdentifiers.ecdsa_with_SHA512.toString())) {

            algen = "SHA512withECDSA";

        } else if (alg.equals(PKCSObjectIdentifiers.md2WithRSAEncryption.toString())) {

            // These three names use "With" while the others use "with". getDigestAlgEn upper-cases
            // before it searches, so "MD2WithRSA" still gives "MD2".
            algen = "MD2WithRSA";

        } else if (alg.equals(PKCSObjectIdentifiers.md4WithRSAEncryption.toString())) {

            algen = "MD4WithRSA";

        } else if (alg.equals(PKCSObjectIdentifiers.md5WithRSAEncryption.toString())) {

            algen = "MD5WithRSA";

        } else if (alg.equals(PKCSObjectIdentifiers.srsaOAEPEncryptionSET.toString())) {

            // This name has no "with", so getDigestAlgEn gives null for certificates signed this
            // way.
            algen = "srsaOAEPEncryptionSET";

        } else if (alg.equals("1.3.101.112")) {

            // This name has no "with" either, so the digest algorithm for such certificates is
            // null.
            algen = "ED25519";

        }

        // Since the result is empty rather than null when nothing matches, callers test it with
        // isNotEmpty instead of a null check.
        return algen;
    }
}
