/*
 * Checked exception for repository data tree errors, offering the four usual Exception
 * constructors taking a message, a cause, both, or neither.
 */
package com.vallavio.aberdeen.interop;

public class RepositoryDataTreeException extends Exception {

	private static final long serialVersionUID = 3257286920320004656L;

	public RepositoryDataTreeException() {
		super();
	}

	/**
	 * @param cause
	 */
	public RepositoryDataTreeException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 */
	public RepositoryDataTreeException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public RepositoryDataTreeException(String message, Throwable cause) {
		super(message, cause);
	}

}
