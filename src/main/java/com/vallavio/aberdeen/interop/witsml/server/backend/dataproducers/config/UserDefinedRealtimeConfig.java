package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

/**
 * Configuration for user-defined realtime producers. Contains additional fields
 * that are used as identifiers by WITSML.
 *
 */
public class UserDefinedRealtimeConfig extends UserDefinedLogTemplate {
	
	private static final long serialVersionUID = -6444652880010292782L;

	/**
	 * Realtime source identifier, kept with the inherited well, wellbore and curve settings; null
	 * until set.
	 */
	private String uidSource;

	public final String getUidSource() {
		return uidSource;
	}

	public final void setUidSource(String uidSource) {
		this.uidSource = uidSource;
	}
	
}
