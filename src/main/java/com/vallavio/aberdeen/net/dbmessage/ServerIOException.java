/*
 * An IOException carrying an optional message and cause. The cause is attached through initCause
 * because only the text goes to the superclass constructor.
 */
package com.vallavio.aberdeen.net.dbmessage;

import java.io.IOException;

public class ServerIOException extends IOException {
    private static final long serialVersionUID = 478758462131355196L;

    public ServerIOException() {}
    
    public ServerIOException(Exception e) {
        initCause(e);
    }
    
    public ServerIOException(String text) {
        super(text);
    }
    
    public ServerIOException(String text, Exception e) {
        super(text);
        initCause(e);
    }
}
