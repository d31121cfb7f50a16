package com.vallavio.aberdeen.net.model.transaction;

/**
 * This class stores the different pieces of information about a site.
 */
public final class SiteInfo {
	
///////////////////////////////////////////////////////////////////////////////
//^DATAMEMBER	DESCRIPTION	TYPE
	protected String	GUID	= null;
	/**
	 * Defaults to 0 until set. Values set later are checked by setLID.
	 */
	protected long	LID	= 0;
	protected String	name	= null;
///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	///////////////////////////////////////////////////////////////////////////////
	
	public SiteInfo(){
		super();
	}
	/**
	 * Constructors go through the setters, so an out-of-range LID throws here too.
	 */
	public SiteInfo (long LID) {
		this.setLID(LID);
	}
	public SiteInfo(String GUID) {
		this.setGUID(GUID);
	}
	
	public SiteInfo(String GUID, long LID) {
		this.setGUID(GUID);
		this.setLID(LID);
	}
	
	public SiteInfo(String GUID,String name) {
		this.setGUID(GUID);
		this.setName(name);
	}
	
	public SiteInfo(long LID, String name) {
		this.setLID(LID);
		this.setName(name);
	}

	public SiteInfo(String GUID,long LID, String name) {
		this.setGUID(GUID);
		this.setLID(LID);
		this.setName(name);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//	Public
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return Get the server's GUID
	 */
	public final String getGUID() {
		return GUID;
	}
	
	public void setGUID(String gUID) {
		GUID = gUID;
	}

	/**
	 * @return Get the server's LID; LIDs must be non-negative 20 bit values
	 */
	public long getLID() {
		return LID;
	}
	
	public void setLID(long LID) {
		// Rejects negatives and any bit above the low 20. For example, 0xFFFFF is accepted and
		// 0x100000 is rejected.
		if ((LID < 0L)||((LID-(LID&0xfffffL))>0L))
			throw	new IllegalArgumentException("Invalid LID provided");
		this.LID = LID;
	}

	/**
	 * @return Get the server's name
	 */
	public final String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

}
