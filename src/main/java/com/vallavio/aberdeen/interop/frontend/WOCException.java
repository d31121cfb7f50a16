/*
 * Checked exception that carries an optional message and no cause, and adds nothing beyond its
 * serialization identifier.
 */
package com.vallavio.aberdeen.interop.frontend;

public class WOCException extends Exception {
    
    public WOCException() {
	    super();
    }
    
	private static final long serialVersionUID = 3256444720099243825L;

	public WOCException(String msg){
        super(msg);
    }
}
