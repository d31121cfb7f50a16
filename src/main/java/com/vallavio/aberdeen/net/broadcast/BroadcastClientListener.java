package com.vallavio.aberdeen.net.broadcast;

import java.net.InetAddress;

/**
 * Called from the broadcast threads, not from the thread that started the search.
 */
public interface BroadcastClientListener
{
	/**
	 * This method is called by BroadcastClient when a server
	 * on the local or global subnet replies with a new or
	 * changed response.
	 *
	 * @param responder address of the replying server.
	 * @param message the actual data returned from the server.
	 */
	public void networkResponse(InetAddress responder, String message);
}
