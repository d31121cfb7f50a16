/*
 * Callbacks that a ServerConnection makes on each status change, passing itself; refused reports
 * an error while connecting.
 */
package com.vallavio.aberdeen.net;

public interface ServerConnectionListener
{
	void serverConnectionAttemptingConnect(ServerConnection sc);
	void serverConnectionAttemptingLogon(ServerConnection sc);
	void serverConnectionLoggedOn(ServerConnection sc);
	void serverConnectionConnected(ServerConnection sc);
	void serverConnectionDisconnected(ServerConnection sc);
	void serverConnectionRefused(ServerConnection sc);
}
