package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ResponderCache;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas.TrajectoryResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas.WellResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas.WellboreResponder;

import java.net.URI;

/**
 * Virtual server for three WITSML objects. Each object gets one responder, built from the store
 * URL and cached under this server's id.
 */
public class IdeasVirtualServer extends AbstractVirtualServer {

	private static final long serialVersionUID = -8088451153889283137L;

	// Operations handled on the supported WITSML objects.
	private static final String[] FUNCTION_NAMES = { "AddToStore", "GetFromStore", "DeleteFromStore" };

	// WITSML objects supported by this server, each served by its own responder.
	private static final String[] OBJECT_NAMES = { "well", "wellbore", "trajectory" };
	
	public IdeasVirtualServer(String aName, String aDescription) throws Exception {
		
		// Pass on to superclass for initalisation
		super(aName, aDescription);
	}

	public IdeasVirtualServer() throws Exception {
		super();
	}
	
	/**
	 * Appends "(host:port)" from the store URL to the superclass text, e.g. "... (dbhost:1234)".
	 * The result is worked out once and kept in cache_tostring. If parsing fails nothing is
	 * cached, so the next call tries again.
	 */
	public String toString() {
		if (this.storeUrl == null) {
			return super.toString();
		} else {
			if (cache_tostring == null) {
				try {
					// Extract hostname and port number from the storeURL
					IdeasConnectionData data = new IdeasConnectionData(new URI(storeUrl));
					String hostName = data.getHostName();
					int portNumber = data.getPortNumber();
					
					// Append to superclass toString()
					cache_tostring = super.toString() + " " + "(" + hostName + ":" + portNumber + ")";
				} catch (Exception ignore) {}
			}
			return cache_tostring;
		}
	}

	/**
	 * Names are matched exactly and case-sensitively. A null name raises -101. A failure while
	 * finding or building a responder raises -901 with the cause attached. A name with no
	 * responder, such as "log", raises -1001.
	 */
	public ObjectResponder getObjectResponder(String aWitsmlObject) throws WITSMLServerException {
		
		// Basic null check
		if (aWitsmlObject == null) { throw new WITSMLServerException((short) -101); }
		
		// Initialise return responder as nothing
		ObjectResponder responder = null;
		
		try {

			// Locate the named responder
			if (aWitsmlObject.equals("well")) {
				
				// Attempt to locate a well responder in the cache
				responder = ResponderCache.findResponder(getId(), WellResponder.class);

				// If none previously created, create one now.  Cache responders until unload/shutdown
				if (responder == null) {
					// Cached under getId(), so each virtual server keeps its own instance and
					// later calls reuse it.
					responder = new WellResponder(getStoreUrl());
					ResponderCache.cacheResponder(getId(), responder);
				}
				
			} else if (aWitsmlObject.equals("wellbore")) {
				
				// Attempt to locate a wellbore responder in the cache
				responder = ResponderCache.findResponder(getId(), WellboreResponder.class);

				// If none previously created, create one now.  Cache responders until unload/shutdown
				if (responder == null) {
					responder = new WellboreResponder(getStoreUrl());
					ResponderCache.cacheResponder(getId(), responder);
				}
				
			} else if (aWitsmlObject.equals("trajectory")) {
				
				// Attempt to locate a trajectory responder in the cache
				responder = ResponderCache.findResponder(getId(), TrajectoryResponder.class);

				// If none previously created, create one now.  Cache responders until unload/shutdown
				if (responder == null) {
					responder = new TrajectoryResponder(getStoreUrl());
					ResponderCache.cacheResponder(getId(), responder);
				}
				
			}

		} catch (Exception x) { throw new WITSMLServerException((short) -901, x); }
		
		if (responder == null) {
			throw new WITSMLServerException((short) -1001);
		} else {
			return responder;
		}

	}

	/**
	 * Adds AddToStore, GetFromStore and DeleteFromStore to the inherited capabilities. AddToStore
	 * lists wellbore and trajectory. The other two list well, wellbore and trajectory.
	 */
	public ServerCapabilityContainer getDefaultCapabilityObject() throws WITSMLServerException {
		
		// Obtain superclass structure and modify with object-specific values
		ServerCapabilityContainer tmp = super.getDefaultCapabilityObject();

		try {

			// Add the supported query functions to the structure
			for (int i = 0; i < FUNCTION_NAMES.length; i++) {
				CapFunction cf = new CapFunction(FUNCTION_NAMES[i]);
				for (int j = 0; j < OBJECT_NAMES.length; j++) {
					// Only the AddToStore/well pair is skipped, so well is not advertised for
					// adding.
					if ((! FUNCTION_NAMES[i].equals("AddToStore")) || (! OBJECT_NAMES[j].equals("well"))) {
						cf.addObject(OBJECT_NAMES[j]);
					}
				}
				tmp.addFunction(cf);
			}

		} catch (Exception x) {
			// Covers any failure from CapFunction or addFunction, including a function that is
			// already present in the inherited structure.
			throw new WITSMLServerException((short) -999, x);
		}
		
		return tmp;
		
	}

}
