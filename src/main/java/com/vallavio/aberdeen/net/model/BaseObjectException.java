/*
 * Checked exception that model code throws when an instance can't be created or a stored field
 * can't be parsed.
 */
package com.vallavio.aberdeen.net.model;

public class BaseObjectException extends Exception {
	
	private static final long serialVersionUID = 3977012942422224950L;

	public BaseObjectException() {
		super();
	}

	public BaseObjectException(Exception ex) {
		super(ex);
	}

	public BaseObjectException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, behind a message naming the class or attribute.
	 */
	public BaseObjectException(String message, Exception ex) {
		super(message, ex);
	}
}
