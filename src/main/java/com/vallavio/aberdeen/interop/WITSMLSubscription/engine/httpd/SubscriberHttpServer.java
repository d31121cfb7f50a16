/*
 * Holds the one address, host and port, that subscription requests name for delivery of subscribed
 * data. Both values are read from system properties on the first call to getServerInstance and
 * then fixed; nothing here opens a socket.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.engine.httpd;

import java.net.InetAddress;

/**
 * The address that publishers send subscribed data to. Subscription requests name its host and
 * port. The host is this machine's loopback address unless the system property
 * com.vallavio.aberdeen.interop.WITSMLSubscription.engine.httpd.SubscriberHttpServer.host names
 * another; the port comes from ...SubscriberHttpServer.port (default 8081).
 */
public final class SubscriberHttpServer {

	private static final String PROPERTY = SubscriberHttpServer.class.getName();

	private static SubscriberHttpServer instance;

	private final String ip;
	private final int port;

	private SubscriberHttpServer(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance. Properties set after
	 * the first call are never seen.
	 */
	public static synchronized SubscriberHttpServer getServerInstance() {
		if (instance == null) {
			String host = System.getProperty(PROPERTY + ".host", InetAddress.getLoopbackAddress().getHostAddress());
			instance = new SubscriberHttpServer(host, Integer.getInteger(PROPERTY + ".port", 8081).intValue());
		}
		return instance;
	}

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
