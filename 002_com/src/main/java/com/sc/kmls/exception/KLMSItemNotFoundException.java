/*
 * Checked exception whose message places the given display id between "Object: " and " not found".
 */
package com.sc.kmls.exception;

public class KLMSItemNotFoundException extends Exception {

	private static final long serialVersionUID = 3924185105141214877L;

	public KLMSItemNotFoundException(String displayId) {
		
		super("Object: " + displayId + " not found");
		
	}

}
