/*
 * Holds the settings every producer configuration shares: a name, a description and an interval.
 * Subclasses add their own fields, and the base class does no checks.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

import java.io.Serializable;

/**
 * Base of the data producer configurations: a name, a description and the interval, in seconds,
 * between the producer's scheduled runs. Stored with its producer.
 */
public abstract class DataProducerConfig implements Serializable {

	private static final long serialVersionUID = -3019472258310674815L;

	private String name;

	private String description;

	/**
	 * Stays 0 until setInterval is called, and no range check is made, so a negative value is
	 * stored as given.
	 */
	private int interval;

	public DataProducerConfig() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
