package com.vallavio.aberdeen.interop.witsml.server.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * WITSML Server Exception
 */
public class WITSMLServerException extends Exception
{
    /**
     * Keep IDE Happy
     */
    private static final long serialVersionUID = 6645684283248642668L;

    /** CodeLookup Resource Name */
    private static final String MAP_FILE = "WITSMLServerException.map";

    /** The Base (0) Code for user defined error codes */
    public final static short BASE_USER_CODE = (short)-10000;

    /** The Error Code */
    private short code = -1;
    /**
     * Returns the message for code, or null if none is mapped. The constructors pass this on as
     * the exception message.
     */
    public final static synchronized String getCodeMessage(short code) {
        return (String)errorCodeLookup.get(Short.toString(code));
    }

    /**
     * Codes are stored as decimal strings. The two maps are kept as inverses: code to message, and
     * message to code.
     */
    private static HashMap errorCodeLookup = new HashMap();
    private static HashMap errorCodeMessageLookup = new HashMap();
    /**
     * Codes created by findOrCreateCode start here and count down.
     */
    private static short nextErrorCode = BASE_USER_CODE;
    static {
        BufferedReader reader = null;
        try {
            // Each line is "code,message", split at the first comma. Lines with the comma first or
            // last are skipped. A missing resource or read error is ignored, leaving the maps
            // empty or partly filled.
            InputStream resource = WITSMLServerException.class.getResourceAsStream(MAP_FILE);
            reader = new BufferedReader(new InputStreamReader(resource));
            String line = null;
            while ((line = reader.readLine()) != null) {
                int sep_pos = line.indexOf(',');
                if (sep_pos > 0 && sep_pos+1 < line.length()) {
                    String code = line.substring(0, sep_pos).intern();
                    String message = line.substring(sep_pos+1).intern();
                    errorCodeLookup.put(code, message);
                    errorCodeMessageLookup.put(message, code);
                }
            }
        } catch (Exception ex) {
            //
            // would print an error here but no way to warn if it fails!
            //
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /** Look up an existing code for the message or create a new one */
    public final static synchronized short findOrCreateCode(String message) {
        // An unknown message gets the next user code, first -10000 and then -10001. A known
        // message always returns its existing code.
        short idx = 0;
        String key = (String)errorCodeMessageLookup.get(message);
        if (key != null) {
            idx = Short.parseShort(key);
        } else {
            idx = nextErrorCode;
            key = Short.toString(idx).intern();
            errorCodeLookup.put(key, message);
            errorCodeMessageLookup.put(message, key);
            nextErrorCode--;
        }
        return idx;
    }

    /**
     * Basic Constructor
     * @param code Error code
     */
    public WITSMLServerException(short code)
    {
        super(getCodeMessage(code));
        setCode(code);
    }

    /**
     * Basic Constructor
     * @param code INT Error code
     */
    public WITSMLServerException(int code)
    {
        // The int is narrowed to short, so values outside the short range wrap.
        super(getCodeMessage((short)code));
        setCode((short)code);
    }

    /**
     * Constructor that takes an exception
     * @param ex exception
     */
    public WITSMLServerException(short code, Throwable ex)
    {
        super(getCodeMessage(code), ex);
        setCode(code);
    }

    /**
     * Constructor that takes an exception
     * @param ex exception
     */
    public WITSMLServerException(int code, Throwable ex)
    {
        super(getCodeMessage((short)code), ex);
        setCode((short)code);
    }

    /**
     * @return Returns the code.
     */
    public final short getCode() {
        return code;
    }
    /**
     * @param code The code to set.
     */
    public final void setCode(short code) {
        this.code = code;
    }

    /**
     * Return a string representation of this exception
     * @return String based on message and error code
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append(" : ErrorCode=");
        buffer.append(getCode());
        return buffer.toString();
    }
}
