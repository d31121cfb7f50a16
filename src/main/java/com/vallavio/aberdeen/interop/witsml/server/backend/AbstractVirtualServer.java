/*
 * Common base for virtual servers: it holds a URL, a vsid taken from that URL's query string, an
 * enabled flag, a store URL, an ordinal id and a capability container that carries the name and
 * description. Constructors fill the capability container from getDefaultCapabilityObject, which
 * subclasses extend by calling super and adding functions. The static factory newVirtualServer
 * chooses one of three subclasses by exact class name. The startup and shutdown hooks do nothing
 * here, and purgeCache drops cached responders keyed by the id.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ResponderCache;

import java.io.Serializable;
import java.net.URL;
import java.rmi.Remote;
import java.util.StringTokenizer;

public abstract class AbstractVirtualServer 
		implements VirtualServer, Remote, Serializable, Comparable {

	
	private static final long serialVersionUID = 1128478637784560437L;

	private String url = null;
	
	protected String storeUrl = null;
	
	/**
	 * Reset to null whenever setStoreUrl runs.
	 */
	protected String cache_tostring = null;
	
	private boolean enabled = true;
	
	private ServerCapabilityContainer capabilityObject = null;
	
	private String vsid = null;
	
	// provides an ordinal identity for this virtual server
	private Long id = null;

	/**
	 * getDefaultCapabilityObject can be overridden, so a subclass version runs here before that
	 * subclass's own instance fields are initialised.
	 */
	public AbstractVirtualServer(String name, String description) throws Exception {
		super();
		
		ServerCapabilityContainer cap = getDefaultCapabilityObject();
		
		// A null name or description keeps the default value from the capability object.
		if (name != null) cap.setName(name);
		if (description != null) cap.setDescription(description);
		
		setCapabilityObject(cap);
	}
	
	public AbstractVirtualServer() throws Exception {
		setCapabilityObject(getDefaultCapabilityObject());
	}
	
	public String getDescription() throws Exception{
		return getCapabilityObject().getDescription();
	}
	
	public void setDescription(String description) throws Exception {
		this.getCapabilityObject().setDescription(description);
	}
	
	public String getUrl() throws Exception{
		return this.url;
	}
	
	public void setUrl(String url) throws Exception{
		this.url = url;
		// The url field is already stored, so it is kept even when parsing fails; a URL without a
		// query makes getQuery return null, the tokenizer throws, and vsid is left unchanged.
		try{
			URL objUrl = new URL(url);
			// Splits on the ampersands between query parameters. For "...?vsid=ws1" the token
			// is "vsid=ws1" and vsid becomes "ws1".
			StringTokenizer tokener = new StringTokenizer(objUrl.getQuery(), "&");
			while (tokener.hasMoreTokens()){
				String token = tokener.nextToken();
				if (token.startsWith("vsid=")){
					// Skips the five characters of "vsid="; only the first matching parameter is
					// used.
					vsid = token.substring(5);
					break;
				}
			}
		}catch (Exception e){
			//don't worry it can be set in the virtual server element itself.
		}
	}
	
	public String getName() throws Exception{
		return getCapabilityObject().getName();

	}
	
	public void setName(String name) throws Exception{
		getCapabilityObject().setName(name);
	}
	
	public boolean isEnabled() throws Exception{
		return this.enabled;
	}
	
	public void setEnabled(boolean b) throws Exception{
		this.enabled=b;
	}
	
	public ServerCapabilityContainer getCapabilityObject() throws Exception{
		return capabilityObject;
	}
	
	public void setCapabilityObject(ServerCapabilityContainer capabilityObject) throws Exception{
		this.capabilityObject = capabilityObject;
	}
	
	/**
	 * Name is required and a blank description becomes the name; classname must equal a subclass's
	 * fully qualified name exactly, so a bare "WdsVirtualServer" is rejected.
	 */
	public final static VirtualServer newVirtualServer(String name, String description, String classname) throws Exception{
		
		if (name == null) throw new Exception("A Virtual Server requires a name");
		if (classname == null || classname.trim().length() == 0) throw new Exception("A classname for a VirtualServer subclass must be supplied");
		if (description == null || description.trim().length() == 0) description = name;

		if (classname.equals(WdsVirtualServer.class.getName())) {
			return new WdsVirtualServer(name, description);
		} else if (classname.equals(IdeasVirtualServer.class.getName())) {
			return new IdeasVirtualServer(name, description);
		} else if (classname.equals(DataProducerVirtualServer.class.getName())) {
			return new DataProducerVirtualServer(name, description);
		}
		
		throw new Exception("No supporting virtual servers were found");
	}
	
	@Override
	public String toString(){
		try {
			return getName();
		} catch (Exception e) {
			return super.toString();
		}
	}

	public String getVsid() throws Exception {
		return vsid;
	}

	public void setVsid(String vsid) throws Exception {
		this.vsid = vsid;
	}
	
	public void purgeCache() {
		try{
			// Responders are cached per id, so this clears only this server's entries; any failure
			// is ignored.
			ResponderCache.purgeResponders(this.getId());
		} catch ( Exception e ) {
			// ok to ignore anything from here
		}
	}
	/**
	 * Builds a fresh container with fixed identity fields and three functions, of which only
	 * GetCap lists an object; a failure while adding functions is wrapped in a
	 * WITSMLServerException.
	 */
	public ServerCapabilityContainer getDefaultCapabilityObject() 
								throws WITSMLServerException{
		ServerCapabilityContainer cap = new ServerCapabilityContainer();
		cap.setName("PG_WITSML");
		cap.setDescription("Paradigm WITSML Server");
		cap.setVendor("Paradigm");
		cap.setVersion("1.0");
		cap.setAPIVersion("1.3.1"); // API Version
		cap.setSchemaVersion(WITSMLContext.VERSION_1_3_1.toString());
		cap.setContactName("Paradigm Sysdrill");
		cap.setContactEmail("support@vendor.example");
		cap.setContactPhone("+00 (0)0000 000000");
		
		//add function list
		try{
			CapFunction capFunc;
			
			//GetCap should support returing "<capServer/>"
			capFunc = new CapFunction("GetCap");
			capFunc.addObject("capServer");
			cap.addFunction(capFunc);
			cap.addFunction(new CapFunction("GetBaseMsg"));
			cap.addFunction(new CapFunction("GetVersion"));
		}catch (Exception e){
			throw new WITSMLServerException((short) -999, e);
		}
		
		return cap;
	}
	
	public String getStoreUrl() {
		return storeUrl;
	}

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
		this.cache_tostring = null;
	}
	
	/**
	 * @return the id
	 */
	public final Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public final void setId(Long id) {
		this.id = id;
	}
	
	// default lifecycle hooks do nothing; subclasses override as needed
	public void startup() throws WITSMLServerException{}
	public void shutdown() throws WITSMLServerException{}
	
	/**
	 * Ordering follows hashCode, so it is unrelated to name or id unless a subclass overrides
	 * hashCode.
	 */
	public int compareTo(Object o){
		return hashCode() - o.hashCode();
	}

}
