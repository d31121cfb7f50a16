/*
 * Keeps the list of servers that answer broadcasts and tells registered listeners when a server is
 * found, updated or lost and when a broadcast goes out. startBroadcasting creates a Receiver and
 * two Broadcasters, one sending to the broadcast address and one to loopback, each on its own
 * thread. The Broadcasters call notifyAboutToBroadcast and the Receiver calls notifyFoundServer,
 * so listeners run on those threads. The servers list is shared between these threads and guarded
 * by synchronizing on it.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

public class ServerLocator {
	Broadcaster broadcaster = null;
	Broadcaster localBroadcaster = null;
	Receiver receiver = null;
	Thread receivingThread = null;
	Thread broadcastingThread = null;
	Thread localBroadcastingThread = null;

	// current list
	ArrayList servers;
	
	// broadcast interval
	int broadcastInterval = 0;
	/**
	 * Set at every broadcast by either Broadcaster; replies measure their ping time against it.
	 */
	long lastBroadcastTimestamp;
	protected EventListenerList listenerList = new EventListenerList();

	public ServerLocator() {
		super();
		servers = new ArrayList();
	}

	public void addServerLocatorListener(ServerLocatorListener l) {
		listenerList.add(ServerLocatorListener.class, l);
	}

	public void removeServerLocatorListener(ServerLocatorListener l) {
		listenerList.remove(ServerLocatorListener.class, l);
	}

	public Object[] getCurrentServerList() {
		return servers.toArray();
	}
	
	public void setBroadcastInterval(int broadcastInterval) {
		this.broadcastInterval = broadcastInterval;
	}

	public int getBroadcastInterval() {
		return this.broadcastInterval;
	}
	
	/**
	 * The receiver is started first because its port goes into the broadcast payload; receiverPort
	 * is the destination port of the broadcasts. The null checks keep repeated calls from starting
	 * any thread twice.
	 */
	public void startBroadcasting(int receiverPort) {
		try {
			if (receivingThread == null) {
				receiver = new Receiver(this);
				receivingThread = new Thread(receiver, "Receiver_for_" + this);
				receivingThread.start();
			}
			if (broadcastingThread == null) {
				broadcaster = new Broadcaster(this, receiverPort, receiver.getPort(), false);
				broadcastingThread = new Thread(broadcaster, "Broadcaster_for_" + this);
				broadcastingThread.start();
			}
			if (localBroadcastingThread == null) {
				localBroadcaster = new Broadcaster(this, receiverPort, receiver.getPort(), true);
				localBroadcastingThread = new Thread(localBroadcaster, "Local_Broadcaster_for_" + this);
				localBroadcastingThread.start();
			}
		} catch (Exception e) {
			System.err.println("Exception: " + e);
		}
	}

	/**
	 * Each thread gets at most one second to end before its reference is dropped. The broadcasting
	 * threads are also interrupted to cut their sleep short.
	 */
	public void stopBroadcasting() {
		if (receivingThread != null) {
			receiver.shutdown();
			try {
				receivingThread.join(1000);
			} catch (InterruptedException e) {
				// whatever, just forget it
			}
			receivingThread = null;
		}
		if (broadcastingThread != null) {
			broadcaster.shutdown();
			broadcastingThread.interrupt();
			try {
				broadcastingThread.join(1000);
			} catch (InterruptedException e) {
				// whatever, just forget it
			}
			broadcastingThread = null;
		}
		if (localBroadcastingThread != null) {
			localBroadcaster.shutdown();
			localBroadcastingThread.interrupt();
			try {
				localBroadcastingThread.join(1000);
			} catch (InterruptedException e) {
				// whatever, just forget it
			}
			localBroadcastingThread = null;
		}
	}

	void scanListForOldServers() {

		// check if anyone is too old..

		// servers is touched by many threads, some durable, some short-lived
		synchronized (servers) {
			Iterator it;
			ServerLocatorEntry entry;
			long T = System.currentTimeMillis();
			it = servers.iterator();
			while (it.hasNext()) {
				entry = (ServerLocatorEntry) it.next();
				// Entries with no reply for more than 60 seconds are removed and reported as
				// SERVER_LOST. Listeners are called while the list lock is held.
				if (T - entry.lastContact > 60 * 1000) {
					it.remove();

					ServerLocatorEvent event = new ServerLocatorEvent(this, ServerLocatorEvent.SERVER_LOST, entry);
					fireServerLocatorEvent(event);
				}
			}
		}

	}

	void notifyAboutToBroadcast() {
		lastBroadcastTimestamp = System.currentTimeMillis();
		scanListForOldServers();
		fireServerLocatorEvent(new ServerLocatorEvent(this, ServerLocatorEvent.SENT_BROADCAST));
	}

	void dumpList() {
		// DEBUG
		synchronized (servers) {
			System.out.println("===== SERVER LIST =====");
			for (ServerLocatorEntry entry : (ArrayList<ServerLocatorEntry>) servers) {
				System.out.println(entry);
			}
			System.out.println("=======================");
		}
	}

	void notifyFoundServer(ServerLocatorEntry entry) {
		synchronized (servers) {
			// indexOf uses ServerLocatorEntry.equals (transport, host, port). For a known server
			// the stored entry takes the new one's status, name, uuid and dsn, and stays the same
			// object, so lists that hold it (the table model) see the change.
			int i = servers.indexOf(entry);
			if (i >= 0) {
				// update an existing entry
				ServerLocatorEntry known = (ServerLocatorEntry) servers.get(i);
				known.status = entry.status;
				known.name = entry.name;
				known.uuid = entry.uuid;
				known.dsn = entry.dsn;
				entry = known;
				// Ping time is now minus the last broadcast time, so a reply 12 ms after a
				// broadcast records 12.
				entry.updateLastContact(lastBroadcastTimestamp);
				fireServerLocatorEvent(new ServerLocatorEvent(this, ServerLocatorEvent.SERVER_UPDATED, entry));
			} else {
				// add a new entry
				entry.updateLastContact(lastBroadcastTimestamp);
				servers.add(entry);
				fireServerLocatorEvent(new ServerLocatorEvent(this, ServerLocatorEvent.SERVER_FOUND, entry));
			}
		}
	}

	void fireServerLocatorEvent(ServerLocatorEvent event) {
		Object[] listeners = listenerList.getListenerList();

		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// end and calls the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ServerLocatorListener.class) {
				((ServerLocatorListener) listeners[i + 1]).serverLocatorEventFired(event);
			}
		}
	}
}
