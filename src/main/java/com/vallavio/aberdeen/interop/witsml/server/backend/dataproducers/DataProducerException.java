/*
 * Checked exception for data producer failures, which DataProducer.startup and shutdown declare.
 * Each constructor only forwards the message and cause to Exception.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

/**
 * Exceptions thrown from dynamic data producers
 *
 */
public class DataProducerException extends Exception {
	private static final long serialVersionUID = -4522409484204172074L;

	public DataProducerException() {
		super();
	}

	public DataProducerException(String message) {
		super(message);
	}

	public DataProducerException(Throwable cause) {
		super(cause);
	}

	public DataProducerException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
