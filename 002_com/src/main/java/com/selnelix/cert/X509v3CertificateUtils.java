/*
 * Issues X.509 v3 certificates signed by an issuer key, and reads fields back out of encoded
 * certificates. A caller sets the issuer public key, the subject public key and either an issuer
 * private key or a key index, through a constructor or the Lombok setters from @Data, and then
 * calls the SM2 or RSA builder method. Each builder wraps the subject key in a
 * SubjectPublicKeyInfo and sets the names, serial and validity. It then applies a JSON array of
 * extensions through addExtension and signs with a content signer chosen by whether
 * issuerPrivateKey is null. The read methods take a Base64 DER certificate and parse it into
 * either a BouncyCastle holder or an ASN.1 certificate structure.
 */
package com.selnelix.cert;

import cn.hutool.core.util.HexUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import lombok.Data;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertPolicyId;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

/**
 *
 * 1,创建证书，支持SM2和RSA证书
 * 2,获取证书信息，支持X509和BouncyCastle中的结构体
 */

@Data
public class X509v3CertificateUtils {

    /**
     * Passed to IssuerInfo together with the issuer name and key index, and hashed as-is by
     * addExtension when building authorityKeyIdentifier.
     */
    byte[] issuerPublicKey;//sm2证书公钥256位,或者rsa公钥
    /**
     * When non-null, both certificate methods sign with this key and the key index no longer picks
     * the signer; when null they sign through issuerKeyIndex.
     */
    byte[] issuerPrivateKey;//sm2证书私钥，或者rsa私钥
    int issuerKeyIndex;//加密卡里sm2私钥位置，或者rsa私钥位置
    /**
     * The SM2 method accepts 64 bytes (X||Y, given a 0x04 prefix before use) or 65 bytes used
     * unchanged. The RSA method puts these bytes unchanged into the key BIT STRING.
     * subjectKeyIdentifier hashes the bytes exactly as stored here.
     */
    byte[] subjectPublicKey;//旨在根据请求主体公钥，生成证书，sm2的话为256位

    /**
     * Leaves issuerPrivateKey null, so both certificate methods take the key-index signer path.
     */
    public X509v3CertificateUtils(byte[] issuerPublicKey,int issuerKeyIndex,byte[] subjectPublicKey){
        this.issuerPublicKey=issuerPublicKey;
        this.issuerKeyIndex=issuerKeyIndex;
        this.subjectPublicKey=subjectPublicKey;
    }

    /**
     * The certificate methods sign with the held private key: the 32-byte SM2 D, or the PKCS#8 DER
     * of an RSA key.
     */
    public X509v3CertificateUtils(byte[] issuerPublicKey,byte[] issuerPrivateKey,byte[] subjectPublicKey){
        // issuerKeyIndex stays 0 here and is still handed to IssuerInfo, but the non-null private
        // key decides the signer.
        this.issuerPublicKey=issuerPublicKey;
        this.issuerPrivateKey = issuerPrivateKey;
        this.subjectPublicKey=subjectPublicKey;
    }

    public X509v3CertificateUtils() {}


    /**
     * 生成SM2证书
     * @param serialNumber 证书序列号
     * @param issuer 签发者
     * @param subject 持有者
     * @param notBefore 起始时间
     * @param notAfter 终止时间
     * @param extensions 扩展项JSON数组
     * @return 生成的证书
     * @throws Exception 生成失败时
     */
    public X509Certificate X509v3SM2Certificate(BigInteger serialNumber, String issuer, String subject, Date notBefore, Date notAfter,String extensions) throws Exception
    {
        // Security.addProvider does nothing and returns -1 when a provider named BC is already
        // installed, so repeated calls keep one entry. The registration is needed by the
        // converter's setProvider("BC") at the end of the method.
        Security.addProvider(new BouncyCastleProvider());
        // IssuerInfo supplies both the issuer X500 name used by the builder and the SM2 issuer key
        // split into X and Y below.
        IssuerInfo issuerInfo=new IssuerInfo(issuer,issuerPublicKey,issuerKeyIndex);
        //添加x9.62的公钥证书信息
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,GMObjectIdentifiers.sm2p256v1);
        // The subject key is stored as an uncompressed point. Sixty-four raw bytes X||Y get the
        // 0x04 marker, so byte 0 becomes 0x04 and bytes 1 to 64 hold the coordinates. A 65-byte
        // key is taken as already marked, and any other length throws.
        byte[] pubKey=new byte[65];
        if(subjectPublicKey.length==64){
            pubKey =new byte[65];
            pubKey[0]=0x04;
            System.arraycopy(subjectPublicKey,0,pubKey,1,64);
        }
        else if(subjectPublicKey.length==65){
            pubKey =subjectPublicKey;
        }else {
            throw new Exception("Key Size Error!");
        }
        // The algorithm identifier names id-ecPublicKey with sm2p256v1 as its parameter; this
        // parameter is how a verifier learns the curve of the subject key.
        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, pubKey);

        //初始化构造类,用于生成证书
        X509v3CertificateBuilder x509v3CertificateBuilder = new X509v3CertificateBuilder(issuerInfo.getIssuer(), serialNumber, notBefore, notAfter, new X500Name(subject), subjectPublicKeyInfo);

        //使用签发者密钥签名，生成签名数据
        byte[] issuerX = Arrays.copyOfRange(issuerInfo.getIssuerSM2PublicKey(), 0, 32);
        // The issuer key returned by IssuerInfo must have X in bytes 0 to 31 and Y in bytes 32 to
        // 63, with no 0x04 prefix ahead of them.
        byte[] issuerY = Arrays.copyOfRange(issuerInfo.getIssuerSM2PublicKey(), 32, 64);
        // Both signer forms receive the issuer X and Y. The first signs with the held private key
        // from the three-array constructor, the second with the key index.
        ContentSigner cs = issuerPrivateKey != null
                ? new ZaykContentSignerSM2(issuerX, issuerY, issuerPrivateKey)
                : new ZaykContentSignerSM2(issuerX, issuerY, issuerKeyIndex);

        // fastjson returns null for a null or empty string, and "[]" gives an empty array; in all
        // three cases addExtension is skipped and the certificate carries no extensions.
        JSONArray array = JSONArray.parseArray(extensions);
        // Extensions must reach the builder before build(cs) below, because build fixes the
        // to-be-signed content that the signer covers.
        if(array!=null&&array.size()>0)
            addExtension(x509v3CertificateBuilder,issuerPublicKey,subjectPublicKey,extensions);

        //生成证书
        X509Certificate cert = new JcaX509CertificateConverter()
                .setProvider("BC").getCertificate(x509v3CertificateBuilder.build(cs));

        // The result is a JCA X509Certificate produced by the BC converter, so a verifier needs
        // SM2 support to check its signature.
        return cert;
    }

    /**
     * 生成RSA证书
     * @param serialNumber 证书序列号
     * @param issuer 签发者
     * @param subject 持有者
     * @param notBefore 起始时间
     * @param notAfter 终止时间
     * @param extensions 扩展项JSON数组
     * @return 生成的证书
     * @throws Exception 生成失败时
     */
    public X509Certificate X509v3RSACertificate(BigInteger serialNumber, String issuer, String subject, Date notBefore, Date notAfter,String extensions) throws Exception
    {
        // Same provider registration as the SM2 method; the BC converter at the end depends on it.
        Security.addProvider(new BouncyCastleProvider());
        // For RSA, IssuerInfo is used only for the issuer name; the key index is passed even when
        // a private key does the signing.
        IssuerInfo issuerInfo=new IssuerInfo(issuer,issuerPublicKey,issuerKeyIndex);
        //添加RSA的公钥证书信息
        AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
        // The subject bytes go directly into the BIT STRING under rsaEncryption, so they must
        // already be the DER RSAPublicKey (modulus and exponent), not a full SubjectPublicKeyInfo.
        byte[] pubKey=subjectPublicKey;
        // In the signer below, a held private key is decoded from PKCS#8 DER by the default JCA
        // RSA KeyFactory, which throws InvalidKeySpecException when the bytes are not valid
        // PKCS#8.
        SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, pubKey);

        //初始化构造类,用于生成证书
        X509v3CertificateBuilder x509v3CertificateBuilder = new X509v3CertificateBuilder(issuerInfo.getIssuer(), serialNumber, notBefore, notAfter, new X500Name(subject), subjectPublicKeyInfo);

        //使用签发者密钥签名，生成签名数据
        ContentSigner cs = issuerPrivateKey != null
                ? new ContentSignerRSA(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(issuerPrivateKey)))
                : new ContentSignerRSA(issuerKeyIndex);

        // The extension step sits after the signer and before build(cs), the same order as in the
        // SM2 method.
        JSONArray array = JSONArray.parseArray(extensions);
        if(array!=null&&array.size()>0)
            addExtension(x509v3CertificateBuilder,issuerPublicKey,subjectPublicKey,extensions);

        //生成证书
        X509Certificate cert = new JcaX509CertificateConverter()
                .setProvider("BC").getCertificate(x509v3CertificateBuilder.build(cs));

        return cert;
    }

    /**
     * Walks the JSON array in order. Each element needs name, critical and value: a missing name
     * throws NullPointerException at the first equals, and a missing critical throws when the
     * Boolean is unboxed. Names matched by no branch are skipped without error. Each branch
     * encodes the extension's DER, wraps it in an Extension and then passes the OID, criticality
     * and reparsed value to the builder. The builder rejects a second extension with the same OID,
     * so a duplicate name throws. The key parameters shadow the fields, and both callers pass the
     * fields.
     */
    private void addExtension(X509v3CertificateBuilder x509v3CertificateBuilder,byte[] issuerPublicKey,byte[] subjectPublicKey,String extensions) throws Exception {
        JSONArray array = JSONArray.parseArray(extensions);
        for(int i=0;i<array.size();i++){
            // An element that is not a JSON object fails this cast with ClassCastException.
            JSONObject jsonObject = (JSONObject)array.get(i);
            String name = jsonObject.getString("name");
            boolean critical = jsonObject.getBoolean("critical");
            String value = jsonObject.getString("value");

            //按名称添加对应的扩展项
            if(name.equals("authorityKeyIdentifier")){
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey);
                SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier,  issuerPublicKey);
                DigestCalculator calculator = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
                X509ExtensionUtils extensionUtils = new X509ExtensionUtils(calculator);
                // createAuthorityKeyIdentifier takes the SHA-1 of the key bits alone, giving a
                // 20-byte keyIdentifier. The id-ecPublicKey wrapper does not enter the hash, so an
                // RSA issuer key goes through the same path.
                byte[] encoded = extensionUtils.createAuthorityKeyIdentifier(subjectPublicKeyInfo).getEncoded();

                Extension extension = new Extension(Extension.authorityKeyIdentifier, critical, new DEROctetString(encoded));
                // Reading back the Extension's octets yields the DER built above. fromByteArray is
                // inherited from ASN1Primitive, so it returns whatever type the bytes encode, such
                // as the BIT STRING of keyUsage or the INTEGER of inhibitAnyPolicy, not only a
                // sequence.
                x509v3CertificateBuilder.addExtension(extension.getExtnId(), extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }else if(name.equals("subjectKeyIdentifier")) {
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey);
                // The field is hashed as stored. For a 64-byte SM2 key the identifier therefore
                // covers X||Y without the 0x04 byte that the certificate itself holds.
                SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier,  subjectPublicKey);
                DigestCalculator calculator = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
                X509ExtensionUtils extensionUtils = new X509ExtensionUtils(calculator);
                byte[] encoded = extensionUtils.createSubjectKeyIdentifier(subjectPublicKeyInfo).getEncoded();

                Extension extension = new Extension(Extension.subjectKeyIdentifier, critical, new DEROctetString(encoded));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(), extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("keyUsage")) {
                // value is a comma list of integers ORed together, so "128, 32" yields 160.
                // KeyUsage takes that int as its bit mask, in which BouncyCastle defines
                // digitalSignature as 128 and keyEncipherment as 32.
                String[] str = value.split(",");
                int usage=0;
                for(String s:str){
                    // An empty or non-numeric entry throws NumberFormatException; trim lets spaces
                    // after the commas through.
                    usage|=Integer.parseInt(s.trim());
                }
                //digitalSignature(0)|nonRepudiation(1)|keyEncipherment(2)|dataEncipherment(3)|keyAgreement(4)|
                //keyCertSign(5)|cRLSign(6)|encipherOnly(7)|decipherOnly(8).("digitalSignature, keyEncipherment or keyAgreement") is present
                Extension extension = new Extension(Extension.keyUsage,  critical,  new DEROctetString(new KeyUsage(usage)));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(), extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if (name.equals("privateKeyUsagePeriod")) {
                // value holds two yyyy-MM-dd dates separated by a comma: notBefore first, then
                // notAfter.
                String[] split = value.split(",");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // A value without a comma throws ArrayIndexOutOfBoundsException on split[1]. Each
                // date is parsed as midnight in the JVM default time zone and then written as
                // GeneralizedTime.
                Date notBefore=simpleDateFormat.parse(split[0]);
                Date notAfter = simpleDateFormat.parse(split[1]);

                ASN1EncodableVector aevPriKeyUsagePeriod = new ASN1EncodableVector();
                if (notBefore != null) {
                    DERGeneralizedTime notBeforeKey = new DERGeneralizedTime(notBefore);
                    // Implicit tag [0] (explicit flag false) marks notBefore and tag [1] below
                    // marks notAfter, matching the field order of PrivateKeyUsagePeriod.
                    DERTaggedObject dtoNotBeforeKey = new DERTaggedObject(false, 0, notBeforeKey);
                    aevPriKeyUsagePeriod.add(dtoNotBeforeKey);
                }

                if (notAfter != null) {
                    DERGeneralizedTime notAfterKey = new DERGeneralizedTime(notAfter);
                    DERTaggedObject dtoNotAfterKey = new DERTaggedObject(false, 1, notAfterKey);
                    aevPriKeyUsagePeriod.add(dtoNotAfterKey);
                }

                // getInstance reads the tagged sequence back as the typed object, which is then
                // encoded inside the octet string.
                PrivateKeyUsagePeriod privateKeyUsagePeriod = PrivateKeyUsagePeriod.getInstance(new DERSequence(aevPriKeyUsagePeriod));
                Extension extension = new Extension(Extension.privateKeyUsagePeriod,  critical,  new DEROctetString(privateKeyUsagePeriod));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if (name.equals("certificatePolicies")) {
                //证书策略信息，未指定策略时使用anyPolicy
                String cpid = null;
                ASN1EncodableVector policyQualifiers = new ASN1EncodableVector();
                // PolicyQualifierInfo(String) builds a CPS qualifier, so value is written as the
                // CPS pointer, an IA5String under id-qt-cps.
                PolicyQualifierInfo qualifierInfo = new PolicyQualifierInfo(value);
                policyQualifiers.add(qualifierInfo);
                ASN1ObjectIdentifier policyOid = null;
                // cpid is set to null just above, so the anyPolicy branch runs and the single
                // policy carries the one CPS qualifier.
                if(cpid!=null&&cpid!="")
                    policyOid = new ASN1ObjectIdentifier(cpid);
                else
                    policyOid = new ASN1ObjectIdentifier("2.5.29.32.0");
                PolicyInformation policyInfo = new PolicyInformation(policyOid,new DERSequence(policyQualifiers));

                Extension extension = new Extension(Extension.certificatePolicies,  critical,  new CertificatePolicies(policyInfo).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("policyMappings")){
                // value is "issuerPolicies,subjectPolicies", each a semicolon list of OIDs. For
                // example "1.2.3;1.2.4,1.3.5;1.3.6" maps 1.2.3 to 1.3.5 and 1.2.4 to 1.3.6.
                String[] split = value.split(",");
                String[] issuerDomainPolicy=split[0].split(";");
                String[] subjectDomainPolicy=split[1].split(";");

                // The two lists must be the same length because mappings are paired by position.
                if(issuerDomainPolicy.length!=subjectDomainPolicy.length)
                    throw  new IOException("issuerDomainPolicy.length("+issuerDomainPolicy.length+")!=subjectDomainPolicy.length("+subjectDomainPolicy.length+")");
                CertPolicyId[] cpidIssue=new CertPolicyId[issuerDomainPolicy.length];
                CertPolicyId[] cpidSubject=new CertPolicyId[subjectDomainPolicy.length];
                // A malformed OID string makes ASN1ObjectIdentifier throw
                // IllegalArgumentException.
                for(int j=0;j<cpidIssue.length;j++){
                    cpidIssue[j]=CertPolicyId.getInstance(new ASN1ObjectIdentifier(issuerDomainPolicy[j]));
                    cpidSubject[j]=CertPolicyId.getInstance(new ASN1ObjectIdentifier(subjectDomainPolicy[j]));
                }
                Extension extension = new Extension(Extension.policyMappings,  critical,  new PolicyMappings(cpidIssue,cpidSubject).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("subjectAltName")){
                // value is "tag,name" with the numeric GeneralName tag first, such as 2 for a
                // dNSName or 1 for an rfc822Name; one name is written. A comma inside the name
                // cuts it off, because only split[1] is used.
                String[] split = value.split(",");
                int[] tags= new int[]{Integer.parseInt(split[0])};
                String[] name1=new String[]{split[1]};
                if(tags.length!=name1.length)
                    throw new IOException("tag.length("+tags.length+")!=name.length("+name1.length+")");
                GeneralName[] gns=new GeneralName[tags.length];
                for(int j=0;j<gns.length;j++){
                    // GeneralName(int, String) converts the text by tag (an OID for tag 8, an X500
                    // name for 4, address octets for 7) and throws IllegalArgumentException for
                    // tags it cannot build from a string.
                    gns[j]=new GeneralName(tags[j],name1[j]);
                }
                Extension extension = new Extension(Extension.subjectAlternativeName,  critical,  new GeneralNames(gns).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("issuerAltName")){
                // Same "tag,name" layout as subjectAltName, written under the issuer alternative
                // name OID.
                String[] split = value.split(",");
                int[] tags= new int[]{Integer.parseInt(split[0])};
                String[] name1=new String[]{split[1]};
                if(tags.length!=name1.length)
                    throw new IOException("tag.length("+tags.length+")!=name.length("+name1.length+")");
                GeneralName[] gns=new GeneralName[tags.length];
                for(int j=0;j<gns.length;j++){
                    gns[j]=new GeneralName(tags[j],name1[j]);
                }
                Extension extension = new Extension(Extension.issuerAlternativeName,  critical,  new GeneralNames(gns).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("sujectDirectorAttributes")) {
                // value is "oid,text". It yields one attribute whose type is the OID and whose
                // single value is the text as an IA5String inside a SET.
                String[] split = value.split(",");
                String[] typeid = new String[]{split[0]};
                String[] typeValue = new String[]{split[1]};
                if(typeid.length!=typeValue.length)
                    throw new IOException("typeid.length("+typeid.length+")!=typeValue.length("+typeValue.length+")");

                // A Vector is used because that is the collection type the
                // SubjectDirectoryAttributes constructor takes.
                Vector<Attribute> attributes = new Vector<Attribute>();
                Attribute attr =null;
                DERSet attrv =null;
                for(int j=0;j<typeid.length;j++){
                    attrv = new DERSet(new DERIA5String(typeValue[j]));
                    attr = new Attribute(new ASN1ObjectIdentifier(typeid[j]), attrv);
                    attributes.add(attr);
                }

                Extension extension = new Extension(Extension.subjectDirectoryAttributes,  critical,  new SubjectDirectoryAttributes(attributes).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("basicConstraints")) {
                // BasicConstraints(int) marks the subject as a CA with this pathLenConstraint, so
                // every certificate given this extension gets cA true. For example, "0" lets it
                // sign only end-entity certificates.
                int pathLen = Integer.parseInt(value);

                Extension extension = new Extension(Extension.basicConstraints,  critical,  new BasicConstraints(pathLen).toASN1Primitive().getEncoded());
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("nameConstraints")){
                // value is "permitlen,tag,name,min,max" and describes one subtree. For example,
                // "1,2,<host>,0,-1" gives a permitted dNSName subtree with minimum 0 and no
                // maximum.
                String[] split=value.split(",");
                int permitlen =Integer.parseInt(split[0]);
                int[] tag=new int[]{Integer.parseInt(split[1])};
                String[] names=new String[]{split[2]};
                int[] min=new int[]{Integer.parseInt(split[3])};
                int[] max=new int[]{Integer.parseInt(split[4])};
                if(tag.length!=names.length||tag.length!=min.length||tag.length!=max.length){
                    throw new IOException("tag.length("+tag.length+")!=name.length("+names.length+")!=min.length("+min.length+")!=max.length("+max.length+")");
                }
                // With one subtree, permitlen may be only 0 or 1; a larger count throws here, and
                // a negative one fails with NegativeArraySizeException when the arrays are
                // created.
                if(tag.length<permitlen)
                    throw new IOException("tag.length("+tag.length+")<permitlen("+permitlen+")");
                GeneralSubtree[] permitted;
                GeneralSubtree[] excluded;
                // permitlen 1 gives permitted[1] and excluded[0]; permitlen 0 gives permitted[0]
                // and excluded[1].
                permitted = new GeneralSubtree[permitlen];
                excluded= new GeneralSubtree[tag.length-permitlen];
                BigInteger bimin = null;
                BigInteger bimax = null;
                for(int j=0;j<permitlen;j++){
                    bimin=null;
                    bimax = null;
                    // -1 leaves a bound null, so that field is left out of the GeneralSubtree
                    // encoding.
                    if(min[j]!=-1)
                        bimin = BigInteger.valueOf(min[j]);
                    if(max[j]!=-1)
                        bimax = BigInteger.valueOf(max[j]);
                    permitted[j] = new GeneralSubtree(new GeneralName(tag[j], names[j]), bimin, bimax);
                }
                // With one entry and permitlen 0 this loop runs once, for j = 0, and fills
                // excluded[0]; with permitlen 1 its bound is 0 and it does not run.
                for(int j=permitlen;j<tag.length-permitlen;j++){
                    bimin=null;
                    bimax = null;
                    if(min[j]!=-1)
                        bimin = BigInteger.valueOf(min[j]);
                    if(max[j]!=-1)
                        bimax = BigInteger.valueOf(max[j]);
                    excluded[j-permitlen] = new GeneralSubtree(new GeneralName(tag[j], names[j]), bimin, bimax);
                }

                // An empty subtree list is left out, since GeneralSubtrees must hold at least one.
                Extension extension = new Extension(Extension.nameConstraints,  critical,  new NameConstraints(permitted.length>0?permitted:null,excluded.length>0?excluded:null).toASN1Primitive().getEncoded());
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("policyConstraints")){
                // value is "requireExplicitPolicy,inhibitPolicyMapping", and -1 leaves either
                // field out. For example, "0,-1" writes requireExplicitPolicy 0 alone.
                String[] split=value.split(",");
                int requireExplicitPolicyMapping =Integer.parseInt(split[0]);
                int inhibitPolicyMapping=Integer.parseInt(split[1]);
                BigInteger birequireExplicitPolicyMapping=null;
                BigInteger biinhibitPolicyMapping=null;
                if(requireExplicitPolicyMapping!=-1)
                    birequireExplicitPolicyMapping=BigInteger.valueOf(requireExplicitPolicyMapping);
                if(inhibitPolicyMapping!=-1)
                    biinhibitPolicyMapping=BigInteger.valueOf(inhibitPolicyMapping);
                Extension extension = new Extension(Extension.policyConstraints,  critical,new PolicyConstraints(birequireExplicitPolicyMapping,biinhibitPolicyMapping).toASN1Primitive().getEncoded());
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            //扩展项-2.5.29.31
            else if(name.equals("CRLDistributionPoints")) {
                // Only the URI comes from value. reasons stays -1 and cRLIssuerName stays null, so
                // the single DistributionPoint holds a fullName URI with no reasons and no
                // cRLIssuer.
                int distributionPointTag = GeneralName.uniformResourceIdentifier;
                String distributionPointName = value;
                int reasons = -1;

                int cRLIssuerNameTag = GeneralName.directoryName;
                String cRLIssuerName = null;

                DistributionPointName distributionPoint = null;
                if (distributionPointName != null && distributionPointName != "") {
                    distributionPoint = new DistributionPointName(new GeneralNames(
                            new GeneralName(distributionPointTag, distributionPointName)
                    ));
                }
                ReasonFlags rf = null;
                if (reasons != -1) {
                    rf = new ReasonFlags(reasons);
                }

                GeneralNames cRLIssuer = null;
                if (cRLIssuerName != null && cRLIssuerName != "") {
                    cRLIssuer = new GeneralNames(new GeneralName(cRLIssuerNameTag, cRLIssuerName));
                }

                // CRLDistPoint encodes this one-element array as a SEQUENCE OF DistributionPoint.
                DistributionPoint[] points = new DistributionPoint[1];
                points[0] = new DistributionPoint(distributionPoint, rf, cRLIssuer);

                Extension extension = new Extension(Extension.cRLDistributionPoints,  critical,  new CRLDistPoint(points).toASN1Primitive().getEncoded());
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            //扩展项-2.5.29.54
            else if(name.equals("inhibitAnyPolicy")){
                // value is the SkipCerts count, written as a bare INTEGER. For example, "0" means
                // anyPolicy is not honoured in certificates below this one.
                int skipCerts =Integer.parseInt(value);
                Extension extension = new Extension(Extension.inhibitAnyPolicy,  critical, new ASN1Integer(skipCerts).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            //扩展项-2.5.29.46
            else if(name.equals("freshCRL")){
                // This writes the freshestCRL extension with the same single-URI layout and no
                // cRLIssuer.
                int distributionPointTag = GeneralName.uniformResourceIdentifier;
                String distributionPointName = value;
                int reasons = -1;

                int cRLIssuerNameTag = GeneralName.directoryName;
                String cRLIssuerName = null;

                DistributionPointName distributionPoint = null;
                if (distributionPointName != null && distributionPointName != "") {
                    distributionPoint = new DistributionPointName(new GeneralNames(
                            new GeneralName(distributionPointTag, distributionPointName)
                    ));
                }
                ReasonFlags rf = null;
                if (reasons != -1) {
                    rf = new ReasonFlags(reasons);
                }

                GeneralNames cRLIssuer = null;
                if (cRLIssuerName != null && cRLIssuerName != "") {
                    cRLIssuer = new GeneralNames(new GeneralName(cRLIssuerNameTag, cRLIssuerName));
                }

                DistributionPoint[] points = new DistributionPoint[1];
                points[0] = new DistributionPoint(distributionPoint, rf, cRLIssuer);

                Extension extension = new Extension(Extension.freshestCRL,  critical,  new CRLDistPoint(points).toASN1Primitive().getEncoded());
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("residenterCardNumber")){
                // value is "type,text"; the integer and the string go to IdentifyCode, and the
                // encoding is stored under GMExtensionID.identifyCode.
                String[] split = value.split(",");
                int type=Integer.parseInt(split[0]);
                String values= split[1];

                Extension extension = new Extension(GMExtensionID.identifyCode,  critical,  new IdentifyCode(type,values).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("insuranceNumber")){
                // The value is written as a PrintableString. DERPrintableString(String) does not
                // check the character set, so characters outside it are stored as given.
                Extension extension = new Extension(GMExtensionID.insuranceNumber,  critical,  new DERPrintableString(value).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("OrganizationCode")){
                // Same PrintableString layout as insuranceNumber, under the organizationCode OID.
                Extension extension = new Extension(GMExtensionID.organizationCode,  critical,  new DERPrintableString(value).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            else if(name.equals("TaxationNumber")){
                // Same PrintableString layout again, under the taxationNumber OID.
                Extension extension = new Extension(GMExtensionID.taxationNumber,  critical,  new DERPrintableString(value).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            //扩展项1.3.6.1.5.5.7.1.1
            else if(name.equals("authorityInfoAccess")){
                // value becomes one caIssuers access location given as a URI; no OCSP entry is
                // written.
                GeneralName generalName = new GeneralName(GeneralName.uniformResourceIdentifier, value);
                AccessDescription accessDescription = new AccessDescription(AccessDescription.id_ad_caIssuers,generalName);

                ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
                asn1EncodableVector.add(accessDescription);
                // The access descriptions are wrapped in a DERSequence, matching the
                // AuthorityInfoAccessSyntax SEQUENCE OF AccessDescription.
                Extension extension = new Extension(Extension.authorityInfoAccess,  critical,  new DERSequence(asn1EncodableVector).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(), ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
            //扩展项1.3.6.1.5.5.7.1.11
            else if(name.equals("subjectInfoAccess")){
                // Like authorityInfoAccess, this writes one caIssuers entry with the value as its URI.
                Extension extension = new Extension(Extension.subjectInfoAccess,  critical,  new DERSequence(new AccessDescription(AccessDescription.id_ad_caIssuers,
                        new GeneralName(GeneralName.uniformResourceIdentifier, value))).toASN1Primitive().getEncoded("DER"));
                x509v3CertificateBuilder.addExtension(extension.getExtnId(),extension.isCritical(),
                        ASN1Sequence.fromByteArray(extension.getExtnValue().getOctets()));
            }
        }
    }

    /**
     * Returns the serial as hex built from its magnitude bytes.
     */
    public String getSerialNumber(String certificate) throws Exception {
        X509CertificateHolder certificateHolder = getCertificate(certificate);
        BigInteger serialNumber = certificateHolder.getSerialNumber();
        // asUnsignedByteArray drops the sign byte that toByteArray would add, so serial 255 gives
        // FF rather than 00 FF. HexUtil writes lowercase by default, so the result is "ff".
        byte[] bytes = BigIntegers.asUnsignedByteArray(serialNumber);
        return HexUtil.encodeHexStr(bytes);
    }

    /**
     * Decimal form of the same serial, for example "255", with no padding or sign handling beyond
     * BigInteger's own.
     */
    public String getSerialNumberDec(String certificate) throws Exception {
        X509CertificateHolder certificateHolder = getCertificate(certificate);
        BigInteger serialNumber = certificateHolder.getSerialNumber();
        return String.valueOf(serialNumber);
    }

    /**
     * Parses through the ASN.1 structure rather than the holder. The subject comes out as
     * BouncyCastle's X500Name string, with its RDNs joined by commas.
     */
    public String getSubject(String certificate) throws Exception {
        X509CertificateStructure certInfo = parseX509(certificate);
        return certInfo.getSubject().toString();
    }

    /**
     * The input must be the bare Base64 of the DER certificate; PEM header and footer lines are
     * not stripped here. The holder constructor throws IOException on malformed DER.
     */
    public X509CertificateHolder getCertificate(String certificate) throws Exception {
        byte[] decode = Base64.decode(certificate);
        return new X509CertificateHolder(decode);
    }

    /**
     * Returns only the contents of the subjectPublicKey BIT STRING, without the algorithm
     * identifier. For an SM2 certificate built above that is the 65-byte 0x04||X||Y point; for RSA
     * it is the bytes given as subjectPublicKey.
     */
    public String getPublicKey(String certificate) throws Exception {
        X509CertificateStructure certInfo = parseX509(certificate);
        return Base64.toBase64String(certInfo.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
    }

    private X509CertificateStructure parseX509(String certBase64) throws IOException {
        // Same Base64 rule as getCertificate: the text is decoded as-is before ASN.1 parsing.
        byte[] bytes = Base64.decode(certBase64);
        return parseX509(bytes);
    }

    /**
     * Only the first ASN.1 object is read and any trailing bytes are ignored. Input whose first
     * object is not a SEQUENCE throws ClassCastException at the cast.
     */
    private X509CertificateStructure parseX509(byte[] certData) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certData);
        ASN1InputStream asn1InputStream = new ASN1InputStream(byteArrayInputStream);
        ASN1Sequence seq = (ASN1Sequence)asn1InputStream.readObject();
        return new X509CertificateStructure(seq);
    }

}
