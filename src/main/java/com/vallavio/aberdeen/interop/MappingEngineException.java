/*
 * Checked exception for mapping engine failures; MappingEngine throws it when a source or sink is
 * unsupported or when an engine class cannot be built reflectively, wrapping that cause.
 */
package com.vallavio.aberdeen.interop;

public class MappingEngineException extends Exception {
	private static final long serialVersionUID = 3834875771436413751L;

	public MappingEngineException() {
		super();
	}
	/**
	 * @param cause
	 */
	public MappingEngineException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 */
	public MappingEngineException(String message) {
		super(message);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public MappingEngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
