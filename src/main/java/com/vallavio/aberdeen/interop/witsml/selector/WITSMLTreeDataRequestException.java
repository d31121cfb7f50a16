package com.vallavio.aberdeen.interop.witsml.selector;

import java.util.HashMap;

/**
 * Signals that a WITSML tree data request failed; individual failures can be
 * carried in the exception list.
 */
public class WITSMLTreeDataRequestException extends Exception {

	private static final long serialVersionUID = 4879820898343001478L;
	/**
	 * Stays null unless a map is passed to a constructor or the setter. The map is stored as
	 * given, so later changes by the caller show through here.
	 */
	private HashMap<String, Exception> exceptionList = null;

    /**
     * Creates a new instance of <code>WITSMLTreeDataRequestException</code>
     * without detail message.
     */
    public WITSMLTreeDataRequestException() {
    }

    /**
     * No message or cause is set. The keys of the map are whatever the thrower chooses.
     */
    public WITSMLTreeDataRequestException(HashMap<String, Exception> exceptionList) {
        this.setExceptionList(exceptionList);
    }

    public WITSMLTreeDataRequestException(Throwable cause, HashMap<String, Exception> exceptionList) {
        super(cause);
        this.setExceptionList(exceptionList);
    }

    public WITSMLTreeDataRequestException(String msg, Throwable cause, HashMap<String, Exception> exceptionList) {
        super(msg, cause);
        this.setExceptionList(exceptionList);
    }

    public HashMap<String, Exception> getExceptionList() {
        return exceptionList;
    }

    public void setExceptionList(HashMap<String, Exception> exceptionList) {
        this.exceptionList = exceptionList;
    }
}
