package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ResponderCache;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds.LogResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds.WellResponder;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.wds.WellboreResponder;

import java.net.URI;

/**
 * WDS WITSML Server backend object
 */
public class WdsVirtualServer extends AbstractVirtualServer {
    private static final long serialVersionUID = 3847619298573149826L;

    /** a list of functions added to the default capabilities */
    private static final String FUNCTION_NAMES[] = {
        "AddToStore",
        "GetFromStore",
        "DeleteFromStore",
        "UpdateInStore",
    };

    /** a list of objects to support */
    private static final String OBJECT_NAMES[] = {
        "well",
        "wellbore",
        "log",
    };

    /**
     * Constructor
     * @throws Exception
     */
    public WdsVirtualServer()
    throws Exception
    {
        //
        // Standard constructor
        //
        super();
    }

    /**
     * Overriden constructor
     * @throws Exception
     */
    public WdsVirtualServer(String name, String description)
    throws Exception
    {
        //
        // Standard constructor
        //
        super(name, description);
    }

    /**
     * Dynamically create a nice toString() from members
     */
	@Override
	public String toString() {
	    //
	    // No store to describe
	    //
	    if (storeUrl == null) {
	        // Without a store URL, the base description is used.
	        return super.toString();
	    }

	    //
	    // Already have memory cache
	    //
	    if (cache_tostring != null) {
	        // Once a summary has been built, it is reused and not rebuilt.
	        return cache_tostring;
	    }

	    // If the URL cannot be parsed or has no study, cache_tostring stays unset and is returned
	    // as it is. The parse is tried again on the next call.
	    try {
	        //
	        // get connection
	        //
	        WDSConnectionData wds_connection_data = new WDSConnectionData(new URI(storeUrl));

	        //
	        // parse out host and study
	        //
	        String host = wds_connection_data.getHostName();
	        // The result reads as the base text followed by " (study@host)".
	        String study = wds_connection_data.getID().get("study").toString();

	        //
	        // Return summary
	        //
	        cache_tostring = super.toString() + " (" + study + "@" + host + ")";
	    }
	    catch (Exception ex) {
	        //
	        // Not a valid study
	        //
	        // do nothing
	    }
	    return cache_tostring;
	}

	/**
	 * Each responder type is reused from ResponderCache for this server's id and class, and
	 * created from the store URL only when none is found.
	 */
	public ObjectResponder getObjectResponder(String objectType)
	throws WITSMLServerException
	{
	    if (objectType == null) {
	        // A null type is rejected before any lookup.
	        throw new WITSMLServerException((short) -101);
	    }
	    ObjectResponder responder = null;
	    try {
		    //
	        // Check well first
		    //
	        if (objectType.equals("well")) {
	            responder = ResponderCache.findResponder(getId(), WellResponder.class);
	            if (responder == null) {
	                responder = new WellResponder(getStoreUrl());
		            ResponderCache.cacheResponder(getId(), responder);
	            }
	        }

	        //
	        // Wellbore objects next
	        //
            else if (objectType.equals("wellbore")) {
            	responder = ResponderCache.findResponder(getId(), WellboreResponder.class);
	            if (responder == null) {
		            responder = new WellboreResponder(getStoreUrl());
		            ResponderCache.cacheResponder(getId(), responder);
	            }
            }

            //
            // log objects if we can
            //
            else if (objectType.equals("log")) {
            	responder = ResponderCache.findResponder(getId(), LogResponder.class);
            	if (responder == null) {
		            responder = new LogResponder(getStoreUrl());
		            ResponderCache.cacheResponder(getId(), responder);
            	}
            }
	    }

	    //
	    // Failed to find or create the responder
	    //
	    catch (Exception ex) {
	        // Any failure while finding or creating a responder is wrapped, with its cause kept.
	        throw new WITSMLServerException((short) -901, ex);
	    }

	    //
	    // Nothing handles this type
	    //
	    if (responder == null) {
	        // Types other than well, wellbore and log end here; the match is case-sensitive.
	        throw new WITSMLServerException((short) -1001);
	    }
	    return responder;
	}

	/**
	 * Provide a default set of capabilities for this object type
	 * @return default set of capabilities
	 */
	@Override
	public ServerCapabilityContainer getDefaultCapabilityObject()
	throws WITSMLServerException
	{
	    ServerCapabilityContainer caps = super.getDefaultCapabilityObject();
	    try {
	        // Every function is declared for every object, 4 × 3 = 12 pairs, added to the base
	        // class defaults.
	        for (int ii = 0;ii < FUNCTION_NAMES.length;ii++) {
	            CapFunction func = new CapFunction(FUNCTION_NAMES[ii]);
	            for (int jj = 0;jj < OBJECT_NAMES.length;jj++) {
	                func.addObject(OBJECT_NAMES[jj]);
	            }
	            caps.addFunction(func);
	        }
	    } catch (Exception ex) {
	        throw new WITSMLServerException((short) -999, ex);
	    }
	    return caps;
	}

}
