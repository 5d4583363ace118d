/*
 * Checked exception whose message reports the given display id as archived.
 */
package com.sc.kmls.exception;

public class KLMSObjectArchivedException extends Exception {

	private static final long serialVersionUID = 2896164183140590987L;

	/**
	 * 
	 * @param displayId
	 */
	public KLMSObjectArchivedException(String displayId) {
		
		super("Object: " + displayId + " is archived!");
		
	}

}
