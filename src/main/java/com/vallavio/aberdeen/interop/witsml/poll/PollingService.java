package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.witsml.WITSMLSoapException;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Vector;

/**
 * The PollingService handles the querying of a data source and then passing on the results to
 * objects that are part of the listener list.
 */

public class PollingService extends Thread {

	//Stores the configuration used by the polling service
	private PollingConfig config = null;
	//Objects to notify an event has been received
	private Vector listeners = new Vector();
	//Boolean flag which tells the polling service when to finish
	private boolean timeToStop = false;
	//Holds the polling source that is getting polled
	private PollingSource pollingsource = null;
	//time to sleep between polling requests
	private int sleeper = 1000;
	//Flag used to determine if the change in sleep time was made by the user
 	private boolean sleeptimeChanged = false;

	/**
	 * Constructor
	 *
	 * @param config	Configuration information for setting up the connection to the server
	 * @param listener	listener object that events will get fired to upon receiving data from the server.
	 */
	public PollingService(PollingConfig config, PollingEventListener listener) throws WITSMLSoapException {

		super();
		setConfig(config);
		listeners.add(listener);
	}

	public PollingService(ThreadGroup group, PollingConfig config, PollingEventListener listener, String name) throws WITSMLSoapException {

		super(group, name);
		setConfig(config);
		listeners.add(listener);
	}

	public PollingService(PollingConfig config, String name) throws WITSMLSoapException {

		super((ThreadGroup)null, name);
		setConfig(config);
	}

	public void setConfig(PollingConfig config) throws WITSMLSoapException {

		this.config = config;

		// The subscription's data producer takes priority. Otherwise exactly one of "log" or
		// "trajName" picks the source. If both or neither are set, this returns early and leaves
		// the source, cache and sleep time unchanged.
		if ((config.getSubscription() != null) && (config.getSubscription().getDataProducer() != null)) {
			pollingsource = config.getSubscription().getDataProducer();
		}
		else if((config.getAttributes().get("log") != null) && (config.getAttributes().get("trajName") == null)) {
			pollingsource = new PollingLogSource(config);
		} else if ((config.getAttributes().get("log") == null) && (config.getAttributes().get("trajName") != null)) {
			pollingsource = new PollingTrajectorySource(config);
		}
		else {
			return;
		}

		pollingsource.setCache(config.getCache());
		setSleepTime(config.getRefresh(), false);
		// The source is started only before the thread runs, so reconfiguring a live service does
		// not start it a second time.
		if(!this.isAlive()) {
			pollingsource.startup();
		}
	}

	/**
	 * adds a polling listener to the polling services listener queue.
	 *
	 * @param listener 	object to be added to the listener queue.
	 */
	public void addListener(PollingEventListener listener) {

		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void run() {


		PollingObject pollingobject = null;
		// Passes false so that run does not interrupt itself while re-reading the refresh
		// interval.
		setSleepTime(config.getRefresh(),false);
		boolean justexceptioned = false;
		while (!timeToStop) {
			// After a failed poll this adds an extra sleep before the next attempt, so a failure
			// delays the next poll by two intervals.
			if (justexceptioned) {
				justexceptioned = false;
				try {
					Thread.sleep(timeToStop ? 0 : getSleepTime());
				}
				catch (InterruptedException iEx) {

					//Thread has been interrupted, check to see if it was a change of sleep time, if so, reset interrupt flag and continue
					if (sleeptimeChanged) {
						sleeptimeChanged = false;
						continue;
					}
					else {
						setTimeToStop(true);
						// Leads back to the loop test, which now ends the loop.
						continue;
					}
				}
			}
			PollingObject pollingaboutobject = new PollingObject(true);
			
			//Notify all listeners that polling is about to occur
			synchronized (listeners) {

				for (int i = 0; i < listeners.size(); i++) {

					((PollingEventListener)listeners.get(i)).pollingEventReceived(pollingaboutobject);
				}
				pollingaboutobject = null;
			}
			
			//Send polling event to listeners
			try {
				// Can return null when no update is available, and listeners receive that null
				// unchanged.
				pollingobject = pollingsource.checkForUpdate();
			}
			//Catch any polling errors
			catch (Exception ex) {
				pollingobject = new PollingObject();
				pollingobject.setException(ex);
				// The failure is handed to listeners inside a PollingObject rather than ending the
				// thread.
				justexceptioned = true;
			}

			//Synchronise the polling object with the other services that may want it.
			synchronized (listeners) {

				for (int i = 0; i < listeners.size(); i++) {

					((PollingEventListener)listeners.get(i)).pollingEventReceived(pollingobject);
				}
			}
			try {
				// When a stop has been requested, the sleep is skipped so the loop exits at once.
				Thread.sleep(timeToStop ? 0 : getSleepTime());
			}
			catch (InterruptedException iEx) {

				//Thread has been interrupted, check to see if it was a change of sleep time, if so, reset interrupt flag and continue
				if (sleeptimeChanged) {
					sleeptimeChanged = false;
					continue;
				}
				else {
					setTimeToStop(true);
				}
			}
		}
		//Notify any waiting threads that polling has stopped.
		synchronized (this) {

			// Wakes any thread waiting on this service once polling has finished.
			this.notify();
		}
	}

	/**
	 * returns whether the data source uses cacheing
	 *
	 * @return	cache	true is cacheing is used otherwise false if no cache exists
	 */
	public boolean isCaching() {

		return config.getCache();
	}

	/**
	 * shuts down the polling service. It will wait until the polling source has finished cleaning up
	 * with object that are being polled.
	 *
	 */
	public void shutdown() {

		setTimeToStop(true);
		// The interrupt wakes the thread from sleep. Because sleeptimeChanged is false at this
		// point, the loop ends.
		interrupt();
		synchronized (this) {

			try {
				// join waits on this same monitor and releases it, so run can still reach its
				// notify block.
				join();
			}
			catch (InterruptedException iEx) { }
		}
		// Runs only after the polling thread has ended, so the source is never shut down in the
		// middle of a poll.
		pollingsource.shutdown();
	}

	/**
	 * gets the data context that the data source uses
	 *
	 * @return	context	context that the data source is using
	 */
	public WITSMLContext getContext() {

		WITSMLContext context = null;
		if (pollingsource != null) {
			context = pollingsource.getContext();
		}
		return context;
	}

	/**
	 * sets how often the service will pole the data source
	 *
	 * @param seconds	time in seconds to wait between requests to the data source for data.
	 */
	public void setSleepTime(int seconds) {
		setSleepTime(seconds,true);
	}

	public void setSleepTime(int seconds, boolean isuserset) {
		// Converts seconds to milliseconds, for example a refresh of 5 becomes 5000. Values above
		// 2147483 seconds overflow the int.
		sleeper = seconds * 1000;
		// a user change interrupts the sleeping thread, which must then keep polling
		sleeptimeChanged = isuserset;
		if(isuserset) {
			interrupt();
		}
	}

	/**
	 * returns how long the wait time is between queries to the data source for data.
	 *
	 * @return	sleeper	milliseconds between polling requests
	 */
	public int getSleepTime() {

		return sleeper;
	}

	/**
	 * Set the boolean value that checks whether the polling services run method should exit
	 *
	 * @param check	set to true to stop the polling service
	 */
	public void setTimeToStop(boolean check) {

		timeToStop = check;
	}

	/**
	 * Returns null when setConfig selected no source.
	 */
	public String getDescription() {
		
		//TODO check this functionality, may not be working properly.
		if (pollingsource != null) {
			return pollingsource.getDescription();
		}
		else {
			return null;
		}
	}
}
