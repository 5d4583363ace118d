/*
 * Decodes DER-encoded replies into maps. encDerToStruct_little_TSA checks the outer envelope
 * first: a version, an operation type, and a context-tagged body whose tag must equal the type. It
 * then passes the body SEQUENCE to a helper chosen by the type. Each helper reads a leading
 * INTEGER error code, then the payload that this reply shape needs. Results use the keys "errCode"
 * (a String), "intData", "int2", "int3" and "byte1Data" to "byte4Data". Any structural mismatch or
 * cast failure yields null rather than an exception.
 */
package com.rentetia.tsa.api.socketMessage;

import com.rentetia.tsa.api.debug.Log;
import com.rentetia.tsa.api.provider.OPType;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLTaggedObject;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class SocketPackageDecode {

	/**
	 * Expects a SEQUENCE {INTEGER version, INTEGER type, [type] body, ...}. Elements after the
	 * tagged body are never read. Every cast failure inside the try is caught and turned into
	 * null.
	 */
	public static Map<String, Object> encDerToStruct_little_TSA(byte[] inputData) {

		int type = 0;
		int retErrCode = 0;
		int version = 0;
		Object tagObj = null;
		ASN1InputStream aInput = null;
		ASN1Sequence aSequence = null;
		Map<String, Object> mapData = null;
		Map<String, Object> sessionMap = new HashMap<String, Object>();

		// This check sits outside the try so that the catch block can safely log inputData.length.
		if (inputData == null) {
			Log.LOG_ERROR("---------->JCE encDerToStruct_little inputData == null ERR");
			return null;
		}

		try {
			aInput = new ASN1InputStream(inputData);
			ASN1Primitive aObj = aInput.readObject();

			// If the top-level object is not a SEQUENCE, the cast throws. For empty input,
			// readObject can yield null and the next call throws. Both cases reach the catch and
			// return null.
			aSequence = (ASN1Sequence) aObj;
			Enumeration<?> element = aSequence.getObjects();

			if (!element.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE encDerToStruct Get Vesion ERR");
				return null;
			}
			// The version is only logged; no value is rejected here.
			version = ((ASN1Integer) element.nextElement()).getValue().intValue();
			Log.LOG_INFO("=============>JCE encDerToStruct Get Vesion = " + version);

			if (!element.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE encDerToStruct Get Type ERR");
				return null;
			}
			type = ((ASN1Integer) element.nextElement()).getValue().intValue();

			if (!element.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE encDerToStruct Get Seq ERR");
				return null;
			}

			tagObj = element.nextElement();
			ASN1Primitive tagObjValue = ((DLTaggedObject) tagObj).getObject();

			int tagNo = ((DLTaggedObject) tagObj).getTagNo();

			// The tag number must echo the declared type. For example, type 5 paired with a [4]
			// body is refused with null.
			if (type != tagNo) {
				Log.LOG_ERROR(
						"---------->JCE encDerToStruct Get type!=tagNo ERR type=" + type + " tagNo=" + tagNo + "");
				return null;
			}

			// A bare INTEGER in place of a body SEQUENCE is treated as an error reply. For
			// example, [type] INTEGER 10 returns a map holding only errCode "10", and the switch
			// is skipped.
			if (tagObjValue instanceof ASN1Integer) {
				ASN1Integer asn1ErrCode = (ASN1Integer) tagObjValue;
				retErrCode = asn1ErrCode.getValue().intValue();
				Log.LOG_ERROR("---------->JCE encDerToStruct Get ErrorCode=" + retErrCode);
				sessionMap.put("errCode", String.valueOf(retErrCode));
				return sessionMap;
			}
			ASN1Sequence aTagValueSequence = (ASN1Sequence) tagObjValue;

			// Only the OPType constants listed below are accepted. Any other type logs and returns
			// null, even though the envelope was well formed.
			switch (type) {

			case OPType.M_STF_InitEnvironment:
				mapData = DerToInt(aTagValueSequence);
				break;

			// 类型3和6不解析, 返回null
			case OPType.M_STF_ClearEnvironment:
			case OPType.M_STF_VerifyTSValidity:
				break;

			case OPType.M_STF_CreateTSRequest:
				mapData = DerToByteArray1(aTagValueSequence);
				break;
			case OPType.M_STF_CreateTSResponse:
				mapData = DerToByteArray1(aTagValueSequence);
				break;
			case OPType.M_STF_GetTSInfo:
				mapData = DerToByteArray2(aTagValueSequence);
				break;
			case OPType.M_STF_GetTSDetail:
				mapData = DerToByteArray1(aTagValueSequence);
				break;
			case OPType.M_STF_CreateTSResponseEx:
				mapData = DerToByteArray1(aTagValueSequence);
				break;
			case OPType.M_STF_TimeSource:
				mapData = DerToByteArray1(aTagValueSequence);
				break;
			case OPType.M_STF_GetCurTime:
				mapData = DerToByteArray1(aTagValueSequence);
				break;

			default:
				Log.LOG_ERROR("---------->JCE encDerToStruct Not Support type=" + type);
				return null;
			}

			// mapData is null here when the chosen helper rejected the body.
			return mapData;

		} catch (Exception e) {
			Log.LOG_ERROR("---------->JCE encDerToStruct Exp = " + e.getMessage());
			Log.LOG_ERROR("---------->JCE encDerToStruct inputDataLen=" + inputData.length);
			return null;
		} finally {
			// A failure while closing is ignored, because the result has already been decided
			// above.
			try {
				if (aInput != null) {
					aInput.close();
				}
			} catch (IOException e) {

			}
		}

	}

	/**
	 * Reads SEQUENCE {INTEGER errCode, INTEGER value}. A nonzero errCode returns a map with only
	 * errCode. A zero errCode with a value returns both as strings, e.g. {errCode "0", intData
	 * "7"}. A zero errCode with no value returns null.
	 */
	public static Map<String, Object> DerToInt(ASN1Sequence asn1Seq) {
		int intData = 0;
		int retErrCode = 0;

		Map<String, Object> mapData = new HashMap<String, Object>();
		try {
			Enumeration<?> tagSeq = (asn1Seq).getObjects();

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerToInt Get ErrCode ERR");
				return null;
			}

			// BigInteger.intValue keeps only the low 32 bits, so larger codes arrive truncated.
			retErrCode = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();

			if (retErrCode != 0) {
				Log.LOG_ERROR("---------->JCE DerToInt ERR errCode=" + retErrCode);
				mapData.put("errCode", String.valueOf(retErrCode));
				return mapData;
			}

			if (tagSeq.hasMoreElements()) {
				intData = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();
				mapData.put("errCode", String.valueOf(retErrCode));
				mapData.put("intData", String.valueOf(intData));
				return mapData;
			}

			Log.LOG_ERROR("---------->JCE DerToInt Get openSession ERR");
			return null;

		} catch (Exception e) {
			Log.LOG_ERROR("---------->JCE DerToInt EXP=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Reads SEQUENCE {INTEGER errCode, payload}. With a nonzero errCode, only errCode is returned
	 * and the payload is not examined.
	 */
	public static Map<String, Object> DerToByteArray1(ASN1Sequence asn1Seq) {

		int retErrCode = 0;
		byte[] byteData1 = null;

		Map<String, Object> mapData = new HashMap<String, Object>();
		try {
			Enumeration<?> tagSeq = (asn1Seq).getObjects();

			// ---> errCode
			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerToByteArray1 Get ErrCode ERR");
				return null;
			}

			retErrCode = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();
			if (retErrCode != 0) {
				Log.LOG_ERROR("---------->JCE DerToByteArray1 ERR errCode=" + retErrCode);
				mapData.put("errCode", String.valueOf(retErrCode));
				return mapData;
			}

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerToByteArray1 Get OCT Data ERR");
				return null;
			}

			Object obj = tagSeq.nextElement();
			// A tagged payload is unwrapped one level before its type is checked.
			if (obj instanceof ASN1TaggedObject) {
				obj = ((ASN1TaggedObject) obj).getObject();
			}

			// A nested SEQUENCE is returned as its full DER encoding, while an OCTET STRING gives
			// just its content bytes. Any other type leaves byte1Data null while errCode still
			// reads "0", so callers must null-check it.
			if (obj instanceof ASN1Sequence) {
				byteData1 = ((ASN1Sequence) obj).getEncoded();
			} else if (obj instanceof ASN1OctetString) {
				byteData1 = ((ASN1OctetString) obj).getOctets();
			}

			mapData.put("errCode", String.valueOf(retErrCode));
			mapData.put("byte1Data", byteData1);

			return mapData;

		} catch (Exception e) {
			Log.LOG_ERROR("---------->JCE DerToByteArray1 EXP=" + e.getMessage());
			return null;
		}

	}

	/**
	 * Reads SEQUENCE {INTEGER errCode, OCTET STRING, OCTET STRING}. If errCode is zero, both
	 * strings are required: with only one present, the result is null. An element of another type
	 * fails the cast and also yields null.
	 */
	public static Map<String, Object> DerToByteArray2(ASN1Sequence asn1Seq) {

		int retErrCode = 0;
		byte[] byteData1 = null;
		byte[] byteData2 = null;

		Map<String, Object> mapData = new HashMap<String, Object>();
		try {
			Enumeration<?> tagSeq = (asn1Seq).getObjects();

			// ---> errCode
			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerToByteArray2 Get ErrCode ERR");
				return null;
			}

			retErrCode = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();
			if (retErrCode != 0) {
				Log.LOG_ERROR("---------->JCE DerToByteArray2 ERR errCode=" + retErrCode);
				mapData.put("errCode", retErrCode + "");
				return mapData;
			}

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerToByteArray2 Get OCT Data ERR");
				return null;
			}

			byteData1 = ((DEROctetString) tagSeq.nextElement()).getOctets();

			// Results are returned only from inside this branch, so a single string is never
			// reported as a partial success.
			if (tagSeq.hasMoreElements()) {
				byteData2 = ((DEROctetString) tagSeq.nextElement()).getOctets();

				mapData.put("errCode", String.valueOf(retErrCode));
				mapData.put("byte1Data", byteData1);
				mapData.put("byte2Data", byteData2);
				return mapData;
			}

			Log.LOG_ERROR("---------->JCE DerToByteArray2 Get OCT Data ERR");
			return null;

		} catch (Exception e) {
			Log.LOG_ERROR("---------->JCE DerToByteArray2 EXP=" + e.getMessage());
			return null;
		}

	}

	/**
	 * Reads SEQUENCE {INTEGER errCode, INTEGER, INTEGER, OCTET STRING ×4}, in that fixed order. If
	 * errCode is zero, every one of the six later elements must be present, or the result is null.
	 * A nonzero errCode short-circuits as in the other helpers.
	 */
	public static Map<String, Object> DerTo2Int4Byte(ASN1Sequence asn1Seq) {

		int retErrCode = 0;
		int int2 = 0;
		int int3 = 0;
		byte[] byteData1 = null;
		byte[] byteData2 = null;
		byte[] byteData3 = null;
		byte[] byteData4 = null;

		Map<String, Object> mapData = new HashMap<String, Object>();
		try {
			Enumeration<?> tagSeq = (asn1Seq).getObjects();

			// ---> errCode
			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get ErrCode ERR");
				return null;
			}

			retErrCode = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();
			if (retErrCode != 0) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte ERR errCode=" + retErrCode);
				mapData.put("errCode", retErrCode + "");
				return mapData;
			}
			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get int ERR");
				return null;
			}
			int2 = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get int ERR");
				return null;
			}
			int3 = ((ASN1Integer) tagSeq.nextElement()).getValue().intValue();

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get OCT Data ERR");
				return null;
			}
			byteData1 = ((DEROctetString) tagSeq.nextElement()).getOctets();

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get OCT Data ERR");
				return null;
			}
			byteData2 = ((DEROctetString) tagSeq.nextElement()).getOctets();

			if (!tagSeq.hasMoreElements()) {
				Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get OCT Data ERR");
				return null;
			}
			byteData3 = ((DEROctetString) tagSeq.nextElement()).getOctets();

			if (tagSeq.hasMoreElements()) {
				byteData4 = ((DEROctetString) tagSeq.nextElement()).getOctets();

				mapData.put("errCode", retErrCode + "");
				// int2 and int3 are stored as boxed Integers, unlike errCode, which is a String.
				// Callers must cast each value according to its key.
				mapData.put("int2", int2);
				mapData.put("int3", int3);
				mapData.put("byte1Data", byteData1);
				mapData.put("byte2Data", byteData2);
				mapData.put("byte3Data", byteData3);
				mapData.put("byte4Data", byteData4);
				return mapData;
			}
			Log.LOG_ERROR("---------->JCE DerTo2Int4Byte Get OCT Data ERR");
			return null;

		} catch (Exception e) {
			Log.LOG_ERROR("---------->JCE DerToByteArray1 EXP=" + e.getMessage());
			return null;
		}

	}

}
