/*
 * Fixed set of named context types: with the constructor private, only the constants declared here
 * can exist, so instances can be compared by identity.
 */
package com.vallavio.aberdeen.interop.context;

/**
 * A named context type describing how objects are grouped
 * for mapping between repositories.
 */
public class MapContextType {
	private final String name;
	
	/**
	 * Private, so no new context types can be made outside this class.
	 */
	private MapContextType(String name){
		this.name = name;
	}

	/*
	 * Common MapContextType definitions
	 */
	public static final MapContextType WELL = new MapContextType("Well");
	
	public static final MapContextType WELLBORE = new MapContextType("Wellbore");

	public static final MapContextType WELLBORE_GEOMETRY = new MapContextType("Wellbore Geometry");
	
	public static final MapContextType WELLBORE_TRAJECTORY = new MapContextType("Wellbore Trajectory");

	public static final MapContextType LOG = new MapContextType("Generic Log");
	
	public static final MapContextType LOG_PRESSURE = new MapContextType("Pressure Log");
	
	public static final MapContextType LOG_SURVEY = new MapContextType("Survey Log");
	
	public static final MapContextType LOG_TEMPERATURE = new MapContextType("Temperature Log");

	public static final MapContextType BHA = new MapContextType("Bottom Hole Assembly");
	
	public static final MapContextType CASING_PROGRAM = new MapContextType("Casing Program");

	public static final MapContextType TARGET = new MapContextType("Target");
	
	/**
	 * Lists all eleven constants in declaration order; it must come after them, because static
	 * initializers run top to bottom and an earlier array would hold nulls.
	 */
	public static final MapContextType[] refs = new MapContextType[]{
		WELL, WELLBORE, WELLBORE_GEOMETRY, WELLBORE_TRAJECTORY, 
		LOG, LOG_PRESSURE, LOG_SURVEY, LOG_TEMPERATURE, 
		BHA, CASING_PROGRAM, TARGET
	};
	
	/**
	 * Gets the human-readable name for this MapContextType
	 */
	public final String getName(){
		return this.name;
	}
	
	/**
	 * Returns this.getName();
	 */
	public String toString(){
		// Returns the display name, e.g. "Wellbore Geometry" for WELLBORE_GEOMETRY.
		return this.getName();
	}
}
