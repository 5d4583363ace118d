/*
 * Checked exception whose message appends any object's string form, with null rendered as "null".
 */
package com.sc.kmls.exception;

public class KlmsUpdateException extends java.lang.Exception{

	public KlmsUpdateException(Object s) {
		super("update or insert failed: {}" + s);
	}

}
