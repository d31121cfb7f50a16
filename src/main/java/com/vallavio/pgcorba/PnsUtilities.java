/*
 * Static helpers that report the current user name, resolve the local host or a named host through
 * InetAddress, test whether a path is an existing file or directory, and produce a numeric id for
 * the process. The local host address and the id are computed on first use and kept in static
 * fields for later calls.
 */
package com.vallavio.pgcorba;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PnsUtilities {

// Global values

private static InetAddress local_addr = null;

public static String userId()
	{
	String s;

	s = System.getProperty("user.name");
	if (s == null)
		s = "localuser";

	return s;
	}
	
public static String hostName(InetAddress addr)
	{
	if (addr == null)
		{
		// The local address is looked up once and cached; if getLocalHost fails, the field stays
		// null and the lookup is tried again on the next call.
		if (local_addr == null)
			{
			try
				{
				local_addr = InetAddress.getLocalHost();
				}
			catch (UnknownHostException e)
				{
				// Do Nothing
				}
			}
		addr = local_addr;
		}
	return addr.getHostName();
	}

public static String hostBase(String hname)
	{
	if (hname == null)
		hname = hostName(null);

	String bname;
	try
		{
		// Resolving the name and asking for its host name again gives the resolver's form of the
		// name; if resolution fails, the caller's name is returned unchanged.
		InetAddress addr = InetAddress.getByName(hname);
		bname = addr.getHostName();
		}
	catch (UnknownHostException e)
		{
		bname = hname;
		}

	return bname;
	}

public static String hostDot(InetAddress addr)
	{
	String s = "";

	if (addr == null)
		try
			{
			addr = InetAddress.getLocalHost();
			}
		catch (UnknownHostException e)
			{
			// Do Nothing
			}

	if (addr != null)
		s = addr.getHostAddress();

	return s;
	}

public static InetAddress hostAddress(String hname)
	{
	InetAddress addr;

	if (hname == null)
		hname = hostName(null);

	try
		{
		addr = InetAddress.getByName(hname);
		}
	catch (UnknownHostException e)
		{
		addr = null;
		}

	return addr;
	}

public static String hostDisplay()
	{
	return hostName(null);
	}

/**
 * Returns true when the path is unusable: null or empty, missing, of the wrong kind (file versus
 * directory), or denied by a SecurityException.
 */
public static boolean checkPath(String s, boolean is_dir)
	{
	boolean bad_path;

	if (s == null || s.length() == 0)
		bad_path = true;
	else
		{
		// make sure argument is a valid path?
		File f;
		f = new File(s);
		try
			{
			if (is_dir)
				bad_path = !f.isDirectory();
			else
				bad_path = !f.isFile();
			}
		catch (SecurityException e)
			{
			bad_path = true;
			}
		}

	return bad_path;
	}

static private int pid = -1;

public static int getPid()
	{
	String s;
	if (pid == -1)
		{
		// The id is not an operating-system process id; it is the hash of the current time in
		// milliseconds as a decimal string, made non-negative and cached.
		s = String.valueOf(System.currentTimeMillis());
		pid = s.hashCode();
		if (pid < 0)
			pid = -pid;
		}
	return pid;
	}
}
