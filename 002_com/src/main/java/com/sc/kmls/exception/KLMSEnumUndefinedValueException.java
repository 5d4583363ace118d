/*
 * Checked exception whose message joins a type name and an int value in the same format as the
 * string-keyed variant.
 */
package com.sc.kmls.exception;

public class KLMSEnumUndefinedValueException extends java.lang.Exception{

	private static final long serialVersionUID = 2350136868109425073L;

	public KLMSEnumUndefinedValueException(int value, String type) {
		super("Undefined Enum Value of " + type + ": " + value);
	}
	
}
