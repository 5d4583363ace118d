/*
 * Checked exception whose message is "Error in Operation " followed by the current state, a colon
 * and the operation.
 */
package com.sc.kmls.exception;

public class KLMSIllegalOperationException extends java.lang.Exception {
	
	public KLMSIllegalOperationException(String currentState, String operation) {
		super("Error in Operation " + currentState + ": " + operation);
	}

	private static final long serialVersionUID = 8025713862326630358L;


}
