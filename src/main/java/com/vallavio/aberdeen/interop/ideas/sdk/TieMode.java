package com.vallavio.aberdeen.interop.ideas.sdk;

/**
 * <p>
 * Represents the tie-mode for the tie plans of the alignment.
 * </p>
 * 
 */
public class TieMode {

	/**
		* <p>
		* Returns the name of the tie-mode
		* </p>
		* 
		*  @return the name of the tie-mode
		* 
		*/
	public String toString() {
		return name;
	}
	
	/**
	 * <p>
	 * Given a textual representation returns the appropriate element.
	 * </p>
	 * 
	 * @param mode must be one of the names of the tie-mode elements.
	 * @return TieMode.UNKNOWN if the given name doesn't match any defined
	 *         element.
	 *  
	 */
	public static final TieMode getTieMode(String mode) {
		// Exact, case-sensitive match; a null or unknown name gives UNKNOWN.
		for (int i = 0; i < TieMode.refs.length; ++i) {
			if (refs[i].toString().equals(mode))
				return refs[i];
		}

		return TieMode.UNKNOWN;
	}
	
	/**
	 * Gets the index of the specified tie-mode.
	 * 
	 * @param tieMode
	 * @return index of the specified tie-mode, or 0 if it is not found
	 */
	public static final int getTieModeIndex(TieMode tieMode) {
		for (int i = 0; i < TieMode.refs.length; ++i) {
			// equals is not overridden in this class, so this matches by identity.
			if (refs[i].equals(tieMode))
				return i;
		}

		// 0 is also UNKNOWN's index, so a miss and UNKNOWN cannot be told apart.
		return 0;
	}

	/**
		* <p>
		* Constructor. Only the predefined elements are created.
		* </p>
		* 
		*/
	private TieMode(String n) {
		this.name = n;
	}

	private String name;

	//
	// Elements in the access set
	//

	public static TieMode UNKNOWN = new TieMode("UNKNOWN");

	public static TieMode DEFAULT = new TieMode("DEFAULT");

	public static TieMode RANDOM = new TieMode("RANDOM");

	public static TieMode CLASS = new TieMode("CLASS");

	public static TieMode SYSTEMATIC = new TieMode("SYSTEMATIC");

	/**
	 * Declared after the elements so they already exist when the array is filled. The order fixes
	 * the indices, from UNKNOWN at 0 to SYSTEMATIC at 4.
	 */
	public final static TieMode[] refs = { UNKNOWN, DEFAULT, RANDOM, CLASS, SYSTEMATIC };

}
