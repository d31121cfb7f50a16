/*
 * Read-only record of one SOAP call: method code, parameters and result.
 */
package com.vallavio.aberdeen.interop.witsml;

public interface WITSMLSoapCall {
	public int getMethod();
	public Object[] getParameters();
	public Object getResult();
}
