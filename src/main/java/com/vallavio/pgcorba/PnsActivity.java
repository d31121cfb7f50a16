/*
 * Process-wide logging held entirely in static state. logSetup runs once until logShutdown resets
 * pid, and picks stderr output, no output, or a directory of monthly files opened in append mode.
 * In file mode it can also redirect System.err and System.out into the current file. log drops
 * messages above trace_mode, prefixes an optional timestamp, and for a leading '@' adds the user
 * id and pid. The log file is opened lazily and reopened when the month changes.
 */
package com.vallavio.pgcorba;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PnsActivity
{
	/**
	 * A message is written only when its level is at most trace_mode, so the default writes level
	 * 0 only.
	 */
	static public final int DBS_ERROR_LEVEL =   0;
	static public final int DBS_WARNING_LEVEL = 1;
	static public final int DBS_VERBOSE_LEVEL = 2;
	/**
	 * Bitmask: 1 captures stderr, 2 stdout, and 3 sets both bits.
	 */
	static public final int DBSLOG_CAPTURE_NONE = 0;
	static public final int DBSLOG_CAPTURE_STDERR = 1;
	static public final int DBSLOG_CAPTURE_STDOUT = 2;
	static public final int DBSLOG_CAPTURE_ALL = 3;
	static public int trace_mode = DBS_ERROR_LEVEL;
	static boolean logging = false;
	static String logFilePath = null;
	static String logAppName = null;
	/**
	 * "MM" formats 01 to 12, so "00" never matches and the first file write always opens a file.
	 */
	static String logMonth = "00";
	static boolean logTimestamp = true;
	static int logRedirectEnabled = 0;
	static PrintStream logFile = null;
	static PrintStream old_stderr = null;
	static PrintStream old_stdout = null;
	static SimpleDateFormat formatter;
	static SimpleDateFormat month_formatter;
	static SimpleDateFormat year_formatter;
	static int pid = -1;

	static public synchronized boolean logSetup(String log_path, String app_name, boolean log_timestamp,int log_redirect)
	{
		File file;
		// A repeat call before logShutdown is ignored and reports no error.
		if (pid != -1) return(false);
		pid = PnsUtilities.getPid();
		logTimestamp = log_timestamp;
		logAppName = null;
		Locale locale= new Locale ("en", "US");
		formatter = new SimpleDateFormat ("dd-MMM-yyyy HH:mm:ss ", locale);
		month_formatter = new SimpleDateFormat("MM", locale);
		year_formatter = new SimpleDateFormat("yyyy", locale);
		if (app_name != null && app_name.length() > 0) logAppName = app_name;
		logFilePath = null;		
		if (log_path == null || log_path.length() == 0 || log_path.equals("-"))
	    {
			// log to stderr only
			logging = true;
		    }
		else if (log_path.equalsIgnoreCase("none"))
		    {
			logging = false;
		    }
		else
		    {
			logging = true;			
				// A failed mkdir returns true with logging on but logFilePath null, so messages go
				// to stderr.
				if (PnsUtilities.checkPath(log_path, true))
				{
					file = new File(log_path);
					if (!file.mkdir())
					return(true);
				}
				logFilePath = log_path;
		    }
		    if (log_redirect != 0 && logFilePath != null)
			{
		    logRedirectEnabled = log_redirect;		
			// The empty message opens the file and installs redirection now; empty text itself is
			// never printed.
			log(DBS_ERROR_LEVEL, "");
			}
	    return(false);
		}

	static public synchronized void logShutdown()
	{
		if ((logRedirectEnabled & DBSLOG_CAPTURE_STDERR) != 0)
		{
			System.err.flush();
			System.setErr(old_stderr);
		}
		if ((logRedirectEnabled & DBSLOG_CAPTURE_STDOUT) != 0)
		{
			System.out.flush();
			System.setOut(old_stdout);
		}
		logRedirectEnabled = 0;
		logFilePath = null;		
		logAppName = null;
		logging = false;
		if (logFile != null) logFile.close();
		logFile = null;
		pid = -1;
	}

static public synchronized void log(int level, String s)
{
	String prefix = "";
	Date date;
	StringBuffer string = null;
	String timestamp;
	File file;
	String year;
	String log_name;
	if (!logging || level > trace_mode)
	return;
	date = new Date();
	string = new StringBuffer(256);
	if (logTimestamp)
	{
		string.append(formatter.format(date));
	}
	// "@started" becomes the user id, " (1234)" and "started", with no space before the text.
	if (s.length() > 0 && s.charAt(0) == '@')
	{
		prefix = PnsUtilities.userId() + " (" + pid + ")";
		string.append(prefix);
		string.append(s.substring(1));
	}
	else
	{
		string.append(s);		
	}
	if (logFilePath == null)
	{
		if (s.length() > 0)
		System.err.println(string);
		return;
	}
	// start a new log file each month
	timestamp = month_formatter.format(date);
	// On a month change, redirected streams are restored and the old file is closed, so the block
	// below opens a file named after the new month.
	if (!logMonth.equals(timestamp))
	{
		if (logFile != null)
		{
		if ((logRedirectEnabled & DBSLOG_CAPTURE_STDERR) != 0)
		{
			System.setErr(old_stderr);
		}
		if ((logRedirectEnabled & DBSLOG_CAPTURE_STDOUT) != 0)
		{
			System.setOut(old_stdout);
		}
		logFile.close();
		logFile = null;
		}
		logMonth = timestamp;
	}
	if (logFile == null)
	{
		year = year_formatter.format(date);
		if (logAppName != null)
		{
			log_name = logFilePath + "/" + logAppName + "_" + year + "_" + logMonth + ".log";
		}
		else
		{
			log_name = logFilePath + "/activity_" + year + "_" + logMonth + ".log";
		}
		try
		{
		file = new File(log_name);
		if (file.createNewFile())
		{}
		}
		catch (Exception e)
		{
			// Either failure turns off file logging and redirection, so later messages go to
			// stderr.
			logRedirectEnabled = 0;
			logFilePath = null;		
			return;
		}
		try
		{
		logFile = new PrintStream(new FileOutputStream(log_name, true), true);
		}
		catch (Exception e)
		{
			logRedirectEnabled = 0;
			logFilePath = null;		
			return;
		}
		// The original streams are saved so that logShutdown and the month rollover can restore
		// them.
		if ((logRedirectEnabled & DBSLOG_CAPTURE_STDERR) != 0)
		{
			old_stderr = System.err;
			System.setErr(logFile);
		}
		if ((logRedirectEnabled & DBSLOG_CAPTURE_STDOUT) != 0)
		{
			old_stdout = System.out;
			System.setOut(logFile);
		}			
	}
	if (s.length() > 0)
	logFile.println(string);
}

	static public void logSetTraceMode(int log_trace_mode)
	{
		trace_mode = log_trace_mode;
	}

	static public int logGetTraceMode()
	{
		return trace_mode;
	}
}
