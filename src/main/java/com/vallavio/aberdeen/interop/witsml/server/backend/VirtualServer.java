/*
 * Describes one virtual server that StoreObject resolves by vsid. It exposes descriptive settings,
 * a capability container that decides which store functions and object types are allowed, and a
 * responder per object type that carries out the request.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

public interface VirtualServer {
	public String getDescription() throws Exception;
	public void setDescription(String desc) throws Exception;
	public String getUrl() throws Exception;
	public void setUrl(String url) throws Exception;
	public String getStoreUrl() ;
	public void setStoreUrl(String url);
	public String getName() throws Exception;
	public void setName(String name) throws Exception;
	public boolean isEnabled() throws Exception;
	public void setEnabled(boolean enabled) throws Exception;
	public ServerCapabilityContainer getCapabilityObject() throws Exception;
	public void setCapabilityObject(ServerCapabilityContainer scc) throws Exception;
	public ServerCapabilityContainer getDefaultCapabilityObject() throws WITSMLServerException;
	public String getVsid() throws Exception;
	public void setVsid(String vsid) throws Exception;
	/**
	 * StoreObject passes the raw object-type string from the request here, but only after
	 * confirming that the type is listed for the requested function.
	 */
	public ObjectResponder getObjectResponder(String type) throws WITSMLServerException;
	public void purgeCache();
	public Long getId();
	public void setId(Long id);
	public void startup() throws WITSMLServerException;
	public void shutdown() throws WITSMLServerException;
}
