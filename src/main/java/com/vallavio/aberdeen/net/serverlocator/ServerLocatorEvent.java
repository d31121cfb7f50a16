/*
 * Carries one locator notification: its type, which is one of the four constants, and for found,
 * updated and lost events the affected entry. Broadcast events carry no entry.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.util.EventObject;

public class ServerLocatorEvent extends EventObject {
	private static final long serialVersionUID = 3691034366033670965L;

	private ServerLocatorEntry serverEntry;
	private int type;

	public static final int SERVER_FOUND = 1;
	public static final int SERVER_LOST = 2;
	public static final int SERVER_UPDATED = 3;
	public static final int SENT_BROADCAST = 4;

	/**
	 * Used for SENT_BROADCAST, where getServerEntry returns null.
	 */
	public ServerLocatorEvent(ServerLocator locator, int T) {
		this(locator, T, null);
	}

	public ServerLocatorEvent(ServerLocator locator, int T, ServerLocatorEntry entry) {
		super(locator);
		serverEntry = entry;
		type = T;
	}

	public int getEventType() {
		return type;
	}

	public ServerLocatorEntry getServerEntry() {
		return serverEntry;
	}
}
