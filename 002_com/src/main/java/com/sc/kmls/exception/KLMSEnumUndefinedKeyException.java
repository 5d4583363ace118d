/*
 * Checked exception whose message joins a type name and a string value, as "Undefined Enum Value
 * of type: value".
 */
package com.sc.kmls.exception;

public class KLMSEnumUndefinedKeyException extends java.lang.Exception{

	private static final long serialVersionUID = -1436942087576545363L;

	public KLMSEnumUndefinedKeyException (String value, String type) {
		super("Undefined Enum Value of " + type + ": " + value);
	}
	
}
