package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

/**
 * Base for SOAP clients of a WITSML store or publisher. Construction asks the server for its
 * capabilities and sets the context from the API version they report; getInstance picks the Axis
 * implementation.
 */
public abstract class WITSMLSoap {
	// Common operation list
	public static final int UNKNOWN = -1;
	public static final int WMLP_GETCAP = 0;
	public static final int WMLP_SUBSCRIBE = 1;
	public static final int WMLS_GETFROMSTORE = 2;
	public static final int WMLS_GETCAP = 3;
	public static final int WMLS_ADDTOSTORE = 4;
	public static final int WMLS_UPDATEINSTORE = 5;
	public static final int WMLS_GETBASEMSG = 6;
	public static final int WMLS_DELETEFROMSTORE = 7;
	public static final int WMLS_GETVERSION = 8;
	
	/**
	 * Indexed by the operation constants above, so the order must match them. Both capability
	 * operations map to "GetCap", and UNKNOWN has no entry.
	 */
	public static String[] OPERATION_NAMES = { "GetCap", "Subscribe", "GetFromStore", "GetCap", "AddToStore", "UpdateInStore", "GetBaseMsg", "DeleteFromStore", "GetVersion" };
	
	public static final WITSMLContext DEFAULT_CONTEXT = WITSMLContext.VERSION_DEPRECATED;
	
	private static final int MAX_CALLS = 5;
	
	protected WITSMLContext context = null;
	protected URL endPoint = null;
	protected int timeout = 60000;
	// If this is a WITSMLPublish client
	protected boolean isWMLP = false;
	
	// WMLS_GetCap (Store)
	protected String wmlsCap = null;
	
	// WMLP_GetCap (Publisher)
	protected String wmlpCap = null;
	
	// Capabilities
	protected WITSMLDocumentPart capServer    = null; // And externally available for parsing
	protected HashMap<String, String> capServerObjects = null;
	protected WITSMLDocumentPart capPublisher = null;
	
	protected HashMap<Short, String> msgCache = new HashMap<Short, String>();
	
	// Holds the version string from the web interface
	protected String version; 
	
	protected boolean cacheCalls = false;
	private Vector<WITSMLSoapCall> callHistory = new Vector<WITSMLSoapCall>();
	
	 // Proxy information
    private ProxyData proxyData = null;
    
	
	protected WITSMLSoap(String endPoint, WITSMLContext context, boolean isWMLP) throws WITSMLSoapException {
		try {
			// An endpoint may carry a pgquery parameter block. A VERSION in it sets the starting
			// context; one getContext cannot read leaves the passed context in place.
			int paramsPos = endPoint.indexOf("pgquery");
			
			if(paramsPos != -1) {
				// Logic for nice extraction of parameters
				Map params = WITSMLConnectionData.extractQueryMap(endPoint.substring(paramsPos));
				if(params != null) {
					// Look for Version tag... 
					// (Normal query tags are parsed by the connection, not by the server
					String v = (String) params.get("VERSION");
					
					if(v != null) {
						// See if we can interpret this, if so we will populate the context
						try{ context = WITSMLContext.getContext(v); } catch(Exception ex) { };
					}
				}
				
				endPoint = endPoint.substring(0, paramsPos - 1);
			}
			
			this.endPoint = new URL(endPoint);
			
			String timeout = System.getProperty("com.vallavio.aberdeen.interop.witsml.WITSMLSoap.timeout");
			// The property is in seconds; values below 60 are ignored, keeping the 60000 ms
			// default. E.g. "120" gives 120000.
			if(timeout != null && Integer.parseInt(timeout) >= 60) {
				setTimeout(Integer.parseInt(timeout) * 1000); // seconds -> milliseconds...
			}
			
		} catch (MalformedURLException ex) {
			throw new WITSMLSoapException(ex.getMessage(), ex);
		}
		
		this.context = context; // Replaced by determineWitsmlVersion() while no caps are known
		this.isWMLP = isWMLP;
		
		// This calls the subclass getCap from within the constructor, before the subclass
		// constructor body has run, and makes construction a network call.
		if(capServer == null && capPublisher == null) determineWitsmlVersion();
	}
	
	/**
	 * When the capabilities yield no apiVers (an empty reply or an unexpected root element), the
	 * context falls back to DEFAULT_CONTEXT with an INFO log. An apiVers that getContext rejects
	 * throws WITSMLSoapException.
	 */
	protected void determineWitsmlVersion() throws WITSMLSoapException {		
		if(capServer == null && capPublisher == null) {
			// Ask the server for its capabilities
			String cap = getCap(isWMLP ? WMLP_GETCAP : WMLS_GETCAP);
			
			if(cap != null && cap.trim().length() > 0) {
				WITSMLDocumentPart caps = new DynamicWitsmlParser().parse(new InputSource(new StringReader(cap)));
				
				try {
					if("capServers".equals(caps.getName()) && caps.hasPart("capServer")) {
						setStoreCap(caps.getPart("capServer"));
				
					} else if("capPublishers".equals(caps.getName()) && caps.hasPart("capPublisher")) {
						setPublishCap(caps.getPart("capPublisher"));
					}
				} catch(Exception ex) {
					
				}
			}
			
			String version = null;
			
			if(capServer != null) {
				version = capServer.getAttribute("apiVers");
			} else if(capPublisher != null) {
				version = capPublisher.getAttribute("apiVers");
			}
			
			if(version == null || version.length() == 0) {
				InteropLogger.logMessage(WITSMLSoap.class, Level.INFO, "WARNING: No capabilities object returned from server: \nAssuming WITSML API version " + DEFAULT_CONTEXT.toString(), null);
				this.context = DEFAULT_CONTEXT;
			} else {
				// Reset context to match the version
				try {
					this.context = WITSMLContext.getContext(version);
				} catch(UnknownWITSMLVersionException ex) {
					throw new WITSMLSoapException(ex.getMessage(), ex);
				}
			}   
		}
	}
    
	public abstract String addToStore(String wml, String type) throws WITSMLSoapException;
	
	public abstract void deleteFromStore(String target, String type) throws WITSMLSoapException;
	
	public abstract String getBaseMsg(Short returnValueIn) throws WITSMLSoapException;
	
	public String getCap(int operation) throws WITSMLSoapException {
		return getCap(null, operation);
	}
	
	public abstract String getCap(String gcXmlIn, int operation) throws WITSMLSoapException;
	
	public abstract InputSource getFromStore(String targetType, String target, boolean verifyTarget) throws WITSMLSoapException;
	
	public abstract void updateInStore(String wml, String type) throws WITSMLSoapException;
	
	public abstract String getVersion() throws WITSMLSoapException;
	
	/* Used by the WITSMLPublish interface */
	public abstract String subscribe(String wml) throws WITSMLSoapException;
	
	public final WITSMLContext getContext() {
		return context;
	}
	
	public final WITSMLDocumentPart getStoreCap() {
		return capServer;
	};
	
	public final String getStoreName() throws WITSMLSoapException {
		if(capServer != null && capServer.hasPart("name")) {
			try{ return capServer.getPart("name").getTextdata(); } catch(Exception ex) { return null; }
		}
			
		return null;
	};
	
	/**
	 * Rebuilds the lookup set of "Operation.object" keys. A null argument leaves the set null, so
	 * supportsObjectForOperation returns false. An exception while reading functions keeps the
	 * keys gathered so far.
	 */
	public final void setStoreCap(WITSMLDocumentPart storeCap) {
		this.capServer = storeCap;
		
		if(capServerObjects != null) capServerObjects.clear();
		capServerObjects = null;
		
		// Construct the capServerObjects, allows quick searching
		if(this.capServer != null) {
			// If it is the first time, need to initialize
			if(capServerObjects == null) {
				capServerObjects = new HashMap<String, String>();
			}
			
			try {
				for(WITSMLDocumentPart func : this.capServer.getParts("function")) {
					String name = func.getAttribute("name");
					
					if(name != null) {
						// Trim off the prefix before the underscore, if there is one
						int pos = name.indexOf('_');
						// E.g. "WMLS_GetFromStore" becomes "GetFromStore", matching
						// OPERATION_NAMES.
						if(pos != -1) name = name.substring(pos + 1);
						
						if(func.hasPart("dataObject")) {
							for(WITSMLDocumentPart obj : func.getParts("dataObject")) {
								String key = name + "." + obj.getTextdata(); // e.g., GetFromStore.trajectory
								capServerObjects.put(key, key);
							}
						}
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	public final WITSMLDocumentPart getPublishCap() {
		return capPublisher;
	};
	
	public final void setPublishCap(WITSMLDocumentPart publishCap) {
		this.capPublisher = publishCap;
	}
	
	public final int getTimeout() {
		return timeout;
	}
	
	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	protected abstract WITSMLSoapException manageException(Exception ex) throws WITSMLSoapException;
	
	public final boolean getCacheCalls() {
		return cacheCalls;
	}
	
	public final void setCacheCalls(boolean cacheCalls) {
		this.cacheCalls = cacheCalls;
	}
	
	public final int getNumHistory() {
		return callHistory.size();
	}
	
	public final void clearHistory() {
		callHistory.clear();
	}
	
	public final WITSMLSoapCall getHistory(int i) {
		return callHistory.get(i);
	}

	protected final void cacheCall(WITSMLSoapCall call) {
		if(cacheCalls) {
			// Only recorded when cacheCalls is on. The history holds at most five calls, dropping
			// the oldest first.
			if(callHistory.size() == MAX_CALLS) callHistory.remove(0);
			callHistory.add(call);
		}
	}
	
	/**
	 * Checks the servercaps based on the OPERATION_NAMES list given above
	 *
	 * Returns true if the server officially supports the given operation-objectName combination.
	 * 
	 * @param operation - index into the OPERATION_NAMES list
	 * @param objectName - (singular) object name
	 * @return true if the store capabilities list the object for the operation
	 * @throws WITSMLSoapException
	 */
	public final boolean supportsObjectForOperation(int operation, String objectName) throws WITSMLSoapException {
		// operation must index OPERATION_NAMES (0 to 8); UNKNOWN throws
		// ArrayIndexOutOfBoundsException. Without store capabilities the answer is always false.
		if(capServerObjects != null) {
			// One trailing s in either case is removed, e.g. "wells" becomes "well"; the object
			// name must otherwise match the capability text exactly.
			if(objectName.toLowerCase().endsWith("s")) objectName = objectName.substring(0, objectName.length() - 1);
			return capServerObjects.get(OPERATION_NAMES[operation] + "." + objectName) != null;
		}
		
		return false;	
	}
	
	// ---------------------------------------------------------------
	// Static factory, Axis selector/agnostic factory

	public static WITSMLSoap getInstance(String endPoint) throws WITSMLSoapException {
		return getInstance(endPoint, null, false);
	}
	
	public static WITSMLSoap getInstance(String endPoint, WITSMLContext context) throws WITSMLSoapException {
		return getInstance(endPoint, context, false);
	}
	
	// Returns the Axis SOAP interface selected by the axisVersion system property
	public static WITSMLSoap getInstance(String endPoint, WITSMLContext context, boolean isWMLP) 
		throws WITSMLSoapException 
	{
		// Defaults to "1"; any value other than "1" or "2" throws.
		String axis = System.getProperty("com.vallavio.aberdeen.interop.witsml.WITSMLSoap.axisVersion", "1");
		
		if(axis.equals("1")) {
			return new AxisSoap(endPoint, context, isWMLP);
		} else if(axis.equals("2")) {
			return new Axis2Soap(endPoint, context, isWMLP);
		} 
		
		throw new WITSMLSoapException("Invalid Axis Version specified");
	}

	public ProxyData getProxyData() {
		return proxyData;
	}
	
	public void setProxyData(ProxyData proxyData) {
		this.proxyData = proxyData;
	}
}
