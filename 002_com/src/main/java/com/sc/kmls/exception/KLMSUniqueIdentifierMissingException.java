/*
 * Checked exception with a fixed message and no constructor arguments.
 */
package com.sc.kmls.exception;

public class KLMSUniqueIdentifierMissingException extends Exception {

	private static final long serialVersionUID = -2384173927147196882L;

	public KLMSUniqueIdentifierMissingException() {
		
		super("Unique Identifier not found");
		
	}

}
