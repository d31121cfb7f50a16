/*
 * Checked exception built with no message, with a message, or with a message plus a cause.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

public class NoTrajectoryStationsException  extends java.lang.Exception {

	private static final long serialVersionUID = 3832903260527996977L;

	public NoTrajectoryStationsException() {
		super();
	}
	
	public NoTrajectoryStationsException(String strMessage) {
		super(strMessage);
	}
	
	public NoTrajectoryStationsException(String strMessage, Exception ep) {
		super(strMessage, ep);
	}
		
}
