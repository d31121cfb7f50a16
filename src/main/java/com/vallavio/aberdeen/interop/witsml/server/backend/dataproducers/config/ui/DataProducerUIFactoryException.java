/*
 * Checked exception thrown when a data producer UI factory cannot be loaded or cannot supply a UI.
 * Its constructors forward message and cause to Exception unchanged.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui;

public class DataProducerUIFactoryException extends Exception {

    private static final long serialVersionUID = -4522409484204172074L;


    public DataProducerUIFactoryException() {
    }

    public DataProducerUIFactoryException(String message) {
        super(message);
    }

    public DataProducerUIFactoryException(Throwable cause) {
        super(cause);
    }

    public DataProducerUIFactoryException(String message, Throwable cause) {
        super(message, cause);
    }

}
