/*
 * Counts signals under the object's monitor so that none is lost, and each pause uses up one. Once
 * released is set it stays set, so pauses stop blocking for good.
 */
package com.vallavio.pgcorba;

/**
 * Hand-off between OrbInit's agent thread and its callers. pause blocks until a signal; a signal
 * given while nobody pauses is kept for the next pause. broadcast releases every pause, present
 * and later ones, once the agent has finished.
 */
class AgentSync
{
	private int signals = 0;
	private boolean released = false;

	synchronized void pause()
	{
		while (signals == 0 && !released)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait without using up a signal.
				return;
			}
		}
		if (signals > 0)
			signals--;
	}

	synchronized void signal()
	{
		signals++;
		notify();
	}

	synchronized void broadcast()
	{
		released = true;
		notifyAll();
	}
}
