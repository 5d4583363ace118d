/*
 * Checked exception with a fixed message and no constructor arguments, so callers cannot attach
 * details.
 */
package com.sc.kmls.exception;

public class KLMSKeyMissingException extends Exception {

	private static final long serialVersionUID = -2384173927147196882L;

	public KLMSKeyMissingException() {
		
		super("Key Missing not found");
		
	}

}
