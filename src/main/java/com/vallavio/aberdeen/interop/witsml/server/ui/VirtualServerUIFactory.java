package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The VirtualServerUIFactory is a class that keeps track of possible VirtualServer UI helpers.
 *
 */
public class VirtualServerUIFactory
{
	/**
	 * Keys are helper classnames. Each value ends up as the ClassInfo VS classname that
	 * getUIHelperClass() matches on.
	 */
	private Properties vsTypes = new Properties();	// UI helper classnames mapped to Virtual Server classnames
	private Map supportedClasses = new LinkedHashMap();	// Supported UI helper classes	
	private WitsmlServerManager manager = null;
	
	public VirtualServerUIFactory(WitsmlServerManager manager) throws Exception
	{
		try {
			// The resource is resolved next to this class. Any failure, including a missing file,
			// is rethrown with a generic message and the cause is dropped.
			vsTypes.load(VirtualServerUIFactory.class.getResource("VirtualServerUIFactory.properties").openStream());
		} catch(Exception e) {
			throw new Exception("Unable to determine supported Virtual Server types from properties file.");
		}
		
		this.manager = manager;
		
		// Properties iteration order is unspecified, so helper order here and in listVSUIHelpers()
		// need not follow the file.
		Iterator i = vsTypes.keySet().iterator();
		
		while(i.hasNext()) {
			String classname = i.next().toString();
			String vsClassname = null;
			String name = vsTypes.getProperty(classname);
			Object o = null;
			
			Class vsuiHelperClass = null;
			
			try {
				vsuiHelperClass = Class.forName(classname);
				if(vsuiHelperClass == null) {
					throw new Exception();
				}
			} catch(Exception e) {
				System.out.println("Unable to load VirtualServerUIHelper class: " + classname);
				continue;
			}
			
			// Make sure the class is a Virtual Server UI Helper class
			if(vsuiHelperClass.getSuperclass() != VirtualServerUIHelper.class) {
				// Only direct subclasses pass; a class extending another helper subclass is
				// skipped too.
				System.out.println("Class does not extend VirtualServerUIHelper: " + classname);
				continue;
			}
			
			VirtualServerUIHelper helper = null;
						
			// A constructor taking the manager is tried first. Failing that, the no-argument
			// constructor is used and then setManager is called.
			Class[] paramTypes = new Class[] {WitsmlServerManager.class};						
			WitsmlServerManager[] manArray = new WitsmlServerManager[] {this.manager};
			
			// Is the constructor of the Virtual Server UI helper class expecting the WitsmlServerManager
			try {
				// Create the VSUIHelper
				helper = (VirtualServerUIHelper) vsuiHelperClass.getConstructor(paramTypes).newInstance(manArray);				
			} catch(Exception e) {
				// We probably tried with a non-parameterized constructor
			}
			
			if(helper == null) 
			{
				// A parameterized constructor is not what is expected. Try a non-parameterized constructor
				try {
					helper = (VirtualServerUIHelper) vsuiHelperClass.getConstructor().newInstance();
					vsuiHelperClass.getMethod("setManager", paramTypes).invoke(helper, manArray);
				} catch(Exception e) {
					// Neither constructor could be used
				}				
			}
						
			if(helper == null) {
				System.out.println("Unable to create new instance of UI Helper class: " + classname);
				continue;
			}
			
			String vs_name = null;
			try {
				// A null name makes toString() throw, so that helper is skipped.
				vs_name = vsuiHelperClass.getMethod("getName").invoke(helper).toString();
			}
			catch (Exception e) 
			{
				System.out.println("Unable to establish VirtualServer classname from helper class: " + classname);
				continue;
			}
			
			// Argument order: the helper's getName() becomes the name, and the property value
			// becomes the VS classname.
			ClassInfo ci = new ClassInfo(vs_name, classname, name);
			// ClassInfo keeps default identity equality, so every lookup scans the keys instead of
			// calling get().
			supportedClasses.put(ci, helper);			
		}	
	}

	/**
	 * Returns a VirtualServerUIHelper class associated with the Virtual Server, vsBean provided
	 * @param vsBean - a VirtualServer (or subclass)
	 * @return A VirtualServerUIHelper (or subclass) that can be used to provide menu items and 
	 * a configuration dialog.
	 * @throws Exception
	 */
	public VirtualServerUIHelper getUIHelperClass(VirtualServer vsBean) throws Exception
	{
		VirtualServerUIHelper helper = null;
		
		if(vsBean == null) {
			throw new Exception("A Virtual Server is required to obtain a UI helper class");
		}
		
		// Matches the exact runtime classname, so a VirtualServer subclass finds no helper. If
		// several entries share a VS classname, the first in iteration order wins.
		Iterator iter = supportedClasses.keySet().iterator();
		while(iter.hasNext())
		{
			ClassInfo info = (ClassInfo) iter.next();
			
			//Check classnames. If they're the same return the appropriate helper class
			if(vsBean.getClass().getName().equals(info.getVSClassname()))
			{
				helper = (VirtualServerUIHelper) supportedClasses.get(info);				
				break;
			}
		}
		
		// Still null!? Throw an exception
		if(helper == null) {
			throw new Exception("No supporting UI helper exists for the Virtual Server provided");
		}
		
		return helper;
	}
	
	/**
	 * Maps a helper classname back to its VS classname; throws when nothing matches.
	 */
	public String getVSClassnameFromHelper(String helperClassname) throws Exception
	{
		if(supportedClasses == null || supportedClasses.size() == 0) {
			throw new Exception("No supporting classes found");
		}
		
		Iterator iter = supportedClasses.keySet().iterator();
		while(iter.hasNext())
		{
			ClassInfo ci = (ClassInfo) iter.next();
			if(ci.getClassname().equals(helperClassname)) {
				return ci.getVSClassname(); 
			}
		}
		
		throw new Exception("No Virtual Server classname found");
	}
	
	/**
	 * A list of available VirtualServerUIHelper class instances
	 * @return An array of available VirtualServerUIHelper class instances (subclassed from 
	 * VirtualServerUIHelper), or null if there are none
	 * @throws Exception
	 */
	public VirtualServerUIHelper[] listVSUIHelpers() throws Exception
	{
		// Stays null, not an empty array, when there are no helpers; it is allocated on the first
		// element.
		VirtualServerUIHelper helpers[] = null;
		int cnt = 0;
		Object o = null;
		
		Iterator iter = null;
		try {
			iter = supportedClasses.values().iterator();
		} catch(Exception e) {
			throw new Exception("No supporting classes found");
		}
		
		while(iter.hasNext())
		{
			if(helpers == null) {
				helpers = new VirtualServerUIHelper[supportedClasses.size()];
			}
			
			VirtualServerUIHelper h = (VirtualServerUIHelper) iter.next();
			helpers[cnt++] = h;			
		}
		
		return helpers;
	}	
	
	public class ClassInfo
	{
		private String name = null;
		private String classname = null;
		private String vsClassname = null;
		
		public ClassInfo(String name, String classname, String vsClassname) {
			this.name = name;
			this.classname = classname;
			this.vsClassname = vsClassname;
		}
		
		public String getName() {
			return name;
		}
		
		public String getClassname() {
			return classname;
		}
		
		public String getVSClassname() {
			return vsClassname;
		}
	}
}
