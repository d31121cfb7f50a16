/*
 * A unit of work for a dispatcher: subclasses override call(), and run() invokes it, records any
 * exception and notifies the submitter waiting on this object's monitor.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

public class DLLProc {
	public boolean block=false;
	public Throwable exception=null;
	public Object result=null;
	
	public DLLProc(boolean block) {
		this.block=block;
	}
	public DLLProc() {
		this.block=true;
	}
	/**
	 * The caller must hold this object's monitor; a proc with block false returns at once.
	 */
	void clientWait() throws java.lang.InterruptedException {
		if (block)
			this.wait();
	}
	public void call() throws Exception {
		
	}
	boolean exceptionThrown() {
		boolean exceptionThrown = false;
		if ( exception != null ) {
			exceptionThrown = true;
		}
		return exceptionThrown;
	}
	
	Throwable getException() {
		return exception;
	}

	public void run() {
		try {
			call();
		} catch (Exception e) {
			exception = e;
		} finally {
			this.notify();
		}
	}
}
