/*
 * A reflective call run through GalaxyDispatcher. After the call finishes, whether or not it
 * failed, a new thread asks the embedded session to stop its event loop.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

public class GalaxyDLLProc extends ReflectDLLProc {
	
	public void call() throws Exception {
		try {
			// Any exception is stored rather than rethrown, so the stop request below is started
			// in every case.
			super.call();
		} catch ( Exception e ) {
			exception = e;
		}
		new StopLoop().start();
	}
	public GalaxyDLLProc(Object object, String methodName, 
		Class[] methodSig, Object[] methodArgs, boolean block) {
		super(object,methodName,methodSig,methodArgs,block);
	}
	public GalaxyDLLProc(Object object, String methodName, 
		Class[] methodSig, Object[] methodArgs) {
		super(object,methodName,methodSig,methodArgs);
	}
	public void makeRequest() throws InterruptedException {
		GalaxyDispatcher.singleton.exec(this);
	}

	 class StopLoop extends Thread {
	 	public StopLoop() {}

	 	public void run() {
			try {
				EmbedIdeasSession.singleton.stopEventLoop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 }
}
