/*
 * Subclasses share the protected FIFO queue: exec submits a DLLProc, and a drain loop runs them in
 * order.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

import java.util.LinkedList;

abstract public class Dispatcher  {
	protected LinkedList queue = new LinkedList();
	abstract public DLLProc exec(DLLProc dp) throws InterruptedException;
	abstract public void makeCall() throws Exception;
}
