/*
 * Buffers text written to it and, on a flush that finds a line break, logs the whole buffer as one
 * InteropLogger message at ERROR or INFO, prefixed "stderr: " or "stdout: ", then empties it; text
 * without a line break stays buffered.
 */
package com.vallavio.aberdeen.interop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Level;

class LoggingByteArrayOutputStream extends ByteArrayOutputStream {
	private boolean isError = false;
	public LoggingByteArrayOutputStream(boolean isError) {
		super();
		this.setError(isError);
	}
	
	public void flush() throws IOException {
		String ba = toString();
		int line;
		if((line = ba.indexOf('\n')) >= 0) {
			reset();
			int end = ba.length();
			
			//strip trailing line breaks
			if(ba.charAt(end-1) == '\n' || ba.charAt(end-1) == '\r') {
				// Walks back over CR and LF: "ok\r\n" (end 4) breaks at end 2, giving "ok".
				for(end = end - 1; end > 1 ;end--) {
					if(ba.charAt(end-1) != '\n' && ba.charAt(end-1) != '\r')
						break;
				}
				ba = ba.substring(0, end);
			}
			
			InteropLogger.logMessage(InteropLogger.class, isError ? Level.ERROR : Level.INFO, (isError ? "stderr: " : "stdout: ") + ba, null);
		}
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}
}
