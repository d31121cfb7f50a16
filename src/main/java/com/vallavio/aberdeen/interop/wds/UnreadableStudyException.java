/*
 * Checked exception with the three usual Throwable constructor forms: none, message only, or
 * message plus cause.
 */
package com.vallavio.aberdeen.interop.wds;

public class UnreadableStudyException extends Exception {
	
	private static final long serialVersionUID = 3689065162300929076L;
	
	public UnreadableStudyException() {
		super();
	}

	public UnreadableStudyException(String msg) {
		super(msg);
	}

	public UnreadableStudyException(String msg, Exception e) {
		super(msg, e);
	}

}
