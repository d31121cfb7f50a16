/*
 * Exception for IDEAS connector failures; as a RepositoryConnectorException it can pass through
 * establishConnection's declared throws clause.
 */
package com.vallavio.aberdeen.interop.ideas;

import com.vallavio.aberdeen.interop.RepositoryConnectorException;

/**
 * Generic Exception related to the Ideas Connector
 */
public class IdeasConnectorException extends RepositoryConnectorException {
	private static final long serialVersionUID = 3257284725524674868L;

	public IdeasConnectorException() {
	    super();
	}
	
	public IdeasConnectorException(String msg){
        super(msg);
    }
}
