package com.rentetia.tsa.api;

import com.alibaba.fastjson.JSONObject;
import com.rentetia.tsa.api.exception.ZAYKException;
import com.rentetia.tsa.api.socket.SocketService;
import com.rentetia.tsa.api.socketMessage.SocketPackageDecode;
import com.rentetia.tsa.stub.TsaStandInServer;
import com.rentetia.tsa.util.ConstTSAErr;
import com.rentetia.tsa.util.ConstUtil;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The ZaTSAApi jobs against the TSA stand-in, started here on a free port. */
class ZaTSAApiTest {

	static TsaStandInServer server;
	static TSHandle h = new TSHandle();

	@BeforeAll
	static void start() throws Exception {
		server = new TsaStandInServer(0);
		new Thread(server).start();
		assertEquals(0, ZaTSAApi.InitServiceConnect("127.0.0.1", server.getPort()));
		assertEquals(0, ZaTSAApi.STF_InitEnvironment(h));
		// A nonzero handle shows the server handed one out; the later tests rely on h being open.
		assertNotEquals(0, h.getHandle());
	}

	@AfterAll
	static void stop() throws Exception {
		ZaTSAApi.CloseServiceConnect();
		server.close();
	}

	static byte[] sm3(byte[] data) throws Exception {
		return MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(data);
	}

	/** The response's token, checked by BouncyCastle against the TSA certificate read with item 4. */
	static TimeStampToken checkedToken(byte[] resp, TimeStampRequest req) throws Exception {
		// validate ties the response to req through its imprint and nonce. The token's signature
		// is then checked against the certificate that STF_GetTSDetail extracts from the response.
		TimeStampResponse r = new TimeStampResponse(resp);
		r.validate(req);
		X509CertificateHolder cert = new X509CertificateHolder(ZaTSAApi.STF_GetTSDetail(h, resp, ConstUtil.STF_CERT_OF_TSSERVER));
		r.getTimeStampToken().validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert));
		return r.getTimeStampToken();
	}

	@Test
	void requestResponseVerifyAndRead() throws Exception {
		byte[] data = "hello".getBytes();
		// The third argument decides certReq: 0 asks for the TSA certificate, 1 does not, as the
		// next asserts show.
		byte[] reqDer = ZaTSAApi.STF_CreateTSRequest(h, data, 0, null, ConstUtil.SGD_SM3);
		TimeStampRequest req = new TimeStampRequest(reqDer);
		assertArrayEquals(sm3(data), req.getMessageImprintDigest());
		assertTrue(req.getCertReq());
		assertFalse(new TimeStampRequest(ZaTSAApi.STF_CreateTSRequest(h, data, 1, null, ConstUtil.SGD_SHA256)).getCertReq());

		// Each response is built twice, once signed with SM2 and once with RSA, from the same SM3
		// request.
		for (int signAlg : new int[] { ConstUtil.SGD_SM3_SM2, ConstUtil.SGD_SHA256_RSA }) {
			byte[] resp = ZaTSAApi.STF_CreateTSResponse(h, reqDer, signAlg);
			TimeStampToken token = checkedToken(resp, req);
			// Passing null as the certificate still verifies, returning 0.
			assertEquals(0, ZaTSAApi.STF_VerifyTSValidity(h, resp, ConstUtil.SGD_SM3, signAlg, null));

			Map<String, Object> info = ZaTSAApi.STF_GetTSInfo(h, resp);
			String genTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(token.getTimeStampInfo().getGenTime());
			// The info map holds byte arrays; its time matches genTime in the same pattern and the
			// local zone.
			assertEquals(genTime, new String((byte[]) info.get("time")));
			assertTrue(new String((byte[]) info.get("name")).contains("CN=TSA Stand-in"));
			assertEquals(genTime, new String(ZaTSAApi.STF_GetTSDetail(h, resp, ConstUtil.STF_TIME_OF_STAMP)));
			assertArrayEquals(sm3(data), ZaTSAApi.STF_GetTSDetail(h, resp, ConstUtil.STF_ORINGINAL_DATA));
			assertEquals("CN", new String(ZaTSAApi.STF_GetTSDetail(h, resp, ConstUtil.STF_SUBJECT_COUNTRY_OF_TSSIGNER)));

			// a changed signature byte fails verification
			byte[] bad = resp.clone();
			bad[bad.length - 1] ^= 1;
			assertEquals(ConstTSAErr.STF_TS_INVALID_SIGNATURE, ZaTSAApi.STF_VerifyTSValidity(h, bad, ConstUtil.SGD_SM3, signAlg, null));
		}
		// A request is not a response, so verification reports it as malformed.
		assertEquals(ConstTSAErr.STF_TS_MALFORMAT, ZaTSAApi.STF_VerifyTSValidity(h, reqDer, ConstUtil.SGD_SM3, ConstUtil.SGD_SM3_SM2, null));
		// Item 13 is not one the API hands out, so it returns null and sets STF_TS_INVALID_ITEM.
		assertNull(ZaTSAApi.STF_GetTSDetail(h, ZaTSAApi.STF_CreateTSResponse(h, reqDer, ConstUtil.SGD_SM3_SM2), 13));
		assertEquals(ConstTSAErr.STF_TS_INVALID_ITEM, h.getErrCode());
	}

	@Test
	void responseInOneStepAndSendMsg() throws Exception {
		byte[] data = "one step".getBytes();
		// The _EX call builds the request from raw data and gets the response in one step, here
		// with SHA-1 for both digest and signature.
		byte[] resp = ZaTSAApi.STF_CreateTSResponse_EX(h, data, 0, null, ConstUtil.SGD_SHA1, ConstUtil.SGD_SHA1_RSA);
		TimeStampToken token = new TimeStampResponse(resp).getTimeStampToken();
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), token.getTimeStampInfo().getMessageImprintDigest());
		assertEquals(0, ZaTSAApi.STF_VerifyTSValidity(h, resp, ConstUtil.SGD_SHA1, ConstUtil.SGD_SHA1_RSA, null));

		byte[] reqDer = ZaTSAApi.STF_CreateTSRequest(h, data, 0, null, ConstUtil.SGD_SM3);
		// sendMsg carries raw request DER and gives back the server's response bytes, checked like
		// any other.
		checkedToken(ZaTSAApi.sendMsg(reqDer), new TimeStampRequest(reqDer));
	}

	@Test
	void timeSourceAndCurrentTime() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Both times must lie within 60 seconds of the local clock.
		assertTrue(Math.abs(f.parse(ZaTSAApi.STF_GetCurTime(h)).getTime() - now) < 60_000);
		assertTrue(Math.abs(f.parse(ZaTSAApi.STF_TimeSource(h, 1)).getTime() - now) < 60_000);
		assertNull(ZaTSAApi.STF_TimeSource(h, 2)); // NTP: the stand-in has only its local clock
		assertEquals(ConstTSAErr.STF_TS_TME_NOT_AVAILABLE, h.getErrCode());
	}

	@Test
	void replySplitOnTheWay() throws Exception {
		// The flag is on the shared server, so finally turns it off even when an assert fails.
		server.splitReplies = true;
		try {
			for (int i = 0; i < 3; i++) {
				assertNotNull(ZaTSAApi.STF_GetCurTime(h));
			}
		} finally {
			server.splitReplies = false;
		}
	}

	@Test
	void slotThatFailedToConnectIsPassedOver() throws Exception {
		// a sixth slot, opened where nothing listens, fails to connect; the five others serve
		int dead;
		// Binding then closing a socket yields a port on which nothing listens.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			dead = s.getLocalPort();
		}
		System.setProperty("com.rentetia.svs.ConnectCount", "6");
		try {
			assertEquals(0, SocketService.init("127.0.0.1", dead));
			for (int i = 0; i < 30; i++) {
				assertNotNull(ZaTSAApi.STF_GetCurTime(h));
			}
		} finally {
			// Reconnects to the real server, so the tests after this one still have working slots.
			SocketService.init("127.0.0.1", server.getPort());
			System.clearProperty("com.rentetia.svs.ConnectCount");
		}
	}

	/** A type-8 reply { version, type, [8] { errCode 0, data } } as the client decodes it. */
	static byte[] replyData(ASN1Encodable data) throws Exception {
		// For example, data OCTET STRING "cert" becomes SEQUENCE { 1, 8, [8] IMPLICIT SEQUENCE {
		// 0, data } }, the shape the decoder reads.
		DERSequence body = new DERSequence(new ASN1Encodable[] { new ASN1Integer(0), data });
		return new DERSequence(new ASN1Encodable[] { new ASN1Integer(1), new ASN1Integer(8),
				new DERTaggedObject(false, 8, body) }).getEncoded();
	}

	@Test
	void replyDataThatIsASequence() throws Exception {
		DERSequence seq = new DERSequence(new DEROctetString("cert".getBytes()));
		// A SEQUENCE payload comes back whole, tag and length included.
		assertArrayEquals(seq.getEncoded(), (byte[]) SocketPackageDecode.encDerToStruct_little_TSA(replyData(seq)).get("byte1Data"));
	}

	@Test
	void replyDataInAContextTag() throws Exception {
		DERTaggedObject tagged = new DERTaggedObject(true, 0, new DEROctetString("2026".getBytes()));
		// An explicit [0] tag is stripped and only the inner octets are returned.
		assertArrayEquals("2026".getBytes(), (byte[]) SocketPackageDecode.encDerToStruct_little_TSA(replyData(tagged)).get("byte1Data"));
	}

	@Test
	void badHandleAndEmptyInput() throws Exception {
		// A null handle is refused with STF_ERR_PARAMETER, or null where the method returns data.
		assertEquals(ConstTSAErr.STF_ERR_PARAMETER, ZaTSAApi.STF_InitEnvironment(null));
		assertNull(ZaTSAApi.STF_CreateTSRequest(null, "x".getBytes(), 0, null, 1));

		TSHandle other = new TSHandle();
		assertEquals(0, ZaTSAApi.STF_InitEnvironment(other));
		assertEquals(0, ZaTSAApi.STF_ClearEnvironment(other));
		assertNull(ZaTSAApi.STF_GetCurTime(other)); // the server refuses a cleared handle
		assertEquals(ConstTSAErr.STF_TS_INVALID_REQUEST, other.getErrCode());

		assertNull(ZaTSAApi.STF_CreateTSRequest(h, new byte[0], 0, null, 1));
		assertEquals(ConstTSAErr.STF_ERR_PARAMETER, h.getErrCode());
		// A third argument of 2 is outside the 0 and 1 used elsewhere and is refused.
		assertNull(ZaTSAApi.STF_CreateTSResponse_EX(h, "x".getBytes(), 2, null, 1, ConstUtil.SGD_SM3_SM2));
		assertEquals(ConstTSAErr.STF_ERR_PARAMETER, ZaTSAApi.STF_VerifyTSValidity(h, new byte[0], 1, ConstUtil.SGD_SM3_SM2, null));
		// An empty file path gives STF_ERR_INVALID_IN_DATA_LENGTH.
		assertNull(ZaTSAApi.STF_CreateRFC3161TimeStamp_EX(h, "", null, ConstUtil.SGD_SM3_SM2, 1));
		assertEquals(ConstTSAErr.STF_ERR_INVALID_IN_DATA_LENGTH, h.getErrCode());
		assertThrows(ZAYKException.class, () -> ZaTSAApi.STF_VerifyRFC3161TimeStamp_EX(h, null));
	}

	@Test
	void timeStampPdfAndVerify(@TempDir Path dir) throws Exception {
		Path in = dir.resolve("doc.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.getDocumentInformation().setTitle("Hello TSA");
			// Saved uncompressed so the title text appears as plain bytes inside the signed range.
			doc.save(in.toFile(), CompressParameters.NO_COMPRESSION);
		}
		String out = ZaTSAApi.STF_CreateRFC3161TimeStamp_EX(h, in.toString(), null, ConstUtil.SGD_SM3_SM2, ConstUtil.SGD_SM3);
		// Without an output path, the stamped file is named after the input with _TimeStamp before
		// the extension.
		assertEquals(dir.resolve("doc_TimeStamp.pdf").toString(), out);

		// The same stamped file must pass both the local check and the server check.
		for (String mode : new String[] { ConstUtil.STF_TIMESTAMP_CALL_MODE_SOFT, ConstUtil.STF_TIMESTAMP_CALL_MODE_ZAYK }) {
			JSONObject json = ZaTSAApi.STF_VerifyRFC3161TimeStamp_EX(h, out, null, mode);
			assertEquals(0, json.getIntValue("code"));
			JSONObject ts = json.getJSONArray("signatures").getJSONObject(0);
			assertEquals("ETSI.RFC3161", ts.getString("subFilter"));
			assertEquals("1.2.156.10197.1.401", ts.getString("hashAlg"));
			assertTrue(ts.getBooleanValue("coversWholeDocument"));
		}

		// one changed byte inside the signed range makes the check fail
		byte[] pdf = Files.readAllBytes(Path.of(out));
		// Latin-1 maps each byte to one char, so the string index is also the byte offset.
		int at = new String(pdf, StandardCharsets.ISO_8859_1).indexOf("Hello TSA");
		pdf[at] = 'J';
		Path changed = dir.resolve("changed.pdf");
		Files.write(changed, pdf);
		assertThrows(ZAYKException.class, () -> ZaTSAApi.STF_VerifyRFC3161TimeStamp_EX(h, changed.toString()));

		// an unstamped PDF has nothing to verify; soft mode holds no TSA key to stamp with
		assertThrows(ZAYKException.class, () -> ZaTSAApi.STF_VerifyRFC3161TimeStamp_EX(h, in.toString()));
		// Soft mode gives an empty path and the same error code that CreateSignedTimeStamp.sign
		// sets for any mode other than ZAYK_SOCKET.
		assertEquals("", ZaTSAApi.STF_CreateRFC3161TimeStamp_EX(h, in.toString(), dir.resolve("s.pdf").toString(),
				ConstUtil.STF_TIMESTAMP_CALL_MODE_SOFT, ConstUtil.SGD_SM3_SM2, ConstUtil.SGD_SM3));
		assertEquals(ConstTSAErr.STF_ERR_NO_SIGNER_SIGN_CERT, h.getErrCode());
	}

	@Test
	void refusedStampCarriesTheErrorText(@TempDir Path dir) throws Exception {
		Path in = dir.resolve("doc.pdf");
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(in.toFile());
		}
		// the stand-in refuses an unknown signing algorithm; the handle gets its code and text
		assertEquals("", ZaTSAApi.STF_CreateRFC3161TimeStamp_EX(h, in.toString(), null, 0x12345, ConstUtil.SGD_SM3));
		assertEquals(ConstTSAErr.STF_TS_INVALID_ALG, h.getErrCode());
		// The handle's text is the code's description, filled in when the refused response came
		// back.
		assertEquals("申请使用了不支持的算法-STF_TS_INVALID_ALG-0x04000007", h.getErrMsg());
	}
}
