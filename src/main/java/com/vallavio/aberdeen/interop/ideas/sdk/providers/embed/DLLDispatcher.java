package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

public class DLLDispatcher extends Dispatcher implements Runnable {
	private boolean standAlone = false; // client or server.....
	/**
	 * Constructor.
	 */
	public DLLDispatcher(String DLLPath) {
		super();
		System.loadLibrary(DLLPath);
		
		// True only when the system property is set to "true". Otherwise no thread is started, and
		// the queue is drained by makeCall from the thread that owns the native loop.
		standAlone = Boolean.getBoolean("com.vallavio.aberdeen.interop.standAlone");
		if ( standAlone ) {
			// start dispatcher loop...
			Thread t = new Thread(this, DLLPath+"Thread");
			t.setDaemon(true);
			t.start();
		}
	}

	private final native void postGalaxyEvent();
	
	/**
	 * The htd lock is held from enqueue until wait. The executor also locks htd, so it cannot run
	 * and notify before this thread is waiting. Because the method is synchronized, callers go one
	 * at a time.
	 */
	public synchronized DLLProc exec(DLLProc htd) throws InterruptedException {
		// enqueue DLLProc on queue...
		synchronized (htd) {
			// Forced to match the mode: stand-alone waits through clientWait, and the native path
			// calls wait directly below.
			htd.block = standAlone;
			synchronized (queue) {
				queue.addLast(htd); 
				// notify the loop, if neccessary...
				if ( standAlone )
					queue.notify();
			}
			// wake up loop in tight CG loop..
			if ( !standAlone ) {
				// This call must be made out of syncronized (queue) block...
				postGalaxyEvent();
				// wait for execution to complete
				htd.wait();
			} else {
				// wait for execution to complete
				htd.clientWait();	
			}
		} // sync on htd...
		return htd; // client may inspect result...
	} // exec...

	/**
	 * Runs at most one queued proc per call, in FIFO order. A failure is stored on the proc rather
	 * than thrown, and the waiter is always notified.
	 */
	public void makeCall() throws Exception {
		// called from the original thread.
		synchronized(queue) {
			if (!queue.isEmpty()) {
				// strict sequential execution...
				DLLProc htd = (DLLProc) queue.removeFirst();
				// we exec synchronously...
				synchronized (htd) {
					try {
						htd.call();
					} catch (Exception e) {
						e.printStackTrace();
						htd.exception = e;
					}
					htd.notify();
				} // sync on htd...
			} // check queue empty...
		} // sync on queue...
	} // makeCall

	public synchronized void  notifyMe() {
		notify();
	} // notifyMe...
	
	public void run() {
		DLLProc htd = null;

		while (true) {
			synchronized (queue) {
				while (queue.size() == 0) {
					try {
						// Interrupts are ignored, so this daemon loop never exits; it only waits
						// while the queue is empty.
						queue.wait();
					} catch (InterruptedException ie) {
						;
					}
				} // empty wait loop

				htd = (DLLProc) queue.removeFirst();
			} // lock queue...

			// DLLProc.run calls notify, which requires holding htd's monitor.
			synchronized (htd) {
				try {
					// execution will be synchronous, so
					// on return from this item, we notify...
					htd.run();
				} catch (Exception e) {
					System.out.println(e);
				}
			} // sync on htd...
		} // outer loop..
	} // run
}
