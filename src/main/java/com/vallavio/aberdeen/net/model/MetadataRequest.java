/*
 * Asks the server for its model with a "MetaData" message and writes the model lines of the reply
 * into the model cache. The constructor registers itself as a thread listener, sends the request,
 * and in a finally block unregisters and rethrows any error the callbacks recorded. Errors that
 * are not a ServerIOException are wrapped in one. messageRead copies each line starting with "A "
 * or "B " into a cache file named after the server's version and treelib date.
 */
package com.vallavio.aberdeen.net.model;

import com.vallavio.aberdeen.net.ServerConnection;
import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.dbmessage.ServerIOException;
import com.vallavio.aberdeen.net.dbmessage.ThreadListener;
import com.vallavio.aberdeen.net.model.transaction.ServerInfo;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ListIterator;

/** Used to retrieve the server model and write it to the model cache.
 */
final class MetadataRequest implements ThreadListener {
	/**
	 * Set by any callback that fails; the constructor's check sees only errors recorded before
	 * sendMessage returns.
	 */
	private Exception ex = null;
	private ServerConnection conn = null;
	protected MetadataRequest(ServerConnection conn) 
			throws ServerIOException {
		this.conn = conn;
		try {

			conn.addThreadListener(this);
			
			Message msg = conn.createNewMessage();
			msg.appendLine("MetaData");
			conn.sendMessage(msg);
		}finally {
			conn.removeThreadListener(this);
			if (ex != null) {
				if (ex instanceof ServerIOException)
					throw (ServerIOException)ex;
				else
					throw new ServerIOException("Exception during MetaData"
						+ " request", ex);
			}
		}

	}
	
	public void messageRead(Message msg) {
		String line = null;
		PrintStream out = null;
		try {
			ListIterator li = msg.listIterator();
			while(li.hasNext()) {
				line = (String)li.next();
				if ((line.startsWith("A "))
                || (line.startsWith("B ")))
				{	
					// The cache file is opened on the first model line, so a reply without model
					// lines creates no file.
					if (out == null) {
						ServerInfo si = null;
						si = conn.getServerInfo();
						out = ModelCache.getStream(
							si.getVersion(), 
							si.getTreelibDate());
					}
					out.println(line);	
				}
			}
		}catch (Exception ioe) {
			ex = ioe;
		}finally {
			if (out != null) {
				try{
					out.close();
				}catch (Exception ioe){
					ioe.printStackTrace();
				}
				// PrintStream does not throw on write failures, so checkError is how they are
				// detected; on any error the partial file is deleted so it does not stay in the
				// cache.
				if (ex == null && out.checkError())
					ex = new IOException("Error writing model cache");
				if (ex != null) {
					ServerInfo si = conn.getServerInfo();
					ModelCache.uncacheModel(
						si.getVersion(), 
						si.getTreelibDate());
				}
			}
		}
	}
	
	public void messageSent(Message msg) {/*Do nothing*/}
	public void errorSendingMessage(Message msg, Exception ex) {
		this.ex = ex;
	}	
	public void errorReadingMessage(Message msg, Exception ex) {
		this.ex = ex;
	}

}
