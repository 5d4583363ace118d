package com.rentetia.tsa.api;

/**
 * @Title: TSHandle
 * @Description: 时间戳句柄: 服务器分配的句柄号, 以及最近一次的错误码和错误信息
 **/
public class TSHandle {

	/**
	 * 0 until STF_InitEnvironment stores the number the server hands out.
	 */
	private long handle = 0;
	private int errCode = 0;
	private String errMsg = null;

	public long getHandle() {
		return handle;
	}

	public void setHandle(long handle) {
		this.handle = handle;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
