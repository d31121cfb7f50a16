/*
 * Reads a framed protocol from the wrapped stream. Every integer is four bytes with the most
 * significant byte first, and every line is such an integer length followed by that many bytes.
 * readLineCount and readLine both go through readInteger. readLine then uses readBytes, and both
 * rely on readToByteBuffer to keep reading until the requested byte count has arrived or the
 * stream ends. The encoding can be changed at any time and decides how line bytes become a String.
 */
package com.vallavio.aberdeen.net.dbmessage;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;

public class InputStream extends FilterInputStream {
    private String encoding = null;
    
    public InputStream(java.io.InputStream is) {
        super(is);
    }
    
    public InputStream(java.io.InputStream is, String encoding) {
        super(is);
        setEncoding(encoding);
    }
    
    public int readLineCount() throws IOException {
        return readInteger();
    }
    
    /**
     * A zero or negative prefix is rejected, so a length of 1 yields an empty string. With a null
     * encoding the platform default charset decodes the bytes.
     */
    public String readLine() throws IOException {
        int len = readInteger();
        if (len < 1)
            throw new IOException("Invalid line length: " + len);

        byte[] buffer = readBytes(len);
        
        String str = null;
        
        // The last byte of each line is dropped.
        if (encoding == null)
            str = new String(buffer, 0, len - 1);
        else
            str = new String(buffer, 0, len - 1, encoding);

        return str;
    }
    
    /**
     * Reads in chunks of at most 8192 bytes, so the scratch array stays small even for a large
     * declared length; for example, 20000 is read as 8192, 8192 and 3616.
     */
    private byte[] readBytes(int len) throws IOException {
        byte[] chunk = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = len;

        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            readToByteBuffer(chunk, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }

        return out.toByteArray();
    }

    /**
     * Example: the bytes 00 00 01 02 give 258, and a first byte of 0x80 or more gives a negative
     * result.
     */
    private int readInteger() throws IOException {
        byte[] buffer = new byte[4];
        int value = 0;

        readToByteBuffer(buffer, 4);

        // High order byte is the leftmost byte.
        value |=  buffer[3] & 0xff;
        value |= (buffer[2] & 0xff) << 8;
        value |= (buffer[1] & 0xff) << 16;
        value |= (buffer[0] & 0xff) << 24;

        return value;
    }

    /**
     * A single read may return fewer bytes than asked, so this loops and advances offset until len
     * bytes are in or read returns -1, which becomes an EOFException. A len larger than the buffer
     * is cut to the buffer size.
     */
    private void readToByteBuffer(byte[] buffer, int len) throws IOException {
        int read = 0;
        int offset = 0;    // Current byte to read
        
        if(len > buffer.length)
            len = buffer.length;

        while(true) {
            read = this.read(buffer, offset, len - offset);
            
            if (read > 0) {
                offset += read;
                if (read < len - offset)
                    Thread.yield();
            }
            
            if ((offset >= len) || (read < 0))
                break;
        }

        if (read < 0)
            throw new EOFException("EOF on InputStream.");
    }
    
    public final String getEncoding() {
        return encoding;
    }
    
    public final void setEncoding(String encoding_) {
        this.encoding = encoding_;
    }
}
