/*
 * ReaderThread calls the two read callbacks and WriterThread the two send callbacks, passing the
 * Message involved.
 */
package com.vallavio.aberdeen.net.dbmessage;

public interface ThreadListener {
    public void messageRead(Message msg);
    
    public void errorReadingMessage(Message msg, Exception ex);
    
    public void messageSent(Message msg);
    
    public void errorSendingMessage(Message msg, Exception ex);
}
