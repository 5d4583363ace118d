/*
 * Turns JSON extension settings into X.509 v3 extensions on a Bouncy Castle
 * X509v3CertificateBuilder. addServerExtension reads a JSON object keyed by extension name, plus a
 * nested "extensionsServer" array of further entries. addExtension reads a JSON array of entries,
 * each naming its extension in "name". Both follow one pattern: parse the entry's settings, build
 * the ASN.1 structure, and wrap it in an Extension with the entry's critical flag. They then give
 * the builder that extension's OID, flag and value, parsed back into an ASN.1 object. The two
 * public key byte arrays feed only the key identifier branches of addServerExtension.
 */
package com.selnelix.cert.maker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnelix.cert.GMExtensionID;
import com.selnelix.cert.IdentifyCode;
import org.bouncycastle.cert.X509ExtensionUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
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
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERVisibleString;
import org.bouncycastle.asn1.misc.MiscObjectIdentifiers;
import org.bouncycastle.asn1.misc.NetscapeCertType;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertPolicyId;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so the class keeps no state between calls; the builder passed in is the
 * only object the methods change.
 */
public class ExtensionsMaker {

	/**
	 * Used only by the error paths of the policy and custom-entry branches in addServerExtension.
	 */
	private static final Logger log = LoggerFactory.getLogger(ExtensionsMaker.class);

	/**
	 * 生成服务器证书扩展项
	 *
	 */
	@SuppressWarnings("deprecation")
	public static void addServerExtension(X509v3CertificateBuilder x509v3CertificateBuilder, byte[] issuerPublicKey,byte[] subjectPublicKey,
										  String extensions)  throws Exception{
		// The input is a JSON object keyed by extension name. For most keys the value is itself a
		// JSON object with "critical" and "value", read back as text by getString and parsed
		// again. Keys not matched below are skipped, and a blank value skips its key too, except
		// for "extensionsServer". Any parse or encoding failure leaves the method, and extensions
		// already added to the builder stay there.
		JSONObject jsonObject = JSONObject.parseObject(extensions);
		Set<String> keys = jsonObject.keySet();
		// Extensions reach the builder in the iteration order of the parsed object's key set,
		// which is not necessarily the order written in the text.
		for(String key:keys){
			String value = jsonObject.getString(key);
			if("keyUsage".equals(key)){//密钥用途
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					// getBoolean returns a Boolean, and unboxing it into a primitive means a
					// missing "critical" field throws a NullPointerException here, unlike the
					// branches that test containsKey first.
					boolean extvalue_critical = json.getBoolean("critical");
					String keyUsage_value = json.getString("value");
					// The value is a comma-separated list of KeyUsage bit values that are ORed
					// together. For example "128, 32" trims to 128 and 32 and gives 160, which is
					// digitalSignature plus keyEncipherment in Bouncy Castle's KeyUsage constants.
					// A repeated value changes nothing, and a non-numeric item throws
					// NumberFormatException.
					String[] str = keyUsage_value.split(",");
					int usage = 0;
					for(String s : str) {
						usage |= Integer.parseInt(s.trim());
					}
					// The KeyUsage is wrapped in an OCTET STRING so the Extension can hold its DER
					// bytes. The next line unwraps those bytes with getOctets and reparses them.
					// fromByteArray is the static parser inherited from the ASN.1 base class, so
					// it returns whatever type the bytes hold, here a BIT STRING. The same call
					// serves every branch of this file.
					Extension extKeyUsage = new Extension(Extension.keyUsage, extvalue_critical, new DEROctetString(new KeyUsage(usage)));
					x509v3CertificateBuilder.addExtension(extKeyUsage.getExtnId(), extKeyUsage.isCritical(),ASN1Sequence.fromByteArray(extKeyUsage.getExtnValue().getOctets()));
				}
			}else if("extendedKeyUsage".equals(key)){//扩展密钥用途
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					boolean extvalue_critical = json.getBoolean("critical");
					String extendedKeyUsage_value = json.getString("value");
					// Names are compared exactly, with no trimming, so the list is written without
					// spaces, such as "id_kp_serverAuth,id_kp_clientAuth".
					String[] str1 = extendedKeyUsage_value.split(",");
					// When "exvalue" is present it holds a JSON array of objects whose "oid"
					// fields add purposes after the named ones. This path builds and adds the
					// extension itself and then continues with the next key, so the plain path
					// below does not run a second time for the same extension.
					if(json.containsKey("exvalue")){
						String exvalue2 = json.getString("exvalue");
						JSONArray jsonArray = JSONObject.parseArray(exvalue2);
						// There is one slot per name plus one per extra OID. For example, two
						// names and an exvalue with one entry give three slots: the names in 0 and
						// 1 and the OID in 2.
						KeyPurposeId[] kpids = new KeyPurposeId[str1.length+jsonArray.size()];
						int kIdx = 0;
						for(;kIdx < str1.length; kIdx++){
							if("id_kp_serverAuth".equals(str1[kIdx])) {
								kpids[kIdx] = KeyPurposeId.id_kp_serverAuth;
							}else if("id_kp_clientAuth".equals(str1[kIdx])) {
								kpids[kIdx] = KeyPurposeId.id_kp_clientAuth;
							}else if("id_kp_codeSigning".equals(str1[kIdx])) {
								kpids[kIdx] = KeyPurposeId.id_kp_codeSigning;
							}else if("id_kp_emailProtection".equals(str1[kIdx])) {
								kpids[kIdx] = KeyPurposeId.id_kp_emailProtection;
							}else if("id_kp_timeStamping".equals(str1[kIdx])) {
								kpids[kIdx] = KeyPurposeId.id_kp_timeStamping;
							}else if("id_kp_OCSPSigning".equals(str1[kIdx])) {
								kpids[kIdx] = KeyPurposeId.id_kp_OCSPSigning;
							}
						}
						// kIdx keeps its value from the loop above, so the extra OIDs fill the
						// slots right after the named purposes.
						for(int k = 0;k<jsonArray.size();k++){
							JSONObject jnumber = jsonArray.getJSONObject(k);
							// new ASN1ObjectIdentifier throws on a string that is not a dotted
							// OID, and that exception leaves the method.
							kpids[kIdx] = KeyPurposeId.getInstance(new ASN1ObjectIdentifier(jnumber.getString("oid")));
							kIdx ++;
						}
						Extension extKeyUsage = new Extension(Extension.extendedKeyUsage, extvalue_critical, new DEROctetString(new ExtendedKeyUsage(kpids)));
						x509v3CertificateBuilder.addExtension(extKeyUsage.getExtnId(), extKeyUsage.isCritical(),ASN1Sequence.fromByteArray(extKeyUsage.getExtnValue().getOctets()));
						continue;
					}
					// Without "exvalue" there is exactly one slot per listed name, filled by the
					// same name-to-constant mapping as above.
					KeyPurposeId[] kpids = new KeyPurposeId[str1.length];
					for(int a = 0;a < str1.length; a++){
						if("id_kp_serverAuth".equals(str1[a])) {
							kpids[a] = KeyPurposeId.id_kp_serverAuth;
						}else if("id_kp_clientAuth".equals(str1[a])) {
							kpids[a] = KeyPurposeId.id_kp_clientAuth;
						}else if("id_kp_codeSigning".equals(str1[a])) {
							kpids[a] = KeyPurposeId.id_kp_codeSigning;
						}else if("id_kp_emailProtection".equals(str1[a])) {
							kpids[a] = KeyPurposeId.id_kp_emailProtection;
						}else if("id_kp_timeStamping".equals(str1[a])) {
							kpids[a] = KeyPurposeId.id_kp_timeStamping;
						}else if("id_kp_OCSPSigning".equals(str1[a])) {
							kpids[a] = KeyPurposeId.id_kp_OCSPSigning;
						}
					}
					Extension extKeyUsage = new Extension(Extension.extendedKeyUsage, extvalue_critical, new DEROctetString(new ExtendedKeyUsage(kpids)));

					x509v3CertificateBuilder.addExtension(extKeyUsage.getExtnId(), extKeyUsage.isCritical(),ASN1Sequence.fromByteArray(extKeyUsage.getExtnValue().getOctets()));
				}
			}else if("authorityKeyIdentifier".equals(key)){//颁发者密钥标识符
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					// issuerPublicKey is read only in this branch, and subjectPublicKey only in
					// the subjectKeyIdentifier branch, so each byte array matters only when its
					// key is present in the input.
					boolean extvalue_critical = json.getBoolean("critical");
					// The raw key bytes are wrapped with the id_ecPublicKey algorithm and no curve
					// parameters. X509ExtensionUtils is then handed a SHA-1 digest calculator.
					AlgorithmIdentifier algorithmIdentifier=new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey);
					System.out.println("Hex:"+Hex.toHexString(issuerPublicKey));
					//签发者公钥，转成SubjectPublicKeyInfo对象
					SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, issuerPublicKey);
					DigestCalculator digestCalculator=new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
					X509ExtensionUtils x509ExtensionUtils=new X509ExtensionUtils(digestCalculator);
					// The result is an AuthorityKeyIdentifier that holds only the keyIdentifier
					// field, the 20-byte SHA-1 digest; no issuer name or serial number is
					// included.
					byte[] encode = x509ExtensionUtils.createAuthorityKeyIdentifier(subjectPublicKeyInfo).getEncoded();
					// The encoded sequence is wrapped in an OCTET STRING by the Extension and then
					// unwrapped and reparsed for the builder, as in the keyUsage branch.
					Extension extAuthorityKeyIdentifier = new Extension(Extension.authorityKeyIdentifier, extvalue_critical, new DEROctetString(encode));
					x509v3CertificateBuilder.addExtension(extAuthorityKeyIdentifier.getExtnId(), extAuthorityKeyIdentifier.isCritical(),ASN1Sequence.fromByteArray(extAuthorityKeyIdentifier.getExtnValue().getOctets()));
				}
			}else if("subjectKeyIdentifier".equals(key)){//使用者密钥标识符
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);

					boolean extvalue_critical = json.getBoolean("critical");
					AlgorithmIdentifier algorithmIdentifier=new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey);
					//主体公钥，转成SubjectPublicKeyInfo对象
					SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, subjectPublicKey);
					DigestCalculator digestCalculator=new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
					X509ExtensionUtils x509ExtensionUtils=new X509ExtensionUtils(digestCalculator);
					// These are the same steps as for the authority identifier, but with the
					// subject's key. createSubjectKeyIdentifier yields an OCTET STRING of the
					// SHA-1 digest, so the value reparsed for the builder is an OCTET STRING
					// rather than a sequence.
					byte[] encode = x509ExtensionUtils.createSubjectKeyIdentifier(subjectPublicKeyInfo).getEncoded();
					Extension extSubjectKeyIdentifier = new Extension(Extension.subjectKeyIdentifier, extvalue_critical, new DEROctetString(encode));
					x509v3CertificateBuilder.addExtension(extSubjectKeyIdentifier.getExtnId(), extSubjectKeyIdentifier.isCritical(),ASN1Sequence.fromByteArray(extSubjectKeyIdentifier.getExtnValue().getOctets()));
				}
			}else if("basicConstraints".equals(key)){//基本限制
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					// Here a missing "critical" and a false one both give a non-critical
					// extension, so unlike most branches the field is optional.
					boolean extvalue_critical = false;
					if(json.containsKey("critical") && json.getBoolean("critical")){
						extvalue_critical = true;
					}
					String  basicConstraints_value = json.getString("value");
					int pathLen = 0;
					// An empty value marks a CA with no path length limit. A number marks a CA
					// with that path length: for example "0" lets it sign only end-entity
					// certificates. A missing "value" fits neither case: getString returns null,
					// which fails this test and makes parseInt throw.
					if("".equals(basicConstraints_value)){
						// The byte-array Extension constructor wraps the BasicConstraints DER in
						// an OCTET STRING, so getOctets hands back that same DER for reparsing.
						Extension ca = new Extension(Extension.basicConstraints, extvalue_critical, new BasicConstraints(true).toASN1Primitive().getEncoded());
						x509v3CertificateBuilder.addExtension(ca.getExtnId(), ca.isCritical(),ASN1Sequence.fromByteArray(ca.getExtnValue().getOctets()));
					}else{
						pathLen = Integer.parseInt(basicConstraints_value);
						// In Bouncy Castle, BasicConstraints(int) sets the CA flag as well as the
						// path length, so both branches mark a CA.
						Extension ca = new Extension(Extension.basicConstraints, extvalue_critical, new BasicConstraints(pathLen).toASN1Primitive().getEncoded());
						x509v3CertificateBuilder.addExtension(ca.getExtnId(), ca.isCritical(),ASN1Sequence.fromByteArray(ca.getExtnValue().getOctets()));
					}
				}
			}else if("crlDistributionPoints".equals(key)){//CRL分发点
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					boolean extvalue_critical = json.getBoolean("critical");
					// Locations are separated by ";". An entry containing "://" becomes a URI
					// name, and one containing "=" becomes a directory name parsed from an X.500
					// string. For example, a value holding one "://" entry and then
					// "CN=CRL1,O=Org" gives two distribution points in that order, the first a URI
					// and the second a directory name.
					String crlDistributionPoints_value = json.getString("value");
					String[] crlDistributionPoints_url = crlDistributionPoints_value.split(";");
					DistributionPoint[] distributionPoint = new DistributionPoint[crlDistributionPoints_url.length];
					// The reason flag is fixed at -1 and the CRL issuer name at null, so the two
					// tests below never set either field, and every point carries only its name.
					int     distributionPointReasonFlags = -1;//-1表示CRL包含全部原因
					ReasonFlags     reasonFlags = null;
					if(distributionPointReasonFlags != -1){
						reasonFlags = new ReasonFlags(distributionPointReasonFlags);
					}
					String  cRLIssuerName = null;
					GeneralNames    cRLIssuerGeneralNames = null;
					if(StringUtils.isNotEmpty(cRLIssuerName)){
						cRLIssuerGeneralNames=new GeneralNames(new GeneralName(GeneralName.directoryName, cRLIssuerName));
					}
					for(int m = 0; m<crlDistributionPoints_url.length;m++){
						// The "://" test comes first, so an entry that holds both "://" and "=",
						// such as a URI with a query, is taken as a URI.
						if(crlDistributionPoints_url[m].contains("://")) {
							GeneralName crlDistributionPointUri =new GeneralName(GeneralName.uniformResourceIdentifier, crlDistributionPoints_url[m]);
							GeneralNames crlDistributionPointDirectory = new GeneralNames(crlDistributionPointUri);
							DistributionPointName distributionPointName = new DistributionPointName(crlDistributionPointDirectory);
							distributionPoint[m] = new DistributionPoint(distributionPointName, reasonFlags, cRLIssuerGeneralNames);
						}else if(crlDistributionPoints_url[m].contains("=")) {
							GeneralName crlDistributionPointUri =new GeneralName(GeneralName.directoryName, crlDistributionPoints_url[m]);
							GeneralNames crlDistributionPointDirectory = new GeneralNames(crlDistributionPointUri);
							DistributionPointName distributionPointName = new DistributionPointName(crlDistributionPointDirectory);
							distributionPoint[m] = new DistributionPoint(distributionPointName, reasonFlags, cRLIssuerGeneralNames);
						}
					}
					Extension crlDistributionPoints = new Extension(Extension.cRLDistributionPoints, extvalue_critical, new CRLDistPoint(distributionPoint).toASN1Primitive().getEncoded());
					x509v3CertificateBuilder.addExtension(crlDistributionPoints.getExtnId(), crlDistributionPoints.isCritical(),ASN1Sequence.fromByteArray(crlDistributionPoints.getExtnValue().getOctets()));
				}
			}else if("certificatePolicies".equals(key)){//证书策略
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					boolean extvalue_critical = json.getBoolean("critical");
					String certificatePolicies_value = json.getString("value");
					// The value is a JSON array of policies, each an object with "oid", "type" and
					// "value", and a policy's index in the array is its position in the extension.
					JSONArray jsonArray = JSONArray.parseArray(certificatePolicies_value);

					PolicyInformation[] certificatePolicy = new PolicyInformation[jsonArray.size()];
					for(int ij = 0; ij < jsonArray.size();ij++){
						JSONObject jobj = (JSONObject) jsonArray.get(ij);
						if(StringUtils.isNotBlank(jobj.getString("value"))){
							String type = jobj.getString("type");
							ASN1ObjectIdentifier policyOid = new ASN1ObjectIdentifier(jobj.getString("oid"));
							// Type "id-qt-cps" makes the value a CPS pointer:
							// PolicyQualifierInfo(String) builds an id-qt-cps qualifier holding
							// the text as an IA5String. Any other type makes it a user notice
							// whose sequence holds the text as a VisibleString explicitText.
							if("id-qt-cps".equals(type)){
								ASN1EncodableVector policyQualifiers1 = new ASN1EncodableVector();
								PolicyQualifierInfo policyQualifierInfo = new PolicyQualifierInfo(jobj.getString("value"));
								policyQualifiers1.add(policyQualifierInfo);
								// Each policy built here carries exactly one qualifier.
								certificatePolicy[ij] = new PolicyInformation(policyOid, new DERSequence(policyQualifiers1));
							}else{
								ASN1EncodableVector v=new ASN1EncodableVector();
								v.add(new DERVisibleString(jobj.getString("value")));
								ASN1EncodableVector policyQualifiers1 = new ASN1EncodableVector();
								PolicyQualifierInfo policyQualifierInfo = new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new DERSequence(v));
								policyQualifiers1.add(policyQualifierInfo);
								certificatePolicy[ij] = new PolicyInformation(policyOid, new DERSequence(policyQualifiers1));
							}
						}
					}

					// CertificatePolicies encodes the policies in array order, and the DER
					// encoding is requested by name before the usual wrap and reparse.
					Extension certificatePolicies = new Extension(Extension.certificatePolicies, extvalue_critical, new CertificatePolicies(certificatePolicy).toASN1Primitive().getEncoded("DER"));
					x509v3CertificateBuilder.addExtension(certificatePolicies.getExtnId(), certificatePolicies.isCritical(),ASN1Sequence.fromByteArray(certificatePolicies.getExtnValue().getOctets()));
				}
			}else if("authorityInfoAccess".equals(key)){//颁发机构信息访问
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					boolean extvalue_critical = json.getBoolean("critical");
					String aia_accessLocation = json.getString("value");
					// The value is a JSON array with at least two objects. Index 0 describes the
					// caIssuers location and index 1 the OCSP location, each with "status" and
					// "url". Only status "1" adds a location, entries after index 1 are not read,
					// and fewer than two entries throw an index error.
					JSONArray jsonArray = JSONArray.parseArray(aia_accessLocation);
					ASN1EncodableVector v = new ASN1EncodableVector();
					JSONObject obj = (JSONObject) jsonArray.get(0);
					if("1".equals(obj.getString("status"))){
						GeneralName gn1 = new GeneralName(GeneralName.uniformResourceIdentifier,obj.getString("url"));
						AccessDescription caIssuers = new AccessDescription( AccessDescription.id_ad_caIssuers,gn1);
						v.add(caIssuers);
					}
					JSONObject obj1 = (JSONObject) jsonArray.get(1);
					if("1".equals(obj1.getString("status"))){
						GeneralName gn2 = new GeneralName(GeneralName.uniformResourceIdentifier,obj1.getString("url"));
						AccessDescription ocsp = new AccessDescription(AccessDescription.id_ad_ocsp,gn2);
						v.add(ocsp);
					}
					// If neither status is "1", the sequence is empty and the extension is still
					// added, with no access descriptions.
					Extension authorityInfoAccess = new Extension(Extension.authorityInfoAccess, extvalue_critical, new DERSequence(v).toASN1Primitive().getEncoded("DER"));
					x509v3CertificateBuilder.addExtension(authorityInfoAccess.getExtnId(), authorityInfoAccess.isCritical(),ASN1Sequence.fromByteArray(authorityInfoAccess.getExtnValue().getOctets()));
				}
			}else if("subjectInfoAccess".equals(key)){//使用者信息访问
				if(StringUtils.isNotBlank(value)){
					JSONObject json = JSONObject.parseObject(value);
					boolean extvalue_critical = json.getBoolean("critical");
					String aia_accessLocation = json.getString("value");
					// The layout is the same as for authorityInfoAccess: index 0 is tagged
					// caIssuers and index 1 OCSP, with the same status rule and the same two-entry
					// minimum.
					JSONArray jsonArray = JSONArray.parseArray(aia_accessLocation);
					ASN1EncodableVector v = new ASN1EncodableVector();
					JSONObject obj = (JSONObject) jsonArray.get(0);
					if("1".equals(obj.getString("status"))){
						GeneralName gn1 = new GeneralName(GeneralName.uniformResourceIdentifier,obj.getString("url"));
						AccessDescription caIssuers = new AccessDescription( AccessDescription.id_ad_caIssuers,gn1);
						v.add(caIssuers);
					}
					JSONObject obj1 = (JSONObject) jsonArray.get(1);
					if("1".equals(obj1.getString("status"))){
						GeneralName gn2 = new GeneralName(GeneralName.uniformResourceIdentifier,obj1.getString("url"));
						AccessDescription ocsp = new AccessDescription(AccessDescription.id_ad_ocsp,gn2);
						v.add(ocsp);
					}
					Extension subjectInfoAccess = new Extension(Extension.subjectInfoAccess, extvalue_critical, new DERSequence(v).toASN1Primitive().getEncoded("DER"));
					x509v3CertificateBuilder.addExtension(subjectInfoAccess.getExtnId(), subjectInfoAccess.isCritical(),ASN1Sequence.fromByteArray(subjectInfoAccess.getExtnValue().getOctets()));
				}
			}else if("extensionsServer".equals(key)){//证书模版项
				// Unlike the keys above, this value is not tested for blankness. It must parse as
				// a JSON array of objects, each naming its extension in "name" and carrying its
				// settings beside that name in the same object.
				JSONArray jsonArray = JSONArray.parseArray(value);
				for(int i = 0; i < jsonArray.size();i++){
					JSONObject jobj = (JSONObject) jsonArray.get(i);
					String jobj_name = jobj.getString("name");
					if("privateKeyUsagePeriod".equals(jobj_name)){//私钥使用期
						// Every entry here except netscapeCertType and netscapeCertComment unboxes
						// "critical" directly, so those entries must carry the field.
						boolean extvalue_critical = jobj.getBoolean("critical");
						String startTimeStr = jobj.getString("startTime");
						String endTimeStr = jobj.getString("endTime");
						// Both dates use the "yyyy-MM-dd" pattern and parse to midnight in the
						// JVM's default time zone. A string that cannot be parsed makes parse
						// throw ParseException, which leaves the method.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						Date notBefore = format.parse(startTimeStr);
						Date notAfter = format.parse(endTimeStr);

						ASN1EncodableVector aevPriKeyUsagePeriod = new ASN1EncodableVector();
						if(notBefore != null){
							DERGeneralizedTime derNotBeforeKey = new DERGeneralizedTime(notBefore);
							// The false argument makes the tag implicit, so the two times are
							// GeneralizedTime values tagged [0] for notBefore and [1] for
							// notAfter.
							DERTaggedObject dtoNotBeforeKey = new DERTaggedObject(false, 0, derNotBeforeKey);
							aevPriKeyUsagePeriod.add(dtoNotBeforeKey);
						}
						if(notAfter != null){
							DERGeneralizedTime derNotAfterKey = new DERGeneralizedTime(notAfter);
							DERTaggedObject dtoNotAfterKey = new DERTaggedObject(false, 1, derNotAfterKey);
							aevPriKeyUsagePeriod.add(dtoNotAfterKey);
						}
						// getInstance reads the tagged fields back into a PrivateKeyUsagePeriod.
						// Unlike the other branches, the builder then gets the structure's own
						// encoding through its byte-array overload, with no reparse. The Extension
						// object is used only for its OID and flag.
						PrivateKeyUsagePeriod privateKeyUsagePeriod = PrivateKeyUsagePeriod.getInstance(new DERSequence(aevPriKeyUsagePeriod));
						Extension privateKeyUsagePeriodExt = new Extension(Extension.privateKeyUsagePeriod, extvalue_critical, new DEROctetString(privateKeyUsagePeriod));
						x509v3CertificateBuilder.addExtension(privateKeyUsagePeriodExt.getExtnId(), privateKeyUsagePeriodExt.isCritical(),privateKeyUsagePeriod.getEncoded());
					}else if("inhibitAnyPolicy".equals(jobj_name)){//限制任何策略
						boolean extvalue_critical = jobj.getBoolean("critical");
						String inhibitAnyPolicy_value = jobj.getString("value");
						int skipCerts;
						// skipCerts is how many more certificates in a path may still accept
						// anyPolicy; for example "0" stops it at once. It is encoded as a plain
						// INTEGER, and a non-numeric value throws NumberFormatException.
						skipCerts = Integer.parseInt(inhibitAnyPolicy_value);
						Extension inhibitAnyPolicy = new Extension(Extension.inhibitAnyPolicy, extvalue_critical, new ASN1Integer(skipCerts).toASN1Primitive().getEncoded("DER"));
						x509v3CertificateBuilder.addExtension(inhibitAnyPolicy.getExtnId(), inhibitAnyPolicy.isCritical(),ASN1Sequence.fromByteArray(inhibitAnyPolicy.getExtnValue().getOctets()));
					}else if("policyMappings".equals(jobj_name)){//策略映射
						boolean extvalue_critical = jobj.getBoolean("critical");
						String policyMappings_value = jobj.getString("value");
						try{
							// The value is "issuerOids,subjectOids", with each side a
							// ";"-separated OID list paired by position. For example
							// "1.2.3;1.2.4,1.2.5;1.2.6" maps 1.2.3 to 1.2.5 and 1.2.4 to 1.2.6.
							// Sides of different lengths are rejected.
							String[] str = policyMappings_value.split(",");
							String[] issuerDomainPolicys = str[0].split(";");
							String[] subjectDomainPolicys = str[1].split(";");
							if(issuerDomainPolicys.length != subjectDomainPolicys.length){
								throw new IOException( "issuerDomainPolicy.length("+issuerDomainPolicys.length+")!=subjectDomainPolicy.length("+subjectDomainPolicys.length+")" );
							}
							CertPolicyId[] cpidIssue = new CertPolicyId[issuerDomainPolicys.length];
							CertPolicyId[] cpidSubject = new CertPolicyId[subjectDomainPolicys.length];
							for(int j=0; j<cpidIssue.length; j++){
								cpidIssue[j] = CertPolicyId.getInstance(new ASN1ObjectIdentifier(issuerDomainPolicys[j]));
								cpidSubject[j] = CertPolicyId.getInstance(new ASN1ObjectIdentifier(subjectDomainPolicys[j]));
							}

							// PolicyMappings pairs cpidIssue[j] with cpidSubject[j], so the array
							// order decides which issuer policy maps to which subject policy.
							Extension policyMappings = new Extension(Extension.policyMappings, extvalue_critical, new PolicyMappings(cpidIssue,cpidSubject).toASN1Primitive().getEncoded("DER"));
							x509v3CertificateBuilder.addExtension(policyMappings.getExtnId(), policyMappings.isCritical(),ASN1Sequence.fromByteArray(policyMappings.getExtnValue().getOctets()));
						} catch (Exception e) {
							e.printStackTrace();
							log.error("证书扩展项：策略映射"+policyMappings_value+"解析错误"+e.getMessage());
							throw new Exception("证书扩展项：策略映射"+policyMappings_value+"解析错误");
						}


					}else if("policyConstraints".equals(jobj_name)){//策略约束
						boolean extvalue_critical = jobj.getBoolean("critical");
						String policyConstraints_value = jobj.getString("value");
						try{
							// The value is "requireExplicitPolicy,inhibitPolicyMapping" as two
							// integers, and -1 leaves that field out. For example "-1,2" encodes
							// only inhibitPolicyMapping with 2, and a missing second number throws
							// an index error that is caught below.
							String[] str = policyConstraints_value.split(",");
							int requireExplicitPolicyMapping = Integer.parseInt(str[0]);
							int inhibitPolicyMapping = Integer.parseInt(str[1]);
							BigInteger birequireExplicitPolicyMapping = null;
							BigInteger biinhibitPolicyMapping = null;
							if(requireExplicitPolicyMapping != -1){
								birequireExplicitPolicyMapping = BigInteger.valueOf(requireExplicitPolicyMapping);
							}
							if(inhibitPolicyMapping != -1){
								biinhibitPolicyMapping = BigInteger.valueOf(inhibitPolicyMapping);
							}
							// Null BigIntegers leave their fields out of the encoded
							// PolicyConstraints sequence.
							Extension policyConstraints = new Extension(Extension.policyConstraints, extvalue_critical, new PolicyConstraints(birequireExplicitPolicyMapping,biinhibitPolicyMapping).toASN1Primitive().getEncoded());
							x509v3CertificateBuilder.addExtension(policyConstraints.getExtnId(), policyConstraints.isCritical(),ASN1Sequence.fromByteArray(policyConstraints.getExtnValue().getOctets()));
						} catch (Exception e) {
							e.printStackTrace();
							log.error("证书扩展项：策略映射"+policyConstraints_value+"解析错误"+e.getMessage());
							throw new Exception("证书扩展项：策略限制"+policyConstraints_value+"解析错误");
						}
					}else if("nameConstraints".equals(jobj_name)){//名称约束
						boolean extvalue_critical = jobj.getBoolean("critical");
						String nameConstraints_value = jobj.getString("value");
						// The value holds exactly one subtree as "permitlen,tag,name,min,max".
						// permitlen 1 makes the subtree permitted and 0 makes it excluded, while
						// anything above 1 fails the count check below. For example
						// "1,2,example.com,0,-1" permits dNSName (tag 2) example.com with minimum
						// 0 and no maximum, since -1 leaves a bound out.
						String[] str = nameConstraints_value.split(",");
						int permitlen = Integer.parseInt(str[0]);

						int[] tag = {Integer.parseInt(str[1])};
						String[] name = {str[2]};
						int[] min = {Integer.parseInt(str[3])};
						int[] max = {Integer.parseInt(str[4])};
						if( tag.length!=name.length || tag.length!=min.length || tag.length!=max.length ){
							throw new IOException("tag.length("+tag.length+")!=name.length("+name.length+")!=min.length("+min.length+")!=max.length("+max.length+")");
						}
						if(tag.length < permitlen){
							throw new IOException("tag.length("+tag.length+")<permitlen("+permitlen+")");
						}
						GeneralSubtree[] permitted = new GeneralSubtree[permitlen];
						GeneralSubtree[] excluded = new GeneralSubtree[tag.length-permitlen];
						BigInteger bimin = null;
						BigInteger bimax = null;
						for(int j=0; j<permitlen; j++){
							bimin = null;
							bimax = null;
							if(min[j] != -1){
								bimin = BigInteger.valueOf(min[j]);
							}
							if(max[j] != -1){
								bimax = BigInteger.valueOf(max[j]);
							}
							// GeneralName parses the name string according to the tag, so a
							// directory name tag expects an X.500 string and the dNSName tag takes
							// the text as given.
							permitted[j] = new GeneralSubtree(new GeneralName(tag[j], name[j]), bimin, bimax);
						}
						for(int j=permitlen; j<tag.length-permitlen; j++){
							bimin = null;
							bimax = null;
							if(min[j] != -1){
								bimin = BigInteger.valueOf(min[j]);
							}
							if(max[j] != -1){
								bimax = BigInteger.valueOf(max[j]);
							}
							excluded[j-permitlen] = new GeneralSubtree(new GeneralName(tag[j], name[j]), bimin, bimax);
						}
						// An empty subtree list is left out, since GeneralSubtrees must hold at least one.
						Extension nameConstraints = new Extension(Extension.nameConstraints, extvalue_critical, new NameConstraints(permitted.length > 0 ? permitted : null, excluded.length > 0 ? excluded : null).toASN1Primitive().getEncoded());
						x509v3CertificateBuilder.addExtension(nameConstraints.getExtnId(), nameConstraints.isCritical(),ASN1Sequence.fromByteArray(nameConstraints.getExtnValue().getOctets()));
					}else if("freshestCRL".equals(jobj_name)){//最新的CRL
						boolean extvalue_critical = jobj.getBoolean("critical");
						String freshestCRL_value = jobj.getString("value");
						// The value is taken as a single URI. Reasons and CRL issuer are fixed to
						// be absent, so the one distribution point carries only its name, and a
						// null value leaves even the name out.
						int distributionPointTag = GeneralName.uniformResourceIdentifier;//类型为URL
						String distributionPointName = freshestCRL_value;
						int reasonFlag = -1;//-1表示CRL包含全部原因
						int cRLIssuerNameTag = GeneralName.directoryName;//类型为dirctoryName
						String cRLIssuerName = null;
						DistributionPointName distributionPoint=null;
						if(distributionPointName!=null && distributionPointName!=""){
							distributionPoint=new DistributionPointName(new GeneralNames(new GeneralName(distributionPointTag, distributionPointName)));
						}
						ReasonFlags     reasons=null;
						if(reasonFlag!=-1){
							reasons=new ReasonFlags(reasonFlag);
						}
						GeneralNames    cRLIssuer=null;
						if(cRLIssuerName!=null  && cRLIssuerName!=""){
							cRLIssuer=new GeneralNames(new GeneralName(cRLIssuerNameTag, cRLIssuerName));
						}
						DistributionPoint[] distributionPoints = new DistributionPoint[1];
						distributionPoints[0] = new DistributionPoint(distributionPoint, reasons, cRLIssuer);
						// freshestCRL reuses the CRLDistPoint syntax, so its value is a sequence
						// holding one DistributionPoint.
						Extension freshestCRL = new Extension(Extension.freshestCRL, extvalue_critical, new CRLDistPoint(distributionPoints).toASN1Primitive().getEncoded());
						x509v3CertificateBuilder.addExtension(freshestCRL.getExtnId(), freshestCRL.isCritical(),ASN1Sequence.fromByteArray(freshestCRL.getExtnValue().getOctets()));
					}else if("netscapeCertType".equals(jobj_name)){
						boolean extvalue_critical = false;
						if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
							extvalue_critical = true;
						}
						String netscapeCertType_value = jobj.getString("value");
						NetscapeCertType netscapeCertType = null;
						// Each known name sets exactly one Netscape type bit, and any other value,
						// a missing one included, falls through to objectSigning.
						if("sslClient".equals(netscapeCertType_value)){
							netscapeCertType = new NetscapeCertType(NetscapeCertType.sslClient);
						}else if("sslServer".equals(netscapeCertType_value)){
							netscapeCertType = new NetscapeCertType(NetscapeCertType.sslServer);
						}else if("smimeCA".equals(netscapeCertType_value)){
							netscapeCertType = new NetscapeCertType(NetscapeCertType.smimeCA);
						}else if("smime".equals(netscapeCertType_value)){
							netscapeCertType = new NetscapeCertType(NetscapeCertType.smime);
						}else if("objectSigningCA".equals(netscapeCertType_value)){
							netscapeCertType = new NetscapeCertType(NetscapeCertType.objectSigningCA);
						}else if("sslCA".equals(netscapeCertType_value)){
							netscapeCertType = new NetscapeCertType(NetscapeCertType.sslCA);
						}else{
							netscapeCertType = new NetscapeCertType(NetscapeCertType.objectSigning);
						}
						// NetscapeCertType is itself a BIT STRING, so its encoding goes straight
						// into the byte-array Extension constructor.
						Extension ces = new Extension(MiscObjectIdentifiers.netscapeCertType, extvalue_critical, netscapeCertType.toASN1Primitive().getEncoded());
						x509v3CertificateBuilder.addExtension(ces.getExtnId(), ces.isCritical(),ASN1Sequence.fromByteArray(ces.getExtnValue().getOctets()));
					}else if("netscapeCertComment".equals(jobj_name)){
						boolean extvalue_critical = false;
						if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
							extvalue_critical = true;
						}
						String certComment = jobj.getString("value");
						// The comment text is stored as an IA5String under the Netscape comment
						// OID, and "critical" is optional as in netscapeCertType.
						byte[] certCommentEncode = new DERIA5String(certComment).toASN1Primitive().getEncoded();
						Extension certCommentExt = new Extension(MiscObjectIdentifiers.netscapeCertComment, extvalue_critical, certCommentEncode);
						x509v3CertificateBuilder.addExtension(certCommentExt.getExtnId(), certCommentExt.isCritical(),ASN1Sequence.fromByteArray(certCommentExt.getExtnValue().getOctets()));
					}else{//自定义模板项 serverextend
						// Names not matched above land here. Each such entry must still carry
						// "critical", which is read before the try, but only "serverExtend" adds
						// anything: it takes the OID from "oid" and stores "value" as a
						// PrintableString. Any other name is read and skipped.
						boolean extvalue_critical = jobj.getBoolean("critical");
						String extValue = jobj.getString("value");
						String customoid = jobj.getString("oid");
						try {
							if("serverExtend".equals(jobj_name)){
								ASN1ObjectIdentifier customOid = new ASN1ObjectIdentifier(customoid);
								Extension ext = new Extension(customOid, extvalue_critical, new DERPrintableString(extValue).toASN1Primitive().getEncoded("DER"));
								x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(),ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
							}
						}catch(Exception e){
							log.error("自定义模板项 "+key+" 解析错误"+e.getMessage());
							throw new Exception("自定义模板项 "+key+" 解析错误");
						}
					}
				}
			}
		}
	}

	/**
	 * 生成证书的扩展项
	 *
	 */
	@SuppressWarnings("deprecation")
	public static void addExtension(X509v3CertificateBuilder x509v3CertificateBuilder,byte[] issuerPublicKey,byte[] subjectPublicKey,String extensions)  throws Exception{
		// The input is a JSON array of objects, each naming its extension in "name" with its
		// setting in "value", and extensions reach the builder in array order. Names not matched
		// below are skipped. subjectAltName and the four single-type name entries all build the
		// subjectAlternativeName OID. The three identity-number entries share one OID, so an input
		// with more than one entry from a group gives the builder that OID more than once.
		JSONArray jsonArray = JSONArray.parseArray(extensions);
		for(int i = 0; i< jsonArray.size(); i++){
			JSONObject jobj = (JSONObject) jsonArray.get(i);
			String jobjName = jobj.getString("name");
			if("subjectAltName".equals(jobjName)){
				// The value is a nested JSON array of {name, value, critical} objects, one
				// GeneralName each, and the flag of the last matched entry sets criticality for
				// the whole extension. For example, a dNSName entry with critical false followed
				// by an rfc822Name entry with critical true gives one critical extension holding
				// both names. An empty array adds no extension.
				boolean extvalue_critical = false;
				String jobjvalue = jobj.getString("value");
				try{
					JSONArray jsonArray2 = JSONArray.parseArray(jobjvalue);
					if(jsonArray2.size()>0){
						GeneralName[] gn = new GeneralName[jsonArray2.size()];
						for(int v = 0; v<jsonArray2.size(); v++){
							JSONObject jobj2 = (JSONObject) jsonArray2.get(v);
							String altNameType = jobj2.getString("name");
							String jobjvalue1 = jobj2.getString("value");
							switch (altNameType) {
								case "rfc822Name":
									gn[v] = new GeneralName(GeneralName.rfc822Name,jobjvalue1);
									extvalue_critical = jobj2.getBoolean("critical");
									break;
								case "dNSName":
									gn[v] = new GeneralName(GeneralName.dNSName,jobjvalue1);
									extvalue_critical = jobj2.getBoolean("critical");
									break;
								case "iPAddress":
									// For iPAddress, GeneralName converts the string form into
									// address octets, and text that is not an address throws,
									// which the catch below turns into the generic parse error.
									gn[v] = new GeneralName(GeneralName.iPAddress,jobjvalue1);
									extvalue_critical = jobj2.getBoolean("critical");
									break;
								case "uniformResourceIdentifier":
									gn[v] = new GeneralName(GeneralName.uniformResourceIdentifier,jobjvalue1);
									extvalue_critical = jobj2.getBoolean("critical");
									break;
								default:
									break;
							}
						}
						// GeneralNames keeps the names in the order of the nested array.
						Extension ext = new Extension(Extension.subjectAlternativeName, extvalue_critical, new GeneralNames(gn).toASN1Primitive().getEncoded("DER"));
						x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(),ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
					}
				}catch(Exception e){
					throw new Exception("证书扩展项：主体替换名称"+jobjvalue+"解析错误");
				}
			}else if("rfc822Name".equals(jobjName)){
				// In this and the following branches, "critical" is optional and defaults to
				// false.
				boolean extvalue_critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					extvalue_critical = true;
				}
				String jobjvalue = jobj.getString("value");
				// Names are separated by ";" and all go into one subjectAlternativeName extension,
				// so "x;y;z" gives three rfc822Name entries. An empty value still yields one empty
				// name, because String.split returns the whole string when it finds no separator.
				String[] altNames = jobjvalue.split(";");
				GeneralName[] gn = new GeneralName[altNames.length];
				for(int v = 0; v<altNames.length; v++){
					String altName = altNames[v];
					gn[v] = new GeneralName(GeneralName.rfc822Name,altName);
				}
				Extension ext = new Extension(Extension.subjectAlternativeName, extvalue_critical, new GeneralNames(gn).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(),ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
			}else if("dNSName".equals(jobjName)){
				boolean extvalue_critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					extvalue_critical = true;
				}
				String jobjvalue = jobj.getString("value");
				// Splitting works as for rfc822Name, here giving dNSName entries; for example
				// "a.example;b.example" gives two names.
				String[] altNames = jobjvalue.split(";");
				GeneralName[] gn = new GeneralName[altNames.length];
				for(int v = 0; v<altNames.length; v++){
					String altName = altNames[v];
					gn[v] = new GeneralName(GeneralName.dNSName,altName);
				}
				Extension ext = new Extension(Extension.subjectAlternativeName, extvalue_critical, new GeneralNames(gn).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(),ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
			}else if("iPAddress".equals(jobjName)){
				boolean extvalue_critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					extvalue_critical = true;
				}
				String jobjvalue = jobj.getString("value");
				// Each piece must be an address string that GeneralName can convert, and an
				// invalid piece throws out of the method, because this branch has no catch.
				String[] altNames = jobjvalue.split(";");
				GeneralName[] gn = new GeneralName[altNames.length];
				for(int v = 0; v<altNames.length; v++){
					String altName = altNames[v];
					gn[v] = new GeneralName(GeneralName.iPAddress,altName);
				}
				Extension ext = new Extension(Extension.subjectAlternativeName, extvalue_critical, new GeneralNames(gn).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(),ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
			}else if("uniformResourceIdentifier".equals(jobjName)){
				boolean extvalue_critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					extvalue_critical = true;
				}
				String jobjvalue = jobj.getString("value");
				// Splitting works the same way, giving URI entries that are each stored as an
				// IA5String.
				String[] altNames = jobjvalue.split(";");
				GeneralName[] gn = new GeneralName[altNames.length];
				for(int v = 0; v<altNames.length; v++){
					String altName = altNames[v];
					gn[v] = new GeneralName(GeneralName.uniformResourceIdentifier,altName);
				}
				Extension ext = new Extension(Extension.subjectAlternativeName, extvalue_critical, new GeneralNames(gn).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(),ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
			}else if("issuerAltName".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				// The value is one X.500 name string parsed into a single directory name, and
				// failures are printed and rethrown with the value text.
				String name = jobj.getString("value");
				try {
					GeneralName[] gns = new GeneralName[1];
					gns[0] = new GeneralName(GeneralName.directoryName, name);
					Extension issueralt = new Extension(Extension.issuerAlternativeName, critical,new GeneralNames(gns).toASN1Primitive().getEncoded("DER"));
					x509v3CertificateBuilder.addExtension(issueralt.getExtnId(), issueralt.isCritical(), ASN1Sequence.fromByteArray(issueralt.getExtnValue().getOctets()));
				} catch (Exception e) {
					e.printStackTrace();
					throw new Exception("证书扩展项：颁发者替换名称"+name+"解析错误");
				}
			}else if("subjectDirectoryAttributes".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String src = jobj.getString("value");
				try {
					// Each type/value pair becomes its own Attribute with a one-element value set,
					// including each part of a multi-valued RDN joined with "+". For example
					// "O=Org+OU=Unit,L=Town" gives three attributes.
					RDN[] rdns = BCStyle.INSTANCE.fromString(src);
					Vector<Attribute> atis = new Vector<Attribute>();
					Attribute   ati = null;
					DERSet      attri_values = null;
					for(int k=0; k<rdns.length; k++) {
						AttributeTypeAndValue[] arr = rdns[k].getTypesAndValues();
						for (int j = 0; j < arr.length; j++) {
							attri_values = new DERSet(arr[j].getValue());
							ati = new Attribute(arr[j].getType(), attri_values);
							atis.add(ati);
						}
					}
					// Any failure, such as an attribute type that BCStyle does not know, is
					// rethrown with the value text and without the cause.
					Extension sdas = new Extension(Extension.subjectDirectoryAttributes, critical, new SubjectDirectoryAttributes(atis).toASN1Primitive().getEncoded("DER"));
					x509v3CertificateBuilder.addExtension(sdas.getExtnId(), sdas.isCritical(),ASN1Sequence.fromByteArray(sdas.getExtnValue().getOctets()));
				}catch (Exception e){
					throw new Exception("证书扩展项：主体目录属性"+src+"解析错误");
				}
			}else if("residenterCardNumber".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");
				// The three identity-number entries all use GMExtensionID.identifyCode and differ
				// only in the IdentifyCode content-type constant passed with the value.
				Extension issueralt = new Extension(GMExtensionID.identifyCode, critical,new IdentifyCode(IdentifyCode.CONTENT_TYPE_RECARDNUM,name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(issueralt.getExtnId(), issueralt.isCritical(), ASN1Sequence.fromByteArray(issueralt.getExtnValue().getOctets()));
			}else if("passportNumber".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");

				Extension ise = new Extension(GMExtensionID.identifyCode, critical,new IdentifyCode(IdentifyCode.CONTENT_TYPE_PASSNUM,name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(ise.getExtnId(), ise.isCritical(), ASN1Sequence.fromByteArray(ise.getExtnValue().getOctets()));
			}else if("militaryOfficerCardNumber".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");

				Extension imocn = new Extension(GMExtensionID.identifyCode, critical,new IdentifyCode(IdentifyCode.CONTENT_TYPE_MILICARDNUM,name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(imocn.getExtnId(), imocn.isCritical(), ASN1Sequence.fromByteArray(imocn.getExtnValue().getOctets()));
			}else if("insuranceNumber".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");
				// insuranceNumber, iCRegistrationNumber, organizationCode and taxationNumber each
				// store their value as a PrintableString under their own GMExtensionID OID, with
				// no try around the encoding.
				Extension insuranceNumber = new Extension(GMExtensionID.insuranceNumber,critical,new DERPrintableString(name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(insuranceNumber.getExtnId(), insuranceNumber.isCritical(), ASN1Sequence.fromByteArray(insuranceNumber.getExtnValue().getOctets()));
			}else if("iCRegistrationNumber".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");
				Extension icrn = new Extension(GMExtensionID.iCRegistrationNumber,critical,new DERPrintableString(name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(icrn.getExtnId(), icrn.isCritical(), ASN1Sequence.fromByteArray(icrn.getExtnValue().getOctets()));
			}else if("organizationCode".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");
				Extension oc = new Extension(GMExtensionID.organizationCode,critical,new DERPrintableString(name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(oc.getExtnId(), oc.isCritical(), ASN1Sequence.fromByteArray(oc.getExtnValue().getOctets()));
			}else if("taxationNumber".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				String name = jobj.getString("value");
				Extension tatn = new Extension(GMExtensionID.taxationNumber,critical,new DERPrintableString(name).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(tatn.getExtnId(), tatn.isCritical(), ASN1Sequence.fromByteArray(tatn.getExtnValue().getOctets()));
			}else if("subjectInfoAccess".equals(jobjName)){
				boolean critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					critical = true;
				}
				// Unlike the subjectInfoAccess branch of addServerExtension, which reads a JSON
				// array with status flags, this value is a bare string, and no OCSP location is
				// added.
				String name = jobj.getString("value");
				// The value is one URI, written as a single caIssuers access description.
				Extension sia = new Extension(Extension.subjectInfoAccess,critical,new DERSequence(new AccessDescription(AccessDescription.id_ad_caIssuers,new GeneralName(GeneralName.uniformResourceIdentifier,name))).toASN1Primitive().getEncoded("DER"));
				x509v3CertificateBuilder.addExtension(sia.getExtnId(), sia.isCritical(), ASN1Sequence.fromByteArray(sia.getExtnValue().getOctets()));
			}else if("clientExtend".equals(jobjName)){//自定义模板项
				boolean extvalue_critical = false;
				if(jobj.containsKey("critical") && jobj.getBoolean("critical")){
					extvalue_critical = true;
				}
				try {
					// The custom OID comes from "label" rather than "oid", and a malformed OID
					// throws inside the try.
					String customoid = jobj.getString("label");
					ASN1ObjectIdentifier customOid = new ASN1ObjectIdentifier(customoid);
					// When "isBinary" is true, the value is Base64 text that is decoded to raw
					// bytes and stored as an OCTET STRING; otherwise the text is stored as a
					// UTF8String.
					if(jobj.containsKey("isBinary") && jobj.getBoolean("isBinary")) {
						String extValue = jobj.getString("value");
						byte[] bin = Base64.decode(extValue);
						Extension ext = new Extension(customOid, extvalue_critical, new DEROctetString(bin).toASN1Primitive().getEncoded("DER"));
						x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(), ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
					}else {
						String value = jobj.getString("value");
						Extension ext = new Extension(customOid, extvalue_critical, new DERUTF8String(value).toASN1Primitive().getEncoded("DER"));
						x509v3CertificateBuilder.addExtension(ext.getExtnId(), ext.isCritical(), ASN1Sequence.fromByteArray(ext.getExtnValue().getOctets()));
					}
				}catch(Exception e){
					throw new Exception("自定义模板项 "+jobjName + e.getMessage().toString());
				}
			}
		}
	}
}
