/*
 * Checked exception with a fixed message and no constructor arguments.
 */
package com.sc.kmls.exception;

public class KLMSObjectNotPreActiveException extends Exception {

	private static final long serialVersionUID = 4605351197975505647L;

	public KLMSObjectNotPreActiveException() {
		super("Object is not in PreActive State");
	}

}
