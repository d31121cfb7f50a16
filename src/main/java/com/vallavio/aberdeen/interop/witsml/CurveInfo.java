/*
 * Holds one curve's name, unit and index range, and orders curves so that the index curve comes
 * first and the rest follow by name.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.util.NaturalOrderComparator;

class CurveInfo implements Comparable<CurveInfo> {
	private static NaturalOrderComparator cmp = NaturalOrderComparator.naturalComparator;

	public String name = null;
	public String unit = null;
	public String startIndex = null;
	public String endIndex = null;
	public boolean isIndex = false;
	
	public CurveInfo(String name) {
	    this.name = name;
	}
	
	/**
	 * An index curve sorts before any other. Otherwise the names go through the shared comparator,
	 * and equal names fall back to the hash-code difference.
	 */
	@Override
    public int compareTo(CurveInfo ci) {
	    if (this.isIndex) return -1;
	    if (ci.isIndex) return 1;
	    int result = cmp.compare(this.name, ci.name);
	    return result==0 ? this.hashCode() - ci.hashCode() : result;
    }
}
