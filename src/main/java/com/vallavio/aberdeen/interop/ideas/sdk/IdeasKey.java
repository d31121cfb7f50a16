package com.vallavio.aberdeen.interop.ideas.sdk;

/**
 * Wrapper class for dealing with IDEAS keys. <br>
 * <br>
 * The format of the IDEAS Key is of the following construct:
 * 
 * <pre>
 * 
 * 	 SITEID	CLASSID	SEQUENCE
 *  +--------+--------+--------+
 *  | 63 - 44| 43 - 32| 31 - 0 |
 *  +--------+--------+--------+
 * </pre>
 * 
 * Accessors are provided in the following methods :
 * <ul>
 * <li>{@link #getClassID(long) }</li>
 * <li>{@link #getSiteID(long) }</li>
 * <li>{@link #getClassSiteID(long) }</li>
 * <li>{@link #getSequence(long) }</li>
 * </ul>
 * 
 * Methods are also provided to facilitate creation of arbitrary keys out of
 * their component parts and to compare keys.
 */
public final class IdeasKey {

	/**
	 * Sequence Mask
	 * 
	 * <p>
	 * 0 BIT OFFSET SEQUENCE 0xFFFFFFFFL
	 */
	public static final long SEQUENCE_MASK = 0xFFFFFFFFL;

	/**
	 * CLASS_ID Mask
	 * 
	 * <p>
	 * 32 BIT OFFSET CLASS_ID 0xFFF00000000L
	 */
	public static final long CLASS_MASK = 0xFFF00000000L;

	/**
	 * SITE_ID MASK
	 * 
	 * <p>
	 * 44 BIT OFFSET SITE_ID 0xFFFFF00000000000L
	 */
	public static final long SITE_MASK = 0xFFFFF00000000000L;

	public static final long NULL_KEY = 0;

	/**
	 * get CLASS_ID from key represented as <CODE>long</CODE>.
	 * <p>
	 * 32 BIT OFFSET CLASS_ID
	 * 
	 * @return CLASS_ID of <CODE>key</CODE>
	 * @param key
	 *            direct as <CODE>long</CODE> Ideas key.
	 * 
	 */
	public static int getClassID(long key) {
		// E.g. key 0x0000100500000007 gives class ID 5.
		return (int) ((key & CLASS_MASK) >> 32);
	}

	/**
	 * get SITE_ID from key represented as <CODE>long</CODE>.
	 * <p>
	 * 44 BIT OFFSET SITE_ID
	 * 
	 * @return SITE_ID of <CODE>key</CODE>
	 * @param key
	 *            direct as <CODE>long</CODE> Ideas key.
	 * 
	 */
	public static int getSiteID(long key) {
		// E.g. key 0x0000100500000007 gives site ID 1. Because >> keeps the sign, a site ID with
		// bit 63 set comes back negative.
		return (int) ((key & SITE_MASK) >> 44);
	}

	/**
	 * get combined SITE|CLASS ID (the upper 32 bits) from key represented as
	 * <CODE>long</CODE>.
	 * 
	 * @return combined CLASS & SITE ID on a 32bit boundary
	 * @param key
	 *            direct as <CODE>long</CODE> Ideas key.
	 * 
	 * 
	 */
	public static int getClassSiteID(long key) {
		// Equals siteID << 12 | classID; e.g. site 1, class 5 gives 4101.
		return (int) ((key & (SITE_MASK | CLASS_MASK)) >> 32);
	}

	/**
	 * get SEQUENCE from key represented as <CODE>long</CODE>.
	 * <p>
	 * 0 BIT OFFSET SEQUENCE 0xFFFFFFFFL
	 * 
	 * 
	 * @param key
	 *            Ideas key represented as a <CODE>long</CODE>
	 * @return SEQUENCE of <CODE>key</CODE>
	 * 
	 */
	public static int getSequence(long key) {
		// Sequences of 2^31 and above come back negative.
		return (int) (key & SEQUENCE_MASK);
	}

	/**
	 * makes and returns an key represented as <CODE>long</CODE> from the
	 * passed arguments.
	 * 
	 * 
	 * @param siteID
	 * @param classID
	 * @param sequence
	 * @return Ideas key represented as a <CODE>long</CODE>
	 * 
	 */
	public static long make(int siteID, int classID, int sequence) {
		// The shift is done in int, so only the low 20 bits of siteID survive; classID is not
		// masked and must fit in 12 bits, or it overlaps the site bits. The sequence must be
		// non-negative: a negative int sign-extends and sets every upper bit. E.g. make(1, 5, 7)
		// gives 0x0000100500000007.
		long tempClassID = ((long) (siteID << 12) | classID);
		return (tempClassID << 32) | sequence;
	}

	/**
	 * makes and returns an key represented as <CODE>long</CODE> from the passed
	 * arguments.
	 * 
	 * @param classSiteID
	 * @param sequence
	 * @return Ideas key represented as a <CODE>long</CODE>
	 * 
	 */
	public static long make(int classSiteID, int sequence) {
		// The same rule applies: a negative sequence sign-extends over the class-site bits.
		return ((long) classSiteID << 32) | sequence;
	}

	/**
	 * determine if two keys are of the same CLASS_ID.
	 * 
	 * @param key1
	 * @param key2
	 * @return true if key1 &amp; key2 are the same class otherwise false.
	 * 
	 */
	public static boolean keyCompareClass(long key1, long key2) {
		// Compares the class ID only; the site is ignored.
		return getClassID(key1) == getClassID(key2);
	}

	/**
	 * 
	 * @param key1
	 * @param key2
	 * 
	 * @return 0 if equal, >0 if key2 is greater, <0 if key1 is greater.
	 */
	public static int keyCompare(long key1, long key2) {
		// The sign runs opposite to Comparator order: positive when key2 is greater. Class-site
		// IDs are compared first, then sequences.
		if (key1 == key2)
			return 0;
		int classSiteId1 = getClassSiteID(key1);
		int diff = getClassSiteID(key2) - classSiteId1;
		if (diff == 0) {
			int sequence1 = getSequence(key1);
			diff = getSequence(key2) - sequence1;
		}
		return diff;
	}

    /**
     * return a string representing the given key
     *
     *
     * @param key
     * @return string of formatted key
     *
     */
    public static String keyToString(long key)
    {
        // Same format as the key in IdeasException.toString, e.g. "4101+7".
        return
             getClassSiteID(key)
            +"+"
            +getSequence(key);
    }
	
}
