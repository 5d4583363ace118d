/*
 * Checked exception whose message prefixes the given display id with "Permission denied: ".
 */
package com.sc.kmls.exception;

public class KLMSPermissionDeniedException extends Exception {

	private static final long serialVersionUID = -5732443627832959388L;

	public KLMSPermissionDeniedException(String displayId) {
		
		super("Permission denied: " + displayId);
		
	}

}
