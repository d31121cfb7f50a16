package com.vallavio.aberdeen.interop.frontend;

/**
 * Class defining the exception thrown when the WITSMLManager 
 * encounters an operational error.
 */
public class WITSMLManagerException extends Exception {

    /**
     * This exception has no cause constructor; wrapped failures keep only their message.
     */
    private static final long serialVersionUID = 3257290218838047032L;

    /**
     * Default constructor
     */
    public WITSMLManagerException() {
    }

    /**
     * @param msg
     */
    public WITSMLManagerException(String msg) {
        super(msg);
    }
    
}
