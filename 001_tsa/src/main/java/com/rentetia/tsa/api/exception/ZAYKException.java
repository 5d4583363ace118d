/*
 * A checked exception with an optional message and no extra state.
 */
package com.rentetia.tsa.api.exception;

/**
 * @description 自定义异常类
 */
public class ZAYKException extends Exception {

	public ZAYKException() {
		super();
	}
	public ZAYKException(String msg) {
		super(msg);
	}

}
