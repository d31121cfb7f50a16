package com.vallavio.aberdeen.interop.ideas.sdk.providers.java;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.dbmessage.ThreadListener;

import java.util.Map;

/**.
 * Title:        MessageListener
 * Description:  Includes the baseline support for handling exceptions thrown during messageRead
 *               calls and for extracting commands and parameters from incoming databank messages.
 *               Subclasses should implement the messageRead() method.
 */
 

public class MessageListener implements ThreadListener {
    private java.lang.Throwable exception = null;
    protected Object result = null;

    public MessageListener() {
        // nothing to do here....
    }

    public void messageRead(Message msg) {
        // methods implementing this interface should provide a suitable
        // response...
        ;
    }

    /**
     * The error is recorded instead of rethrown. A later error overwrites an earlier one, and
     * exceptionThrown reports it.
     */
    public void errorReadingMessage(Message msg, Exception e) {
        // methods implementing this interface are expected to stabilize
        // and continue.
        //
        exception = e;
    }

    public void messageSent(Message msg) {
        ;
    }

    public void errorSendingMessage(Message msg, Exception e) {
        exception = e;
    }

    public boolean exceptionThrown() {
        return exception!=null;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable t) {
    	exception=t;
    }

    public Object getResult() {
        return result;
    }

    /**
     * Parses name=value pairs, each ending in ';', into ht after clearing it. For example, "XX
     * a=1;b=\"two\";" gives a→"1" and b→"two". A later duplicate name replaces the earlier one.
     */
    protected void extractKeywords(String cmdString, Map ht) {
        ht.clear();
        
        StringBuffer sb=new StringBuffer(cmdString);
        // The first two characters are never parsed.
        int        startpos=2;
        final int  max=sb.length();
        int        namestart=0,nameend=0;
        String     name="";
        int        valuestart=0,valueend=0;
        String     kvValue="";

        while (startpos < max) {
            // get the next non-whitespace character
            while (startpos < max 
                       && 
                    Character.isWhitespace(sb.charAt(startpos))) {
                startpos++;
            }

            if ( startpos == max ) {
                break;
            }

            namestart=startpos;

            // find the delimeter
            while (startpos < max && sb.charAt(startpos) != '=') {
                startpos++;
            }

            // A name without '=' ends parsing, and the rest of the string is ignored.
            if (startpos == max) {
                break;
            } 

            // The name is not trimmed, so "a =1;" stores the key "a ".
            nameend=startpos;
            name=sb.substring(namestart,nameend);

            // step over the delimeter
            valuestart = ++startpos;

            if ( valuestart == max ) {
                break;
            }
            
            while (startpos < max && sb.charAt(startpos) != ';') {
                startpos++;
            }

            // A final pair with no closing ';' is dropped.
            if ( startpos == max ) {
                break;
            }

            valueend=startpos;
            
            kvValue=sb.substring(valuestart,valueend);

            //if the first character of kvValue is " indications that the
            //value is in quotes...strip them
            if (kvValue.length() > 0 && kvValue.charAt(0) == '"') {
                kvValue = kvValue.substring(1);
            }
            
            if (kvValue.length() > 0 && kvValue.charAt(kvValue.length() - 1)=='"') {
                kvValue = kvValue.substring(0,kvValue.length()-1);
            }

            // put the kv pair into the map
            ht.put(name,kvValue);
            startpos++;
        }
    }
}
