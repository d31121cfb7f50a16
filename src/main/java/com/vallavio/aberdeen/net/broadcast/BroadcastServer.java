/*
 * Answers UDP discovery datagrams by sending each received packet's data back to its sender. An
 * instance has one of two roles, chosen by its constructor. The listener built from a name and
 * port binds a DatagramSocket to that port and loops on receive. For each packet it reflectively
 * builds a new instance of its runtime class with the shared socket and the packet, and that
 * instance starts its own thread to send makeReplyPacket. A subclass can override makeReplyPacket
 * to change the reply. It must also have a public (DatagramSocket, DatagramPacket) constructor,
 * because getConstructor finds only public ones. main runs a console that either starts and stops
 * a HubBroadcastServer or asks the network for servers.
 */
package com.vallavio.aberdeen.net.broadcast;

import com.vallavio.aberdeen.interop.WITSMLSubscription.hub.HubBroadcastServer;
import com.vallavio.aberdeen.util.ConsoleHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class BroadcastServer implements Runnable
{
	/**
	 * Static, so all instances share it, and the most recently constructed listener sets the port
	 * that every startup binds.
	 */
	public static int responderPort = -1;
	private Thread listener = null;
	private DatagramSocket socket = null;
	protected DatagramPacket incoming = null;

	public BroadcastServer(String name, int port)
	{
		listener = new Thread(this);
		listener.setName(name == null ? "Network Responder Listener Thread" : name);
		responderPort = port;
	}

	// Starts a thread that replies to the given packet
	public BroadcastServer(DatagramSocket socket, DatagramPacket incoming)
	{
		// incoming is non-null, so run takes the reply branch, sends once and ends.
		this.socket = socket;
		this.incoming = incoming;
		Thread t = new Thread(this);
		t.setName("Client thread for BroadcastServer");
		t.start();
	}

	public void startup() throws SocketException
	{
		// A Thread can be started only once; after shutdown sets listener to null, a fresh thread
		// is made here.
		if (listener == null)
		{
			listener = new Thread(this);
			listener.setName("Main server listener thread for BroadcastServer");
		}
		
		if (socket != null) {socket.close(); socket = null;}
		// Any earlier socket is closed first; SocketException is thrown if the port cannot be
		// bound.
		socket = new DatagramSocket(responderPort);
		listener.start();
	}
	
	public void shutdown()
	{
		try
		{
			// An interrupt alone does not end a blocking receive, but closing the socket makes
			// receive throw, and the catch in run then ends the loop.
			listener.interrupt();
			if (socket != null)
			{
				if (!socket.isClosed()) {socket.close();}
				socket = null;
			}
		}
		catch (Exception e) {}
		listener = null;
	}
	
	public void run()
	{
		try
		{
			// The listener role has no incoming packet. Building replies through this.getClass()
			// runs a subclass's reply logic rather than this class's.
			if (incoming == null)
			{
				// main server code
				while (true)
				{
					// A new buffer is made for each packet because the reply thread keeps reading
					// that packet's data while the loop goes on receiving.
					byte[] recvBuf = new byte[256];
					DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
					socket.receive(receivePacket);
					// on receipt of a packet pass of responsibility to client
					this.getClass().getConstructor(new Class[] {DatagramSocket.class, DatagramPacket.class}).newInstance(new Object[] {socket, receivePacket});
				}
			}
			else
			{
				// this code for client
				DatagramPacket sendPacket = makeReplyPacket();
				// The reply goes out through the shared listening socket, so it comes from
				// responderPort.
				socket.send(sendPacket);
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	public DatagramPacket makeReplyPacket()
	{
		// The length is that of the whole buffer, not of the received data: a 10-byte request in
		// the 256-byte buffer gives a 256-byte reply, with the bytes after the request left zero.
		return new DatagramPacket(incoming.getData(), incoming.getData().length, incoming.getAddress(), incoming.getPort());
	}
	
	/**
	 * "--client" asks HubBroadcastServer for servers and prints each host; "--server" runs a
	 * HubBroadcastServer that the start and stop commands control. Any other arguments print
	 * usage. In both consoles, exit and quit return true and every other command returns false.
	 */
	public static void main(String[] args)
	{
		try
		{
			if (args.length == 1 && args[0].equals("--client"))
			{
				ConsoleHelper cc = new ConsoleHelper()
				{
					public boolean processCommand(String command) throws Exception
					{
						if (command.equals("exit") || command.equals("quit")) {return true;}
						else if (command.equals("help"))
						{
							System.out.println("\tbroadcast\t - broadcast for servers");
							System.out.println("\texit|quit\t - Exit application");
						}
						else if (command.equals("broadcast"))
						{
							System.out.print("Broadcasting... ");
							String[] servers = HubBroadcastServer.clientRequestForServers();
							System.out.println("Done");
							System.out.println("Servers:");
							if (servers != null)
							{
								for (int i = 0; i < servers.length; i++)
								{
									System.out.println("Host=" + servers[i]);
								}
							}
						}
						else
						{
							System.out.println("Unrecognised command, try \"help\"");
						}
						return false;
					}
				};
				cc.start();
			}
			else if (args.length == 1 && args[0].equals("--server"))
			{
				ConsoleHelper cc = new ConsoleHelper()
				{
					HubBroadcastServer responder = null;
					public boolean processCommand(String command) throws Exception
					{
						if (command.equals("exit") || command.equals("quit"))
						{
							if(responder != null) {responder.shutdown(); responder = null;}
							return true;
						}
						else if (command.equals("help"))
						{
							System.out.println("\tstart\t - start listener");
							System.out.println("\tstop\t - stop listener");
							System.out.println("\texit|quit\t - Exit application");
						}
						else if (command.equals("start"))
						{
							if (responder == null)
							{
								responder = new HubBroadcastServer();
								responder.startup();
							}
							else
							{
								System.out.println("Already started!!");
							}
						}
						else if (command.equals("stop"))
						{
							if (responder == null)
							{
								System.out.println("Not started yet!!");
							}
							else
							{
								responder.shutdown();
								responder = null;
							}
						}
						else
						{
							System.out.println("Unrecognised command, try \"help\"");
						}
						return false;
					}
				};
				cc.start();
			}
			else
			{
				System.out.println("usage:");
				System.out.println("\t--client\tstarts a client");
				System.out.println("\t--server\tstarts a server");
			}
		}
		catch (Throwable t)
		{
			// Any Throwable, checked ones included, leaves main unchanged even though main
			// declares no exceptions.
			throw BroadcastServer.<RuntimeException>sneakyThrow(t);
		}
	}

	// Rethrows any exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original exception is thrown as is; the
		// RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}
}
