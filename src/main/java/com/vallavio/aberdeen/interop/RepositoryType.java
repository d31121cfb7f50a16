package com.vallavio.aberdeen.interop;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/** This class contains all the possible repository types that Aberdeen 
 * can work with.
 */
public final class RepositoryType {

	protected String name;
	protected String uriSchemeName;
	protected String[] uriAltSchemeNames;
	
	//These are the names of the classes that can be instantiated by Aberdeen
	protected String repositoryConnectorClass;
	protected String interopTreeModelClass;
	protected String connectionDataClass;
	
	//A name/value pair specifying a target RepositoryType key and the class name of the mapping engine from this type to it
	protected Map mappingEngineClasses; //<RepositoryType, String>
	/**
	 * Filled together with the sources' mappingEngineClasses, so both directions always list the
	 * same class names.
	 */
	protected Map toMappingEngineClasses; //This is the reverse of the mapping engines map to identify mappings "to" this repo type
	
	/**
	 * Every constant must be declared before refs and the static block, which read these fields in
	 * declaration order. A constant declared later would still be null there.
	 */
	public static final RepositoryType UNKNOWN = new RepositoryType("Unknown", null, null);
	public static final RepositoryType COMPASS = new RepositoryType("Compass", "compass", "application/x-compass+xml");
	public static final RepositoryType DEX = new RepositoryType("DEX","dex", "application/x-dex");
	public static final RepositoryType IDEAS = new RepositoryType("IDEAS","ideas", "application/x-ideas");
	public static final RepositoryType LAS = new RepositoryType("Log ASCII Standard","las", "application/x-las");
	public static final RepositoryType WITSML = new RepositoryType("WITSML", "http", "application/x-witsml+xml",new String[]{"https", "file"});
	public static final RepositoryType WDS = new RepositoryType("Well Data Server","pns", "application/x-wds");
	public static final RepositoryType WELLVIEW = new RepositoryType("Peloton Wellview","wellview", "application/x-wellview+xml");
	
	/**
	 * The order here decides which type wins when fromURL or fromMimeType could match more than
	 * one.
	 */
	public static final RepositoryType[] refs = new RepositoryType[] {UNKNOWN, COMPASS, DEX, IDEAS, LAS, WITSML, WDS, WELLVIEW};
	
	static {
		// If the file is missing or unreadable, every class name stays null and no type gets a
		// mapping.
		Properties props = new Properties();
		try {
			props.load(RepositoryType.class.getResource("RepositoryType.properties").openStream());
		} catch (Exception failedToLoad) {
			System.err.println("Failed to load properties for RepositoryType Class");
		}
		
		for(int i = 0 ; i < refs.length ; i++) {
			RepositoryType parent = refs[i];

			//Set properties...
			String props_parent = RepositoryType.class.getName()+"."+parent;
			parent.repositoryConnectorClass = props.getProperty(props_parent + ".RepositoryConnector.class");
			parent.connectionDataClass = props.getProperty(props_parent + ".ConnectionData.class");
			parent.interopTreeModelClass = props.getProperty(props_parent + ".InteropTreeModel.class");
			
			if(parent.repositoryConnectorClass == null) {
				// A type without a connector class gets no outgoing mappings, even if the file
				// lists some.
				continue; //Doesn't support connecting...
			} 

			//See if they have a mapping engine...
			for(int j = 0 ; j < refs.length ; j++) {
				RepositoryType child = refs[j];

				// For example,
				// "com.vallavio.aberdeen.interop.RepositoryType.Mapping.Compass.WITSML.class"
				// names the Compass to WITSML engine.
				String mappingClass = props.getProperty(RepositoryType.class.getName()+".Mapping."+parent+"."+child+".class");
				if(mappingClass != null) {
					if(parent.mappingEngineClasses == null) {
						parent.mappingEngineClasses = new HashMap();
					}
					parent.mappingEngineClasses.put(child, mappingClass);
					
					if(child.toMappingEngineClasses == null) {
						child.toMappingEngineClasses = new HashMap();
					}
					child.toMappingEngineClasses.put(parent, mappingClass);
				}
			}
		}
	}
	
	private RepositoryType(String name, String uriSchemeName, String mimeType) {
		this.name = name;
		this.uriSchemeName = uriSchemeName;
		// mimeType is declared further down; the field order has no effect here.
		this.mimeType = mimeType;
	}

	private RepositoryType(String name, String uriSchemeName, String mimeType, String[] altSchemeNames) {
		this.name = name;
		this.uriSchemeName = uriSchemeName;
		this.uriAltSchemeNames = altSchemeNames;
		this.mimeType = mimeType;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getURISchemeName() {
		return uriSchemeName;
	}
	
	public final String getRepositoryConnectorClass() {
		return repositoryConnectorClass;
	}
	
	public final String getInteropTreeModelClass() {
		return interopTreeModelClass;
	}
	
	public final String getConnectionDataClass() {
		return connectionDataClass;
	}
	
  /**
  * This method returns the class name of the mapping engine that maps this
  * repository type to the specified target repository type, or null if
  * there is none.
  *
  * @param target RepositoryType
  * @return the mapping engine class name
  **/
	public final String getRepositoryMappingClass(RepositoryType target) {
		// Answers null when this type has no mappings or none to the target.
		String mappingClass = null;
		
		if(mappingEngineClasses != null)
			mappingClass = (String)mappingEngineClasses.get(target);
		
		return mappingClass;
	}
	
  /**
  * This method returns a collection of Repository Types that describes a chain of mapping engines
  * that describe a viable path from this repository type to the target. If none can be found, returns null.
  *
  * @param target RepositoryType - End Point
  * @param preferred RepositoryType - If more than one shortest path is found, prefer the path containing this type.
  * @param enforced RepositoryType - If this parameter is set then the return path must contain this repository type. Else return null
  * @return Collection of RepositoryType
  **/
	public Collection getRepositoryMappingChain(RepositoryType target, RepositoryType preferred, RepositoryType enforced) {
		// A direct mapping is taken at once only when nothing is enforced. preferred does not
		// matter on this path.
		if(getRepositoryMappingClass(target) != null && enforced == null) {
			//The good old fashioned way!
			Collection c = new Vector(2);
			c.add(this);
			c.add(target);
			return c;
		} else {
			Collection shortestPath = null;
			Stack currentPath = new Stack();
			
			// If target is this type without a self-mapping, the search answers a one-element
			// chain.
			currentPath.push(this);
			
			//Iterative depth first search; the stack alternates repository types and iterators over their mapping targets
			while(!currentPath.empty()) {
				Object top = currentPath.peek();
				if(top instanceof Iterator) {
					Iterator topIterator = (Iterator)top;
					while(topIterator.hasNext()) {
						RepositoryType kid = (RepositoryType)topIterator.next();
						// Skipping types already on the stack keeps the search from looping on
						// cyclic mappings.
						if(!currentPath.contains(kid)) {
							currentPath.push(kid);
							break;
						}
					}
					if(currentPath.peek() instanceof Iterator) {
						// This type's targets are exhausted, so the search backs up one step.
						// Popping the root's pair empties the stack and ends the search.
						currentPath.pop(); //get rid of itterator
						currentPath.pop(); //get rid of parent
					}
				} else if(top instanceof RepositoryType) {
					RepositoryType possibleTarget = (RepositoryType)top;
					if(possibleTarget == target) {
						// Types sit at even stack positions. For [A, itA, B, itB, C], size 5 gives
						// length 3, taken from positions 0, 2 and 4.
						int length = ((currentPath.size() - 1) / 2) + 1;
						//Take this current path if it meets requirements.
						if(
								(enforced == null || currentPath.contains(enforced)) && //Must contain enforced repo
								(shortestPath == null || 
										 shortestPath.size() > length || 
										(
												preferred != null && 
												shortestPath.size() == length && 
												!shortestPath.contains(preferred)
										)
								)
						) {
							shortestPath = new Vector(length);
							for(int i = 0 ; i < length ; i++) {
								shortestPath.add(currentPath.get(i*2));
							}
						} //If it's equal in length and the current path already holds the preferred type, don't take it.
						
						// The search never extends a path beyond the target.
						currentPath.pop();
					} else if(possibleTarget.mappingEngineClasses != null) {
					   currentPath.push(possibleTarget.mappingEngineClasses.keySet().iterator());
					} else {
						currentPath.pop(); //Must be at dead end in search
					}
				}
			}
			// Null when no path exists or none contains the enforced type.
			return shortestPath;
		}
	}
	
	/**
	 * Prints the normal, preferred and enforced chains for every pair of types that have mappings.
	 * It skips UNKNOWN and types that nothing maps to.
	 */
	public static void main(String[] args) {
		for(int i = 0 ; i < refs.length ; i++) {
			RepositoryType d = refs[i];
			
			if(d.mappingEngineClasses == null) continue;
			
			for(int j = 0 ; j < refs.length ; j++) {
				RepositoryType t = refs[j];
				
				if(t == UNKNOWN) continue;
				
				//Only types that something maps to can be targets
				if(t == d || t.toMappingEngineClasses == null) continue;
				
				System.out.println("Normal    : " + d  + "->" + t + " = " + d.getRepositoryMappingChain(t, null, null));
				System.out.println("Preferred : " + d  + "->" + t + " = " + d.getRepositoryMappingChain(t, WITSML, null));
				System.out.println("Enforced  : " + d  + "->" + t + " = " + d.getRepositoryMappingChain(t, null, WITSML));
			}
		}
	}

	/**
	 * @return the mapping engine classes from this repository type
	 */
	public Map getDataSourceMappingEngineClasses() {
		// Answers the field itself, which may be null. Changing the map changes this type's
		// mappings.
		return mappingEngineClasses;
	}

	/**
	 * @return the mapping engine classes to this repository type
	 */
	public Map getDataSinkMappingEngineClasses() {
		// Answers the field itself, which may be null.
		return toMappingEngineClasses;
	}
	
	protected String mimeType;
	
	final public static RepositoryType fromURL(String theURL) {
		if(theURL == null || theURL.length() == 0) return UNKNOWN;
		
		int schemeEnd = theURL.indexOf(":/");
		if(schemeEnd < 0) return UNKNOWN;
		
		String scheme = theURL.substring(0, schemeEnd).toLowerCase();
		
		for(int i = 0 ; i < refs.length ; i++) {
			RepositoryType dt = refs[i];
			if(dt.uriSchemeName != null && dt.uriSchemeName.equals(scheme)) {
				return dt;
			} else if( dt.uriAltSchemeNames != null ) {
				for(int altScheme = 0 ; altScheme < dt.uriAltSchemeNames.length ; altScheme++) {
					if( dt.uriAltSchemeNames[altScheme].equals(scheme) ) {
						return dt;
					}
				}
			}
		}
		
		return UNKNOWN;
	}
	
	/**
	 * Matches the URI scheme name, not the display name, and is case-sensitive: "compass" gives
	 * COMPASS but "Compass" gives UNKNOWN.
	 */
	final public static RepositoryType fromName(String theName) {
		if(theName == null || theName.length() == 0) return UNKNOWN;
		
		for(int i = 0 ; i < refs.length ; i++) {
			RepositoryType dt = refs[i];
			if(dt.uriSchemeName != null && dt.uriSchemeName.equals(theName)) {
				return dt;
			}
		}
		
		return UNKNOWN;
	}
	
	/**
	 * Containment, not equality, so "application/x-las; charset=utf-8" still gives LAS. The first
	 * match in refs wins.
	 */
	final public static RepositoryType fromMimeType(String theMimeType) {
		if(theMimeType == null || theMimeType.length() == 0) return UNKNOWN;
		
		theMimeType = theMimeType.toLowerCase();
		
		for(int i = 0 ; i < refs.length ; i++) {
			RepositoryType dt = refs[i];
			if(dt.mimeType != null && theMimeType.contains(dt.mimeType.toLowerCase())) {
				return dt;
			}
		}
		
		return UNKNOWN;
	}
	
	/**
	 * Ignores this instance and checks every type for an exact connector or connection-data class
	 * name. A subclass name gives null.
	 */
	final public String getURIScheme(Class c) {
		String cName = c.getName();

		for(int i = 0 ; i < refs.length ; i++) {
			RepositoryType dt = refs[i];
			if( 
					(dt.repositoryConnectorClass != null && dt.repositoryConnectorClass.equals(cName)) ||
					(dt.connectionDataClass != null && dt.connectionDataClass.equals(cName)) 
			) {
				return dt.uriSchemeName;
			}
		}
		
		return null;
	}

	/**
	 * The display name also forms the properties keys, so renaming a type changes the keys it
	 * reads.
	 */
	@Override
	public String toString() {
		return this.getName();
	}
}
