/*
 * Holds what is known about one server: its address, port string, transport and status codes,
 * name, uuid, dsn and the timing of its last reply. Two entries are equal when transport, host
 * name and port match, which is how ServerLocator merges repeated replies. The static lookup
 * methods turn code values into display names.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.net.InetAddress;

public class ServerLocatorEntry {
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_STARTING = 1;
	public static final int STATUS_READY = 2;
	public static final int STATUS_IMPORTING = 3;
	public static final int STATUS_BROKEN = 4;
	public static final String[] STATUS_NAMES = { "Unknown", "Starting", "Ready", "Importing", "Broken", };

	private static final int TRANSPORT_UNKNOWN = 8;
	private static final String[] transportNames = { "TCP", "DDE", "UDP", "Unix", "WinSock", "WinMsg", "NamedPipe", "Unknown" };

	String host;
	byte[] ip;
	String port;
	int transport;
	long lastContact;
	long pingTime;
	int status = STATUS_UNKNOWN;
	String name;
	String uuid;
    String dsn;

	public ServerLocatorEntry(InetAddress ia, String port, int transport, int status, String name, String uuid, String dsn) {
		super();
		// getHostName may do a reverse lookup, so construction can block.
		host = ia.getHostName();
		ip = ia.getAddress();
		this.port = port;
		this.transport = transport;
		this.lastContact = System.currentTimeMillis();
		this.status = status;
		this.name = name;
		this.uuid = uuid;
        this.dsn = dsn;
	}

	public String getHost() {
		return host;
	}

	public String getIPString() {
		StringBuffer sb = new StringBuffer(20);
		for (int i = 0; i < ip.length; i++) {
			sb.append(ip[i] & 0xff);
			if (i < ip.length - 1)
				sb.append('.');
		}

		return sb.toString();
	}

	public byte[] getIP() {
		// A copy is returned, so callers cannot change the stored address.
		return ip.clone();
	}

	public String getPort() {
		return port;
	}

	public String getTransport() {
		return ServerLocatorEntry.getTransportName(transport);
	}

	public long getPingTime() {
		return pingTime;
	}

	/**
	 * Only transport, host and port count, so equal entries may differ in status, name and ping
	 * time. Other objects fall back to identity.
	 */
	public boolean equals(Object o) {
		if (o instanceof ServerLocatorEntry) {
			ServerLocatorEntry second = (ServerLocatorEntry) o;

			if (second.transport != transport)
				return false;
			if (second.host.compareTo(host) != 0)
				return false;
			if (second.port.compareTo(port) != 0)
				return false;
			return true;
		}

		return super.equals(o);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(256);

		sb.append(host);
		sb.append('\t');

		for (int i = 0; i < ip.length; i++) {
			sb.append(ip[i] & 0xff);
			if (i < ip.length - 1)
				sb.append('.');
		}
		sb.append('\t');
		sb.append(port);
		sb.append('\t');
		sb.append(pingTime);
		sb.append('m');
		sb.append('s');

		return sb.toString();
	}

	/**
	 * Codes 2 to 7 map to transportNames[i - 1], so 2 gives "DDE". Any other code gives the last
	 * name, "Unknown".
	 */
	static String getTransportName(int i) {
		if (i <= 1 || i >= 8)
			return transportNames[TRANSPORT_UNKNOWN - 1];
		else
			return transportNames[i - 1];
	}

	/**
	 * Codes 2 to 4 index STATUS_NAMES directly, so 3 gives "Importing". Other codes give
	 * "Unknown".
	 */
	static String getStatusName(int i) {
		if (i <= 1 || i > 4)
			return STATUS_NAMES[0];
		else
			return STATUS_NAMES[i];
	}

	void updateLastContact(long T) {
		lastContact = System.currentTimeMillis();
		// T is the broadcast time: a broadcast at 1000 ms and a reply at 1012 ms give a ping time
		// of 12.
		pingTime = lastContact - T;
	}

	/**
	 * @return Returns the name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the status.
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return Returns the uuid.
	 */
	public final String getUuid() {
		return uuid;
	}

    public String getDsn() {
        return dsn;
    }
}
