/*
 * Checked exception with no state beyond an optional message and cause.
 */
package com.vallavio.aberdeen.interop.witsml;

public class UnknownWITSMLVersionException extends Exception {

	static final long serialVersionUID = Long.MAX_VALUE;

	public UnknownWITSMLVersionException() {
		super();
	}

	public UnknownWITSMLVersionException(String message) {
		super(message);
	}

	public UnknownWITSMLVersionException(String message, Exception e) {
		super(message, e);
	}

}
