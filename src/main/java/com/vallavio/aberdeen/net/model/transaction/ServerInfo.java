/*
 * Holds the facts a server reports about itself, set through setters and read back through
 * getters. setVersion splits the version text into major, minor and build numbers and derives the
 * su flag from them, so one call sets four fields. setSiteID rejects out-of-range IDs. The treelib
 * date is parsed and formatted through one SimpleDateFormat that every instance shares.
 */
package com.vallavio.aberdeen.net.model.transaction;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ServerInfo
{
	public static SimpleDateFormat TREELIB_DATE_FORMAT = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");

	private String version = null;
	private int major = 0;
	private int minor = 0;
	private int build = 0;
	private long siteID = -1L;
	private Date treelibDate = null;
	private boolean replication = false;
	private boolean licensed = false;
	private boolean debug = false;
	private boolean su = false;
	private String name = null;
	private String guid = null;
	
	public ServerInfo() {
		
	}

	public final boolean isDebug() {
		return debug;
	}

	public final void setDebug(boolean debug) {
		this.debug = debug;
	}

	public final boolean isLicensed() {
		return licensed;
	}

	public final void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public final boolean isReplication() {
		return replication;
	}

	public final void setReplication(boolean replication) {
		this.replication = replication;
	}

	/**
	 * @return	The server's site ID
	 */
	public final long getSiteID() {
		return siteID;
	}

	/**
	 * For example, 0xfffff passes because masking leaves it unchanged. 0x100000 loses its high bit
	 * to the mask, which leaves a positive difference, so it is rejected, as is -1; a rejected ID
	 * leaves the old value in place.
	 */
	public final void setSiteID(long siteID) {
		// Site IDs must be non-negative and fit in the low 20 bits
		if ((siteID >= 0L)&&((siteID-(siteID&0xfffffL))<=0L))
			this.siteID = siteID;
		else throw	new IllegalArgumentException("Invalid Site ID");
	}

	public final boolean isSu() {
		return su;
	}

	public final void setSu(boolean su) {
		this.su = su;
	}

	/**
	 * @return	The date of the server's treelib version
	 */
	public final Date getTreelibDate() {
		return treelibDate;
	}

	public final String getTreelibDateString () {
		if (treelibDate == null) {
			return null;
		} else {
			return TREELIB_DATE_FORMAT.format (treelibDate);
		}
	}
	
	public final void setTreelibDate(Date treelibDate) {
		this.treelibDate = treelibDate;
	}
	
	/**
	 * Any exception from parsing, such as text that does not match the pattern, sets the date to
	 * null rather than keeping the earlier date.
	 */
	public final void setTreelibDate (String date) {
		try {
			this.treelibDate = TREELIB_DATE_FORMAT.parse (date);
		} catch (Exception e) {
			this.treelibDate = null;
		}
	}

	/**
	 * @return	The plumage server version
	 */
	public final String getVersion() {
		return version;
	}

	/**
	 * su is overwritten here, so a setSu call made before setVersion is lost.
	 */
	public final void setVersion(String version) {
		// Set the version info
		this.version = version;
		
		// Parse the version into its components
		try	{
			// The first character is dropped before splitting, so "v2.4.17" gives major 2, minor
			// 4, build 17 and su true. Null text, fewer than three parts or a non-numeric part
			// resets all three numbers to 0 and su to false.
			String[]	parts	= version.substring(1).split("\\.");
			major = Integer.parseInt(parts[0]);
			minor = Integer.parseInt(parts[1]);
			build = Integer.parseInt(parts[2]);
		} catch (Exception e) {
			major = minor = build = 0;
		}
		
		// Check SU compat
		su	= (major>2)||((major==2)&&(minor>=4));
	}
	
	public final String getGuid() {
		return guid;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * @return	The server name
	 */
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The build number
	 */
	public final int getBuild() {
		return build;
	}

	/**
	 * Setting build, major or minor directly does not recompute su.
	 */
	public final void setBuild(int build) {
		this.build = build;
	}

	/**
	 * @return Major version
	 */
	public final int getMajor() {
		return major;
	}
	
	public final void setMajor(int major) {
		this.major = major;
	}
	
	/**
	 * @return	Minor version
	 */
	public final int getMinor() {
		return minor;
	}
	
	public final void setMinor(int minor) {
		this.minor = minor;
	}	
}
