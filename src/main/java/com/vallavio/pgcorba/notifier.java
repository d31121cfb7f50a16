/*
 * A thread per servant that periodically reports data-server status, first to a local run callback
 * and then to a monitor reached through an IOR string. Instances live in PnsDBSMain.servants,
 * where find and remove locate them by the primary flag or by object identity. Other code sets
 * statusFlag, shutdownFlag and disconnectFlag and calls signal() to wake the loop early. When the
 * loop ends, the thread calls OrbInit.destroy and removes itself from the servant list; removing
 * the primary servant clears PnsDBSMain.run_active.
 */
package com.vallavio.pgcorba;

import com.vallavio.MON.DBSMonitor;
import com.vallavio.MON.DBSMonitorHelper;
import com.vallavio.MON.DataServerStatus;
import com.vallavio.MON.MonitorError;

import java.util.Iterator;

import org.omg.CORBA.OBJECT_NOT_EXIST;

class notifier extends Thread {

org.omg.CORBA.Object    server_ref;
PnsDBSMainRunCB         run_callback;
PnsDBSMainObjectCB      dbs_callback;
String                  monitor_IOR;
DataServerStatus        statusFlag;
boolean                 shutdownFlag;
boolean                 disconnectFlag;
int                     sessionCount;
boolean                 primary;

int                     notify_interval;
int                     inactive_timeout;
int                     idle_timeout;

notifier(org.omg.CORBA.Object ref)
	{
	server_ref = ref;
	run_callback = null;
	dbs_callback = null;
	monitor_IOR = null;
	statusFlag = DataServerStatus.Idle;
	shutdownFlag = false;
	disconnectFlag = false;
	sessionCount = 0;
	primary = false;

	notify_interval = 60;		// Seconds to call back to PNS
	inactive_timeout = 36000;
	idle_timeout = 300;
	}

/**
 * The loop variable keeps the last servant visited, so the found flag is needed to return null
 * when no servant is primary.
 */
public static notifier find()
	{
	notifier n;
	boolean found;

	Iterator it;

	n = null;
	found = false;
	for (it = PnsDBSMain.servants.iterator(); it.hasNext();)
		{
		n = (notifier)it.next();
		if (n.primary)
			{
			found = true;
			break;
			}
		}

	if (!found)
		n = null;

	return n;
	}

public static notifier find(org.omg.CORBA.Object r)
	{
	notifier n;
	boolean found;
	Iterator ix;

	n = null;
	found = false;
	for (ix = PnsDBSMain.servants.iterator(); ix.hasNext();)
		{
		n = (notifier)ix.next();
		// The match uses reference identity (==), not equals, so only the same object that was
		// stored will match.
		if (r == n.server_ref)
			{
			found = true;
			break;
			}
		}
	if (!found)
		n = null;

	return n;
	}

public static void remove(notifier n)
	{
	notifier nx;
	Iterator ix;

	nx = null;
	for (ix = PnsDBSMain.servants.iterator(); ix.hasNext();)
		{
		nx = (notifier)ix.next();
		if (n == nx)
			{
			ix.remove();
			// if remove successful and primary, then run loop should exit
			if (nx.primary)
				PnsDBSMain.run_active = false;
			break;
			}
		}
	}

int attempt_reconnect()
	// Returns 1 if the monitor answered, -1 if its object no longer exists,
	// 0 on any other failure
	{
	int i;

	OrbInit orb = OrbInit.instance();

	org.omg.CORBA.Object obj;

	DBSMonitor monitor;

	i = 0;

	try
		{
		obj = orb.string_to_object(monitor_IOR);
		monitor = DBSMonitorHelper.narrow(obj);
		// The interval value is discarded; the call only serves to test whether the monitor still
		// answers.
		int v = monitor.getNotifyInterval();
		i = 1;
		}
	catch (OBJECT_NOT_EXIST e)
		{
		i = -1;
		}
	catch (Exception e)
		{
		i = 0;
		}

	return i;
	}

@Override
public synchronized void run()
	{
	int dbs_status;
	boolean connect_error;
	boolean try_reconnect;

	long interval;

	OrbInit orb = OrbInit.instance();

	connect_error = false;
	try_reconnect = true;

	for (;;)
		{
		interval = notify_interval*1000L;
		// wait releases this object's lock, so signal() can cut the interval short; with the
		// default of 60 seconds, the timeout is 60000 ms.
		try { this.wait(interval); } catch (InterruptedException e) { }

		// While disconnected, nothing is reported; only a shutdown request ends the loop.
		if (statusFlag == DataServerStatus.Disconnect)
			{
			if (!shutdownFlag)
				continue;
			break;	// shutdown requested while disconnected
			}

		else if (shutdownFlag || disconnectFlag)
			;	// do nothing to update callback

		else
			{
			// 0 = idle, 1 = inactive, 2 = active
			if (statusFlag == DataServerStatus.Idle)
				dbs_status = PnsDBSMain.DBS_IDLE_STATUS;
			else if (statusFlag == DataServerStatus.Inactive)
				dbs_status = PnsDBSMain.DBS_INACTIVE_STATUS;
			else if (statusFlag == DataServerStatus.Active)
				dbs_status = PnsDBSMain.DBS_ACTIVE_STATUS;
			else
				dbs_status = PnsDBSMain.DBS_IDLE_STATUS;

			try
				{
				run_callback.update_server_status(dbs_status, sessionCount);
				// Mapping the code back to statusFlag turns any status other than Idle, Inactive
				// or Active into Idle.
				switch (dbs_status)
					{
					case PnsDBSMain.DBS_IDLE_STATUS:
						statusFlag = DataServerStatus.Idle;
						break;

					case PnsDBSMain.DBS_INACTIVE_STATUS:
						statusFlag = DataServerStatus.Inactive;
						break;

					case PnsDBSMain.DBS_ACTIVE_STATUS:
						statusFlag = DataServerStatus.Active;
						break;
					}
				}
			catch (Exception e)
				{
				}
			}

		if (shutdownFlag)
			statusFlag = DataServerStatus.Shutdown;
		// A disconnect request is consumed here, so it takes effect once.
		if (disconnectFlag)
			{
			statusFlag = DataServerStatus.Disconnect;
			disconnectFlag = false;
			}

		if (connect_error)
			{
			if (statusFlag == DataServerStatus.Idle ||
			    statusFlag == DataServerStatus.Shutdown)
				break;
			statusFlag = DataServerStatus.Idle;
			if (!try_reconnect)
				continue;

			int reconnect;
			reconnect = attempt_reconnect();
			if (reconnect > 0)
				{
				// worked, we are reconnected to a Monitor
				connect_error = false;
				PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ successfully reconnected to PNS monitor");
				}
			else if (reconnect == 0)
				{
				continue;
				}
			else
				{
				// monitor object is gone, stop trying to reconnect
				try_reconnect = false;
				continue;
				}
			}

		// report our status to the monitor
		try
			{
			DBSMonitor monitor;
			// The monitor reference is rebuilt from the IOR string on every cycle, not kept
			// between cycles.
			monitor = DBSMonitorHelper.narrow(orb.string_to_object(monitor_IOR));
			if (monitor.readyStatus(statusFlag))
				{
				// monitor told us to stop running
				break;
				}
			}
		catch (MonitorError e)
			{
			PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error during readyStatus update, " + e.description);
			connect_error = true;
			}
		catch (Exception e)
			{
			PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to contact PNS monitor during readyStatus update");
			connect_error = true;
			}

		// Only a Shutdown status ends the loop here; every other status except Disconnect returns
		// to Idle, so other code must set Active or Inactive again for each interval.
		if (statusFlag != DataServerStatus.Shutdown)
			{
			if (statusFlag != DataServerStatus.Disconnect)
				statusFlag = DataServerStatus.Idle;	// reset to idle for the next cycle
			continue;
			}
		break;
		}

	OrbInit.destroy(true);

    remove(this);
	}

/**
 * run holds this lock except while it waits, so this call blocks until the loop is waiting and
 * then wakes it before the interval ends.
 */
synchronized void signal()
	{
	this.notify();
	}
}
