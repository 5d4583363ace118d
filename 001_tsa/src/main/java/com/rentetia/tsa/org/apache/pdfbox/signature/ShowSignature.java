/*
 * Goes through every signature dictionary of a PDF and builds a JSON entry for each. An
 * ETSI.RFC3161 entry holds a TimeStampToken, and its imprint must equal the digest of the
 * ByteRange bytes. Any other entry is read as a detached CMS signature over those bytes and
 * checked against its embedded signer certificate. A signature time-stamp in the signer's unsigned
 * attributes is checked as well, but against the signature value. checkTimeStamp checks signatures
 * locally in soft mode, or through ZaTSAApi.STF_VerifyTSValidity in ZAYK_SOCKET mode. It uses
 * CreateSignedTimeStamp's digest and HASH_OIDS.
 */
package com.rentetia.tsa.org.apache.pdfbox.signature;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentetia.tsa.api.TSHandle;
import com.rentetia.tsa.api.ZaTSAApi;
import com.rentetia.tsa.api.exception.ZAYKException;
import com.rentetia.tsa.util.ConstTSAErr;
import com.rentetia.tsa.util.ConstUtil;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * @Title: ShowSignature
 * @Description: 读取PDF中的文档时间戳和签名, 验证每个时间戳(签名, 及其消息摘要是否与签名覆盖的ByteRange一致),
 *               以JSON返回所得信息; 任何一项验证不通过即抛出异常
 **/
public class ShowSignature {

	private static final String RFC3161 = "ETSI.RFC3161";

	public ShowSignature() {
	}

	/**
	 * @param handle   时间戳句柄 (ZAYK_SOCKET模式下由时间戳服务器验证时间戳签名)
	 * @param callMode 调用模式: soft 本地验证; ZAYK_SOCKET 时间戳签名交由服务器验证
	 * @param filePath PDF文件路径
	 * @param password PDF打开口令, 可为null
	 * @return {"file", "count", "signatures": [...]}
	 */
	public JSONObject showSignature(TSHandle handle, String callMode, String filePath, String password) throws Exception {
		// The same byte array feeds both the loader and the Contents and ByteRange slicing, so
		// offsets always agree.
		byte[] pdf = Files.readAllBytes(Paths.get(filePath));
		JSONArray list = new JSONArray();
		// A null password is turned into an empty one for the loader.
		try (PDDocument doc = Loader.loadPDF(pdf, password == null ? "" : password)) {
			for (PDSignature sig : doc.getSignatureDictionaries()) {
				byte[] contents = sig.getContents(pdf);
				// This is the concatenation of the two ByteRange segments, which is exactly what
				// the stamp or signature covers.
				byte[] signed = sig.getSignedContent(pdf);
				int[] range = sig.getByteRange();
				JSONObject item = new JSONObject(true);
				item.put("name", sig.getName());
				item.put("subFilter", sig.getSubFilter());
				item.put("byteRange", range);
				// For example, ByteRange [0, 1000, 1400, 600] in a 2000-byte file gives 1400 + 600
				// = 2000, so the value is true. Any later incremental update appended after it
				// makes the value false.
				item.put("coversWholeDocument", range.length == 4 && range[2] + range[3] == pdf.length);
				// A null SubFilter also takes the CMS branch.
				if (RFC3161.equals(sig.getSubFilter())) {
					item.putAll(checkTimeStamp(handle, callMode, new TimeStampToken(new CMSSignedData(contents)), signed));
				} else {
					CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signed), contents);
					// Only the first signer of the CMS is checked.
					SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
					X509CertificateHolder cert = signerCert(cms, signer);
					// A missing certificate short-circuits before verify and gets the same error
					// as a bad signature.
					if (cert == null || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
							.setProvider(CreateSignedTimeStamp.BC).build(cert))) {
						throw new ZAYKException("签名验证失败: " + sig.getName());
					}
					item.put("signer", cert.getSubject().toString());
					if (sig.getSignDate() != null) {
						item.put("signDate", format(sig.getSignDate().getTime()));
					}
					// Unsigned attributes may be absent entirely, hence the null guard before get.
					Attribute ts = signer.getUnsignedAttributes() == null ? null
							: signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
					if (ts != null) {
						TimeStampToken token = new TimeStampToken(
								new CMSSignedData(ts.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
						// Here the time stamp's imprint covers the signer's signature value, not
						// the document bytes.
						item.put("timeStamp", checkTimeStamp(handle, callMode, token, signer.getSignature()));
					}
				}
				list.add(item);
			}
		}
		// A PDF without any signature dictionary is an error rather than a count of 0.
		if (list.isEmpty()) {
			throw new ZAYKException("文件中没有时间戳或签名");
		}
		// An ordered JSONObject keeps the keys in insertion order in the output.
		JSONObject json = new JSONObject(true);
		json.put("file", filePath);
		json.put("count", list.size());
		json.put("signatures", list);
		return json;
	}

	/**
	 * 验证时间戳: 消息摘要须等于data的摘要, 签名须可由TSA证书验证
	 */
	private JSONObject checkTimeStamp(TSHandle handle, String callMode, TimeStampToken token, byte[] data) throws Exception {
		TimeStampTokenInfo info = token.getTimeStampInfo();
		ASN1ObjectIdentifier hashOid = info.getMessageImprintAlgOID();
		JSONObject ts = new JSONObject(true);
		ts.put("genTime", format(info.getGenTime()));
		ts.put("tsa", info.getTsa() == null ? null : info.getTsa().getName().toString());
		ts.put("serialNumber", info.getSerialNumber().toString(16));
		ts.put("policy", info.getPolicy().getId());
		ts.put("hashAlg", hashOid.getId());
		// The imprint check runs first and in both modes, so changed document bytes fail before
		// any signature check.
		if (!Arrays.equals(info.getMessageImprintDigest(), CreateSignedTimeStamp.digest(hashOid, new ByteArrayInputStream(data)))) {
			throw new ZAYKException("时间戳消息摘要与文档内容不符, 文档已被修改");
		}
		// cert is null when the token carries no certificate matching its signer ID.
		X509CertificateHolder cert = signerCert(token.toCMSSignedData(), token.toCMSSignedData().getSignerInfos().get(token.getSID()));
		if (ConstUtil.STF_TIMESTAMP_CALL_MODE_ZAYK.equals(callMode)) {
			// STF_VerifyTSValidity takes a whole response, so the token is wrapped as a response
			// with status granted.
			byte[] resp = new TimeStampResp(new PKIStatusInfo(PKIStatus.granted), token.toCMSSignedData().toASN1Structure()).getEncoded();
			// hashAlg gives 0 for an OID missing from HASH_OIDS. A null cert is passed through as
			// null.
			int rc = ZaTSAApi.STF_VerifyTSValidity(handle, resp, hashAlg(hashOid), signAlg(token), cert == null ? null : cert.getEncoded());
			if (rc != 0) {
				throw new ZAYKException("时间戳签名验证失败: 0x" + Integer.toHexString(rc) + " " + ConstTSAErr.getErrString(rc));
			}
		} else {
			// Soft mode has nothing else to verify with, so the token must carry the TSA
			// certificate.
			if (cert == null) {
				throw new ZAYKException("时间戳中没有TSA证书");
			}
			try {
				token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(CreateSignedTimeStamp.BC).build(cert));
			} catch (Exception e) {
				// Only the cause's message is kept.
				throw new ZAYKException("时间戳签名验证失败: " + e.getMessage());
			}
		}
		// In ZAYK_SOCKET mode this may be null, since the server check did not need an embedded
		// certificate.
		ts.put("tsaCert", cert == null ? null : cert.getSubject().toString());
		return ts;
	}

	/**
	 * Returns the first certificate matching the signer ID, or null when there is none.
	 */
	private static X509CertificateHolder signerCert(CMSSignedData cms, SignerInformation signer) {
		for (Object c : cms.getCertificates().getMatches(signer.getSID())) {
			return (X509CertificateHolder) c;
		}
		return null;
	}

	/**
	 * Reverse lookup in HASH_OIDS, returning 0 when the OID is not listed. For example, the
	 * SHA-256 OID gives SGD_SHA256.
	 */
	private static int hashAlg(ASN1ObjectIdentifier oid) {
		for (Map.Entry<Integer, ASN1ObjectIdentifier> e : CreateSignedTimeStamp.HASH_OIDS.entrySet()) {
			if (e.getValue().equals(oid)) {
				return e.getKey();
			}
		}
		return 0;
	}

	/** SGD签名算法标识: SM2签名为SGD_SM3_SM2, RSA签名为SGD_RSA与摘要标识之或 */
	private static int signAlg(TimeStampToken token) {
		SignerInformation si = token.toCMSSignedData().getSignerInfos().get(token.getSID());
		// An encryption OID under the 1.2.156.10197 arc is taken as SM2, as the method's doc says.
		if (si.getEncryptionAlgOID().startsWith("1.2.156.10197.")) {
			return ConstUtil.SGD_SM3_SM2;
		}
		// For RSA, the digest id is OR'd in. An unlisted digest OID adds 0, leaving SGD_RSA alone.
		return ConstUtil.SGD_RSA | hashAlg(new ASN1ObjectIdentifier(si.getDigestAlgOID()));
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat is not thread-safe. It formats
	 * in the JVM's default time zone.
	 */
	private static String format(java.util.Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
