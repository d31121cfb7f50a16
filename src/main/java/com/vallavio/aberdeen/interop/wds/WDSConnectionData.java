/*
 * Connection settings for a WDS server, extending the shared connection data with a unit system
 * and a display host. The display host comes from a "dhost=" query parameter or, when absent,
 * lazily from the local host name. The getters for port, user name and display host fill in
 * defaults and store them on first call, so getSummary, getURL and isComplete can change state as
 * a side effect. getURL(Object) rebuilds the ID map from a selected data item before delegating to
 * the superclass URL builder.
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.pgcorba.PnsConnect;

import java.net.InetAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * WDS specific connection information.
 * 
 */

public class WDSConnectionData extends ConnectionData {
	private static final long serialVersionUID = 3257570602809635888L;

	/**
	 * Values for unitSystem; the field starts as UNITS_UNKNOWN until setUnitSystem is called.
	 */
	public final static int UNITS_UNKNOWN = -1;
	public final static int UNITS_METRIC = 0;
	public final static int UNITS_IMPERIAL = 1;

	// WDS specific information
	private int unitSystem = UNITS_UNKNOWN;
	/**
	 * Null means not yet resolved; getDisplayHost fills it lazily.
	 */
	private String dhost = null;
	
	/**
	 * Constructor. Doesn't do anything.
	 */
	public WDSConnectionData() {
		super();
	}
	
	public WDSConnectionData(URI uri) {
		super(uri);

		try {
			String qs = uri.getQuery();
			if (qs == null) return; // no query string provided
			StringTokenizer stok = new StringTokenizer(qs, "&");
			while (stok.hasMoreTokens()) {
				String tok = stok.nextToken();
				// The key is matched case-insensitively but the value keeps its case:
				// "a=1&DHOST=ws1" sets the display host to "ws1". Other parameters are ignored
				// here, and any exception is printed without failing construction.
				if (tok.toLowerCase().startsWith("dhost=")) {
					setDisplayHost(tok.substring(6));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets unit system to be used (Metric or Imperial)
	 */
	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	/**
	 * Returns unit system
	 */
	public int getUnitSystem() {
		return unitSystem;
	}

	/**
	 * Returns display host name
	 */
	public String getDisplayHost() {
		if (dhost == null) {
			try {
				// If the lookup fails, dhost stays null and the lookup is retried on the next
				// call.
				dhost = InetAddress.getLocalHost().getHostName();
			} catch (Exception ex) {
				// Ignore..
			}
		}
		return dhost;
	}

	/**
	 * Sets display host name
	 */
	public void setDisplayHost(String dhost) {
		this.dhost = dhost;
	}
	
	/**
	 * Returns a formatted summary string of the connection
	 * suitable for display.
	 */
	public String getSummary() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("WDS Connection Details:\n");
		if (getConnectionName() != null)
			buf.append("  Name:             "+getConnectionName()+"\n");
		if (getConnectionDescription() != null)
			buf.append("  Description:      "+getConnectionDescription()+"\n");
		if (getHostName() != null)
			buf.append("  Hostname:         "+getHostName()+"\n");
		if (getDisplayHost() != null)
			buf.append("  Display Host:     "+getDisplayHost()+"\n");
		// Because getPortNumber replaces -1 with the default port, the port line appears whenever
		// the port was unset or positive.
		if (getPortNumber() > 0)
			buf.append("  Port:             "+getPortNumber()+"\n");
		if (getUserName() != null)
			buf.append("  Username:         "+getUserName()+"\n");
		// Only the study, well and set keys are shown; a log key in the ID map is not listed.
		if (getID() != null && getID().size() > 0) {
			if (getID().get("study") != null)
				buf.append("\n  Study:    "+getID().get("study")+"\n");
			if (getID().get("well") != null)
				buf.append("  Well:     "+getID().get("well")+"\n");
			if (getID().get("set") != null)
				buf.append("  Set:      "+getID().get("set")+"\n");
		}
		return buf.toString();
	}
	
	/**
	 * Returns URL string specifying this connection
	 */
	public String getURL(Object obj) {
		// The display host goes into the current ID map first; if an item is resolved below, that
		// map is replaced and only the item's own display host survives.
		if (getDisplayHost() != null && getID() != null)
			getID().put("dhost", getDisplayHost());
		
		if (obj != null) {
			WDSDataItem item = null;
			if (obj instanceof WDSDataItem)
				item = (WDSDataItem)obj;
			else if (obj instanceof DefaultMutableTreeNode) {
				Object userObj = ((DefaultMutableTreeNode)obj).getUserObject();
				if (userObj != null && userObj instanceof WDSDataItem)
					item = (WDSDataItem)userObj;
			}
			
			if (item != null) {
				Map mapid = new LinkedHashMap();
				if (item.getDisplayHost() != null)
					mapid.put("dhost", item.getDisplayHost());
				if (item.getUsername() != null)
					setUserName(item.getUsername());
				// The host name is copied even when the item's value is null.
				setHostName(item.getHostName());
				// data types: 1 study, 2 well, 3 set, 4 log
				if (item.getDataType() == WDSDataItem.PROJECT)
					mapid.put("study", item.getProjName());
				if (item.getDataType() == WDSDataItem.WELL) {
					mapid.put("study", item.getProjName());
					mapid.put("well", item.getWellName());
				}
				if (item.getDataType() == WDSDataItem.SET) {
					mapid.put("study", item.getProjName());
					mapid.put("well", item.getWellName());
					mapid.put("set", item.getSetName());
				}
				if (item.getDataType() == WDSDataItem.LOG) {
					mapid.put("study", item.getProjName());
					mapid.put("well", item.getWellName());
					mapid.put("set", item.getSetName());
					mapid.put("log", item.getName());
				}
				// An item of any other type still replaces the ID map, which then holds at most
				// dhost.
				setID(mapid);
			}
		}

		return getURL();
	}
	
	/**
	 * Return WDS port id, or default if -1.
	 */
	public int getPortNumber() {
		int port = super.getPortNumber();
		// -1 marks an unset port; the default is written back so later calls and the URL see it.
		if (port == -1) {
			port = PnsConnect.NET_PNS_PORT;
			setPortNumber(port);
		}
		return port;
	}
	
	/**
	 * Return user name, or default if unknown (uses current system user name)
	 */
	public String getUserName() {
		if (super.getUserName() == null) {
			// Falls back to the JVM's user.name property and stores it.
			setUserName(System.getProperty("user.name"));
		}
		return super.getUserName();
	}
	
	/**
	 * Test for completeness..
	 */
	public boolean isComplete() {
		// Since an unset port becomes the default, the port test fails only for another negative
		// value; the display host is null only if it was never set and the local host lookup
		// failed.
		return getHostName() != null && getPortNumber() >= 0 && getDisplayHost() != null;
	}

	/**
	 * Returns true without contacting the server.
	 */
	public boolean sourceExists() {
		// existence is not checked
		return true;
	}

}
