/*
 * A listener receives polling events through one callback taking a plain Object.
 */
package com.vallavio.aberdeen.interop.witsml.poll;

public interface PollingEventListener
{
	public void pollingEventReceived(Object event);
}
