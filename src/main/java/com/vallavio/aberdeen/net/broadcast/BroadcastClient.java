package com.vallavio.aberdeen.net.broadcast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Searches the local and global network for available servers.
 *
 * This uses UDP broadcast messages.
 *
 */
public class BroadcastClient
{
	/**
	 * Period of time when clients receive replies back from servers.
	 */
	public final static long STATIC_TIME = 5000; 
	/**
	 * System property naming the address used in place of the global broadcast address.
	 */
	public final static String BROADCAST_ADDRESS_PROPERTY = "com.vallavio.aberdeen.net.broadcast.address";
	
	private Thread localThread = null;
	private Thread globalThread = null;
	private boolean running = false;
	private int port = -1;
	private String message = null;
	/**
	 * Keyed by responder host name. Guarded by synchronizing on the map, because broadcast threads
	 * write while callers read.
	 */
	protected HashMap replies = new HashMap();
	private Vector listeners = new Vector();

	/**
	 * 
	 * @param message UDP message to broadcast
	 * @param port UDP port to broadcast to.
	 */
	public BroadcastClient(String message, int port)
	{
		if(message == null)
		{
			this.message = "hola, como estas";
		}
		else
		{
			this.message = message;
		}
		this.port = port;
	}
	
	/**
	 * Adds a listener to receive events
	 * (e.g. server found).
	 * 
	 * @param bcl listener
	 */
	public void addListener(BroadcastClientListener bcl)
	{
		synchronized (listeners)
		{
			if(!listeners.contains(bcl))
			{
				listeners.add(bcl);
			}
		}
	}

	/**
	 * Removes a listener.
	 * @param bcl Listener to be removed
	 */
	public void removeListener(BroadcastClientListener bcl)
	{
		synchronized (listeners)
		{
			listeners.remove(bcl);
		}
	}
	
	private void notifyListeners(InetAddress host, String message)
	{
		synchronized (listeners)
		{
			Iterator i = listeners.iterator();
			while(i.hasNext())
			{
				BroadcastClientListener bcl =
					(BroadcastClientListener) i.next();
				bcl.networkResponse(host, message);
			}
		}
	}

	/**
	 * Start broadcasting for servers.
	 * 
	 * Broadcasts both to the machine's own hostname and to the
	 * global broadcast address, each in its own thread.
	 */
	public void startup()
	{
		// A second startup while running does nothing.
		if (running) {return;}
		try {localThread = new BroadcastThread("Local Broadcast Thread", InetAddress.getLocalHost().getHostName());}
		catch (UnknownHostException e) {localThread = new BroadcastThread("Local Broadcast Thread", "localhost");}
		// The system property com.vallavio.aberdeen.net.broadcast.address replaces the global
		// broadcast address, e.g. with 127.0.0.1 to keep every datagram on this machine.
		globalThread = new BroadcastThread("Global Broadcast Thread", System.getProperty(BROADCAST_ADDRESS_PROPERTY, "255.255.255.255"));
		running = true;
		localThread.start();
		globalThread.start();
	}
	
	public boolean isRunning() {return running;}
	
	/**
	 * Stop broadcasting for servers.
	 */
	public void shutdown() {if (running) {running = false;}}
	

	/**
	 * Blocks the caller for STATIC_TIME, 5000 ms, then returns the responder host names. The array
	 * is empty when none answered.
	 */
	public static String[] getServerHosts(String message, int port)
	{
		BroadcastClient client = new BroadcastClient(message, port);
		try
		{
			client.startup();
			// An interrupt ends the wait early, and the replies gathered so far are returned.
			Thread.sleep(STATIC_TIME);
		} catch (Exception e) {}
		finally {client.shutdown();}
		String[] result = null;
		synchronized (client.replies)
		{
			result = (String[]) client.replies.keySet().toArray(new String[] {});
		}
		return result;
	}

	public static Map getServerHostsAndReplies(String message, int port)
	{
		BroadcastClient client = new BroadcastClient(message, port);
		try
		{
			client.startup();
			Thread.sleep(STATIC_TIME);
		} catch (Exception e) {}
		finally {client.shutdown();}
		Map result = null;
		synchronized (client.replies)
		{
			// The copy is taken under the lock, so later replies from still-running threads do not
			// alter the caller's map.
			result = (Map) client.replies.clone();
		}
		return result;
	}

	class BroadcastThread extends Thread
	{
		private String dest = null;
		public BroadcastThread(String name, String d)
		{
			super(name);
			dest = d;
		}
		
		public void run()
		{
			DatagramSocket socket = null;
			try
			{
				socket = new DatagramSocket();
				DatagramPacket packet = null;
				socket.setBroadcast(true);
				socket.setSoTimeout(50);
				packet = new DatagramPacket(message.getBytes(), message.length(), InetAddress.getByName(dest), port);
				while (running)
				{
					socket.send(packet);
					Thread.sleep(50);
					for(int i = 0 ; i < 9 ; i++)
					{
						DatagramPacket packet2 = null;
						try
						{
							// Replies longer than 256 bytes are cut to 256.
							byte[] recvBuf = new byte[256];
							packet2  = new DatagramPacket(recvBuf, recvBuf.length);
							socket.receive(packet2);
						}
						catch (Exception e2) {continue;}
						String data = new String(packet2.getData());
						// trim also removes the zero bytes left in the unused part of the buffer.
						data = data.trim();
						if(data.trim().length() == 0) {continue;}
						boolean serverAdded = false;
						synchronized (replies)
						{
							if (!replies.containsKey(packet2.getAddress().getHostName()))
							{
								replies.put(packet2.getAddress().getHostName(), data); 
								serverAdded = true;
							}
							else
							{
								String oldRes = (String) replies.get(packet2.getAddress().getHostName());
								if(!oldRes.equals(data)) {serverAdded = true;}
							}
						}
						// Listeners are called outside the replies lock.
						if(serverAdded) {notifyListeners(packet2.getAddress(), data);}
					}
				}
			} catch (Exception e) {}
			finally {if (socket != null) {socket.close();}}
		}
	}
}
