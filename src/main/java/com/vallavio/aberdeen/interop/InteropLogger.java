/*
 * Configures log4j once, when the class is first loaded, and gives callers package-level loggers.
 * The static block first fills in default system properties for the log file location and the
 * message layout. It then uses the properties file named by log4j.config.file, else
 * log4j.properties in the working directory, else a bundled resource, with a default level chosen
 * from the debug flag. logMessage and getLogger both key loggers by package name, so all classes
 * in one package share a logger; redirectStdStreams sends System.out and System.err into logging
 * streams.
 */
package com.vallavio.aberdeen.interop;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public final class InteropLogger {

    /**
     * Checked by redirectStdStreams before it replaces the standard streams.
     */
    private static boolean stdRedirected = false;

	/**
	 * Configure the defaults for logging (plus the log4j system)
	 */
	static 
	{
        // Defaults are set only when a property is absent, so a value given on the command line
        // wins. The ${...} references are left for log4j's variable substitution, which reads
        // system properties when a configuration refers to this property.
        if (System
                .getProperty("com.vallavio.aberdeen.interop.InteropLogger.LogFile") == null)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("${user.dir}/");
            builder.append("${com.vallavio.aberdeen.ApplicationName}.log");
            System.setProperty("com.vallavio.aberdeen.interop.InteropLogger.LogFile",
                               builder.toString());
        }
        if (System
                .getProperty("com.vallavio.aberdeen.interop.InteropLogger.ConversionPattern") == null)
        {
            StringBuilder builder = new StringBuilder();
            builder.append("##################### %n");
            builder.append("${com.vallavio.aberdeen.ApplicationName} ");
            builder.append("Version ${com.vallavio.aberdeen.ApplicationVersion} ");
            builder.append("Build ${com.vallavio.aberdeen.ApplicationBuildNumber}");
            // Each entry starts with a divider line and the application name, version and build,
            // then has one line each for the ISO8601 time, thread, priority, category and nested
            // diagnostic context, followed by the message.
            builder.append("%n Time: %d{ISO8601} %n Thread: [%t] %n Priority: %p %n Category: %c  %n %x %n %m%n%n");
            System.setProperty("com.vallavio.aberdeen.interop.InteropLogger.ConversionPattern",
                               builder.toString());
        }

	    String userDirectory = System.getProperty("user.dir");
        String settingsFile = userDirectory + File.separator + "log4j.properties";
        String log4jPropertiesFile = System.getProperty("log4j.config.file");

        // Locate the Log4j properties file
        File propertiesFile = null;
        URL config = null;
        // An empty log4j.config.file value counts as unset, so the file in user.dir is used
        // instead.
        if ((log4jPropertiesFile != null) && (log4jPropertiesFile.length() > 0)) {
            propertiesFile = new File(log4jPropertiesFile);
        } else {
            propertiesFile = new File(settingsFile);
        }

        try {
            // Get the configuration to use from the specified properties file
            if (propertiesFile.exists()) {
                config = propertiesFile.toURI().toURL();
            } else {
                // Set only when no configuration file exists. Boolean.getBoolean is true only when
                // the debug property equals true, ignoring case, which gives DEBUG; anything else
                // gives INFO.
                if (System.getProperty("com.vallavio.aberdeen.interop.InteropLogger.DefaultLogLevel") == null)
                {
                    if (Boolean.getBoolean("com.vallavio.aberdeen.debug"))
                    {
                        System.setProperty("com.vallavio.aberdeen.interop.InteropLogger.DefaultLogLevel",
                                           Level.DEBUG.toString());
                    } else {
                        System.setProperty("com.vallavio.aberdeen.interop.InteropLogger.DefaultLogLevel",
                                           Level.INFO.toString());
                    }
                }
                
                config = InteropLogger.class
                        .getResource("/com/vallavio/aberdeen/interop/log4j.properties");
            }
            // Runs once per class load; only a malformed file URL falls back to
            // BasicConfigurator's console setup.
            PropertyConfigurator.configure(config);
        } catch (MalformedURLException e) {
            // Use a basic logging configuration
            BasicConfigurator.configure();
        }
	}

	/**
	 * write some log information
	 * 
	 * @param theClassToLog
	 *            A Class to log - used to identify the module which is
	 *            generating log messages
	 * @param aLogLevel
	 *            The level that this log message should be logged at (DEBUG,
	 *            etc)
	 * @param aMessage
	 *            the message to log
	 * @param e
	 *            An Exception causing the log message (can be null)
	 */
	public static void logMessage(
			final Class theClassToLog,
			final Level aLogLevel,
			final String aMessage,
			final Throwable e) {
		// Picks the logger by package and passes the class name as the caller class argument of
		// Logger.log. The level check skips creating the event when that level is disabled.
		final Logger theLogger = Logger.getLogger(theClassToLog.getPackage().getName());
		if (theLogger.isEnabledFor(aLogLevel)) {
			theLogger.log(theClassToLog.getName(),aLogLevel, aMessage, e);
		}
	}

    /**
     * A null class maps to the interop package logger, in keeping with the per-package naming that
     * logMessage uses.
     */
    public static Logger getLogger(Class theClassToLog)
    {
        Logger theLogger = null;
        if (theClassToLog == null)
        {
            theLogger = Logger.getLogger("com.vallavio.aberdeen.interop");
        } else {
            theLogger = Logger.getLogger(theClassToLog.getPackage().getName());
        }
        return theLogger;
    }
	
    /**
     * Redirects System.out and System.err streams so that what is written to
     * them goes to LoggingByteArrayOutputStreams.
     */
    public static void redirectStdStreams()
    {
        // Both replacement streams flush on println. out wraps a LoggingByteArrayOutputStream
        // created with false, and err one created with true.
        if (!stdRedirected)
        {
            System.setOut(new PrintStream(new LoggingByteArrayOutputStream(
                                                                           false),
                                          true));
            System.setErr(new PrintStream(
                                          new LoggingByteArrayOutputStream(true),
                                          true));
        }
    }

}
