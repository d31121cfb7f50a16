package com.vallavio.aberdeen.embed.galaxy;

import com.vallavio.aberdeen.embed.Embed;

import java.util.LinkedList;

/**
 * A simple Q for passing events to the Galaxy side on a dedicated daemon thread.
 */
public class GalaxyQ implements Runnable
{
	private LinkedList q;
	public static GalaxyQ Q;

	/**
	 * Each instance loads the Galaxy library and replaces the static Q, so later posts go to the
	 * newest queue.
	 */
	public GalaxyQ() {
		System.loadLibrary(Embed.getGalaxyLibraryName());
		q=new LinkedList();
		Q=this;
		Thread t=new Thread(this,"GalaxyQThread");
		// Daemon, so this thread does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * post an object to the Galaxy side
	 *
	 */
	public void post(GalaxyEvent ge)
	{
		// ge's monitor is held from enqueue until wait, so any notify on ge, which needs that
		// monitor, cannot be issued before this thread is waiting. An interrupt ends the wait
		// early.
		synchronized(ge) {
			synchronized(q) {
				q.addLast(ge);
				q.notify();
			}
			if(ge.isBlocking()) {
				try {
					ge.wait(); //wait until our message is processed
				} catch(InterruptedException ie) {}
			}
		}
	}

	public void run()
	{
		while(true) {
			GalaxyEvent ge=null;
			synchronized(q) {
				// The loop guards against wakeups when the queue is still empty.
				while(q.size()==0) {
					try {
						q.wait();
					} catch(InterruptedException ie) {}
				}
				ge=(GalaxyEvent)q.removeFirst();
			}
			// A rejected event is retried only after something notifies this GalaxyQ; events are
			// handled one at a time, in order.
			synchronized(this) {
				// retry until the native side accepts the event
				while(postGalaxyEvent(ge) != true) {
					try {
						this.wait();
					} catch(InterruptedException ie) {}
				}
			}
		}
	}

	private native boolean postGalaxyEvent(GalaxyEvent ge);
}
