/*
 * Writes the same framing that InputStream reads: a four-byte big-endian line count, then each
 * line as a four-byte byte length followed by the encoded bytes. writeLineCount must come first,
 * because it sets the line budget that writeString enforces.
 */
package com.vallavio.aberdeen.net.dbmessage;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Handles output to a particular stream.
 */
public class OutputStream extends FilterOutputStream {
    private String encoding = null;
    
    /**
     * Starts at 0, so any writeString before writeLineCount throws.
     */
    private int linesExpected = 0;
    private int linesWritten = 0;

    public OutputStream(java.io.OutputStream os) {
        super(os);
    }
    
    public OutputStream(java.io.OutputStream os, String encoding) {
        this(os);
        setEncoding(encoding);
    }
    
    public void writeLineCount(int lines) throws IOException {
        writeInteger(lines);
        linesExpected = lines;
        linesWritten = 0;
    }
    
    public void writeString(String str) throws IOException {
        // Example: after writeLineCount(2), the third writeString throws and writes nothing.
        if(linesWritten + 1 > linesExpected)
            throw new IOException
                ("Attempt to write more lines than the "
                 + linesExpected + " expected.");

        byte[] data = null;
        
        if (encoding == null)
            data = str.getBytes();
        else
            data = str.getBytes(encoding);
        
        // The prefix counts encoded bytes, not characters, so a multi-byte encoding can give a
        // larger value than str.length().
        writeInteger(data.length); // Length prefix
        write(data);
        
        linesWritten++;
    }
    
    private void writeInteger(int value) throws IOException {
        byte[] dat = new byte[4];
        
        // High order byte is the leftmost byte.
        dat[0] = (byte)((value >>> 24) & 0xFF);
        dat[1] = (byte)((value >>> 16) & 0xFF);
        dat[2] = (byte)((value >>> 8)  & 0xFF);
        dat[3] = (byte)((value >>> 0)  & 0xFF);
        
        write(dat);
    }
    
    public final String getEncoding() {
        return encoding;
    }
    
    public final void setEncoding(String encoding_) {
        this.encoding = encoding_;
    }
}
