/*
 * Callback that ServerLocator invokes on its network threads for every event.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.util.EventListener;

public interface ServerLocatorListener extends EventListener {
	public void serverLocatorEventFired(ServerLocatorEvent event);
}
