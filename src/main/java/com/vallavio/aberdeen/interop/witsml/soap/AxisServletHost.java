/*
 * Starts an embedded Jetty server that serves the web application found on the class path under
 * axis, at context path /axis. start does all the setup and returns a running server. main only
 * parses the arguments, prints the server URI and waits.
 */
package com.vallavio.aberdeen.interop.witsml.soap;

import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The servlet container of the SOAP store: runs the /axis web application (WEB-INF/web.xml and
 * server-config.wsdd on the class path under "axis") in Jetty, so WITSML clients reach
 * StoreSoapBindingImpl at http://host:8080/axis/services/StoreSoapPort?vsid=N. The store itself
 * is the WitsmlServer program, reached over RMI.
 * <p>
 * Arguments: [port [host]]; port 8080 and every interface by default.
 */
public class AxisServletHost {

	public static final int DEFAULT_PORT = 8080;

	public static final String CONTEXT_PATH = "/axis";

	/**
	 * Starts the container and returns it running. A null host listens on every interface; port 0
	 * picks a free port.
	 */
	public static Server start(String host, int port) throws Exception {
		Server server = new Server(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
		// Looked up on the class path, so the web application must be packaged there. Its external
		// form becomes the Jetty resource base.
		URL webapp = AxisServletHost.class.getResource("/axis");
		WebAppContext context = new WebAppContext();
		context.setContextPath(CONTEXT_PATH);
		context.setResourceBase(webapp.toExternalForm());
		// Classes are loaded from the host's class path before the web application's own, so host
		// and servlets share one copy of each class.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric port makes parseInt throw NumberFormatException before anything starts.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String host = args.length > 1 ? args[1] : null;
		Server server = start(host, port);
		System.out.println("--> SOAP store listening on " + server.getURI());
		// join blocks the main thread until the server stops.
		server.join();
	}
}
