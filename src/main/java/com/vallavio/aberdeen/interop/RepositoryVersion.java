/*
 * Holds a repository version as its original text plus major, minor and build numbers, and orders
 * versions by those numbers before falling back to the text. equals is built on compareTo, and
 * hashCode mixes the same four fields, so equal versions hash alike and can act as map keys.
 */
package com.vallavio.aberdeen.interop;

public class RepositoryVersion implements Comparable {
	
	protected String versionString;
	protected int major = 0;
	protected int minor = 0;
	protected int build = 0;

	public RepositoryVersion () {
		super();
	}
	
	public RepositoryVersion (String version) {
		super();
		this.setVersionString(version);
		
		//Set major, minor and build from strings like 1.0 or 1_20; missing parts stay 0
		try {
			// Splits on dots or underscores: "1_20" gives major 1 and minor 20, then values[2]
			// throws and build stays 0; a null or unparsable part also leaves that part and the
			// later ones at 0.
			String[] values = version.trim().split("\\.|_");
			this.major = Integer.parseInt(values[0]);
			this.minor = Integer.parseInt(values[1]);
			this.build = Integer.parseInt(values[2]);
		} catch (Exception badParse) {
			//Do nothing 
		}
	}
	
	public RepositoryVersion (String theVersion, int theMajor, int theMinor, int theBuild) {
		super();
		this.setVersionString(theVersion);
		this.setMajor(theMajor);
		this.setMinor(theMinor);
		this.setBuild(theBuild);
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public String getVersionString() {
		return versionString;
	}

	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}

	@Override
	public int compareTo(Object candidate) {
		// A null candidate sorts before this one, and a candidate of another type raises
		// ClassCastException.
		if (candidate == null) return 1;
		
		RepositoryVersion compareTo = (RepositoryVersion)candidate;
		// The sign decides the order: 2.1 against 1.9 returns 1 from major alone.
		int majorCompare = this.major - compareTo.major;
		if(majorCompare != 0) return majorCompare;
		
		int minorCompare = this.minor - compareTo.minor;
		if(minorCompare != 0) return minorCompare;
		
		int buildCompare = this.build - compareTo.build;
		if(buildCompare != 0) return buildCompare;
		
		return this.versionString.compareTo(((RepositoryVersion)candidate).versionString);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		return compareTo(obj) == 0;
	}

	public int hashCode() {
		int result = 31 * major + minor;
		result = 31 * result + build;
		return 31 * result + (versionString == null ? 0 : versionString.hashCode());
	}

	public String toString() {
		if(this.versionString != null) {
			return this.versionString;
		}
		
		return this.major + "." + this.minor + "." + this.build;
	}
}
