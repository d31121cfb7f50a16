/*
 * Declares one getter that returns the ConnectionData for the repository that data goes to.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.engine;

import com.vallavio.aberdeen.interop.ConnectionData;

/**
 * A sink that names its own repository: mapping engines write to that repository instead of the
 * sink connector's.
 */
public interface Destination {

	public ConnectionData getDestinationRepository();
}
