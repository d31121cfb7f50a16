/*
 * Starts a WITSML server process and keeps it running until asked to stop. main loads a properties
 * file into the system properties, starts licensing and must acquire a licence before it
 * constructs the server. The constructor then brings up, in order, a broadcast network responder,
 * the virtual server manager, an RMI registry, the management and store remote objects and the
 * unit manager, and finally starts a control thread. Any failure on that path calls quit, which
 * tears down whatever exists and exits the JVM. The control thread polls the management object
 * once a second and calls quit when it reports a stop request.
 */
package com.vallavio.aberdeen.interop.witsml.server;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.WITSMLSubscription.hub.RealtimeHub;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.units.css.CSSException;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementObject;
import com.vallavio.aberdeen.interop.witsml.server.backend.StoreObject;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServerManager;
import com.vallavio.aberdeen.net.broadcast.BroadcastServer;
import com.vallavio.aberdeen.security.PGLicConsole;
import com.vallavio.aberdeen.security.PGLicw;

import java.io.FileInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;

import org.apache.log4j.Level;

/**
 * Starts the WITSML server: network responder, virtual server manager and the
 * RMI management and store objects.
 */
public class WitsmlServer implements Runnable, Serializable{

	private static final long serialVersionUID = 3688505489357289521L;

	/**
	 * The management port is used only by the network responder and can be overridden by a system
	 * property; the registry port is fixed.
	 */
	public static final int DEFAULT_MANAGEMENT_PORT  = 22000;
	public static final int DEFAULT_REGISTRY_PORT = 22001;
	public static final String NAME = "Paradigm WITSML Server";
	
	private String url_base=null;
	private String url_axis_path="/axis/services/StoreSoapPort";
	private int url_port_default=8080;
	private BroadcastServer pinger=null;
	private VirtualServerManager virtualServerManager = null;
	private ManagementObject managementObject = null;
	private StoreObject storeObject = null;
	// This thread (run() method) waits for a stop request and then shuts the server down
	private Thread controlThread = null;
	/**
	 * Set by quit and read by the control loop in run; once true the loop ends.
	 */
	private boolean hadenough = false;
	// the hostname should be present
	private String hostname = null;
	
	private static final String PROPERTIES_FILE = "WitsmlServer.properties";
	
	public WitsmlServer() {
		System.setProperty("com.vallavio.aberdeen.ApplicationName",NAME);
		System.setProperty("com.vallavio.aberdeen.ApplicationVersion","v1.0.0");
		
		
		try {
			hostname = InetAddress.getLocalHost().getHostName();
			url_base="http://" + hostname + ":" + url_port_default + url_axis_path;
			int simnet_number = -1;
			
			// start up the ping server first
			int port; 
			// A value that does not parse, such as "abc", falls back to the default of 22000
			// instead of failing startup.
			if (System.getProperty("witsml.server.management.port") != null){
				try{
					port = Integer.parseInt(System.getProperty("witsml.server.management.port"));
				} catch (Exception e){
					port = WitsmlServer.DEFAULT_MANAGEMENT_PORT;
				} 
			} else {
				port = WitsmlServer.DEFAULT_MANAGEMENT_PORT;
			}
			pinger = new BroadcastServer("Witsml Server Network Responder", port);
			pinger.startup();
			System.out.println("--> started network responder");
			
			try {
				virtualServerManager = new VirtualServerManager(url_base);
				System.out.println("--> started virtual server manager");
			} catch (Exception e) {
				System.out.println("Unable to create Virtual Server Manager");
				// quit ends with System.exit, so the return is reached only if the exit does not
				// happen.
				quit();
				return;
			}
			
			// start registry
			try {
				// If creation fails, for example because a registry already listens on that port,
				// startup carries on and the rebinds below go to whatever registry answers there.
				LocateRegistry.createRegistry(DEFAULT_REGISTRY_PORT);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			// start up the master object in the registry next 
			managementObject = new ManagementObject(virtualServerManager);
			managementObject.setBaseURL(url_base);
			try {
				// Binds under "//host1:22001/ManagementObject" for host "host1"; rebind replaces
				// any existing binding with that name.
				Naming.rebind("//" + hostname + ":" + Integer.toString(DEFAULT_REGISTRY_PORT) + "/ManagementObject", managementObject);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new Exception("Failed to bind management object. Is the rmiregistry started?\n\ttry: CLASSPATH=<java workspace path> $JAVA_HOME/bin/rmiregistry", e);
			}
			System.out.println("--> started and registered remote management object");
			
			storeObject = new StoreObject(virtualServerManager);
			try {
				Naming.rebind("//" + hostname + ":" + Integer.toString(DEFAULT_REGISTRY_PORT) + "/StoreObject", storeObject);
			} catch (Exception e) {
				throw new Exception("Failed to bind store object. Is the rmiregistry started?\n\ttry: CLASSPATH=<java workspace path> $JAVA_HOME/bin/rmiregistry");
			}
			System.out.println("--> started and registered remote store object");
			
			try{
				// The returned manager is discarded; the call only checks that a manager can be
				// obtained, and a CSSException becomes a startup failure.
				UnitManager.getManager();
			} catch (CSSException e){
				throw new Exception("Failed to open a CSS connection",e);
			}
			
			// The control thread is started last, so it runs only when every earlier step
			// succeeded.
			controlThread = new Thread(this);
			controlThread.start();
			
		} catch (Exception e) {
			// Prints the message, or the stack trace when there is none, and then quits, so the
			// process exits with status 0 even here.
			if (e.getMessage() != null)
				System.out.println("--> Error: " + e.getMessage());
			else
				e.printStackTrace();
			quit();
		}
		
	}
	public static void main(String a[]) {
		System.setProperty("com.vallavio.aberdeen.ApplicationName","PGWITSMLServer");
		System.setProperty("com.vallavio.aberdeen.ApplicationVersion","v1.0.0");
		
		//reads initial properties from a file
    	Properties initialProps = System.getProperties();
    	try{
    		initialProps.load(new FileInputStream(PROPERTIES_FILE));
    	} catch (Exception e){
    		e.printStackTrace(System.err);
    	}
    	
    	//start licencing at this point
    	try{
			// If the licence libraries cannot start, the process exits with -1 before any server
			// component is created.
			PGLicw.startup(a);
		} catch (Exception e){
			InteropLogger.logMessage(RealtimeHub.class, Level.FATAL,
					"Unable to load required licence libraries", null);
			System.exit(-1);
		}

		PGLicConsole cons = new PGLicConsole();
		// The server is built only if the console reports a licence; otherwise the process exits
		// with -1.
		if (! cons.showConsole("WitsmlServer",
				"v1.0.0",
				"IDEAS_WITSML_SERVER",
				"1.00",
				true, true)){
			System.out.println("--> failed to acquire license");
			InteropLogger.logMessage(RealtimeHub.class, Level.FATAL,
					"Failed to acquire licence", null);
			System.exit(-1);
		} else {
			System.out.println("--> acquired license");
			InteropLogger.logMessage(RealtimeHub.class, Level.INFO,
					"Licence acquired successfully", null);
		}
		//go
		try {
			// The instance is not kept here; the control thread started by the constructor holds a
			// reference to it.
			new WitsmlServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Each step checks for null, so quit also works after a partial startup; errors from unbinding
	 * or manager shutdown are ignored, and the method always ends the JVM with status 0.
	 */
	public void quit() {
			
		if (pinger != null) {
			pinger.shutdown();
			System.out.println("<--- shutdown network responder");
		}
		
		if (managementObject != null) {
			try {Naming.unbind("//" + hostname + "/ManagementObject");System.out.println("<--- unbound ManagementObject");} catch (Exception e) {}
		}
		
		if (virtualServerManager != null) {
			try {virtualServerManager.shutdown();} catch (Exception e) {}
		}
		
		hadenough = true;
		System.out.println("<--- Exit");
		System.exit(0);
	}
	
	/**
	 * Throws when startup failed before the manager was created.
	 */
	public VirtualServerManager getVirtualServerManager() throws Exception{
		if (virtualServerManager==null){
			throw new Exception("No virtual server manager has been started");
		}
		return virtualServerManager;
	}

	/**
	 * The starting point for the thread. After calling
	 * start(), the thread begins execution at this method.
	 */
	public void run() {
		try {
			// Checks once per second; the loop ends either when hadenough is set or when the
			// management object reports a stop request, and both paths end in quit.
			while(!hadenough) {
				Thread.sleep(1000);
				
				if (managementObject != null && managementObject.stopRequestReceived())
					break;
				
			}
			this.quit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getBaseUrl() {
		return url_base;
	}
	
}
