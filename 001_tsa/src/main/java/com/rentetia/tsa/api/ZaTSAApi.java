/*
 * Static facade that turns each time-stamp operation into one request to a device reached over a
 * socket, plus two helpers that stamp or check PDF files. Every device call follows the same path:
 * check the arguments, encode them with SocketPackageEncode.ReqAsn1Encode, wrap them with
 * HSMRequest and an OPType code, log the bytes with Log.writeTransData, send them with
 * SocketService.ZAYK_SendAndReceive, decode the reply with encDerToStruct_little_TSA, then read
 * the "errCode" entry and the payload entries "intData", "byte1Data" or "byte2Data". Failures are
 * written onto the caller's TSHandle through setErrCode and reported as null or as a nonzero int.
 * The handle number that STF_InitEnvironment stores is what every later call sends.
 * InitServiceConnect hands an address or a configuration path to Global, and CloseServiceConnect
 * ends the socket service. The PDF methods pass the handle to CreateSignedTimeStamp and
 * ShowSignature and do no socket work themselves.
 */
package com.rentetia.tsa.api;

import com.alibaba.fastjson.JSONObject;
import com.rentetia.tsa.api.debug.Log;
import com.rentetia.tsa.api.exception.ZAYKException;
import com.rentetia.tsa.api.provider.Global;
import com.rentetia.tsa.api.provider.OPType;
import com.rentetia.tsa.api.socket.SocketService;
import com.rentetia.tsa.api.socketMessage.SocketPackageDecode;
import com.rentetia.tsa.api.socketMessage.SocketPackageEncode;
import com.rentetia.tsa.org.apache.pdfbox.signature.CreateSignedTimeStamp;
import com.rentetia.tsa.org.apache.pdfbox.signature.ShowSignature;
import com.rentetia.tsa.util.ConstTSAErr;
import com.rentetia.tsa.util.ConstUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @Title: ZaTSAApi
 * @Description: 时间戳接口
 **/
public class ZaTSAApi {
	/**
	 * @Title: InitServiceConnect
	 * @Description: 密码机连接初始化
	 * @param ip
	 *            : 密码机IP
	 * @param port
	 *            : 密码机Port
	 * @return: 0:成功
	 */
	public static int InitServiceConnect(String ip, int port) {
		// Only stores the address through Global.init; the method returns 0 no matter what, so a
		// bad address shows up only when a later call sends a request.
		Global.init(ip, port);
		return 0;
	}

	/**
	 * @Title: InitServiceConnect
	 * @Description: 密码机连接初始化
	 * @param cfgPath
	 *            : 配置文件路径
	 * @return: 0:成功
	 */
	public static int InitServiceConnect(String cfgPath) {
		// Same contract as the ip/port form: the result is always 0 and no connection check
		// happens here. sendMsg calls this form with a null path.
		Global.init(cfgPath);
		return 0;
	}

	/**
	 * @Title: CloseServiceConnect
	 * @Description: 关闭密码机连接
	 * @return: void
	 */
	public static void CloseServiceConnect() {
		// Takes no handle, so an environment opened with STF_InitEnvironment is not cleared here;
		// STF_ClearEnvironment has to be called first for that.
		SocketService.ZAYK_End();
	}

	/**
	 * @Title: Echo
	 * @Description: 回显测试
	 * @param inValue
	 *            : 发送的数据
	 * @return: 失败返回null,否则返回数据
	 */
	@SuppressWarnings("unused")
	private static byte[] Echo(byte[] inValue) {

		// Private and marked unused; it runs the same send-and-decode path as the public calls but
		// takes no handle, so failures are visible only in the log and as a null result.
		Log.LOG_DEBUG("==========>> Echo() => begain");

		byte[] byte1Data = null;

		if (inValue == null) {
			Log.LOG_ERROR("---------->> Echo() => hashValue==null");
			return null;
		}

		try {
			// The payload is only the caller's bytes, encoded under the echo operation code; a
			// working device should send them back in "byte1Data".
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_TSA_Echo, SocketPackageEncode.ReqAsn1Encode(inValue));

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> Echo() => Error! Get mapData==null");
				return null;
			}
			// The decoder puts the status in as a decimal string; a missing or non-numeric value
			// makes parseInt throw, and the catch below turns that into null.
			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> Echo() => Error! Get ErrCode=" + errCode);
				return null;
			}

			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> Echo() pubData Is null ");
				return null;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> Echo Exp=" + e.getMessage());
			return null;
		}

		Log.LOG_DEBUG("==========>> Echo() => end");

		return byte1Data;
	}

	/**
	 * @Title: STF_InitEnvironment
	 * @Description: 初始化时间戳运行环境
	 * @param handle
	 *            : 时间戳句柄
	 * @return: 0:成功/其它:错误码
	 */
	public static int STF_InitEnvironment(TSHandle handle) {
		Log.LOG_DEBUG("==========>> STF_InitEnvironment() => begain");

		// With no handle there is nowhere to record an error code, so the parameter error is
		// returned directly instead of through setErrCode.
		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_InitEnvironment() => Error! handle==null");
			return ConstTSAErr.STF_ERR_PARAMETER;
		}

		try {

			// Sends the handle's current number, which before the first successful call is
			// whatever TSHandle starts with.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_InitEnvironment,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle()));

			// Request and response bytes are logged under fixed names, one pair per operation, to
			// help trace what went over the wire.
			Log.writeTransData(seq, "STF_InitEnvironment_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			// Error codes follow one scheme in every device call: no reply gives
			// STF_TS_SERVER_ERROR, a reply that cannot be decoded gives STF_TS_SYSTEM_FAILURE, and
			// a nonzero device status is copied onto the handle unchanged.
			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_InitEnvironment() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return handle.getErrCode();
			}

			Log.writeTransData(resq, "STF_InitEnvironment_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->>STF_InitEnvironment() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return handle.getErrCode();
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->>STF_InitEnvironment() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return handle.getErrCode();
			}

			// "intData" comes back as a decimal string and becomes the handle number; every later
			// call sends it through getHandle. A missing or non-numeric value throws and is
			// reported as STF_TS_SERVER_ERROR.
			handle.setHandle(Long.parseLong((String) mapData.get("intData")));

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_InitEnvironment Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return handle.getErrCode();
		}

		Log.LOG_DEBUG("==========>> STF_InitEnvironment() => end");

		// setErrCode is not called on success, so getErrCode keeps whatever earlier failure the
		// handle held; callers should rely on the return value.
		return 0;
	}

	/**
	 * @Title: STF_ClearEnvironment
	 * @Description: 清除时间戳运行环境
	 * @param handle
	 *            : 时间戳句柄
	 * @return: 0:成功/其它:错误码
	 */
	public static int STF_ClearEnvironment(TSHandle handle) {
		Log.LOG_DEBUG("==========>> STF_ClearEnvironment() => begain");

		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_ClearEnvironment() => Error! handle==null");
			return ConstTSAErr.STF_ERR_PARAMETER;
		}

		try {

			// Sends only the handle number; the handle keeps that number afterwards, because
			// nothing in the reply is written back.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_ClearEnvironment,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle()));

			Log.writeTransData(seq, "STF_ClearEnvironment_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_ClearEnvironment() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return handle.getErrCode();
			}

			Log.writeTransData(resq, "STF_ClearEnvironment_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_ClearEnvironment() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return handle.getErrCode();
			}

			// The status is the only thing read from the reply; a zero status is the whole success
			// condition.
			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_ClearEnvironment() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return handle.getErrCode();
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_ClearEnvironment Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return handle.getErrCode();
		}

		Log.LOG_DEBUG("==========>> STF_ClearEnvironment() => end");

		return 0;
	}

	/**
	 * 方法用途: 生成时间戳请求和时间戳响应<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param pucInData
	 *            : 输入数据,待签名数据或其摘要值
	 * @param reqType
	 *            : 签名类型, 0 或 1
	 * @param pucTSExt
	 *            : 时间戳扩展信息,不需则传null
	 * @return 时间戳响应，失败返回null
	 */
	public static byte[] STF_CreateTSResponse_EX(TSHandle handle, byte[] pucInData, int reqType, byte[] pucTSExt,
			int hashAlg, int signAlg) {
		Log.LOG_DEBUG("==========>> STF_CreateTSResponse_EX() => begain");

		// A null handle returns null with no error code anywhere, which looks the same to the
		// caller as any other failure.
		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_CreateTSResponse_EX() => Error! handle==null");
			return null;
		}

		// Input must hold at least one byte and reqType must be 0 or 1; for example reqType 2
		// stops here with STF_ERR_PARAMETER. pucTSExt is not checked, so null is passed on to the
		// encoder.
		if (pucInData == null || pucInData.length < 1 || (reqType != 0 && reqType != 1)) {
			Log.LOG_ERROR(
					"---------->> STF_CreateTSResponse_EX() => Error! (pucInData == null || pucInData.length < 1 || (reqType != 0 && reqType != 1))");
			handle.setErrCode(ConstTSAErr.STF_ERR_PARAMETER);
			return null;
		}

		byte[] byte1Data = null;
		try {
			// Six-field encoding that includes both algorithm ids; hashAlg and signAlg are
			// forwarded without any range check on this side.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_CreateTSResponseEx,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle(), pucInData, reqType, pucTSExt, hashAlg, signAlg));

			// Uses the same request log name as STF_CreateTSRequest, so both operations write to
			// that one file name.
			Log.writeTransData(seq, "STF_CreateTSRequest_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSRequest() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_CreateTSResponse_EX.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse_EX() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				// byte1Data is still null at this point, so these early returns give null just
				// like the explicit ones.
				return byte1Data;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse_EX() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return byte1Data;
			}

			// "byte1Data" holds the finished response bytes returned to the caller; its absence
			// counts as a server error.
			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse_EX() => Error!byte1Data ==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return byte1Data;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_CreateTSResponse_EX Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return null;
		}

		Log.LOG_DEBUG("==========>> STF_CreateTSResponse_EX() => end");

		return byte1Data;
	}

	/**
	 * 方法用途: 生成时间戳请求<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param pucInData
	 *            : 输入数据,待签名数据或其摘要值
	 * @param reqType
	 *            : 签名类型, 0 或 1
	 * @param pucTSExt
	 *            : 时间戳扩展信息,不需则传null
	 * @return 时间戳请求，失败返回null
	 */
	public static byte[] STF_CreateTSRequest(TSHandle handle, byte[] pucInData, int reqType, byte[] pucTSExt,
			int hashAlg) {
		Log.LOG_DEBUG("==========>> STF_CreateTSRequest() => begain");

		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_CreateTSRequest() => Error! handle==null");
			return null;
		}

		// Same argument rules as STF_CreateTSResponse_EX: non-empty input and reqType 0 or 1, with
		// pucTSExt allowed to be null.
		if (pucInData == null || pucInData.length < 1 || (reqType != 0 && reqType != 1)) {
			Log.LOG_ERROR(
					"---------->> STF_CreateTSRequest() => Error! (pucInData == null || pucInData.length < 1 || (reqType != 0 && reqType != 1))");
			handle.setErrCode(ConstTSAErr.STF_ERR_PARAMETER);
			return null;
		}

		byte[] byte1Data = null;
		try {
			// Five-field encoding: unlike the _EX form there is no signature algorithm, since only
			// a request is built here.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_CreateTSRequest,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle(), pucInData, reqType, pucTSExt, hashAlg));

			Log.writeTransData(seq, "STF_CreateTSRequest_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSRequest() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_CreateTSRequest_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSRequest() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return null;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_CreateTSRequest() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return null;
			}

			// The encoded request arrives in "byte1Data"; it is the input that
			// STF_CreateTSResponse expects.
			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSRequest() => Error! byte1Data==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_CreateTSRequest Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return null;
		}

		Log.LOG_DEBUG("==========>> STF_CreateTSRequest() => end");

		return byte1Data;
	}

	/**
	 * 方法用途: 生成时间戳响应<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param pucTSRequest
	 *            : 时间戳请求
	 * @param signAlgID
	 *            : 签名算法
	 * @return 时间戳响应，失败返回null
	 */
	public static byte[] STF_CreateTSResponse(TSHandle handle, byte[] pucTSRequest, int signAlgID) {
		Log.LOG_DEBUG("==========>> STF_CreateTSResponse() => begain");

		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_CreateTSResponse() => Error! handle==null");
			return null;
		}

		// Only presence and length are checked; the request bytes are not parsed before they are
		// sent.
		if (pucTSRequest == null || pucTSRequest.length < 1) {
			handle.setErrCode(ConstTSAErr.STF_ERR_PARAMETER);
			Log.LOG_ERROR("---------->> STF_CreateTSResponse() => Error! (pucTSRequest == null || pucTSRequest.length < 1)");
			return null;
		}

		byte[] byte1Data = null;
		try {
			// Three-field encoding of handle, request and signature algorithm; signAlgID is
			// forwarded without any range check here.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_CreateTSResponse,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle(), pucTSRequest, signAlgID));

			Log.writeTransData(seq, "STF_CreateTSResponse_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_CreateTSResponse_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return byte1Data;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return byte1Data;
			}

			// The cast is the last step that can throw, so when the catch below runs byte1Data is
			// still null and the method returns null.
			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_CreateTSResponse() => Error!byte1Data ==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return byte1Data;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_CreateTSResponse Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return byte1Data;
		}

		Log.LOG_DEBUG("==========>> STF_CreateTSResponse() => end");

		return byte1Data;
	}

	/**
	 * 方法用途: 验证时间戳的有效性<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param pucTSResponse
	 *            : 时间戳响应
	 * @param uiHashAlgID
	 *            : 摘要算法
	 * @param uiSignatureAlgID
	 *            : 签名算法
	 * @param pucTSCert
	 *            : 验签证书
	 * @return 0:成功/其它:错误码
	 */
	public static int STF_VerifyTSValidity(TSHandle handle, byte[] pucTSResponse, int uiHashAlgID, int uiSignatureAlgID,
			byte[] pucTSCert) {
		Log.LOG_DEBUG("==========>> STF_VerifyTSValidity() => begain");

		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_VerifyTSValidity() => Error! handle==null");
			return ConstTSAErr.STF_ERR_PARAMETER;
		}

		// Only the response is checked; pucTSCert may be null and is encoded as given, as are both
		// algorithm ids.
		if (pucTSResponse == null || pucTSResponse.length < 1) {
			Log.LOG_ERROR(
					"---------->> STF_VerifyTSValidity() => Error! (pucTSResponse == null || pucTSResponse.length < 1))");
			handle.setErrCode(ConstTSAErr.STF_ERR_PARAMETER);
			return handle.getErrCode();
		}

		try {
			// The device does the whole verification; this side sends the response, algorithms and
			// certificate and reads back nothing but a status.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_VerifyTSValidity, SocketPackageEncode.ReqAsn1Encode(
					handle.getHandle(), pucTSResponse, uiHashAlgID, uiSignatureAlgID, pucTSCert));

			Log.writeTransData(seq, "STF_VerifyTSValidity_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_VerifyTSValidity() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return handle.getErrCode();
			}

			Log.writeTransData(resq, "STF_VerifyTSValidity_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_VerifyTSValidity() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return handle.getErrCode();
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_VerifyTSValidity() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return handle.getErrCode();
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_VerifyTSValidity Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return handle.getErrCode();
		}

		Log.LOG_DEBUG("==========>> STF_VerifyTSValidity() => end");

		// 0 means the device status was zero; no verification details are returned to the caller.
		return 0;
	}

	/**
	 * 方法用途: 获取时间戳响应信息<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param pucTSResponse
	 *            : 时间戳响应
	 * @return "name" 和 "time" 两项信息, 失败返回null
	 */
	public static Map<String, Object> STF_GetTSInfo(TSHandle handle, byte[] pucTSResponse) {
		Log.LOG_DEBUG("==========>> STF_GetTSInfo() => begain");

		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_GetTSInfo() => Error! handle==null");
			return null;
		}

		if (pucTSResponse == null || pucTSResponse.length < 1) {
			Log.LOG_ERROR(
					"---------->> STF_GetTSInfo() => Error! (pucTSResponse == null || pucTSResponse.length < 1))");
			handle.setErrCode(ConstTSAErr.STF_ERR_PARAMETER);
			return null;
		}

		byte[] byte1Data = null;
		// The result map is filled step by step but handed out only after both entries are
		// present; any earlier failure returns null and the map is dropped.
		Map<String, Object> retData = new HashMap<>();
		try {
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_GetTSInfo,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle(), pucTSResponse));

			Log.writeTransData(seq, "STF_GetTSInfo_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_GetTSInfo() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_GetTSInfo_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_GetTSInfo() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return null;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_GetTSInfo() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return null;
			}

			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_GetTSInfo() => Error! byte1Data == null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}
			// The bytes are stored raw under "name"; no text decoding happens here.
			retData.put("name", byte1Data);

			// The same variable now reads the second payload, "byte2Data", which becomes the
			// "time" entry; when it is missing, the "name" already stored is thrown away with the
			// map.
			byte1Data = (byte[]) mapData.get("byte2Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_GetTSInfo() => Error! byte2Data == null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}
			retData.put("time", byte1Data);

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_GetTSInfo Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return null;
		}

		Log.LOG_DEBUG("==========>> STF_GetTSInfo() => end");

		return retData;
	}

	/**
	 * 方法用途: 获取时间戳详细信息<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param pucTSResponse
	 *            : 时间戳响应
	 * @param uiItemNumber
	 *            : 信息项编号
	 * @return 获取的信息，失败返回null
	 */
	public static byte[] STF_GetTSDetail(TSHandle handle, byte[] pucTSResponse, int uiItemNumber) {
		Log.LOG_DEBUG("==========>> STF_GetTSDetail() => begain");

		if (handle == null) {
			Log.LOG_ERROR("---------->> STF_GetTSDetail() => Error! handle==null");
			return null;
		}

		if (pucTSResponse == null || pucTSResponse.length < 1) {
			Log.LOG_ERROR(
					"---------->> STF_GetTSDetail() => Error! (pucTSResponse == null || pucTSResponse.length < 1))");
			handle.setErrCode(ConstTSAErr.STF_ERR_PARAMETER);
			return null;
		}

		byte[] byte1Data = null;
		try {
			// uiItemNumber picks which detail the device returns; it is passed on unchecked, so an
			// unknown number is reported only through the device status.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_GetTSDetail,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle(), pucTSResponse, uiItemNumber));

			Log.writeTransData(seq, "STF_GetTSDetail_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_GetTSDetail() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_GetTSDetail_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_GetTSDetail() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return null;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_GetTSDetail() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return null;
			}

			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_GetTSDetail() => Error!byte1Data ==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_GetTSDetail Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return null;
		}

		Log.LOG_DEBUG("==========>> STF_GetTSDetail() => end");

		return byte1Data;
	}

	/**
	 * 方法用途: 获取时间戳设备的时间源<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @param uiTimeSourceType
	 *            : 时间源类型
	 * @return 获取的信息，失败返回null
	 */
	public static String STF_TimeSource(TSHandle handle, int uiTimeSourceType) {
		Log.LOG_DEBUG("==========>> STF_TimeSource() => begain");

		// The null-handle case is logged at debug level here and in STF_GetCurTime, unlike the
		// error level the other operations use.
		if (handle == null) {
			Log.LOG_DEBUG("---------->> STF_TimeSource() => Error! handle==null");
			return null;
		}

		byte[] byte1Data = null;
		try {
			// uiTimeSourceType is forwarded unchecked; the reply payload is the only data used.
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_TimeSource,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle(), uiTimeSourceType));

			Log.writeTransData(seq, "STF_TimeSource_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_TimeSource() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_TimeSource_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_TimeSource() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return null;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_TimeSource() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return null;
			}

			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_TimeSource() => Error!byte1Data ==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_TimeSource Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return null;
		}

		Log.LOG_DEBUG("==========>> STF_TimeSource() => end");

		// Converted with the platform default charset, so non-ASCII content depends on the JVM's
		// settings.
		return new String(byte1Data);
	}

	/**
	 * 方法用途: 获取时间戳设备的当前时间<br>
	 * 实现步骤: <br>
	 * 
	 * @param handle
	 *            : 时间戳句柄
	 * @return 获取的信息，失败返回null
	 */
	public static String STF_GetCurTime(TSHandle handle) {
		Log.LOG_DEBUG("==========>> STF_GetCurTime() => begain");

		if (handle == null) {
			Log.LOG_DEBUG("---------->> STF_GetCurTime() => Error! handle==null");
			return null;
		}

		byte[] byte1Data = null;
		try {
			// Sends only the handle number; the device time comes back as bytes in "byte1Data".
			byte[] seq = SocketPackageEncode.HSMRequest(OPType.M_STF_GetCurTime,
					SocketPackageEncode.ReqAsn1Encode(handle.getHandle()));

			Log.writeTransData(seq, "STF_GetCurTime_req.cer");

			byte[] resq = SocketService.ZAYK_SendAndReceive(seq);

			if (resq == null) {
				Log.LOG_ERROR("---------->> STF_GetCurTime() => Error! Get resq==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

			Log.writeTransData(resq, "STF_GetCurTime_resp.cer");

			Map<String, Object> mapData = SocketPackageDecode.encDerToStruct_little_TSA(resq);

			if (mapData == null) {
				Log.LOG_ERROR("---------->> STF_GetCurTime() => Error! Get mapData==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SYSTEM_FAILURE);
				return null;
			}

			int errCode = Integer.parseInt((String) mapData.get("errCode"));

			if (errCode != 0) {
				Log.LOG_ERROR("---------->> STF_GetCurTime() => Error! Get ErrCode=" + errCode);
				handle.setErrCode(errCode);
				return null;
			}

			byte1Data = (byte[]) mapData.get("byte1Data");

			if (byte1Data == null) {
				Log.LOG_ERROR("---------->> STF_GetCurTime() => Error!byte1Data ==null");
				handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
				return null;
			}

		} catch (Exception e) {
			Log.LOG_ERROR("---------->> STF_GetCurTime Exp=" + e.getMessage());
			handle.setErrCode(ConstTSAErr.STF_TS_SERVER_ERROR);
			return null;
		}

		Log.LOG_DEBUG("==========>> STF_GetCurTime() => end");

		// As in STF_TimeSource, the bytes become text through the platform default charset.
		return new String(byte1Data);
	}

	/**
	 * Uses a new TSHandle on every call and re-runs InitServiceConnect with a null path;
	 * STF_InitEnvironment is never called, so the request carries the handle's initial number.
	 * Error codes set on this local handle are lost, and the caller sees only null.
	 */
	public static byte[] sendMsg(byte[] asn1Req) {
		TSHandle handle = new TSHandle();
		InitServiceConnect(null);
		// signAlgID is passed through as is and is not checked on this side.
		return STF_CreateTSResponse(handle, asn1Req, ConstUtil.SGD_SM3_SM2);
	}
	
	/**
	 * 
	 * 方法用途: 生成时间戳并写入PDF文件<br>
	 * 实现步骤: <br>
	 * 
	 * @param inFilePath
	 *            待进行时间戳PDF文件路径
	 * @param outFilePath
	 *            生成时间戳后文件路径，如果为空，则默认在原PDF文件路径下生成
	 * @param signAlgo
	 * 				签名算法
	 * @param hashAlgo
	 * 				时间戳摘要算法 	
	 * @return 生成时间戳后文件路径
	 */
	public static String STF_CreateRFC3161TimeStamp_EX(TSHandle handle, String inFilePath, String outFilePath, int signAlgo, int hashAlgo) {
		// Fixes the call mode to STF_TIMESTAMP_CALL_MODE_ZAYK; the verify shortcut below uses
		// STF_TIMESTAMP_CALL_MODE_SOFT instead.
		return STF_CreateRFC3161TimeStamp_EX(handle, inFilePath, outFilePath, ConstUtil.STF_TIMESTAMP_CALL_MODE_ZAYK, signAlgo, hashAlgo);
	}
	
	/**
	 * 
	 * 方法用途: 生成时间戳并写入PDF文件<br>
	 * 实现步骤: <br>
	 * 
	 * @param inFilePath
	 *            待进行时间戳PDF文件路径
	 * @param outFilePath
	 *            生成时间戳后文件路径，如果为空，则默认在原PDF文件路径下生成
	 * @param callMode
	 *            调用模式
	 * @param signAlgo
	 * 				签名算法
	 * @param hashAlgo
	 * 				时间戳摘要算法 	
	 * @return 生成时间戳后文件路径
	 */
	public static String STF_CreateRFC3161TimeStamp_EX(TSHandle handle, String inFilePath, String outFilePath, String callMode, int signAlgo, int hashAlgo) {
		try {
			// A null or empty input path returns null with an error code and message on the
			// handle; a null handle makes these calls throw, and the catch below turns that into
			// an empty string.
			if (inFilePath == null || "".equals(inFilePath)) {
				Log.LOG_ERROR("---------->> inFilePath() => Error! byte2Data == null");
				handle.setErrCode(ConstTSAErr.STF_ERR_INVALID_IN_DATA_LENGTH);
				handle.setErrMsg("输入参数错误");
				return null;
			}
			File inFile = new File(inFilePath);
			// The default output sits next to the input: "/data/report.pdf" gives
			// "/data/report_TimeStamp.pdf". A file name without a dot makes lastIndexOf return -1,
			// substring throws, and the method returns "".
			if (outFilePath == null || "".equals(outFilePath)) {
				String name = inFile.getName();
				String substring = name.substring(0, name.lastIndexOf('.'));
				outFilePath = inFile.getAbsoluteFile().getParent() + "/" + substring + "_TimeStamp.pdf";
			}

			// The handle, call mode and algorithms go to the signer, which writes the stamped copy
			// to outFile and leaves the input file as it is.
			CreateSignedTimeStamp signing = new CreateSignedTimeStamp(handle, callMode, signAlgo, hashAlgo);
			File outFile = new File(outFilePath);
			signing.signDetached(inFile, outFile);
			// getPath returns the path as the caller gave it, or the built default, without making
			// it absolute.
			return outFile.getPath();
		} catch (Exception e) {
			// Exceptions are printed rather than logged or stored on the handle, so "" signals a
			// failure during stamping while null signals bad input.
			System.out.println("---------------------->SignData system Err  msg:" + e.getMessage());
		}
		return "";
	}

	
	/**
	 * 
	 * 方法用途: 验证时间戳<br>
	 * 实现步骤: <br>
	 * 
	 * @param filePath
	 * 			   时间戳PDF文件路径
	 * @return 时间戳信息
	 * @throws ZAYKException
	 */
	public static JSONObject STF_VerifyRFC3161TimeStamp_EX(TSHandle handle, String filePath) throws ZAYKException {
		// Uses no password and the soft call mode.
		return STF_VerifyRFC3161TimeStamp_EX(handle, filePath, null, ConstUtil.STF_TIMESTAMP_CALL_MODE_SOFT);
	}
	

	/**
	 * 
	 * 方法用途: 验证时间戳<br>
	 * 实现步骤: <br>
	 * 
	 * @param filePath
	 *            时间戳PDF文件路径
	 * @param password
	 *            证书口令
	 * @param callMode
	 *            调用模式
	 * @return 时间戳信息
	 * @throws ZAYKException
	 */
	public static JSONObject STF_VerifyRFC3161TimeStamp_EX(TSHandle handle, String filePath, String password, String callMode) throws ZAYKException {
		JSONObject json = new JSONObject();
		try {
			// This check throws inside the try, so its message reaches the caller wrapped in the
			// catch's prefix, just like any exception from the verification itself.
			if (filePath == null || "".equals(filePath)) {
				throw new ZAYKException("参数错误, filePath = null");
			}
			ShowSignature show = new ShowSignature();
			// The new object from showSignature replaces the empty one; "code" 0 is added only
			// when showSignature returns normally, so a null result fails on put and is rethrown
			// as ZAYKException.
			json = show.showSignature(handle, callMode, filePath, password);
			json.put("code", 0);

		} catch (Exception e) {
			// Every failure, including the parameter check above, becomes a ZAYKException carrying
			// only the message text; the original exception is not attached.
			throw new ZAYKException("验证异常：" + e.getMessage());
		}
		return json;
	}
}
