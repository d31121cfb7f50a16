package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

public final class GalaxyDispatcher extends Dispatcher implements Runnable {  
	/**
	 * Created when the class loads, which also starts the daemon thread.
	 */
	public static GalaxyDispatcher singleton = new GalaxyDispatcher();
	
	private GalaxyDispatcher() {
		// start dispatcher loop...
		Thread t = new Thread(this, "GalaxyDispatherThread");
		t.setDaemon(true);
		t.start();
	}

	public DLLProc exec(DLLProc htd) throws InterruptedException {
		// enqueue DLLProc on queue...
			synchronized (queue) {
				queue.addLast(htd); 
				// notify the loop
				queue.notify();
			}
			// wait for execution to complete
			htd.clientWait();
		return htd; // client may inspect result...
	} // exec...

	public void makeCall() throws Exception {
		// The daemon thread started in the constructor drains the queue, so there is no external
		// pump.
		throw new UnsupportedOperationException("makeCall not required for GalaxyDispatcher");
	} // makeCall
	
	public void run() {
		DLLProc htd = null;

		while (true) {
			synchronized (queue) {
				while (queue.size() == 0) {
					try {
						// Interrupts are ignored, so the thread only waits while nothing is queued
						// and never exits.
						queue.wait();
					} catch (InterruptedException ie) {
						;
					}
				} // empty wait loop

				htd = (DLLProc) queue.removeFirst();
			} // lock queue...

			// Held so DLLProc.run can call notify, and so the waiter cannot miss it.
			synchronized (htd) {
				try {
					htd.run();
				} catch (Exception e) {
					htd.exception = e;
				} 
			} // sync on htd...
		} // outer loop..
	} // run
}
