/*
 * Manages one client socket connection to a server and moves it through ordered status stages,
 * from disconnected through connected and authorising to model creation. connect opens the socket
 * and starts a writer thread and a reader thread, which both get the threadListeners list; that
 * list starts with this object, so its callbacks see every read, send and error. sendMessage hands
 * a message to the writer and blocks until checkForNotify runs after a read or an error. login
 * must follow connect: it sends a logon transaction to get the session handle and SID, then a site
 * transaction for server info, then builds the model. The fire methods set the new status and then
 * tell each registered ServerConnectionListener.
 */
package com.vallavio.aberdeen.net;

import com.vallavio.aberdeen.net.dbmessage.InputStream;
import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.dbmessage.OutputStream;
import com.vallavio.aberdeen.net.dbmessage.ReaderThread;
import com.vallavio.aberdeen.net.dbmessage.ServerIOException;
import com.vallavio.aberdeen.net.dbmessage.ThreadListener;
import com.vallavio.aberdeen.net.dbmessage.WriterThread;
import com.vallavio.aberdeen.net.model.BaseObjectModel;
import com.vallavio.aberdeen.net.model.ModelCache;
import com.vallavio.aberdeen.net.model.transaction.ConnectRequest;
import com.vallavio.aberdeen.net.model.transaction.ConnectionInfo;
import com.vallavio.aberdeen.net.model.transaction.ServerInfo;
import com.vallavio.aberdeen.net.model.transaction.SiteRequest;
import com.vallavio.aberdeen.net.model.transaction.Transaction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.ListIterator;

public class ServerConnection implements ThreadListener
{
	/**
	 * The values rise with each stage, so isConnected and isAuthorised can use >=; for example
	 * STATUS_MODEL (7) counts as both connected and authorised. Any new value must keep this
	 * order.
	 */
	public static final int STATUS_DISCONNECTED = 1;
	public static final int STATUS_CONNECTING = 2;
	public static final int STATUS_CONNECTED = 3;
	public static final int STATUS_AUTHORISING = 4;
	public static final int STATUS_AUTHORISED = 5;
	public static final int STATUS_INFO = 6;
	public static final int STATUS_MODEL = 7;
    
	private int status;
	private ConnectionInfo connInfo;
	private ServerInfo serverInfo;
    protected BaseObjectModel model;
	private boolean debug;
	private Socket serverConnection;
	private ReaderThread readerThread;
	private WriterThread writerThread;
	private String encoding;
	/**
	 * Set by login and cleared by disconnect; createNewMessage puts it at the start of messages
	 * once the status is at least STATUS_AUTHORISED.
	 */
	private String sessionHandle;
	private String sid;
	private ArrayList listeners;
	/**
	 * Copied onto the reader and writer threads at each connect; it starts with this object so
	 * that reads and errors wake a caller blocked in sendMessage.
	 */
	private ArrayList threadListeners;
    
    public ServerConnection()
    {
        this(null, null);
    }
    
    public ServerConnection(String encoding)
    {
        this(null, encoding);
    }
    
    public ServerConnection(ConnectionInfo ci)
    {
        this(ci, null);
    }
	
	public ServerConnection(ConnectionInfo ci, String encoding)
	{
		this.status = STATUS_DISCONNECTED;
		this.connInfo = null;
		this.serverInfo = null;
        this.model = null;
		this.debug = false;
		// This default stays when the encoding argument is null, because setEncoding below ignores
		// a null value for this field.
		this.encoding = "UTF8";
		this.sessionHandle = null;
		this.sid = null;
		this.listeners = new ArrayList();
		this.threadListeners = new ArrayList();
		this.threadListeners.add(this);
		// Boolean.getBoolean is true only when the system property is set to "true"; otherwise
		// debug output stays off.
		debug = Boolean.getBoolean("com.vallavio.aberdeen.net.serverconnection.debug");
		// Status is still disconnected here, so this cannot throw; a null value makes connect and
		// login throw NullPointerException later.
		setConnectionInfo(ci);
		setEncoding(encoding);
	}
	
    /**
     * Test if connected (status is STATUS_CONNECTED or any later stage).
     *
     * @return true if connected.
     */
	public boolean isConnected()
	{
		return status >= STATUS_CONNECTED;
	}
	
	/**
	 * Tests if authorised
	 */
	public boolean isAuthorised()
	{
		return status >= STATUS_AUTHORISED;
	}
    
    /**
     * Attempts to form a new message.
     *
     * If session handle has been negotiated upon sign on,
     * then the message is prefixed with this.
     *
     * @return the new message
     */
    public Message createNewMessage()
    {
        Message msg = new Message();
        // Before login no handle is known, so messages go out without a prefix.
        if(isAuthorised()) {msg.appendLine(sessionHandle);}
        return msg;
    }

    /**
     * Sends a message to the server.
     *
     * @param msg the message to be sent.
     */
	public synchronized void sendMessage(Message msg)
	{
		// The lock is held from send until wait releases it, and checkForNotify is synchronized,
		// so a reply read before wait starts still blocks until then and is not lost. An interrupt
		// is swallowed, so the method just returns.
		writerThread.send(msg);
		try {wait();} catch (InterruptedException ie) {}
	}
	
	public void connect() throws IOException, SecurityException
	{
		if(isConnected()) {throw new IOException("A connection to the server already exists");}
		if(connInfo == null) {throw new NullPointerException("No ConnectionInfo provided");}
		
		fireAttemptingConnect();
		String host = connInfo.getHost();
		int port = connInfo.getPort();
		boolean tryLocalHost = false;
		
		try
		{
			// When host names this machine (as "localhost", its host name, canonical name or
			// address), it is first probed with a socket that is closed at once. If the probe
			// fails, host becomes "localhost" and tryLocalHost turns false, so at most one
			// fallback happens. Example: host equals the local address but nothing listens there,
			// so host becomes "localhost" and the socket below connects to localhost:port. A
			// failure of the local lookup is printed, and the configured host is then used as is.
			InetAddress ia = InetAddress.getLocalHost();
			tryLocalHost = host.equals("localhost") ||
				host.equals(ia.getHostName()) ||
				host.equals(ia.getCanonicalHostName()) ||
				host.equals(ia.getHostAddress());
			boolean trying = true;
			while(tryLocalHost && trying)
			{
				boolean reachable = true;
				try {Socket probe = new Socket(host, port); try {probe.close();} catch (IOException ce) {}}
				catch (Exception e) {reachable = false;}
				if(reachable) {trying = false;}
				else {host = "localhost";}
				tryLocalHost = !host.equals("localhost");
			}
		}
		catch (Exception e) {e.printStackTrace();}
		
		// A failure here throws IOException out of connect, and no streams or threads are created.
		Socket attempt = new Socket(host, port);
		if(debug)
		{
			System.out.println("Connected socket: " + attempt);
		}
		
		if(isConnected()) {disconnect();}
		serverConnection = attempt;
		// Both streams use the current encoding; setEncoding later changes it on the running
		// streams.
		OutputStream os = new OutputStream(new BufferedOutputStream(serverConnection.getOutputStream()), encoding);
		writerThread = new WriterThread(os);
		// Listeners are attached before each thread starts, so no callback from that thread is
		// missed.
		writerThread.addThreadListeners(threadListeners);
		Thread t = new Thread(writerThread, "DBMessage Writer Thread"); t.start();
		
		InputStream is = new InputStream(new BufferedInputStream(serverConnection.getInputStream()), encoding);
		readerThread = new ReaderThread(is);
		readerThread.addThreadListeners(threadListeners);
		t = new Thread(readerThread, "DBMessage Reader Thread"); t.start();
		// Sets STATUS_CONNECTED, which login needs.
		fireConnected();
	}
	
	public void disconnect()
	{
		// Listeners are detached before each thread shuts down, so callbacks raised while the
		// threads stop and the socket closes reach neither this object nor other thread listeners.
		if(writerThread != null) {writerThread.removeThreadListeners(threadListeners); writerThread.shutdown();}
		if(readerThread != null) {readerThread.removeThreadListeners(threadListeners); readerThread.shutdown();}
		try
		{
			if(serverConnection != null)
			{
				if(debug) {System.out.println("Disconnecting from " + serverConnection);}
				serverConnection.close();
			}
		} catch (IOException e) {e.printStackTrace();}
		serverConnection = null;
		writerThread = null;
		readerThread = null;
		sessionHandle = null;
		
		// Listeners hear of it only if a connected stage had been reached; otherwise status is
		// left as it was.
		if(isConnected()) {fireDisconnected();}
	}

	public void login() throws SecurityException, IOException
	{
		if(!isConnected()) {throw new IOException("No connection to the server exists");}
		if(connInfo == null) {throw new NullPointerException("No ConnectionInfo provided");}
		
		fireAttemptingLogon();
		// Any failure of the logon transaction is wrapped in ServerIOException and leaves status
		// at STATUS_AUTHORISING.
		Transaction tx = new Transaction(this);
		ConnectRequest cr = tx.getConnectRequest();
		cr.addConnect(connInfo);
		try {tx.sendTransaction();}
        catch (Exception e) {throw new ServerIOException("Failure logging in", e);}
		// Raising the status here makes isAuthorised true, so createNewMessage adds the session
		// handle taken from the reply just below; STATUS_INFO, set next, still passes that test.
		status = STATUS_AUTHORISED;
		sessionHandle = cr.getLoginSession();
		sid = cr.getLoginSID();
		status = STATUS_INFO;
		
		tx = new Transaction(this);
		SiteRequest sr = tx.getSiteRequest();
		sr.addCapabilities();
		try {tx.sendTransaction();}
		catch (Exception e) {throw new ServerIOException("Failure getting server info", e);}
		serverInfo = sr.getCapsReply();
		status = STATUS_MODEL;
        
        /* Instantiate the model for this connection */
        model = ModelCache.createModel(this);
        model.setServerConnection(this);
		
		if(isAuthorised()) {fireAuthorised();}
	}
	
	public void logout()
	{
	}
	
	public void errorReadingMessage(Message msg, Exception e)
	{
		// EOF means the stream ended and leads to a quiet disconnect. Other read errors disconnect
		// only while connecting, and are then reported as refused. In every case a sendMessage
		// caller is woken.
		if(e instanceof EOFException) {disconnect();}
		else if(status == STATUS_CONNECTING) {disconnect(); fireConnectionError();}
		checkForNotify(msg);
	}
	
	public void errorSendingMessage(Message msg, Exception e)
	{
		// Send errors are reported only while connecting; afterwards the connection is kept.
		if(status == STATUS_CONNECTING) {fireConnectionError();}
		checkForNotify(msg);
	}

	public void messageSent(Message msg)
	{
		if(debug) {System.out.println("Message sent.");}
	}
	
	public void messageRead(Message msg)
	{
		if(debug) {System.out.println("Message read.");}
		checkForNotify(msg);
	}
	
	public synchronized void checkForNotify(Message msg)
	{
		// notify needs this object's lock, hence synchronized; it wakes one thread waiting in
		// sendMessage.
		notify();
	}
	
	public synchronized void addServerConnectionListener(ServerConnectionListener scl)
	{
		// Duplicates are found with equals and ignored.
		if(!listeners.contains(scl))
		{
			listeners.add(scl);
		}
	}
	
	public synchronized void removeServerConnectionListener(ServerConnectionListener scl)
	{
		// Removes by identity (==), although add tests for duplicates with equals.
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			Object o = li.next();
			if(o == scl) {li.remove();}
		}
	}
	
	public synchronized void addThreadListener(ThreadListener tl)
	{
		if(!threadListeners.contains(tl))
		{
			// Goes at the front of the list that later connections copy; when already connected it
			// is also added to the running threads.
			threadListeners.add(0, tl);
			if(isConnected())
			{
				readerThread.addThreadListener(tl);
				writerThread.addThreadListener(tl);
			}
		}
	}
	
	public synchronized void removeThreadListener(ThreadListener tl)
	{
		threadListeners.remove(tl);
		if(isConnected())
		{
			readerThread.removeThreadListener(tl);
			writerThread.removeThreadListener(tl);
		}
	}

	public synchronized void fireAttemptingConnect()
	{
		// Each fire method sets status before calling listeners in order of registration, under
		// this object's lock, so every listener sees the new stage.
		status = STATUS_CONNECTING;
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			ServerConnectionListener scl = (ServerConnectionListener) li.next();
			scl.serverConnectionAttemptingConnect(this);
		}
	}

	public synchronized void fireAttemptingLogon()
	{
		status = ServerConnection.STATUS_AUTHORISING;
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			ServerConnectionListener scl = (ServerConnectionListener) li.next();
			scl.serverConnectionAttemptingLogon(this);
		}
	}
	
	private void fireAuthorised()
	{
		status = STATUS_AUTHORISED;
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			ServerConnectionListener scl = (ServerConnectionListener) li.next();
			scl.serverConnectionLoggedOn(this);
		}
	}

	public synchronized void fireConnected()
	{
		status = STATUS_CONNECTED;
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			ServerConnectionListener scl = (ServerConnectionListener) li.next();
			scl.serverConnectionConnected(this);
		}
	}
	
	public synchronized void fireConnectionError()
	{
		status = STATUS_DISCONNECTED;
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			ServerConnectionListener scl = (ServerConnectionListener) li.next();
			scl.serverConnectionRefused(this);
		}
	}
	
	public synchronized void fireDisconnected()
	{
		status = STATUS_DISCONNECTED;
		ListIterator li = listeners.listIterator();
		while(li.hasNext())
		{
			ServerConnectionListener scl = (ServerConnectionListener) li.next();
			scl.serverConnectionDisconnected(this);
		}
	}
    
    // Bean methods
    
    public BaseObjectModel getModel() {return model;}
	
	public final ConnectionInfo getConnectionInfo()
	{
		return connInfo;
	}
	
	public final void setConnectionInfo(ConnectionInfo connInfo)
	{
		// Locked once status reaches STATUS_AUTHORISED (5); before that a change takes effect at
		// the next connect.
		if(isAuthorised())
		{
			throw new IllegalArgumentException("ConnectionInfo cannot be set when an active connection has been established");
		}
		this.connInfo = connInfo;
	}
	
	public final ServerInfo getServerInfo()
	{
		return serverInfo;
	}
	
	public final String getEncoding()
	{
		return encoding;
	}
	
	public void setEncoding(String encoding)
	{
		if(encoding != null) {this.encoding = encoding;}
		// Running streams are updated in place, so a change also applies to an open connection.
		if(readerThread != null)
		{
			readerThread.getInputStream().setEncoding(encoding);
		}
		if(writerThread != null)
		{
			writerThread.getOutputStream().setEncoding(encoding);
		}
	}
	
	public String getSid()
	{
		return sid;
	}
}
