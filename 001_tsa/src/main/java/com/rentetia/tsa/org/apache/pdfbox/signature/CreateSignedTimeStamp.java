/*
 * Stamps a PDF with an RFC 3161 document time-stamp taken from the time-stamp server. signDetached
 * adds a DocTimeStamp dictionary and registers this object with PDFBox. PDFBox's incremental save
 * then calls sign with the bytes the ByteRange covers. sign hashes them, sends a request through
 * ZaTSAApi.STF_CreateTSResponse on the shared TSHandle, checks the reply against that request and
 * returns the token that goes into /Contents. Failures leave a code and message on the handle and
 * are thrown as IOException.
 */
package com.rentetia.tsa.org.apache.pdfbox.signature;

import com.rentetia.tsa.api.TSHandle;
import com.rentetia.tsa.api.ZaTSAApi;
import com.rentetia.tsa.util.ConstTSAErr;
import com.rentetia.tsa.util.ConstUtil;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

/**
 * @Title: CreateSignedTimeStamp
 * @Description: 给PDF文件加文档时间戳(PAdES document time-stamp, /SubFilter ETSI.RFC3161):
 *               签名内容为覆盖ByteRange摘要的RFC 3161 TimeStampToken
 **/
public class CreateSignedTimeStamp implements SignatureInterface {

	/** 摘要算法标识 (ConstUtil.SGD_SM3 ...) 与其OID */
	static final Map<Integer, ASN1ObjectIdentifier> HASH_OIDS = new HashMap<>();
	static {
		// Keys are the SGD digest ids accepted as hashAlgo. ShowSignature.hashAlg reads this map
		// in reverse, so each OID should come from one id only.
		HASH_OIDS.put(ConstUtil.SGD_SM3, GMObjectIdentifiers.sm3);
		HASH_OIDS.put(ConstUtil.SGD_SHA1, TSPAlgorithms.SHA1);
		HASH_OIDS.put(ConstUtil.SGD_SHA256, TSPAlgorithms.SHA256);
		HASH_OIDS.put(ConstUtil.SGD_SHA512, TSPAlgorithms.SHA512);
		HASH_OIDS.put(ConstUtil.SGD_SHA224, TSPAlgorithms.SHA224);
		HASH_OIDS.put(ConstUtil.SGD_SHA384, TSPAlgorithms.SHA384);
	}
	/** SM3/SM2 come from BouncyCastle */
	static final Provider BC = new BouncyCastleProvider();

	/**
	 * Shared with the caller. sign writes its error code and message here, so after an IOException
	 * the caller reads the cause from this handle.
	 */
	private final TSHandle handle;
	private final String callMode;
	private final int signAlgo;
	private final int hashAlgo;

	/**
	 * @param handle   时间戳句柄
	 * @param callMode 调用模式: ZAYK_SOCKET 由时间戳服务器签发; soft 走本工程
	 * @param signAlgo 签名算法
	 * @param hashAlgo 时间戳摘要算法
	 */
	public CreateSignedTimeStamp(TSHandle handle, String callMode, int signAlgo, int hashAlgo) {
		this.handle = handle;
		this.callMode = callMode;
		this.signAlgo = signAlgo;
		this.hashAlgo = hashAlgo;
	}

	/**
	 * 读入inFile, 加时间戳后增量写入outFile
	 */
	public void signDetached(File inFile, File outFile) throws IOException {
		// Rejects a null path, a missing file or a directory before PDFBox tries to open it.
		if (inFile == null || !inFile.isFile()) {
			throw new IOException("输入文件不存在: " + inFile);
		}
		// Opening the FileOutputStream creates or empties outFile before any stamping, and both
		// resources are closed even when sign throws.
		try (PDDocument doc = Loader.loadPDF(inFile); OutputStream out = new FileOutputStream(outFile)) {
			PDSignature signature = new PDSignature();
			signature.setType(COSName.DOC_TIME_STAMP);
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			// ShowSignature tells time stamps from other signatures by this exact SubFilter
			// string.
			signature.setSubFilter(COSName.getPDFName("ETSI.RFC3161"));
			doc.addSignature(signature, this);
			// PDFBox appends an update after the original bytes, works out the ByteRange and calls
			// sign during this save, not during addSignature.
			doc.saveIncremental(out);
		}
	}

	/**
	 * PDFBox回调: content为ByteRange覆盖的内容, 返回DER编码的TimeStampToken
	 */
	@Override
	public byte[] sign(InputStream content) throws IOException {
		// Every mode other than ZAYK_SOCKET stops here, before any hashing or network call.
		if (!ConstUtil.STF_TIMESTAMP_CALL_MODE_ZAYK.equals(callMode)) {
			// soft模式需要本地时间戳签名密钥和证书, 本工程没有
			handle.setErrCode(ConstTSAErr.STF_ERR_NO_SIGNER_SIGN_CERT);
			handle.setErrMsg("调用模式 " + callMode + " 无本地时间戳签名密钥和证书");
			throw new IOException(handle.getErrMsg());
		}
		// An id missing from HASH_OIDS gives null and is reported as a digest-method error.
		ASN1ObjectIdentifier hashOid = HASH_OIDS.get(hashAlgo);
		if (hashOid == null) {
			handle.setErrCode(ConstTSAErr.STF_ERR_DIGEST_METHOD);
			handle.setErrMsg("摘要算法错误: " + hashAlgo);
			throw new IOException(handle.getErrMsg());
		}
		try {
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			// Asks the server to put its certificate in the token. ShowSignature's soft check
			// throws when a token carries none.
			gen.setCertReq(true);
			// The nonce is a random non-negative number below 2^64. response.validate later needs
			// the reply to carry the same value.
			TimeStampRequest req = gen.generate(hashOid, digest(hashOid, content),
					new BigInteger(64, new SecureRandom()));
			byte[] resp = ZaTSAApi.STF_CreateTSResponse(handle, req.getEncoded(), signAlgo);
			if (resp == null) {
				// The message is rebuilt from the code that the API call left on the handle.
				handle.setErrMsg(ConstTSAErr.getErrString(handle.getErrCode()));
				throw new IOException("时间戳服务器返回错误: 0x" + Integer.toHexString(handle.getErrCode()));
			}
			TimeStampResponse response = new TimeStampResponse(resp);
			// Throws TSPException, caught below, when the reply's imprint, nonce or certificate
			// request do not match req.
			response.validate(req);
			TimeStampToken token = response.getTimeStampToken();
			// A refused request yields no token. This IOException is not caught below, so the
			// handle keeps whatever code the API set.
			if (token == null) {
				throw new IOException("时间戳请求被拒绝: " + response.getStatusString());
			}
			return token.getEncoded();
		} catch (TSPException | GeneralSecurityException e) {
			// A malformed reply and a failed digest lookup both end up as STF_TS_MALFORMAT.
			handle.setErrCode(ConstTSAErr.STF_TS_MALFORMAT);
			handle.setErrMsg(e.getMessage());
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Reads content to its end in 8 KiB chunks and leaves the stream open. The algorithm is named
	 * by its OID string to the provider given directly, so BouncyCastle need not be registered
	 * globally.
	 */
	static byte[] digest(ASN1ObjectIdentifier hashOid, InputStream content) throws IOException, GeneralSecurityException {
		MessageDigest md = MessageDigest.getInstance(hashOid.getId(), BC);
		byte[] buf = new byte[8192];
		int n;
		while ((n = content.read(buf)) > 0) {
			md.update(buf, 0, n);
		}
		return md.digest();
	}
}
