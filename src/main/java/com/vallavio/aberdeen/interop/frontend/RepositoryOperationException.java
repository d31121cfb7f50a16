/*
 * Checked exception for RepositoryOperation store calls; the two-argument constructor keeps the
 * underlying failure as its cause.
 */
package com.vallavio.aberdeen.interop.frontend;

public class RepositoryOperationException extends Exception {
	public RepositoryOperationException() {
		super();
	}
	
	private static final long serialVersionUID = 3976735878360151351L;

	public RepositoryOperationException(String msg){
	    super(msg);
	}

	public RepositoryOperationException(String msg, Exception cause){
	    super(msg, cause);
	}
}
