/*
 * Keeps one process-wide CORBA ORB and root POA, built and run on a background thread that is the
 * OrbInit object itself. instance() creates the singleton, and initClient or initServer start the
 * thread and busy-wait on m_state bits. Meanwhile run() builds ORB arguments and calls ORB.init,
 * pauses on m_agent, then resolves and activates the RootPOA, pauses again, and finally runs the
 * ORB. Callers move the thread past each pause with m_agent.signal(). Any stage failure clears
 * m_agent_active and m_state, which waiting callers see and report by returning true. destroy
 * releases one reference from m_count and tears everything down at zero.
 */
package com.vallavio.pgcorba;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;

public class OrbInit extends Thread
{
	/**
	 * Bits ORed into m_state as stages finish; a server after POA activation holds 0x04 | 0x08 |
	 * 0x01 = 0x0D.
	 */
	private static final int PGC_ServerActive = 0x01;
	private static final int PGC_ClientActive = 0x02;
	private static final int PGC_OrbActive =    0x04;
	private static final int PGC_PoaActive =    0x08;
	private static final int PGC_RunActive =    0x10;

	/**
	 * run() maps these to -ORBtraceLevel 0 (plus -ORBtraceInvocations for INVOCATION), 10 and 40;
	 * any other value gets 0.
	 */
	public static final int PGC_DBG_NONE =       0;
	public static final int PGC_DBG_INVOCATION = 1;
	public static final int PGC_DBG_TRACE =      2;
	public static final int PGC_DBG_DETAIL =     3;

	public static final boolean PGC_NOWAIT =  false;
	public static final boolean PGC_WAIT =    true;

	private static OrbInit m_manager = null;
	/**
	 * Volatile because the agent thread writes these while other threads spin on them in
	 * Thread.yield loops.
	 */
	private static volatile int m_state = 0;
	private static volatile boolean m_agent_active = false;
	private static volatile boolean m_shutdown = false;
	private static AgentSync m_agent = null;

	/**
	 * initClient serializes on this lock, not on the object monitor that initServer and the
	 * accessors use.
	 */
	private Object initLock = new Object();

	private ORB m_ORB = null;
	private POA m_RootPOA = null;
	private POAManager m_MgrPOA = null;

	private String[] m_argv = null;
	private String m_host = null;
	private int m_port = 0;
	private int m_count = 0;
	private int m_diagnostic = 0;

	OrbInit()
	{
	}

	/**
	 * Only the first call applies its arguments; later calls return the same object and ignore
	 * them. If the local host name lookup fails, m_host stays null and run() uses only the port
	 * option, or no endpoint option at all.
	 */
	public static synchronized OrbInit instance(int diagnostic, String host, int port)
	{
		if (m_manager == null)
		{
			m_manager = new OrbInit();
			m_manager.m_diagnostic = diagnostic;
			if (host != null && host.length() > 0)
			{
				m_manager.m_host = host;
			}
			else
			{
				try
				{
					m_manager.m_host = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException e)
				{
				}
			}
			m_manager.m_port = port;
			m_agent = new AgentSync();
		}
		return m_manager;
	}

	public static OrbInit instance(int diagnostic, String host)
	{
		return instance(diagnostic, host, 0);
	}

	public static OrbInit instance(int diagnostic)
	{
		return instance(diagnostic, null, 0);
	}

	public static OrbInit instance()
	{
		return instance(0, null, 0);
	}

	/**
	 * Count 2 becomes 1 and nothing else happens; at 0 the ORB is shut down. If the agent has not
	 * reached ORB.run, m_shutdown is set before signalling so its pending pause exits, and the
	 * caller spins until the thread ends. Once it is running, the caller waits only when
	 * waitForCompletion is set. Clearing the statics lets the next instance() build a fresh
	 * thread.
	 */
	public static synchronized void destroy(boolean waitForCompletion)
	{
		if (m_manager != null && m_manager.m_count > 0) m_manager.m_count--;
		if (m_manager != null && m_manager.m_count == 0)
		{
			if (m_manager.m_ORB != null)
			{
				if (m_manager.m_RootPOA != null)
				{
					if (waitForCompletion) 
					m_manager.m_ORB.shutdown(true);
					else
					m_manager.m_ORB.shutdown(false);
				}
				if (m_agent_active) 
				{
					if ((m_state & PGC_RunActive) == 0)
					{
						m_shutdown = true;
						m_agent.signal();
						while (m_agent_active) 
						Thread.yield();
					}
					else
					{
						if (waitForCompletion)
						{
						while (m_agent_active) 
						Thread.yield();
					}					
					}
				}
			}
			m_agent = null;
			m_manager = null;
			m_state = 0;
			m_agent_active = false;
			m_shutdown = false;
		}
	}

	/**
	 * Returns true on failure. Each call adds a reference, even when the POA is already active and
	 * it returns false at once. If a client already started the ORB, only the signal-and-wait for
	 * the POA stage is done. A failure undoes this call's reference.
	 */
	public synchronized boolean initServer(String argv[], int millis)
	{
		m_count++;
		if ((m_state & PGC_PoaActive) != 0) return(false);
		if ((m_state & PGC_OrbActive) == 0)
		{
			clientCallTimeout(millis);
			m_argv = argv;
			m_agent_active = true;
			m_shutdown = false;
			start();
			while (m_agent_active && (m_state & PGC_OrbActive) == 0)
			Thread.yield();
			if (!m_agent_active)
			{
				m_count--;
				return(true);
			}
		}
		m_agent.signal();
		while (m_agent_active && (m_state & PGC_PoaActive) == 0)
		Thread.yield();
		if (!m_agent_active)
		{
			m_count--;
			return(true);
		}
		m_state |= PGC_ServerActive;
		return (false);
	}
	public boolean initServer(String argv[])
	{
		return(initServer(argv, 0));
	}
	public boolean initServer()
	{
		return(initServer(null, 0));
	}
	/**
	 * Like initServer but stops after ORB.init, leaving the agent at its first pause; an already
	 * active ORB returns false with the reference still added.
	 */
	public boolean initClient(String argv[], int millis)
	{
		synchronized(initLock)
		{
		m_count++;
		if ((m_state & PGC_OrbActive) != 0) return(false);
		clientCallTimeout(millis);
		m_argv = argv;
		m_agent_active = true;
		m_shutdown = false;
		start();
		while (m_agent_active && (m_state & PGC_OrbActive) == 0)
		Thread.yield();
		if (!m_agent_active)
		{
			m_count--;
			return(true);
		}
		m_state |= PGC_ClientActive;
		return (false);
		}
	}
	public boolean initClient(String argv[])
	{
		return(initClient(argv, 0));
	}
	public boolean initClient()
	{
		return(initClient(null, 0));
	}
	public void run()
	{
		String orb_args[] = null;
		boolean found_port = false;
		AgentSync agent = OrbInit.m_agent;
		int orb_count;
		int command_index;
		if (OrbInit.m_manager.m_argv == null)
			orb_count = 0;
		else
			orb_count = OrbInit.m_manager.m_argv.length;
		// Eight spare slots cover the most that is appended: 2 endpoint, 3 trace and 2 verify
		// entries make 7.
		orb_args = new String[orb_count + 8];
		for (command_index = 0; command_index < orb_count; command_index++)
		{
			orb_args[command_index] = OrbInit.m_manager.m_argv[command_index];
			if (orb_args[command_index].equalsIgnoreCase("-ORBpoa_iiop_name_port")
					|| orb_args[command_index].equalsIgnoreCase("-ORBpoa_iiop_port"))
			{
				found_port = true;
			}
		}
		// An endpoint option already in the caller's argv overrides the configured host and port.
		if (found_port)
		{
			OrbInit.m_manager.m_host = null;
			OrbInit.m_manager.m_port = 0;
		}
		// Host "alpha" and port 5000 give "-ORBpoa_iiop_name_port alpha:5000", port 0 gives
		// "alpha" alone, and no host with port 5000 gives "-ORBpoa_iiop_port 5000".
		if (OrbInit.m_manager.m_host != null)
		{
			orb_args[command_index++] = "-ORBpoa_iiop_name_port";
			if (OrbInit.m_manager.m_port != 0)
			{
				orb_args[command_index++] = OrbInit.m_manager.m_host + ":" + OrbInit.m_manager.m_port;
			}
			else
			{
				orb_args[command_index++] = OrbInit.m_manager.m_host;
			}
		}
		else if (OrbInit.m_manager.m_port != 0)
		{
			orb_args[command_index++] = "-ORBpoa_iiop_port";
			orb_args[command_index++] = Integer.toString(OrbInit.m_manager.m_port);
		}
		switch (OrbInit.m_manager.m_diagnostic)
		{
		case PGC_DBG_INVOCATION:
			orb_args[command_index++] = "-ORBtraceLevel";
			orb_args[command_index++] = "0";
			orb_args[command_index++] = "-ORBtraceInvocations";
			break;
		case PGC_DBG_TRACE:
			orb_args[command_index++] = "-ORBtraceLevel";
			orb_args[command_index++] = "10";
			break;
		case PGC_DBG_DETAIL:
			orb_args[command_index++] = "-ORBtraceLevel";
			orb_args[command_index++] = "40";
			break;
		default:
			orb_args[command_index++] = "-ORBtraceLevel";
			orb_args[command_index++] = "0";
		}
			orb_args[command_index++] = "-ORBverifyObjectExistsAndType";
			orb_args[command_index++] = "0";
			try
			{
			OrbInit.m_manager.m_ORB = org.omg.CORBA.ORB.init(orb_args, null);
			}
			catch (Exception e)
			{
			}
			// Clearing the flags ends the callers' spin loops, which then report failure.
			if (OrbInit.m_manager.m_ORB == null)
			{
			OrbInit.m_agent_active = false;
			OrbInit.m_state = 0;
			return;
			}
	OrbInit.m_state |= PGC_OrbActive;
	// Held here until initServer, run(boolean) or destroy signals; destroy sets m_shutdown first
	// so the thread exits instead.
	agent.pause();
	if (OrbInit.m_shutdown)
	{
		OrbInit.m_agent_active = false;
		OrbInit.m_state = 0;
		return;
	}
	try
	{
		org.omg.CORBA.Object root_object;
		root_object = OrbInit.m_manager.m_ORB.resolve_initial_references("RootPOA");
		OrbInit.m_manager.m_RootPOA = POAHelper.narrow(root_object);
	}
	catch (Exception e)
	{
	}
	if (OrbInit.m_manager.m_RootPOA == null)
	{
	OrbInit.m_agent_active = false;
	OrbInit.m_state = 0;
	return;
	}
	try
	{
	OrbInit.m_manager.m_MgrPOA = OrbInit.m_manager.m_RootPOA.the_POAManager();
	OrbInit.m_manager.m_MgrPOA.activate();
	}
	catch (Exception e)
	{
	}
	if (OrbInit.m_manager.m_MgrPOA == null)
	{
	OrbInit.m_agent_active = false;
	OrbInit.m_state = 0;
	return;
	}
	OrbInit.m_state |= PGC_PoaActive;
	// Second hold, released by run(boolean) before the ORB starts serving.
	agent.pause();
	if (OrbInit.m_shutdown)
	{
		OrbInit.m_agent_active = false;
		OrbInit.m_state = 0;
		return;
	}
OrbInit.m_state |= PGC_RunActive;
// Blocks until ORB.shutdown; the broadcast then wakes a caller paused in run(true).
OrbInit.m_manager.m_ORB.run();
	agent.broadcast();
	OrbInit.m_agent_active = false;
	OrbInit.m_state = 0;
	}

	public synchronized ORB orb()
	{
		return m_ORB;
	}

	public synchronized POA poa()
	{
		return m_RootPOA;
	}

	public synchronized POAManager poa_manager()
	{
		return m_MgrPOA;
	}
	public synchronized static boolean isServerDown()
	{
		if (!m_agent_active || (m_state & PGC_ServerActive) == 0)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}	

	public synchronized static boolean isClientDown()
	{
		if (!m_agent_active || (m_state & PGC_ClientActive) == 0)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}
	/**
	 * Tests the client bit, so a server-only setup reports false here.
	 */
	public synchronized static boolean isOrbRunning()
	{
		if (m_agent_active && (m_state & PGC_ClientActive) != 0) return(true);
		return(false);
	}
	public void createObjectTimeout(org.omg.CORBA.Object object, int millis)
	{

	}
	public void clientCallTimeout(int millis)
	{

	}
	/**
	 * Null is returned when there is no ORB or the conversion throws; the failure message prints
	 * only with a nonzero diagnostic level.
	 */
	public synchronized org.omg.CORBA.Object string_to_object(String string)
	{
		org.omg.CORBA.Object ref;
		ref = null;
	if (m_ORB != null)
	{
		try
		{
		ref = m_ORB.string_to_object(string);
		}
		catch (Exception e)
		{
			if (m_diagnostic != 0) System.out.println("OrbInit.string_to_object failed for: " + string);
		}
	}
	else
	{
		System.out.println("OrbInit.string_to_object failed, ORB not initialized");
	}
		return (ref);
	}

	/**
	 * After a conversion failure it tries to stringify a null reference instead; if that throws
	 * too, null is returned.
	 */
	public synchronized String object_to_string(org.omg.CORBA.Object ref)
	{
		String string;
		string = null;
	if (m_ORB != null)
	{
		try
		{
		string = m_ORB.object_to_string(ref);
		}
		catch (Exception e)
		{
			if (m_diagnostic != 0) System.out.println("OrbInit.string_from_object failed");
			try
			{
			string = m_ORB.object_to_string(null);
			}
			catch (Exception e1)
			{
			}			
		}
	}
	else
	{
		System.out.println("OrbInit::string_from_object failed, ORB not initialized");
		try
		{
		string = m_ORB.object_to_string(null);
		}
		catch (Exception e1)
		{
		}
	}
		return (string);
	}
	/**
	 * Returns true on failure. The reference initServer adds is given back at once, so this call
	 * is not counted as a holder. With wait set, it pauses on m_agent until run() broadcasts after
	 * ORB.run returns.
	 */
	public boolean run(boolean wait)
	{
		if (initServer(null, 0))
		return(true);
		m_count--;
		if (m_agent_active && (m_state & PGC_RunActive) == 0)
		{
		m_agent.signal();
		while (m_agent_active && (m_state & PGC_RunActive) == 0)
		Thread.yield();
		}
		if (!m_agent_active)
		return(true);
		if (wait)
		m_agent.pause();
		return(false);
	}
}
