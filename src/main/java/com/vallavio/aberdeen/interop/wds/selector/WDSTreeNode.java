/*
 * Tree node used by the WDS selector, holding a WDSDataItem, a String label or connection data as
 * its user object. It finds its connector in the nearest WDSTreeNode ancestor that has one and
 * shows the user object's text. Comment, constant and log items cannot have children, and their
 * payloads become tooltips.
 */
package com.vallavio.aberdeen.interop.wds.selector;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.LogData;
import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class WDSTreeNode  extends InteropTreeNode {

	private static final long serialVersionUID = 3257290248802350905L;
	
	/**
	 * Not serialized, so after deserialization the lookup falls back to ancestors.
	 */
	private transient WDSConnector wdsConnector = null;
	
	public WDSTreeNode() { super(); }
	public WDSTreeNode(Object userObject) { super(userObject); }
	public WDSTreeNode(Object userObject, boolean allowsChildren) { super(userObject, allowsChildren); }

	public void setWDSConnector(WDSConnector connector) { wdsConnector = connector; }
	/**
	 * Walks up through WDSTreeNode parents until one has a connector. The walk stops with null at
	 * the first parent of another type.
	 */
	public WDSConnector getWDSConnector() { 
		if (wdsConnector != null) return wdsConnector; 
		if (wdsConnector == null && getParent() != null && (getParent() instanceof WDSTreeNode)) return ((WDSTreeNode) getParent()).getWDSConnector();
		return null; 
	}

	/**
	 * Every data item except ROOT can be imported, while labels and other user objects cannot.
	 */
	public boolean canImport() {
		if (getUserObject() instanceof WDSDataItem) {
			if (((WDSDataItem) getUserObject()).getDataType() != WDSDataItem.ROOT) 
				return true;
		}
		return false;
	}
	
	public String toString() {
		if (getUserObject() != null) return getUserObject().toString();
		return super.toString();
	}
	
	public boolean getAllowsChildren() {
		if (getUserObject() == null) return super.getAllowsChildren();
		if (getUserObject() instanceof WDSDataItem) {
			WDSDataItem item = (WDSDataItem) getUserObject();
			// log, constant and comment items have no children
			if (item.getDataType() == WDSDataItem.LOG
					|| item.getDataType() == WDSDataItem.CONSTANT
					|| item.getDataType() == WDSDataItem.COMMENT) 
				return false;
		}
		return super.getAllowsChildren();
	}

	@Override
	public String getToolTip() {
		WDSDataItem item = null;
		// A user object that is not a WDSDataItem raises a ClassCastException. Connection data
		// then yields its connection name, and anything else yields null.
		try {item = (WDSDataItem) getUserObject();}
		catch (Exception e) { 
			if (getUserObject() instanceof WDSConnectionData) return ((WDSConnectionData) getUserObject()).getConnectionName();
		}
		
		if (item == null) return null;
		
		if (item.getDataType() == WDSDataItem.COMMENT)
			return ((CommentData) item.getDataObject()).value;
		if (item.getDataType() == WDSDataItem.CONSTANT) {
			ConstantData d= (ConstantData) item.getDataObject();
			// Type 5 values are read as an 8-byte big-endian double, and a shorter array gives "".
			// Other types are decoded as text in the platform charset.
			if (d.type == 5) {
			    ByteArrayInputStream bois = new ByteArrayInputStream(d.value);
			    DataInputStream dis = new DataInputStream(bois);
			    String val = "";
			    try { val = String.valueOf(dis.readDouble()); } catch (Exception e) {}
				return val;
			}
			return new String(d.value);
		}
		if (item.getDataType() == WDSDataItem.LOG) {
			
			String val = null;
			try {
				val = "";
				LogData ld = (LogData) item.getDataObject();
				// Type 5 with units "m" gives "Datatype: Double; Units: m". Any failure, such as a
				// wrong payload class, returns null.
				if (ld.type == 5) val = "Datatype: Double";
				else if (ld.type == 1) val = "Datatype: String";
				else val = "Datatype: Other";
				if (ld.units != null && ld.units.trim().length() > 0) {
					val += (val.length() > 0 ? "; " : "") + "Units: " + ld.units;
				}
				
			} catch (Exception e) { return null; }
			return val;
		}
		return null;
	}
}
