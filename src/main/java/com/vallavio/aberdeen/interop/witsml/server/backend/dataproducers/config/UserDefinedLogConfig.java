package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

/**
 * Configuration for user-defined log producers. Contains additional
 * fields that are used as identifiers by WITSML
 *
 */
public class UserDefinedLogConfig extends UserDefinedLogTemplate {

	private static final long serialVersionUID = -4596558808672562125L;
	
	/**
	 * Log identifiers, added to the well and wellbore identifiers inherited from
	 * UserDefinedLogTemplate; null until set.
	 */
	private String uidLog;
	
	private String nameLog;

	public final String getUidLog() {
		return uidLog;
	}

	public final void setUidLog(String uidLog) {
		this.uidLog = uidLog;
	}

	public final String getNameLog() {
		return nameLog;
	}

	public final void setNameLog(String nameLog) {
		this.nameLog = nameLog;
	}
	
}
