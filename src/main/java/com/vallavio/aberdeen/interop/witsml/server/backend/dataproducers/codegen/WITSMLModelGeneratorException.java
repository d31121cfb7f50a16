/*
 * Checked exception declared by WITSMLModelGenerator.generateModel and reset. CodeGenerator.main
 * catches it with every other exception and prints the stack trace.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.codegen;

/**
 * generator exception
 * 
 */
public class WITSMLModelGeneratorException extends Exception {
	private static final long serialVersionUID = -4408326973438650014L;

	public WITSMLModelGeneratorException() {
		super();
	}

	public WITSMLModelGeneratorException(String message) {
		super(message);
	}

	public WITSMLModelGeneratorException(Throwable cause) {
		super(cause);
	}

	public WITSMLModelGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
