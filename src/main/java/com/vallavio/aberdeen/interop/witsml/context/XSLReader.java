/*
 * Wraps a Reader of XSL text and rewrites only the first chunk read: the stylesheet start tag's
 * version attribute is forced to 1.0, and the first <param> element with an empty name is removed.
 * fill reads up to READ_SIZE chars into buffer and calls warpBuffer once; read hands out buffer
 * contents from offset to length. The extra BUFFER_OVERHEAD chars leave room for the rewrite to
 * grow. Markup beyond the first chunk is passed through unchanged.
 */
package com.vallavio.aberdeen.interop.witsml.context;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class XSLReader extends FilterReader {

    private static final int READ_SIZE = 1048;
    /**
     * Room for growth, e.g. version="2" rewritten to version="1.0" adds two chars.
     */
    private static final int BUFFER_OVERHEAD = 200;
    private static final int BUFFER_SIZE = READ_SIZE+BUFFER_OVERHEAD;

    private char[] buffer = new char[BUFFER_SIZE];
    /**
     * length is -1 once the wrapped reader hits end of stream; after that every read returns -1.
     */
    private int length = 0;
    private int offset = 0;
    private boolean first = true;
    
    private static final String XSLDIR = 
        "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">";
    
    public XSLReader(Reader in) {
        super(in);
    }
    
    public boolean markSupported() {
        return false;
    }
    
    public int read() throws IOException {
        char[] cbuf = new char[1];
        int result = read(cbuf,0,1);
        return result == -1 ? -1 : cbuf[0];
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException {
        int result = -1;
        // A zero length request throws instead of returning 0.
        if (len <= 0) {
            throw new IOException("len<=0");
        }
        if (off < 0) {
            throw new IOException("off<0");
        }
        if (length == -1) {
            return -1;
        } 
        result = 0;
        // Copies across refills until len chars are delivered; at end of stream a partial count is
        // returned and the next call gets -1, e.g. asking for 3000 with 2500 left returns 2500.
        while (result < len && result != -1) {
            if (length == offset) {
                if (fill() == -1) {
                    if (result > 0) {
                        return result;
                    }
                    return -1;
                }
            }
            int l = length - offset;
            if (l > 0) {
                int remaining = len - result;
                l = Math.min(l,remaining);
                System.arraycopy(buffer,offset,cbuf,off+result,l);
                result += l;
                offset += l;
            }
        }
        return result;        
    }
    
    private int fill() throws IOException {
        length = this.in.read(buffer,0,READ_SIZE);
        offset = 0;
        // The rewrite runs on the very first fill only, even if that fill hit end of stream.
        if (first) {
            warpBuffer();
            first = false;
        }
        return length;
    }
    
    // Rewrites the first chunk: forces the stylesheet header to version 1.0
    // and drops a <param> element with an empty name.
    private void warpBuffer() throws IOException {
        if (length > 0 && offset == 0) {
            StringBuffer sb = new StringBuffer(BUFFER_SIZE);
            sb.append(buffer,0,length);
            int startIndex,lastIndex,paramStartIndex,versionIndex,matchIndex;
            boolean modified = false;

            // The trailing space in the search text means a start tag written as
            // "<xsl:stylesheet>" is not matched.
            startIndex = sb.indexOf("<xsl:stylesheet ");
            if (startIndex >= 0) {
                lastIndex = sb.indexOf(">", startIndex);
                if (lastIndex == -1) {
                    throw new IOException("Badly formed XML detected");
                }
                // The attribute counts only if it lies before the first '>', i.e. inside the start
                // tag; 9 is the length of version=".
                versionIndex = sb.indexOf("version=\"", startIndex);
                if (versionIndex != -1 && versionIndex < lastIndex) {
                    matchIndex = sb.indexOf("\"", versionIndex+9);
                    String version = sb.substring(versionIndex+9,matchIndex);
                    if (!version.equals("1.0")) {
                        // set the stylesheet version to 1.0, keeping the other attributes
                        sb.replace(versionIndex+9, matchIndex, "1.0");
                        modified = true;
                    }
                }
            }

            paramStartIndex = sb.indexOf("<param ");
            if (paramStartIndex >= 0) {
                // Only the first "<param " is examined, and its name attribute must appear before
                // the closing tag.
                lastIndex = sb.indexOf("</param>", paramStartIndex);
                if (lastIndex == -1) {
                    throw new IOException("Badly formed XML detected");
                }
                startIndex = sb.indexOf("name=\"", paramStartIndex);
                if (startIndex != -1 && startIndex < lastIndex) {
                    matchIndex = sb.indexOf("\"", startIndex+6);
                    String name = sb.substring(startIndex+6, matchIndex);
                    if (name.equals("")) {
                        // remove param
                        sb.replace(paramStartIndex, lastIndex+9, "");
                        modified = true;
                    }
                }
            }
            
            // The buffer is replaced only when something changed; a rewritten chunk longer than
            // BUFFER_SIZE throws rather than being truncated.
            if (modified) {
                length = sb.length();
                if (length > BUFFER_SIZE) {
                    throw new IOException("Internal buffer exceeded by "+(length-BUFFER_SIZE));
                }
                sb.getChars(0,length,buffer,0);
            }
        }
    }
    
    /**
     * Forwards through FilterReader to the wrapped reader, bypassing this class's internal buffer.
     */
    public void mark(int readAheadLimit) throws IOException {
        super.mark(readAheadLimit);
    }
}
