/*
 * Fixed set of named clearance factor calculation methods; only the four constants listed in refs
 * exist.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

public class ClearanceFactorCalculation
{
	//
	// The constructor is private so that
	// people don't go and create new ones.
	//
	private String name;

	public static ClearanceFactorCalculation UNKNOWN = new ClearanceFactorCalculation("Unknown");
	public static ClearanceFactorCalculation CLASSIC = new ClearanceFactorCalculation("Classic");
	public static ClearanceFactorCalculation ISCWSA = new ClearanceFactorCalculation("ISCWSA");
	public static ClearanceFactorCalculation CLOSING = new ClearanceFactorCalculation("Closing");
		
	public static final ClearanceFactorCalculation[] refs = { 
		UNKNOWN,
		CLASSIC,
		ISCWSA,
		CLOSING,
	};	


	private ClearanceFactorCalculation(String name) {
		this.name = name;
	}



	public String toString() {
		return( name );
	}



  /**
   * Compares the exact, case-sensitive name with each entry of refs in order and returns UNKNOWN
   * when nothing matches or obj is null, so "iscwsa" yields UNKNOWN.
   */
  public final static ClearanceFactorCalculation getClearanceFactorCalculation( String obj ) {
		for( int i=0; i<refs.length; i++ ) {
			if( refs[i].toString().equals( obj ) ) {
				return( refs[i] );
			}
		}
		return UNKNOWN;
  }

}
