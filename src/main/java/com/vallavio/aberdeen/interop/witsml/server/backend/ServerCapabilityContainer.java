/*
 * Serializable holder for a server's capability description, passed over RMI through
 * ManagementInterface.setCapabilityObject: contact, naming and version strings plus an ordered
 * list of CapFunction entries. Functions are added, looked up, replaced and removed by name or by
 * list membership; IdeasVirtualServer fills one with each function and the objects it supports.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ServerCapabilityContainer implements Remote, Serializable {

    private static final long serialVersionUID = 8679115076296838074L;

	private Long id;

	public String getContactName() { return this.contactName; }
	public void setContactName(String contactName) { this.contactName = contactName; }
	private String contactName = null;

	public String getContactPhone() { return this.contactPhone; }
	public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }
	private String contactPhone = null;

	public String getContactEmail() { return this.contactEmail; }
	public void setContactEmail(String contactEmail) { this.contactEmail = contactEmail; }
	private String contactEmail = null;

	public String getDescription() { return this.description; }
	public void setDescription(String description) { this.description = description; }
	private String description = null;

	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	private String name = null;

	public String getVendor() { return this.vendor; }
	public void setVendor(String vendor) { this.vendor = vendor; }
	private String vendor = null;

	public String getVersion() { return this.version; }
	public void setVersion(String version) { this.version = version; }
	private String version = null;

	public String getAPIVersion() { return this.APIVersion; }
	private String APIVersion = null;

	public String getSchemaVersion() { return this.schemaVersion; }
	public void setSchemaVersion(String schemaVersion) { this.schemaVersion = schemaVersion; }
	private String schemaVersion = null;

	/**
	 * Must hold only CapFunction objects, because every accessor casts its entries; insertion
	 * order is kept and is the order listFunctions reports.
	 */
	private List functions = new Vector();

	public String[] listFunctions() {
		String[] tmp = new String[functions.size()];
		int i = 0;
		for (Iterator j = functions.iterator(); j.hasNext(); ) { tmp[i++] = ((CapFunction)j.next()).getName(); }
		return tmp;
	}

	/**
	 * Returns the first function whose name matches exactly, case-sensitively, and throws rather
	 * than returning null when none does.
	 */
	public CapFunction getFunction(String aFunctionName) throws Exception {
		CapFunction rv = null;
		Iterator i = functions.iterator();
		while (i.hasNext()) {
			CapFunction current = (CapFunction)i.next();
			if (current.getName().equals(aFunctionName)) {
				rv = current;
				break;
			}
		}
		if (rv == null) {
			throw new Exception("Function not found");
		} else {
			return rv;
		}
	}

	public void addFunction(CapFunction aFunction) throws Exception {
		// Duplicate detection depends on CapFunction.equals, so two distinct objects with the same
		// name can both be added unless that equals compares names.
		if (functions.contains(aFunction)) {
			throw new Exception("The function already exists");
		} else {
			functions.add(aFunction);
		}
	}

	public void removeFunction(CapFunction aFunction) throws Exception {
		if (! functions.contains(aFunction)) {
			throw new Exception("The function does not exist");
		} else {
			functions.remove(aFunction);
		}
	}

	/**
	 * The existence check uses equals, but the replacement matches by name, so only the first
	 * entry with the same name is replaced.
	 */
	public void modifyFunction(CapFunction aFunction) throws Exception {
		if (! functions.contains(aFunction)) {
			throw new Exception("The function does not exist");
		} else {
			ListIterator i = functions.listIterator();
			while (i.hasNext()) {
				CapFunction current = (CapFunction)i.next();
				if (current.getName().equals(aFunction.getName())) {
					i.set(aFunction);
					break;
				}
			}
		}
	}

	public void setAPIVersion(String aVersionName) {
		APIVersion = aVersionName;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes by the caller show up here; a
	 * null list makes listFunctions and the lookups throw NullPointerException.
	 */
	public void setFunctions(List aList) {
		functions = aList;
	}
	
	/**
	 * Returns the live internal list, so changes made through it bypass the duplicate and
	 * existence checks above.
	 */
	public List getFunctions() {
		return functions;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
