/*
 * Stand-in for the vendor's licence library loader (the native licence client that
 * PGLicw.startup loads before the licence console is asked for a licence). The licence service
 * can't be had here; see PGLicConsole, which always refuses.
 */
package com.vallavio.aberdeen.security;

public class PGLicw {

	/**
	 * Loads nothing: there is no licence library here. Returns normally, so the caller goes on to
	 * ask PGLicConsole, which refuses.
	 */
	public static void startup(String[] args) throws Exception {
	}
}
