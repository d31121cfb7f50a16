/*
 * Remote interface for the WITSML store operations; each returns a Serializable Response carrying
 * either result XML or a return code with an exception.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import java.io.Serializable;
import java.rmi.Remote;

public interface StoreInterface extends Remote {

	public static class Response implements Serializable {

		private static final long serialVersionUID = 1441728997806610262L;
		
		public String xml = null;
		/**
		 * Stays 1 for responses built from XML alone; the error constructor replaces it and leaves
		 * xml null.
		 */
		public short returnCode = 1;
		public Exception exception = null;

		// Constructors
		Response(String aValue) {
			// The constructors are package-private, so only classes in this package can build a
			// Response.
			xml = aValue;
		}
		
		Response(short aReturnCode, Exception anException) {
			this.returnCode = aReturnCode;
			this.exception = anException;
		}

		/**
		 * @return Returns the return code.
		 */
		public final short getReturnCode() {
			return returnCode;
		}

		/**
		 * @return Returns the xml.
		 */
		public final String getXml() {
			return xml;
		}

		/**
		 * @return Returns the exception.
		 */
		public final Exception getException() {
			return exception;
		}

		public String toString() {
			// Appends straight after Object's class name and hash code with no separator, giving
			// for example "...$Response@1b6d3586returnCode=1; xml=<wells/>"; the exception is not
			// included.
			StringBuffer rv = new StringBuffer(super.toString());
			rv.append("returnCode=");
			rv.append(returnCode);
			rv.append("; xml=");
			rv.append(xml);
			return rv.toString();
		}
	}

	public Response getBaseMsg(String aReturnValue, short aReturnCode) throws Exception;
	/**
	 * Unlike the store methods, this takes the options before the query.
	 */
	public Response getCapability(String anOptionsIn, String aQueryIn) throws Exception;
	public Response getFromStore(String aQueryIn, String anOptionsIn, String aCallingClient) throws Exception;
	public Response addToStore(String aQueryIn, String anOptionsIn, String aCallingClient) throws Exception;
	public Response updateInStore(String aQueryIn, String anOptionsIn, String aCallingClient) throws Exception;
	public Response deleteFromStore(String aQueryIn, String anOptionsIn, String aCallingClient) throws Exception;
}
