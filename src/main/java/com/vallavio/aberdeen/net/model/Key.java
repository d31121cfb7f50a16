/*
 * Packs and unpacks 64-bit object keys, with the site ID in the top 20 bits, the class ID in the
 * next 12 and the sequence in the low 32. Keys convert to and from three text forms:
 * classSite+sequence, the plain decimal long, and a zero-padded decimal with a point before its
 * last four digits. parseKey, parseJavaKey and parseMSAccessKey read each form back, and isValid
 * checks a key against a model's classes.
 */
package com.vallavio.aberdeen.net.model;

final public class Key {
	private static final long SEQUENCE_MASK = 0x00000000FFFFFFFFL;
	private static final long CLASS_MASK  = 0x00000FFF00000000L;
	private static final long SITE_MASK  = 0xFFFFF00000000000L;

	public static final long NULL_KEY = 0x0000000000000000;
	
	public static final long
	   SITE_ERROR = 0x0000000000000000,
	   SITE_SYSDRILL_PRELOAD = 0x0000000000000001,
	   SITE_DEMO = 0x0000000000000002,
	   SITE_CLIENT = 0x0000000000000003,
	   SITE_PARENT = 0x0000000000000004,
	   SITE_SLAVE = 0x0000000000000005,
	   SITE_EVAL = 0x0000000000000006;
	
	public static long getSequence(long key) {
        long sequence = key & SEQUENCE_MASK;
    	return sequence;
    }

    /**
     * Shifts by 44 to drop the 12 class bits and the 32 sequence bits.
     */
    public static long getSiteID(long key) {
        long siteId = key & SITE_MASK;
        return siteId >> 44;
    }

    public static long getClassID(long key) {
        long classId = key & CLASS_MASK;
        return classId >> 32;
    }

    /**
     * Returns site and class as one number, with the site above the 12 class bits; site 3 with
     * class 5 gives 3*4096+5 = 12293.
     */
    public static long getClassSiteID(long key) {
        return (key & ~SEQUENCE_MASK) >> 32;
    }

    /**
     * Inputs are not masked, so the class ID must fit in 12 bits and the sequence in 32 bits.
     * Example: makeKey(3, 5, 7) equals make(12293, 7).
     */
    public static long makeKey(long siteId, long classId, long sequence) {
        siteId = siteId << 12;
        siteId = siteId | classId;
        siteId = siteId << 32;
        siteId = siteId | sequence;
        return siteId;
    }
    
    public static long make(long classSiteID, long seq) {
        classSiteID = classSiteID << 32;
        return classSiteID | seq;
    }
    
    /**
     * The key from makeKey(3, 5, 7) prints as "12293+7", which parseKey reads back.
     */
    public static String toString(long key) {
        return Long.toString(getClassSiteID(key))
            + "+" + Long.toString(getSequence(key));
    }

    public static String toJavaString(long key) {
        return Long.toString(key);
    }

    /**
     * Left-pads the decimal key with zeros to 20 digits and puts a point before the last four; for
     * example 123456789 gives "+0000000000012345.6789".
     */
    public static String toMSAccessString(long key) {
        if (key == NULL_KEY)
            return "+0000000000000000.0000";
        int len = 0;
        String keyString = Long.toString(key);
        StringBuffer buffer = new StringBuffer(22);
        len = 20 - keyString.length();
        buffer.append('+');
        while(len > 0) {
            buffer.append('0');
            len--;
        }
        buffer.append(
            keyString.substring(0, keyString.length() - 4));
        buffer.append('.');
        buffer.append(
            keyString.substring(keyString.length() - 4));
        return buffer.toString();        
    }
    
    /**
     * Splits at the first '+' into the classSite and sequence parts; text without a '+' or with a
     * non-numeric part throws NumberFormatException.
     */
    public static long parseKey(String s)
    throws NumberFormatException {
        int kbIndex = -1;
        String ksString = null;
        String kiString = null;
        
        s = s.trim();
        kbIndex = s.indexOf('+');
        if (kbIndex == -1) 
            throw new NumberFormatException("Bad key format");
        ksString = s.substring(0, kbIndex);
        kiString = s.substring(kbIndex + 1);
        return make(Long.parseLong(ksString), Long.parseLong(kiString));
    }

    public static long parseJavaKey(String s) throws NumberFormatException {
        return Long.parseLong(s.trim());
    }
    
    /**
     * Rejects input shorter than six characters. Drops one leading sign, the leading zeros and
     * each '.' or ',', rejects any other non-digit, and parses the rest, so
     * "+0000000000012345.6789" gives 123456789.
     */
    public static long parseMSAccessKey(String s)
    throws NumberFormatException {
        StringBuffer kb = new StringBuffer(s.trim());
        char test = 0;

        if (kb.length() < 6)
            throw new NumberFormatException("Bad key format");
        test = kb.charAt(0);
        if (test == '-' || test == '+')
            kb.deleteCharAt(0);
        
        while(kb.charAt(0) == '0')
            kb.deleteCharAt(0);
        
        for (int i = 0; i < kb.length(); i++) {
            test = kb.charAt(i);
            if (test == '.' || test == ',')
                kb.deleteCharAt(i);
            else if (!Character.isDigit(test))
                throw new NumberFormatException("Bad key format");
        }
        
        return Long.parseLong(kb.toString());        
    }
	
	/**
	 * True only when the class ID and the site ID are both nonzero and the model defines that
	 * class ID, so NULL_KEY is never valid.
	 */
	public static boolean isValid(
		long key, BaseObjectModel model
	){
		long clsId = getClassID(key);
		long siteId = getSiteID(key);
		
		if ((clsId != 0) 
		&& (siteId != 0)
		&& (model.getBaseObjectClass(clsId) != null)){
			return true;
		}
		return false;
	}
}
