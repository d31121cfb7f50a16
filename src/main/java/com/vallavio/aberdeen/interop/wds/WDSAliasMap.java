/*
 * Maps alternative log curve names to a fixed set of internal tags, such as DEPTH or DEVI. At
 * class load the aliases come from system properties named after this class plus the tag, each
 * holding a space-separated list. A forward map from tag to alias set and a reverse map from alias
 * to tag are built, and the static lookups only read these maps.
 */
package com.vallavio.aberdeen.interop.wds;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Map to maintain the name aliases for certain named log curves.
 *
 */

public class WDSAliasMap {
	public final static String DEPTH = "DEPTH";
	public final static String INCLINATION = "DEVI";
	public final static String AZIMUTH = "HAZI";
	public final static String TVD = "TVD";
	public final static String TVDSS = "TVDSS";
	public final static String FP = "FP";
	public final static String FPGRAD = "FPGRAD";
	public final static String BP = "BP";
	public final static String BPGRAD = "BPGRAD";
	public final static String HC = "HC";
	public final static String HCGRAD = "HCGRAD";
	public final static String FT = "FT";
	public final static String FTGRAD = "FTGRAD";
	public final static String OB = "OB";
	public final static String OBGRAD = "OBGRAD";

	/**
	 * Only these tags are looked up in the properties, so a tag missing from this array never gets
	 * aliases.
	 */
	private final static String[] tags = {
		DEPTH, INCLINATION, AZIMUTH, TVD, TVDSS, 
		FP, FPGRAD, BP, BPGRAD, 
		HC, HCGRAD, OB, OBGRAD
	};

	/**
	 * Maps each tag to a map whose keys and values are both the alias, so a lookup on it acts as a
	 * set membership test.
	 */
	private static HashMap names = new HashMap();
	/**
	 * If one alias is listed under two tags, the tag processed later in the loop wins.
	 */
	private static HashMap reverse = new HashMap();

	static {
		try {
			URL rsrc = WDSAliasMap.class.getResource("WDSAliasMap.properties");
			// Merges the bundled file into the JVM-wide system properties; a missing resource
			// gives a null URL, whose exception is caught, and the loop below still runs on
			// whatever properties exist.
			System.getProperties().load(rsrc.openStream());
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Failed to load properties resource WDSAliasMap.properties");
		}

		for (int j = 0; j < tags.length; j++) {
			String valStr = System.getProperty(WDSAliasMap.class.getName() + "." + tags[j]);
			if (valStr != null) {
				HashMap nmap = new HashMap();
				// Splits on single spaces, so two adjacent spaces produce an empty-string alias.
				String[] val = valStr.split(" ");
				for (int curLabel = 0; curLabel < val.length; curLabel++) {
					nmap.put(val[curLabel], val[curLabel]);
					reverse.put(val[curLabel], tags[j]);
				}
				names.put(tags[j], nmap);
			}
		}
	}

	/**
	 * Returns null when no alias property existed for the tag.
	 */
	public static Map getAliases(String attr) {
		return (Map)names.get(attr);
	}

	public static boolean isAliasForName(String alias, String name) {
		boolean ok = false;
		
		Map nmap = (Map)names.get(name);
		if (nmap != null) {
			ok = nmap.get(alias) != null;
		}
		
		if (!ok) {
			// A name always counts as an alias of itself, even with no alias map.
			ok = alias.equals(name);
		}
		
		return ok;
	}
	
	public static String getInternalName(String alias) {
		// Unknown aliases are returned unchanged, so the result is never null for a non-null
		// input.
		String name = (String)reverse.get(alias);
		if (name != null) return name;
		return alias;
	}
	
	public static void main(String[] args) {
		// Prints Ok or Fail! for each check; the second and fourth depend on the properties file
		// listing those aliases.
		System.out.println(isAliasForName(DEPTH, DEPTH)?"Ok":"Fail!");
		System.out.println(isAliasForName("DEVIATION", INCLINATION)?"Ok":"Fail!");
		System.out.println(!isAliasForName("WRONG", INCLINATION)?"Ok":"Fail!");
		System.out.println(isAliasForName("AZIMUTH", AZIMUTH)?"Ok":"Fail!");
	}
}
