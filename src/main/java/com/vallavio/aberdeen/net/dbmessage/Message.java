/*
 * Holds one message as an ordered list of line strings, plus an id set by ReaderThread or
 * WriterThread. An optional expected line count lets isValid check that the body is complete.
 */
package com.vallavio.aberdeen.net.dbmessage;

import java.util.ArrayList;
import java.util.ListIterator;

public class Message {
    // List of strings which represent
    // the lines in the message to/from a stream set.
    private ArrayList messageBody;
    private int linesExpected;
    protected long id;
    
    public Message() {
        messageBody = new ArrayList();
        // -1 means no count was set, which makes isValid return true for any number of lines.
        linesExpected = -1;
    }
    
    public void appendLine(String line) {
        messageBody.add(line);
    }
    
    /**
     * Only the lines are removed; the expected count and the id keep their values.
     */
    public void clear() {
        messageBody.clear();
    }
    
    public ListIterator listIterator() {
        return messageBody.listIterator();
    }

    /**
     * This is for readers. It specifies how many lines we
     * expect.
     */
    public void setLinesExpected(int lines) {
        linesExpected = lines;
    }
    
    public int getLineCount() { return messageBody.size(); }
    
    public boolean isValid() {
        if (linesExpected >= 0) {
            return (linesExpected == messageBody.size());
        } else
            return true;
    }
    
    public long getID() { return id; }
}
