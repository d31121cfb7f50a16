/*
 * RMI-exported implementation of ManagementInterface. Each virtual server call is passed straight
 * to the VirtualServerManager given at construction, while the shutdown flag and base URL are held
 * in this object's own fields. Shutdown is cooperative: shutdownWitsmlServer only raises a flag,
 * which stopRequestReceived reports back to the hosting code.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

public class ManagementObject extends UnicastRemoteObject implements ManagementInterface {

	private static final long serialVersionUID = 3257852064985264440L;
	
	private VirtualServerManager vsm = null;
	private boolean stopSignal = false;
	private String base_url = null;

	/**
	 * Leaves vsm null, so every delegating method then fails with NullPointerException; on an
	 * instance built this way only the flag and base URL methods work.
	 */
	public ManagementObject() throws Exception {
		super();
	}
	
	public ManagementObject(VirtualServerManager aVSM) throws Exception {
		super();
		// A missing manager is rejected here with RemoteException rather than surfacing later as a
		// NullPointerException on the first remote call.
		if (aVSM == null) {
			throw new RemoteException("No virtual server manager was provided");
		} else {
			this.vsm = aVSM;
		}
	}
	
	public void addVirtualServer(VirtualServer hs) throws Exception {
		this.vsm.addVirtualServer(hs);
	}

	public void disableVirtualServer(VirtualServer hs) throws Exception {
		this.vsm.disableVirtualServer(hs);
	}

	public void enableVirtualServer(VirtualServer hs) throws Exception {
		this.vsm.enableVirtualServer(hs);
	}

	public boolean isVirtualServerEnabled(VirtualServer hs) throws Exception {
		return this.vsm.isVirtualServerEnabled(hs);
	}

	public VirtualServer[] listVirtualServers() throws Exception {
		return this.vsm.listVirtualServers();
	}

	public VirtualServer modifyVirtualServer(VirtualServer hs) throws Exception {
		return this.vsm.modifyVirtualServer(hs);
	}

	public void removeVirtualServer(VirtualServer hs) throws Exception {
		this.vsm.removeVirtualServer(hs);
	}

	public void setCapabilityObject(VirtualServer hs, ServerCapabilityContainer cs) throws Exception {
		this.vsm.setCapabilityObject(hs, cs);
	}

	/**
	 * Nothing is stopped here; once set, the flag stays true and is only read back through
	 * stopRequestReceived.
	 */
	public void shutdownWitsmlServer() throws Exception {
		stopSignal = true;
	}
	
	public boolean stopRequestReceived() {
		return stopSignal;
	}

	public String getBaseURL() throws Exception {
		return base_url;
	}

	/**
	 * setBaseURL and stopRequestReceived are not declared in ManagementInterface, so only local
	 * code holding this object can call them, not RMI clients.
	 */
	public void setBaseURL(String aBaseURL) {
		this.base_url = aBaseURL;
	}

	public void purgeCachedResponders(VirtualServer hs) throws Exception {
		this.vsm.purgeCachedResponders(hs);
	}

	public void setDataProducers(DataProducerVirtualServer dpvs, List<DataProducer> aList) throws Exception {
		this.vsm.setDataProducers(dpvs, aList);
	}

}
