/*
 * Manages the life of data-store server objects that report to a monitor service. init sets up
 * logging, runtime parameters and the server ORB; createObject makes a servant and a notifier for
 * it, and keeps the notifier in the shared servants set. run or activate then fetches timing
 * settings from the monitor, starts the ORB and drives the notifier. Later calls locate that
 * notifier, either by object reference or through the no-argument find, to mark it active,
 * disconnect it, shut it down or read its timings. term shuts everything down and waits until the
 * set is empty.
 */
package com.vallavio.pgcorba;

import com.vallavio.DBS.DBSMain;
import com.vallavio.DBS.DBSMainHelper;
import com.vallavio.MON.DBSMonitor;
import com.vallavio.MON.DBSMonitorHelper;
import com.vallavio.MON.DataServerStatus;
import com.vallavio.MON.MonitorError;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PnsDBSMain {
    final static int DBS_IDLE_STATUS = 0;
    final static int DBS_INACTIVE_STATUS = 1;
    final static int DBS_ACTIVE_STATUS = 2;

    /**
     * Monitor reference taken from the dbs_monitor_ior parameter; run uses it when its own
     * monitor_IOR argument is blank.
     */
    static String main_IOR = null;
    /**
     * Set by the first run call, so a second call returns 1 without registering. term clears it
     * when it removes the primary notifier itself.
     */
    static boolean run_active = false;
    /**
     * Makes the logging and parameter setup in init happen only once, until term resets it.
     */
    static boolean init_active = false;
    /**
     * Raw set of notifier entries, one added per createObject call. It is created in init, so
     * createObject and term need init to have run first.
     */
    static Set servants = null;

    /**
     * Returns true on failure and false on success. The one-time part reads dbslog_path,
     * dbslog_timestamp (1 enables timestamps), dbslog_capture, dbstrace, an optional dbsrtp_file
     * and dbs_monitor_ior. The ORB is initialised as a server on every call, with logger as its
     * only argument.
     */
    public static synchronized boolean init(PnsNameValue params, String logger) {
        if (!init_active) {
            String dbslog_path = params.getParameter("dbslog_path", "");
            if (PnsActivity.logSetup(dbslog_path, logger,
                                     params.getIntParameter("dbslog_timestamp", "1") == 1,
                                     params.getIntParameter("dbslog_capture", "1"))) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ has invalid activity log path: dbslog_path=" + dbslog_path);
                return true;
            }
            PnsActivity.logSetTraceMode(params.getIntParameter("dbstrace", "0"));
            String rtp_file = params.getParameter("dbsrtp_file", "");
            if (rtp_file.length() > 0) {
                // A negative result from parseFile means the file could not be loaded.
                if (params.parseFile(rtp_file) < 0) {
                    PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to load runtime parameter file: " + rtp_file);
                    return true;
                }
            }
            String dbs_monitor_ior = params.getParameter("dbs_monitor_ior", "");
            if (dbs_monitor_ior.length() > 0) {
                main_IOR = dbs_monitor_ior;
            }
            servants = new HashSet();
            init_active = true;
        }
        String[] argv = new String[1];
        argv[0] = logger;
        OrbInit orbInit = OrbInit.instance(params.getIntParameter("orbtracelevel", "0"), params.getParameter("dbs_hostname", ""));
        if (orbInit.initServer(argv)) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to initialize ORB");
            return true;
        }
        return false;
    }

    /**
     * Activates a new servant through the POA and returns the narrowed reference. If that fails it
     * returns null and records nothing. The callback and argument are attached to the servant's
     * notifier.
     */
    public static synchronized DBSMain createObject(PnsDBSMainObjectCB dbs_callback, Object argument) {
        notifier note;
        DBSMainImpl dbs_servant;
        DBSMain dbs_main;
        org.omg.PortableServer.POA poa;
        OrbInit orb = OrbInit.instance();
        dbs_servant = new DBSMainImpl();
        try {
            poa = orb.poa();
            dbs_main = DBSMainHelper.narrow(poa.servant_to_reference(dbs_servant));
        } catch (Exception e) {
            return null;
        }
        note = new notifier(dbs_main);
        dbs_servant.notifier_item = note;
        note.dbs_callback = dbs_callback;
        dbs_servant.argument = argument;
        // Added to the set that term walks.
        servants.add(note);
        return dbs_main;

    }

    /**
     * Returns 0 once the notifier is running, 1 if run was already called, and -1 on any failure,
     * in which case the ORB is destroyed. A non-blank monitor_IOR argument wins over main_IOR. The
     * monitor must supply a notify interval of at least one second, plus idle and inactive
     * timeouts, before the reference is registered. A failure to set the process id or server key
     * is only logged.
     */
    public static synchronized int run(org.omg.CORBA.Object dbs_object, String srv_key, PnsDBSMainRunCB pDBSMainRunCB, boolean thread, String monitor_IOR) {
        notifier run_notifier = null;
        org.omg.CORBA.Object object;
        DBSMonitor monitor;
        OrbInit orb = OrbInit.instance();
        // A repeated call destroys the ORB as well as refusing.
        if (run_active) {
            OrbInit.destroy(true);
            return 1;
        }

        run_active = true;

        run_notifier = notifier.find(dbs_object);
        if (run_notifier == null) {
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        run_notifier.run_callback = pDBSMainRunCB;
        // Marks this notifier as the primary one; term uses the flag to clear run_active.
        run_notifier.primary = true;
        run_notifier.monitor_IOR = main_IOR;

        if (monitor_IOR != null && monitor_IOR.length() > 0) {
            run_notifier.monitor_IOR = monitor_IOR;
        }


        // With neither a parameter nor an argument there is no monitor to report to, and run
        // treats that as fatal.
        if (run_notifier.monitor_IOR == null) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ requires a non-blank dbs_monitor_ior parameter");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        try {
            object = orb.string_to_object(run_notifier.monitor_IOR);
            monitor = DBSMonitorHelper.narrow(object);
        } catch (Exception e) {
            monitor = null;
        }

        if (monitor == null) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ failed to narrow Monitor stringified reference");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        try {
            run_notifier.notify_interval = monitor.getNotifyInterval();
        } catch (Exception e) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error encountered while attempting to retrieve notify interval");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        // Zero or negative intervals are refused; an interval of 0, for example, ends run with -1.
        if (run_notifier.notify_interval < 1) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to use notify intervals < 1 second, got: " + run_notifier.notify_interval);
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        try {
            run_notifier.idle_timeout = monitor.getIdleTimeout();
        } catch (Exception e) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error encountered while attempting to retrieve idle timeout");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        try {
            run_notifier.inactive_timeout = monitor.getInactiveTimeout();
        } catch (Exception e) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error encountered while attempting to retrieve inactive timeout");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        try {
            monitor.setProcessId(PnsUtilities.getPid());
        } catch (Exception ex) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to set process ID, caught exception");
        }

        try {
            if (srv_key != null && srv_key.length() > 0) {
                monitor.setServerKey(srv_key);
            }
        } catch (Exception ex) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to set server_key, caught exception");
        }

        try {
            // Registration failure is fatal, unlike the process id and server key steps above.
            monitor.setServerReference(dbs_object, "Service startup succeeded.");
        } catch (MonitorError e) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to register data store server IOR, " + e.description);
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        } catch (Exception e) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to register data store server IOR, System exception");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        // Like initServer, orb.run returns true on failure.
        if (orb.run(false)) {
            PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to activate ORB, run failed");
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return -1;
        }

        // With thread true the notifier's run() executes on the calling thread, so this method
        // returns 0 only after it finishes; otherwise start() is called.
        if (thread) {
            run_notifier.run();
        } else {
            run_notifier.start();
        }
        return 0;
    }

    /**
     * Works like run but returns true on failure and false on success. It ignores run_active and
     * never marks the notifier primary or registers it with the monitor. Timings are fetched only
     * when a monitor IOR is passed; otherwise any monitor_IOR already on the notifier is kept.
     */
    public static synchronized boolean activate(org.omg.CORBA.Object dbs_object, PnsDBSMainRunCB pDBSMainRunCB, boolean thread, String monitor_IOR) {
        notifier run_notifier;
        org.omg.CORBA.Object object;
        DBSMonitor monitor;
        OrbInit orb = OrbInit.instance();
        run_notifier = notifier.find(dbs_object);
        if (run_notifier == null) {
            OrbInit.destroy(true);
            notifier.remove(run_notifier);
            return true;
        }

        run_notifier.run_callback = pDBSMainRunCB;

        if (monitor_IOR != null && monitor_IOR.length() > 0) {
            run_notifier.monitor_IOR = monitor_IOR;
            try {
                object = orb.string_to_object(run_notifier.monitor_IOR);
                monitor = DBSMonitorHelper.narrow(object);
            } catch (Exception e) {
                monitor = null;
            }

            if (monitor == null) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ failed to narrow Monitor stringified reference");
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }


            try {
                run_notifier.notify_interval = monitor.getNotifyInterval();
            } catch (Exception e) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error encountered while attempting to retrieve notify interval");
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }

            if (run_notifier.notify_interval < 1) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to use notify intervals < 1 second, got: " + run_notifier.notify_interval);
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }

            try {
                run_notifier.idle_timeout = monitor.getIdleTimeout();
            } catch (Exception e) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error encountered while attempting to retrieve idle timeout");
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }

            try {
                run_notifier.inactive_timeout = monitor.getInactiveTimeout();
            } catch (Exception e) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ error encountered while attempting to retrieve inactive timeout");
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }

        }


        // With a monitor, the notifier is driven as in run. Without one, the ORB itself is run
        // with the thread flag and no notifier is driven.
        if (run_notifier.monitor_IOR != null) {
            if (orb.run(false)) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to activate ORB, run failed");
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }
            if (thread) {
                run_notifier.run();
            } else {
                run_notifier.start();
            }
        } else {
            if (orb.run(thread) != false) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to activate ORB, run failed");
                OrbInit.destroy(true);
                notifier.remove(run_notifier);
                return true;
            }
        }
        return false;
    }

    /**
     * The no-argument forms act on whatever notifier.find() returns, and do nothing when it is
     * null.
     */
    public static void setActive() {
        notifier n = notifier.find();
        if (n != null)
            n.statusFlag = DataServerStatus.Active;
    }

    public static void setActive(org.omg.CORBA.Object dbs_object) {
        notifier n = notifier.find(dbs_object);
        if (n != null)
            n.statusFlag = DataServerStatus.Active;
    }

    /**
     * Does nothing unless the notifier has a monitor. A positive timeout is first sent to the
     * monitor as the inactive timeout, and a failure there is only logged. Then disconnectFlag is
     * set and the notifier is signalled.
     */
    public static void disconnect(int timeout) {
        notifier run_notifier;

        run_notifier = notifier.find();
        if (run_notifier == null) return;

        if (run_notifier.monitor_IOR == null) return;
        if (timeout > 0) {
            try {
                DBSMonitorHelper.narrow(OrbInit.instance().string_to_object(run_notifier.monitor_IOR)).setInactiveTimeout(timeout);
            } catch (Exception ex) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to setInactiveTimeout, System exception");
            }
        }
        run_notifier.disconnectFlag = true;
        run_notifier.signal();
    }

    public static void disconnect(org.omg.CORBA.Object dbs_object, int timeout) {
        notifier note;

        note = notifier.find(dbs_object);
        if (note == null) return;

        if (note.monitor_IOR == null)
            return;
        if (timeout > 0) {
            try {
                DBSMonitorHelper.narrow(OrbInit.instance().string_to_object(note.monitor_IOR)).setInactiveTimeout(timeout);
            } catch (Exception ex) {
                PnsActivity.log(PnsActivity.DBS_ERROR_LEVEL, "@ unable to setInactiveTimeout, System exception");
            }
        }
        note.disconnectFlag = true;
        note.signal();
    }

    /**
     * flag true forces shutdown even with open sessions; false shuts down only when sessionCount
     * is 0. Once shutdownFlag is set, further calls are ignored. With a monitor the notifier is
     * signalled; without one the ORB is destroyed and the entry is removed at once.
     */
    public static void shutdown(boolean flag) {
        notifier run_notifier;

        run_notifier = notifier.find();
        if (run_notifier == null)
            return;

        if (run_notifier.shutdownFlag) return;
        if (!flag && run_notifier.sessionCount != 0) return;
        run_notifier.shutdownFlag = true;
        if (run_notifier.monitor_IOR != null)
            run_notifier.signal();
        else {
            OrbInit.destroy(false);
            notifier.remove(run_notifier);
        }
    }

    public static void shutdown(org.omg.CORBA.Object dbs_object, boolean flag) {
        notifier note;

        note = notifier.find(dbs_object);
        if (note == null) return;

        if (note.shutdownFlag) return;
        if (!flag && note.sessionCount != 0) return;
        note.shutdownFlag = true;
        if (note.monitor_IOR != null)
            note.signal();
        else {
            OrbInit.destroy(false);
            notifier.remove(note);
        }
    }

    /**
     * Marks every server that is not already shutting down. Monitored servers are signalled;
     * unmonitored ones are dropped here after the ORB is destroyed. term returns only once
     * servants is empty, so signalled entries must be removed by code outside this method.
     */
    public synchronized static void term() {
        notifier current;
        Iterator itr = servants.iterator();
        while (itr.hasNext()) {
            current = (notifier) itr.next();
            if (current.shutdownFlag) continue;
            current.shutdownFlag = true;

            if (current.monitor_IOR != null) {
                current.signal();
            } else {
                OrbInit.destroy(false);
                itr.remove();
                if (current.primary) run_active = false;
            }
        }
        while (servants.isEmpty() == false) {
            try {
                // Waiting on the class object releases the lock held by this synchronized static
                // method, so other synchronized methods can run and remove entries. The 100 ms
                // timeout rechecks the set even without a notify.
                PnsDBSMain.class.wait(100);
            } catch (Exception ex) {
            }
        }
        PnsActivity.logShutdown();
        // Reset so the next init repeats the logging and parameter setup.
        init_active = false;
    }

    /**
     * Tells the run callback that the server is exiting, ignoring any exception, then deactivates
     * the server's object in the POA. server_ref is cleared before deactivation, so a repeated
     * call skips that step. A null handle does nothing.
     */
    static void release_server(notifier handle) {
        OrbInit orb;
        byte[] oid;
        org.omg.PortableServer.POA poa;

        orb = OrbInit.instance();
        if (handle == null) {
            return;
        }

        try {
            handle.run_callback.server_exit();
        } catch (Exception e) {
        }

        if (handle.server_ref != null)
            try {
                poa = orb.poa();
                oid = poa.reference_to_id(handle.server_ref);
                handle.server_ref = null;
                poa.deactivate_object(oid);
            } catch (Exception e) {
            }
    }

    /**
     * Defaults when no notifier is found: 60 for the notify interval (seconds, per run's check),
     * 300 for the idle timeout and 36000 for the inactive timeout.
     */
    public static int getNotifyInterval() {
        notifier note;

        note = notifier.find();
        if (note == null)
            return 60;
        else
            return note.notify_interval;
    }

    public static int getNotifyInterval(org.omg.CORBA.Object dbs_object) {
        notifier note;

        note = notifier.find(dbs_object);
        if (note == null)
            return 60;
        else
            return note.notify_interval;
    }

    public static int getIdleTimeout() {
        notifier note;

        note = notifier.find();
        if (note == null)
            return 300;
        else
            return note.idle_timeout;
    }

    public static int getIdleTimeout(org.omg.CORBA.Object dbs_object) {
        notifier note;

        note = notifier.find(dbs_object);
        if (note == null)
            return 300;
        else
            return note.idle_timeout;
    }

    public static int getInactiveTimeout() {
        notifier note;

        note = notifier.find();
        if (note == null)
            return 36000;
        else
            return note.inactive_timeout;
    }

    public static int getInactiveTimeout(org.omg.CORBA.Object dbs_object) {
        notifier note;

        note = notifier.find(dbs_object);
        if (note == null)
            return 36000;
        else
            return note.inactive_timeout;
    }
}
