/*
 * Starts the PNS server process: it merges the properties file into the System properties, creates
 * the ORB, activates a study-manager servant on the root POA and a monitor servant on a child POA,
 * and keeps both stringified references. It then starts a UDP announcer thread and blocks in
 * orb.run(). The announcer answers "CLT: " discovery datagrams with the host name and the study
 * IOR. A static singleton and a static monitor give the servants access to host data, the ORB, the
 * base directory and the monitor. Order matters: studyIOR exists before the announcer starts, and
 * hostName and hostIP are filled in only by the announcer thread.
 */
package com.vallavio.aberdeen.pnsserver;

import com.vallavio.MON.DBSMonitor;
import com.vallavio.MON.DBSMonitorHelper;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.PNS.PNSStudyHelper;

import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ThreadPolicyValue;

/**
 * Runnable so that run(), the UDP announcer loop, can be started on its own thread by the
 * constructor.
 */
public class PnsServer implements Runnable
{
    /** name of properties filename to search for */
    private static final String PROPERTIES_FILE = "PnsServer.properties";

    /** single and only PnsServer instance */
    private static PnsServer singleton = null;

    /** monitor manager for the PNS server */
    private static PnsMonitorManager monitor = null;

    /** the ORB of the PNS Server */
    private ORB orb = null;

    /** the root POA of the application */
    private POA rootpoa = null;

    /** hostname of this server */
    private String hostName = null;

    /** IP address of this server */
    private String hostIP = null;

    /** Study manager instance associated with the PnsServer */
    private PnsStudyManager studyManager = null;

    /** study manager IOR string */
    private String studyIOR = null;

    /** monitor manager IOR string */
    private String monitorIOR = null;

    /** base directory parameter & system property */
    private String baseDir = null;

    /**
     * Does not return until the ORB shuts down, because orb.run() blocks at the end. Failures
     * while setting up the POAs or servants are rethrown to the caller. A second instance, or a
     * missing classpath properties file, ends the JVM instead.
     */
    public PnsServer() throws Exception
    {
        // initialize the singleton -- there can only be one
        if ( singleton != null )
        {
            // A second construction ends the whole JVM with status -1 rather than throwing.
            System.err.println("PnsServer instance already exists");
            System.exit(-1);
        }
        // Assigned before any servant is created, so getPnsServer() returns this instance during
        // the rest of construction.
        singleton = this;

	// Load in the PNS properties
	loadProperties();

	// Get the base directory
        baseDir = System.getProperty("user.dir");
        // The JVM normally sets user.dir, so this exit guards only against an absent property.
        if ( baseDir == null )
        {
            System.err.println("Cannot determine base directory");
            System.exit(-1);
        }

        // create and initialize the ORB
        orb = ORB.init(new String [] {"-ORBInitialPort", "5100"}, null);

	// Get a reference to the root POA
        try
        {
            // Activating the root POA's manager lets it dispatch requests once orb.run() starts.
            rootpoa =
                POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

	    // Activate the POA manager
            rootpoa.the_POAManager().activate();
        }
        catch (Exception e)
        {
            System.err.println("Failed to get the RootPOA");
            throw e;
        }

	// Create the PNS Study manager servant and activate it
        try
        {
            // The root POA activates the servant implicitly on servant_to_reference. The
            // stringified IOR is what the announcer sends to clients.
            studyManager = new PnsStudyManager(this);
            PNSStudy studyRef =
				PNSStudyHelper.narrow(rootpoa.servant_to_reference(studyManager));
	        studyIOR = orb.object_to_string(studyRef);
        }
        catch (Exception e)
        {
            System.err.println("Failed to startup the PNSStudyManager");
	        throw e;
        }

	// Create the Application monitor manager servant and activate it
        try
        {
            // These seven policies (transient lifespan, ORB threading, implicit activation, active
            // object map only, retained servants, system ids, unique ids) let servant_to_reference
            // below activate the monitor without an explicit activate_object call.
            Policy[] policys = new Policy[7];
            policys[0] =
			rootpoa.create_lifespan_policy(LifespanPolicyValue.TRANSIENT);
            policys[1] = rootpoa.create_thread_policy(
			    			ThreadPolicyValue.ORB_CTRL_MODEL);
            policys[2] = rootpoa.create_implicit_activation_policy(
							ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION);
            policys[3] = rootpoa.create_request_processing_policy(
							RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY);
            policys[4] = rootpoa.create_servant_retention_policy(
							ServantRetentionPolicyValue.RETAIN);
            policys[5] = rootpoa.create_id_assignment_policy(
							IdAssignmentPolicyValue.SYSTEM_ID);
            policys[6] = rootpoa.create_id_uniqueness_policy(
							IdUniquenessPolicyValue.UNIQUE_ID);
            // The child POA is given the root POA's manager, so the activate call on the next line
            // acts on that same shared manager.
            POA mymonitorpoa = rootpoa.create_POA("MonitorPOA",	// name of child POA
										 rootpoa.the_POAManager(), // the POA manager
										 policys);
            mymonitorpoa.the_POAManager().activate();
			// Kept in a static field so that getMonitor() works without an instance, which
			// openStudy in PnsStudyManager relies on.
			monitor = new PnsMonitorManager();
			DBSMonitor monitorRef =
					DBSMonitorHelper.narrow(mymonitorpoa.servant_to_reference(monitor));
	        monitorIOR = orb.object_to_string(monitorRef);
        }
        catch (Exception e)
        {
            System.err.println("Failed to startup the PNSMonitorManager");
	        throw e;
        }

	// Get the IP specific information and start up the service listener
        new Thread(this, "PNS Announcer").start();

	// Launch the ORB
        orb.run();
    }

    /**
     * Opens a UDP socket on the PNS_SERVER_PORT property (default 5101), which may come from
     * PnsServer.properties because loadProperties merges it into the System properties. It records
     * the local host name and IP, then answers each "CLT: " datagram with "OBJ: <host> <study
     * IOR>\n". A failure to open the socket or to receive shuts down the ORB, so orb.run() returns
     * and the constructor finishes. A failure while handling one message is only logged.
     */
    public void run()
    {
	   // Requests longer than 100 bytes are cut to their first 100 bytes by the receive, which
	   // leaves the "CLT: " prefix check unaffected.
	   final int BUFFER_SIZE = 100;
       DatagramSocket socket = null;
	   DatagramPacket packet = null;
       StringBuffer buffer;

        // Connect to the socket for incomming requests (port setting PNS_SERVER_PORT, default 5101)
        int port = Integer.getInteger("PNS_SERVER_PORT", 5101);
        try
        {
            // The host name and IP are set here only, so getHostName() and getHostIP() return null
            // until this thread has run.
            socket = new DatagramSocket(port);

	    InetAddress hostAddr = InetAddress.getLocalHost();
	    hostName = hostAddr.getHostName();
	    hostIP = hostAddr.getHostAddress();
        }
        catch ( Exception e )
        {
            System.err.println("Failed to connect to PNS PORT: " + port);
            e.printStackTrace(System.err);
            // shutdown(false) does not wait for pending requests to finish; it makes orb.run() in
            // the constructor return.
            orb.shutdown(false);
            return;
        }

	for ( ;; )
	{
		try
		{
			// Wait for a message from a client
			packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
			// Blocks until a datagram arrives. A fresh packet each time resets the length to the
			// full buffer.
			socket.receive(packet);

			try
			{
				// try to make a string out of the message
				String inbuf = new String(packet.getData(), 0, packet.getLength());
				// The bytes are decoded with the platform default charset. Datagrams without the
				// "CLT: " prefix get no reply.
				System.err.println("Read for client: " + inbuf);

				// If this is a pns discovery request then respond
				if ( inbuf.startsWith("CLT: ") )
				{
					// if this is a PNS client looking for a server then reply
					buffer = new StringBuffer();
					// For host "pns1" the reply reads "OBJ: pns1 IOR:...\n", followed by the
					// stringified study reference.
					buffer.append("OBJ: ");

					// List the Pns Study Name Server IOR
					buffer.append(this.getHostName());
					buffer.append(' ');
					buffer.append(this.getPnsStudyIOR());
					buffer.append('\n');

					// Create the outgoing packet
					packet.setData(buffer.toString().getBytes());

					// The packet still holds the sender's address and port from receive, so the
					// reply goes back to the requester.
					socket.send(packet);
				}
			}
			catch ( Exception e )
			{
				System.err.println("Error handling a client connection.");
				e.printStackTrace(System.err);
			}
		}
		catch ( Exception e )
		{
			System.err.println("Error waiting for a client connection.");
			e.printStackTrace();
			// An error on receive is fatal: it stops the ORB and ends the loop, and with it the
			// server.
			orb.shutdown(false);
			break;
		}
	}
    }

    /**
     * Command-line arguments are not used; the ORB always gets "-ORBInitialPort 5100". The call
     * blocks for the life of the server.
     */
    public static void main(String [] args)
    {
        try
        {
            new PnsServer();
        }
        catch ( Exception e )
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Returns the HostName for this server.
     * @return the host name of this server.
     */

    public final String getHostName() { return hostName; }

    /**
     * Returns the IP Address this server.
     * @return the IP address of this server.
     */

    public final String getHostIP() { return hostIP; }

    /**
     * Returns the Port Number this server.
     * @return the port number of this server as a String.
     */

    public final String getHostPort() { return Integer.toString(5068); }

    /**
     * Get the value of PnsStudyIOR.
     * @return value of PnsStudyIOR.
     */
    public final String getPnsStudyIOR()
    {
        // Set in the constructor before the announcer thread starts, so run() always sees a value
        // here.
        return studyIOR;
    }

    /**
     * Get the value of orb.
     * @return value of orb.
     */
    public final ORB getOrb()
    {
        return orb;
    }

    /**
     * Loads properties used by the PNS server into the System properties.
     * The method searches for a <CODE>PnsServer.properties</CODE> file
     * through java's resourceAsStream by interpreting the package structure.  This
     * also supports searching through a local filesystem.  NOTE: The filesystem
     * properties are stacked upon the resourceAsStream properties as a class
     * can place a local properties file in the class package directory or the
     * working directory where the server program is launched.  A missing
     * classpath properties file causes the server to exit.
     */

    private final void loadProperties()
    {
	Properties props = System.getProperties();

	// Try to locate and load the properties from the classpath first
	try
	{
	    // getResourceAsStream resolves the name relative to this class's package. If the resource
	    // is absent it returns null and load throws, which ends the JVM.
	    props.load(getClass().getResourceAsStream(PROPERTIES_FILE));
	}
	catch (Exception e)
	{
	    System.err.println("Failed to load the required system " +
			       "properties file");
	    System.exit(-1);
	}

	// Try the working directory to override default prefs
	try
	{
	    // Loaded second, so keys in a PnsServer.properties file in the working directory override
	    // the classpath values. A missing file is ignored.
	    props.load(new FileInputStream(PROPERTIES_FILE));
	}
	catch (Exception e)
	{
	    // Well if we can't find it then so be it
	}
    }

    /**
     * Provides access to the System property key value for the base directory.
     */

    public final String getBaseDir() { return baseDir; }

    /**
     * Provides a static method for global access to the PnsServer.
     */

    public static final PnsServer getPnsServer()
    {
        // Null until a PnsServer constructor has begun running.
        return singleton;
    }

    /**
     * Provides access to the root poa of the PnsServer.
     */

    public final POA getRootPOA() { return rootpoa; }

    /**
     * Get the value of MonitorIOR.
     * @return value of MonitorIOR.
     */
    public final String getMonitorIOR()
    {
        return monitorIOR;
    }

    /**
     * Provides global access to the PnsMonitor manager.
     */

    public static final PnsMonitorManager getMonitor() { return monitor; }

}
