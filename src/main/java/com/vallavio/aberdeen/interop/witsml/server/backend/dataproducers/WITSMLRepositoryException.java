/*
 * Checked exception declared by every WITSMLRepository method, from connect through deleteObjects.
 * Each constructor only passes the message and cause on to Exception.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

/**
 * Exceptions thrown from WITSML Repository implementations
 */
public class WITSMLRepositoryException extends Exception {
	private static final long serialVersionUID = 6309941374893398081L;

	public WITSMLRepositoryException() {
		super();
	}

	public WITSMLRepositoryException(String message) {
		super(message);
	}

	public WITSMLRepositoryException(Throwable cause) {
		super(cause);
	}

	public WITSMLRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
