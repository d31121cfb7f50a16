/*
 * Checked exception that can also carry an IDEAS object key and an error code beside the message
 * and cause, and reports both in toString.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

/** subclass of Java's Exception
 * that adds member fields to store an Ideas Key @link #exceptionKey
 * and an Ideas ErrorCode @link #exceptionCode
*/
public class IdeasException extends Exception {

	private static final long serialVersionUID = 3690198733002454578L;

	/**
	 * 0 means no key, and toString then leaves the key out.
	 */
	private long exceptionKey = 0L;
	/**
	 * stays -1 when the constructor takes no code, and toString still prints it.
	 */
	private int exceptionCode = -1;

	public IdeasException() {
		super();
	}

	public IdeasException(Exception ex) {
		super(ex);
	}

	public IdeasException(long key, int code) {
		super();
		setExceptionKey(key);
		setExceptionCode(code);
	}

	public IdeasException(long key, int code, Exception ex) {
		super(ex);
		setExceptionKey(key);
		setExceptionCode(code);
	}

	public IdeasException(String message, long key, int code) {
		super(message);
		setExceptionKey(key);
		setExceptionCode(code);
	}

	public IdeasException(String message, long key, int code, Throwable ex) {
		super(message, ex);
		setExceptionKey(key);
		setExceptionCode(code);
	}

	public IdeasException(String message, int code) {
		super(message);
		setExceptionCode(code);
	}

	public IdeasException(String message, int code, Throwable ex) {
		super(message, ex);
		setExceptionCode(code);
	}

	public IdeasException(String message) {
		super(message);
	}

	public IdeasException(String message, Throwable ex) {
		super(message, ex);
	}

	public long getExceptionKey() {
		return exceptionKey;
	}

	void setExceptionKey(long key) {
		exceptionKey = key;
	}

	void setExceptionCode(int code) {
		exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public String toString() {
		String result = super.toString();
		result += " : ErrorCode=" + getExceptionCode();

		long key = getExceptionKey();
		if (key != 0L) {
			// The key is shown as its combined site/class ID and its sequence joined by a plus
			// sign, the same form as IdeasKey.keyToString.
			result += " : Key=" + IdeasKey.getClassSiteID(key) + "+" + IdeasKey.getSequence(key);
		}
		return result;
	}
}
