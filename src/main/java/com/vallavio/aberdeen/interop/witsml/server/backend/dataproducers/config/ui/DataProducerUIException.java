/*
 * Checked exception thrown by data producer UI operations. Its four constructors forward an
 * optional message and cause unchanged to Exception, so a lower-level failure can be wrapped.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui;

public class DataProducerUIException extends Exception {

    private static final long serialVersionUID = -4522409484204172074L;


    public DataProducerUIException() {
    }

    public DataProducerUIException(String message) {
        super(message);
    }

    public DataProducerUIException(Throwable cause) {
        super(cause);
    }

    public DataProducerUIException(String message, Throwable cause) {
        super(message, cause);
    }

}
