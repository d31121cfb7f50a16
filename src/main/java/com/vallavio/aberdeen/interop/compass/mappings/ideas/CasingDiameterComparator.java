/*
 * Orders CasingInfo objects by descending diameter, then by descending open-hole diameter, and
 * falls back to hash codes when both are equal. If either argument is not a CasingInfo, the two
 * compare as equal.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import java.util.Comparator;

/**
 * Internal comparator that sorts casings by descending diameter.
 */
class CasingDiameterComparator implements Comparator {
    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Methods
    // 
    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public CasingDiameterComparator() {
        super();
    }

    // //////////////////////////////////////////////////////////////////////////////////
    //
    // Comparator implementation
    //
    // //////////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        int rc = 0;

        if (o1 instanceof CasingInfo && o2 instanceof CasingInfo) {
            CasingInfo ci1 = (CasingInfo) o1;
            CasingInfo ci2 = (CasingInfo) o2;
            double diff;

            // Subtracting the first casing from the second puts wider casings first: with ci1 at
            // 9.625 and ci2 at 13.375, diff is 3.75, so rc is 1 and ci1 sorts after ci2.
            diff = ci2.getDiameter() - ci1.getDiameter();

            if (diff == 0.0) {
                diff = ci2.getOpenHoleDiameter() - ci1.getOpenHoleDiameter();
            }

            if (diff < 0.0) {
                rc = -1;
            } else if (diff > 0.0) {
                rc = 1;
            } else {
                // The hash-code tie-break stops a TreeSet from treating two distinct casings of
                // identical size as one and dropping one of them.
                rc = o2.hashCode() - o1.hashCode();
            }
        }

        return rc;
    }
}
