/*
 * Lets realtime hubs be found on the local network. A hub runs this responder on UDP port PORT,
 * and a client calls clientRequestForServers to broadcast on that same port and collect the hosts
 * that reply.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.hub;

import com.vallavio.aberdeen.net.broadcast.BroadcastClient;
import com.vallavio.aberdeen.net.broadcast.BroadcastServer;

/**
 * Network responder of the realtime hub: answers the broadcasts of clients looking for hubs on
 * the network. The client side is clientRequestForServers.
 */
public class HubBroadcastServer extends BroadcastServer {

	/**
	 * UDP port the hub responder listens on and clients broadcast to.
	 */
	public static final int PORT = 22000;

	/**
	 * The listening responder of one hub; each datagram it receives is answered by an instance
	 * made through the two-argument constructor.
	 */
	public HubBroadcastServer() {
		super("Realtime Hub Network Responder", PORT);
	}

	/**
	 * Replying thread for one received datagram; BroadcastServer's listener builds it through
	 * this constructor.
	 */
	public HubBroadcastServer(java.net.DatagramSocket socket, java.net.DatagramPacket incoming) {
		super(socket, incoming);
	}

	/**
	 * Broadcasts for hubs and waits BroadcastClient.STATIC_TIME for their replies.
	 *
	 * @return the host names of the hubs that answered, empty when none did
	 */
	public static String[] clientRequestForServers() {
		return BroadcastClient.getServerHosts(null, PORT);
	}
}
