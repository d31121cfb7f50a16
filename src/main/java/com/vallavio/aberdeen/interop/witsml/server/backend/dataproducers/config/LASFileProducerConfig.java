package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

/**
 * LAS file producer configuration. Contains the path to the LAS file, and the 
 * increment by which the producer should create log data from the LAS file.
 *
 */
public class LASFileProducerConfig extends DataProducerConfig {

	private static final long serialVersionUID = 8281149562113906047L;
	
	private String lasFileName;
	
	/**
	 * Primitive, so it starts at 0.0 and an unset increment cannot be told apart from zero.
	 */
	private double increment;

	public final String getLasFileName() {
		return lasFileName;
	}

	public final void setLasFileName(String lasFileName) {
		this.lasFileName = lasFileName;
	}

	public final double getIncrement() {
		return increment;
	}

	public final void setIncrement(double increment) {
		this.increment = increment;
	}
	
}
