/*
 * Supervises one external data server process for a monitor service. startupServer writes a launch
 * script and runs it on a Launcher thread, then blocks until setServerReference delivers the
 * server's object reference or one notify interval passes. After a successful start, a Watcher
 * thread wakes every one and a half notify intervals and expects at least one status report in
 * between. It adds the elapsed seconds to the idle and inactive timers and raises shutdown_flag
 * when a timeout is reached, and the server learns it must stop from readyStatus's return value.
 * Flags, timers and the process are plain fields shared by these threads and the JVM shutdown
 * hook, and reset clears them when the Watcher ends.
 */
package com.vallavio.aberdeen.pnsserver;

import com.vallavio.MON.DBSMonitorPOA;
import com.vallavio.MON.DataServerStatus;
import com.vallavio.MON.MonitorError;
import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.ServerData;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.PNS.StudyData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

public class PnsMonitorManager extends DBSMonitorPOA {

  /**
   * IOR string of this monitor, passed to the launched server as DBS_MONITOR_IOR so the server can
   * call back.
   */
  private String monIor;

  private String dbsIor;

  private StudyData study;

  private ServerData server;

  private String user_id;

  private String display_host;

  private String server_key;

  private String model;

  private String datastore;

  /**
   * Name of the last status reported through readyStatus. startupServer sets it to "Shutdown"
   * before each launch.
   */
  private String status = "Unknown";

  private Process process;

  private NameValue startup_parameters[];

  private NameValue runtime_parameters[];

  private Date dtm = new Date();

  /**
   * -1 means no process id has been reported through setProcessId.
   */
  private int pid = -1;

  /**
   * Seconds since the last Active report. idleTimer counts seconds since the last Active or
   * Inactive report. The Watcher advances both.
   */
  private int inactiveTimer = 0;

  private int idleTimer = 0;

  /**
   * Seconds between expected status reports. It is also the startup wait and the basis of the
   * Watcher's sleep.
   */
  private int notifyInterval = 60;

  private int idleTimeout = 300; // 5 mins

  private int inactiveTimeout = 36000; // 10 hours

  private boolean shutdown_flag = false;

  private boolean disconnect_flag = false;

  private boolean started_flag = false;

  /**
   * The Watcher sets this true at the start of each cycle and any status report clears it. If it
   * is still true when the cycle ends, no report came in.
   */
  private boolean swipe = false;

  private org.omg.CORBA.Object dbsObj = null;

  private Watcher watcher = null;

  public PnsMonitorManager() {
    // The hook destroys the launched process when the JVM exits.
    Runtime.getRuntime().addShutdownHook(new Shutdown());
  }

  /**
   * Called when the Watcher ends. It restores the defaults and drops the server reference, and
   * leaves started_flag, shutdown_flag and status as they are.
   */
  private void reset() {
    pid = -1;
    inactiveTimer = 0;
    idleTimer = 0;
    notifyInterval = 60;
    idleTimeout = 300;
    inactiveTimeout = 36000;
    dbsIor = null;
    dbsObj = null;
    process = null;
  }

  public void setNotifyInterval(int time) {

    // Values below 10 seconds are raised to 10, so 5 becomes 10. The call also counts as a sign of
    // life and clears swipe unless a shutdown is pending.
    if (time < 10)
      notifyInterval = 10;
    else
      notifyInterval = time;

    if (!shutdown_flag) {
      swipe = false;
    }
  }

  public int getNotifyInterval() {
    return notifyInterval;
  }

  public void setInactiveTimeout(int time) // seconds
  {

    // Clamped to at least 90 seconds, so 30 becomes 90.
    if (time < 90)
      inactiveTimeout = 90;
    else
      inactiveTimeout = time;
  }

  public int getInactiveTimeout() {
    return inactiveTimeout;
  }

  public void setIdleTimeout(int time) // seconds
  {

    if (time < 90)
      idleTimeout = 90;
    else
      idleTimeout = time;
  }

  public int getIdleTimeout() {
    return idleTimeout;
  }

  /**
   * Requires startupServer to have stored a study first; before that, study is null.
   */
  public String getStudyName() {
    return study.name;
  }

  public String getRegisteredHost() {
    return study.rhost;
  }

  public org.omg.CORBA.Object getStudyObject() {
    PnsServer svr = PnsServer.getPnsServer();
    // Converts the PNS study IOR string back into an object reference through the shared ORB.
    return svr.getOrb().string_to_object(svr.getPnsStudyIOR());
  }

  public String getServerKey() {
    return server_key;
  }

  public void setProcessId(int pid) {
    this.pid = pid;
  }

  public int getProcessId() {
    return pid;
  }

  public void setServerKey(String key) {
    this.server_key = key;
  }

  public ServerInfo setServerReference(org.omg.CORBA.Object obj, String session)
      throws MonitorError {
    // Called by the launched server once it is up. It marks the start as successful, keeps the
    // reference both as an IOR string and as a duplicate, and builds the ServerInfo from fields
    // stored by startupServer, so it must come after startupServer has set study and server.
    started_flag = true;
    dbsIor = PnsServer.getPnsServer().getOrb().object_to_string(obj);
    dbsObj = obj._duplicate();
    ServerInfo si = new ServerInfo(study.name, study.rhost, study.chost,
        study.datastore, study.version, server.feature, server.model,
        server.revision, server.description, server.dataset, user_id,
        display_host, server_key, dbsIor, pid, (int) dtm.getTime(),
        startup_parameters, runtime_parameters);
    // Wakes startupServer, which waits on this object for at most one notify interval.
    synchronized (this) {
      notify();
    }
    return si;
  }

  public boolean readyStatus(DataServerStatus s) throws MonitorError {
    // Any report clears a pending disconnect, and a Disconnect report sets it again below.
    disconnect_flag = false;

    // Active resets both timers, Inactive resets only the idle timer, and Idle resets neither.
    // Idle time therefore grows while the server reports Idle, and inactive time grows while it
    // reports Inactive or Idle.
    switch (s.value()) {
    case DataServerStatus._Active:
      inactiveTimer = 0;
      idleTimer = 0;
      status = "Active";
      break;
    case DataServerStatus._Inactive:
      idleTimer = 0;
      status = "Inactive";
      break;
    case DataServerStatus._Idle:
      status = "Idle";
      break;
    case DataServerStatus._Shutdown:
      status = "Shutdown";
      shutdown_flag = true;
      // Interrupting the Watcher ends its sleep early so it acts on the new state at once.
      if (watcher != null)
        watcher.interrupt();
      break;
    case DataServerStatus._Disconnect:
      status = "Disconnect";
      disconnect_flag = true;
      if (watcher != null)
        watcher.interrupt();
      break;
    }

    if (!shutdown_flag) {
      swipe = false;
    }
    // A true result tells the server to stop.
    return shutdown_flag;
  }

  public void checkoutServerFeature(String name, String version,
      String username, String password) throws MonitorError {
  }

  public void checkinServerFeature(String name, String version,
      String username, String password) throws MonitorError {
  }

  public void checkinAllServerFeatures() throws MonitorError {
  }

  public ServerInfo startupServer(StudyData study, String user_id,
      String display_host, String model, String server_key,
      NameValue startup_parameters[], NameValue runtime_parameters[],
      String session) {
    // The result starts with pid -1 and an empty dbsIor. The error paths below put a message in
    // dbsIor and leave pid at -1.
    ServerInfo si = new ServerInfo();
    si.study_name = study.name;
    si.chost = study.chost;
    si.rhost = study.rhost;
    si.datastore = study.datastore;
    si.version = study.version;
    si.model = model;
    si.dbsIor = "";
    si.pid = -1;
    si.dhost = display_host;
    si.user_id = user_id;
    si.server_key = server_key;

    ServerData server = null;
    int n = study.servers.length;

    // Picks the first server entry whose model matches. If none matches, the partly filled result
    // is returned at once.
    for (int i = 0; i < n; i++) {
      if (model.equals(study.servers[i].model)) {
        server = study.servers[i];
        break;
      }
    }

    if (server == null)
      return si;
    else {
      si.dataset = server.dataset;
      si.description = server.description;
      si.feature = server.feature;
      si.revision = server.revision;
    }

    // Parameter arrays from the caller take precedence; null or empty ones fall back to the server
    // entry's defaults.
    if ((startup_parameters == null) || (startup_parameters.length == 0))
      startup_parameters = server.startup_parameters;

    if ((runtime_parameters == null) || (runtime_parameters.length == 0))
      runtime_parameters = server.runtime_parameters;

    si.startup_parameters = startup_parameters;
    si.runtime_parameters = runtime_parameters;

    // The lookup uses the server entry's own startup parameters, not the caller's. When
    // DBS_PRIMARY_USER is present, it replaces the session user everywhere below.
    String data_user = getStudyParameter(server.startup_parameters,
        "DBS_PRIMARY_USER");

    if (data_user != null) // single user server
    {
      user_id = data_user;
    }

    // Create export/set statements
    PnsServer mi = PnsServer.getPnsServer();
    String basedir = mi.getBaseDir();
    String sep = File.separator;
    String reportpath = System.getProperty("java.io.tmpdir");

    // A trailing separator is stripped, so "/tmp/" becomes "/tmp" before it is put into
    // "$(REPORTPATH)" values.
    if (reportpath.endsWith(sep)) {
      reportpath = reportpath.substring(0, (reportpath.length() - sep.length()));
    }

    String ReportPath = null;
    if (reportpath != null) {
      ReportPath = reportpath;
    } else {
      ReportPath = basedir + sep + "temp";
    }

    int nvars = study.servers.length;
    Vector envstrs = new Vector(nvars);
    // Each runtime parameter becomes a NAME=value environment line with "$(REPORTPATH)" replaced.
    // The five fixed entries are added after them.
    nvars = runtime_parameters.length;
    String key, val;

    if (nvars > 0) {
      for (int i = 0; i < nvars; i++) {
        val = runtime_parameters[i].value;
        val = val.replace("$(REPORTPATH)", ReportPath);
        envstrs.add(runtime_parameters[i].name + "=" + val);
      }
    }

    envstrs.add("DBSLOG_PATH=" + ReportPath);
    envstrs.add("MIN_CS_DEFAULT_DB=" + basedir + sep + "css.db");
    envstrs.add("DBS_USER=" + user_id);
    envstrs.add("DBS_DISPLAY_HOST=" + display_host);
    envstrs.add("PNS_BASE=" + basedir);

    String exefile = null;

    // The executable's path, relative to the base directory, comes from the system property
    // DBS_BIN_FILE_ followed by the study name, for example DBS_BIN_FILE_demo.
    key = "DBS_BIN_FILE_" + study.name;
    exefile = System.getProperty(key);

    String sfile = null;
    sfile = basedir + sep + exefile;

    // A missing executable is reported through dbsIor with pid still -1.
    if (!(new File(sfile).exists())) {
      si.dbsIor = "Server executable: " + sfile + " does not exist";
      return si;
    }

    Vector cmdargs = new Vector();
    // Arguments are added as name, "=", value triples. The Launcher writes them space-separated
    // after the executable.
    cmdargs.add("\"" + sfile + "\"");

    // Append the monitor information
    cmdargs.add("DBS_DISPLAY_HOST");
    cmdargs.add("=");
    cmdargs.add(display_host);

    cmdargs.add("DISPLAY");
    cmdargs.add("=");
    cmdargs.add(display_host);

    cmdargs.add("DBS_USER");
    cmdargs.add("=");
    cmdargs.add(user_id);

    cmdargs.add("DBS_MODEL");
    cmdargs.add("=");
    cmdargs.add(model);

    cmdargs.add("PNS_IOR");
    cmdargs.add("=");
    cmdargs.add(PnsServer.getPnsServer().getPnsStudyIOR());

    // Append the startup module information
    int ntoks = startup_parameters.length;

    if (ntoks > 0) {
      for (int i = 0; i < ntoks; i++) {
        cmdargs.add(startup_parameters[i].name);
        cmdargs.add("=");

        val = startup_parameters[i].value;
        val = val.replace("$(REPORTPATH)", ReportPath);
        cmdargs.add(val);
      }
    }

    // This state is stored before the launch because setServerReference and the Watcher read it
    // from other threads.
    this.study = study;
    this.server = server;
    this.user_id = user_id;
    this.display_host = display_host;
    this.server_key = server_key;
    this.status = "Shutdown";
    this.shutdown_flag = false; // a stop asked of the previous server must not stop this one
    this.startup_parameters = startup_parameters;
    this.runtime_parameters = runtime_parameters;
    this.monIor = PnsServer.getPnsServer().getMonitorIOR();
    this.model = model;
    this.datastore = study.datastore;

    cmdargs.add("DBS_MONITOR_IOR");
    cmdargs.add("=");
    cmdargs.add(monIor);

    // The Launcher runs on its own thread so that this call can wait for the server's callback in
    // the meantime.
    Launcher dl = new Launcher("ServerLauncher");
    dl.baseDir = basedir;
    dl.cmdargs = cmdargs;
    dl.envstrs = envstrs;
    dl.start(); // runs the generated launch script

    try {
      // Waits at most one notify interval, so 60 s becomes 60000 ms. A notify from
      // setServerReference ends the wait early.
      int timeout = getNotifyInterval() * 1000;
      synchronized (this) {
        wait(timeout);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // pid comes from setProcessId and dbsIor from setServerReference, either of which may have run
    // during the wait.
    si.pid = pid;
    si.dbsIor = dbsIor;

    // A Launcher failure takes precedence, and its exception message is returned in dbsIor.
    if (dl.ex != null) {
      si.dbsIor = dl.ex.getMessage();
      si.pid = -1;
      return si;
    }

    if (si.pid == -1) {
      si.dbsIor = "Cannot start " + study.name + " for session <" + user_id
          + " - " + display_host + ">";
      return si;
    }

    // Only a server that has delivered its reference gets a Watcher to supervise it.
    if (!started_flag) {
      si.dbsIor = "Server didn't startup";
      si.pid = -1;
    } else {
      watcher = new Watcher("ServerWatcher");
      watcher.start();
    }
    
    return si;
  }

  /**
   * A missing reference counts as gone; otherwise the ORB is asked whether the object still
   * exists. Either way, shutdown_flag is set to the result.
   */
  private boolean isActive() {
    if (dbsObj == null)
      shutdown_flag = true;
    else
      shutdown_flag = dbsObj._non_existent();
    return !shutdown_flag;
  }

  public final String getStatus() {
    return this.status;
  }

  /**
   * Linear search that returns the value of the first pair with that name, or null for a null
   * array or no match.
   */
  private final static String getStudyParameter(NameValue pars[], String name) {
    String value = null;
    int nvars = 0;

    if (pars != null)
      nvars = pars.length;

    for (int i = 0; i < nvars; i++) {
      if (pars[i].name.equals(name)) {
        value = pars[i].value;
        break;
      }
    }
    return value;
  }

  private final class Shutdown extends Thread {
    public void run() {
      if (process != null) {
        process.destroy();
        try {
          // Gives the destroyed process 15 seconds before the JVM goes on exiting.
          sleep(15000);
        } catch (java.lang.InterruptedException ex) {
        }
      }
    }
  }

  private final class Watcher extends Thread {

    public Watcher(String s) {
      super(s);
    }

    public void run() {
      long st = 0, et = 0, wt = 0;

      for (;;) {
        swipe = true;
        // Sleeps one and a half notify intervals, so 60 s gives 90 s and one expected report can
        // arrive late without the server being given up.
        wt = notifyInterval + (notifyInterval / 2);
        st = System.currentTimeMillis() / 1000;

        try {
          sleep(wt * 1000);
        } catch (Exception ex) {
        }

        if (!started_flag)
          break;

        et = System.currentTimeMillis() / 1000;
        // The timers grow by the measured seconds, which is less than wt when the sleep was
        // interrupted.
        inactiveTimer += (int) (et - st);
        idleTimer += (int) (et - st);

        // After a Disconnect report the server is only kept if its object still exists. If it does
        // not, swipe and shutdown_flag both end up true and the shutdown branch below ends the
        // loop.
        if (disconnect_flag) {
          swipe = !isActive(); // check whether the server object still exists
          idleTimer = 0;
        }

        // A cycle that took longer than wt + 1 seconds, for example 95 s for a 90 s sleep, is
        // skipped without judging the server.
        if ((et - st) > (wt + 1))
          continue;

        // A report came in during this cycle, so the timeouts are checked. Once shutdown_flag is
        // set, each cycle only waits for the server to stop reporting.
        if (!swipe) {
          if (shutdown_flag)
            continue;
          if (inactiveTimer >= inactiveTimeout) {
            System.out.println("The " + datastore + ":" + model + " (" + pid
                + ") service for session <" + user_id + " - " + display_host
                + "> is inactive, shutting it down");
            shutdown_flag = true;
          }
          // With the defaults, a server with no Active or Inactive reports reaches the 300 s idle
          // limit in its fourth 90 s cycle (360 s). The next readyStatus call then returns true.
          if (idleTimer >= idleTimeout) {
            System.out.println("The " + datastore + ":" + model + " (" + pid
                + ") service for session <" + user_id + " - " + display_host
                + "> is idle, shutting it down");
            shutdown_flag = true;
          }

          System.out.println("The " + datastore + ":" + model + " (" + pid
              + ") service for session <" + user_id + " - " + display_host
              + "> idle timer: " + idleTimer + ", inactive timer: "
              + inactiveTimer);
        } else {
          // No report came in this cycle. An expected shutdown is confirmed; otherwise the server
          // is taken as lost, and either way the Watcher stops.
          if (shutdown_flag) { // SHUTDOWN clause
            System.out.println("The " + datastore + ":" + model + " (" + pid
                + ") server shutdown is confirmed for session <" + user_id
                + " - " + display_host + ">");
            try {
              sleep(15000);
            } catch (Exception ex) {
            }
          } else {
            System.out.println("The " + datastore + ":" + model + " (" + pid
                + ") service for session <" + user_id + " - " + display_host
                + "> timed out, it probably died");
          }
          break;
        }
      }

      reset();
      return;
    }
  }

  //
  //   Launcher
  //
  private final class Launcher extends Thread {

    protected Vector cmdargs = null;

    protected Vector envstrs = null;

    protected String baseDir = null;

    protected Exception ex = null;

    private Launcher(String s) {
      super(s);
    }

    /**
     * Waits half a second, writes the launch script and runs it through cmd.exe or bash with
     * baseDir as the working directory. Any exception is kept in ex, which startupServer reads
     * after its wait.
     */
    public void run() {
      try {
        sleep(500);

        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        String scoPath = constructScriptFile(isWindows);

        if (scoPath == null || ex != null) {
          return;
        }

        String[] cmdline = null;

        if (isWindows) {
          String[] tmp = { "cmd.exe", "/C",
              scoPath };
          cmdline = tmp;
        } else {
          String[] tmp = { "/bin/bash",
              scoPath };
          cmdline = tmp;
        }

        System.out.print("Executing: ");

        for (int i = 0, siz = cmdline.length; i < siz; i++) {
          System.out.print(cmdline[i]);
          System.out.print(' ');
        }

        System.out.println();

        process = Runtime.getRuntime().exec(cmdline, null, new File(baseDir));

        // Start stdout and stderr monitors (threads)
        new Thread("server(sterr)") {
          public void run() {
            try {
              BufferedReader stdErr = new BufferedReader(new InputStreamReader(
                  process.getErrorStream()));
              String line = null;
              while ((line = stdErr.readLine()) != null) {
                System.out.println("css_server.exe: stderr: " + line);
              }
            } catch (IOException ex) {
              ex.printStackTrace();
            }
          }
        }.start();

        new Thread("server(stdout)") {
          public void run() {
            try {
              BufferedReader stdOut = new BufferedReader(new InputStreamReader(
                  process.getInputStream()));
              String line = null;
              while ((line = stdOut.readLine()) != null) {
                System.out.println("css_server.exe: stdout: " + line);
              }
            } catch (IOException ex) {
              ex.printStackTrace();
            }
          }
        }.start();        
        
        // Blocks until the server exits. The exit then counts as a shutdown and wakes the Watcher
        // early so it can confirm it.
        int exitValue = process.waitFor();
        System.out.println("css_server.exe: exit(" + exitValue + ")");

        shutdown_flag = true;

        if (watcher != null)
          watcher.interrupt();

      } catch (Exception ex) {
        this.ex = ex;
      }
    }

    /**
     * Writes a temporary lcss_*.bat or lcss_*.sh file: a header line, one set or export line per
     * environment string, then one command line. It returns the file's path, or null with ex set
     * on failure, and always closes the writer.
     */
    private final String constructScriptFile(boolean windows) {
      PrintWriter scoWriter = null;
      String path = null;

      try {
        // Setup script file
        String ext = windows ? ".bat" : ".sh";
        String cmd = windows ? "set " : "export ";

        File scoFile = File.createTempFile("lcss_" /* prefix */, ext);
        path = scoFile.getPath();
        scoWriter = new PrintWriter(new BufferedWriter(new FileWriter(scoFile)));

        //
        // Write out the script header
        //
        if (windows) {
          scoWriter.println("echo off");
        } else {
          scoWriter.println("#!/bin/bash");
        }

        String[] envs = vectorToArray(envstrs);

        // Place all environment statements at the head of our batch file
        for (int i = 0; i < envs.length; i++) {
          scoWriter.print(cmd);
          // The whole NAME=value pair is quoted as one word, for example export 'DBS_USER=joe'.
          scoWriter.println(quoteForScript(envs[i], windows));
        }

        // Generate the command line aggregate
        String[] cmdargaggregate = vectorToArray(cmdargs);

        for (int i = 0; i < cmdargaggregate.length; i++) {
          // the executable path is already quoted when it is added
          if (i == 0) {
            scoWriter.print(cmdargaggregate[i]);
          } else {
            scoWriter.print(quoteForScript(cmdargaggregate[i], windows));
          }
          scoWriter.print(' ');
        }

        scoWriter.println();
      } catch (Exception ex) {
        this.ex = ex;
        path = null;
      } finally {
        if (scoWriter != null) {
          try {
            scoWriter.close();
          } catch (Exception ignore) {
          }
        }
      }

      return path;
    }

    private String quoteForScript(String s, boolean windows) {
      if (!windows) {
        // Under bash the value is wrapped in single quotes, and each embedded quote is closed,
        // escaped and reopened, so it's becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
      }
      StringBuffer sb = new StringBuffer(s.length() + 8);
      for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        // For cmd, % is doubled, line breaks become spaces and metacharacters get a ^ prefix, so
        // a&b becomes a^&b.
        if (c == '%') {
          sb.append("%%");
        } else if (c == '\r' || c == '\n') {
          sb.append(' ');
        } else {
          if ("^&|<>()\"".indexOf(c) >= 0) {
            sb.append('^');
          }
          sb.append(c);
        }
      }
      return sb.toString();
    }

    private String[] vectorToArray(Vector vec) {
      int siz = vec.size();
      String[] rv = new String[siz];

      for (int i = 0; i < siz; i++) {
        // Every element must be a String, or the cast fails.
        rv[i] = (String) vec.get(i);
      }

      return rv;
    }// end vectorToArray

  } // end class Launcher

} // end class PnsMonitorManager
