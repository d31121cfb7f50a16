/*
 * Checked exception for MapContext failures; each of its four constructors passes its message,
 * cause, or both straight to Exception.
 */
package com.vallavio.aberdeen.interop.context;

public class MapContextException extends Exception {
	private static final long serialVersionUID = 3763095254412309808L;

	public MapContextException() {
		super();
	}

	public MapContextException(String message) {
		super(message);
	}

	public MapContextException(String message, Throwable cause) {
		super(message, cause);
	}

	public MapContextException(Throwable cause) {
		super(cause);
	}

}
