/*
 * Checked exception for repository connector failures; RepositoryConnector.getURL throws it when
 * no connection data is set, and the abstract URL methods declare it.
 */
package com.vallavio.aberdeen.interop;

public class RepositoryConnectorException extends Exception {

	private static final long serialVersionUID = 3256719602234111792L;

	public RepositoryConnectorException() {
		super();
	}

	/**
	 * @param cause
	 */
	public RepositoryConnectorException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 */
	public RepositoryConnectorException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public RepositoryConnectorException(String message, Throwable cause) {
		super(message, cause);
	}

}
