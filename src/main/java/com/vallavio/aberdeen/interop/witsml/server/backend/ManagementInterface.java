/*
 * Remote management API for a WITSML server, callable over Java RMI because it extends Remote. It
 * lists, adds, removes, modifies, enables and disables virtual servers, sets their capability
 * objects and data producers, purges their cached responders, reports the base URL and requests
 * shutdown. Every method declares Exception, so remote callers must handle both RMI failures and
 * errors raised on the server side.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;

import java.rmi.Remote;
import java.util.List;

public interface ManagementInterface extends Remote {
	
	public VirtualServer[] listVirtualServers() throws Exception;
	public void addVirtualServer(VirtualServer hs) throws Exception;
	public void removeVirtualServer(VirtualServer hs) throws Exception;
	public VirtualServer modifyVirtualServer(VirtualServer hs) throws Exception;
	public void enableVirtualServer(VirtualServer hs) throws Exception;
	public void disableVirtualServer(VirtualServer hs) throws Exception;
	public boolean isVirtualServerEnabled(VirtualServer hs) throws Exception;
	public void setCapabilityObject(VirtualServer hs, ServerCapabilityContainer cs) throws Exception;
	public void setDataProducers(DataProducerVirtualServer dpvs, List<DataProducer> aList) throws Exception;
	public void shutdownWitsmlServer() throws Exception;
	public String getBaseURL() throws Exception;
	public void purgeCachedResponders(VirtualServer hs) throws Exception;

}
