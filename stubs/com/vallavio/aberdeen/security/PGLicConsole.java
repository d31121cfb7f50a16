/*
 * Stand-in for the vendor's licence console (the licence service that grants a feature licence
 * to a product by name, version and feature). That service can't be had here, so this stand-in
 * always refuses: no key is made and nothing passes it.
 */
package com.vallavio.aberdeen.security;

public class PGLicConsole {

	public PGLicConsole() {
	}

	/**
	 * Asks for a licence of the given feature and version for the named application.
	 *
	 * @return always false: no licence service is present, so no licence is granted
	 */
	public boolean showConsole(String application, String applicationVersion, String feature,
			String featureVersion, boolean option1, boolean option2) {
		System.err.println("No licence service is available: licence for " + feature + " "
				+ featureVersion + " (" + application + " " + applicationVersion + ") refused");
		return false;
	}
}
