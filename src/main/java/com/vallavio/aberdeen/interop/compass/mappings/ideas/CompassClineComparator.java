/*
 * Orders CompassObjects by ascending value of their Long CLINE attribute, and uses hash codes to
 * separate objects with equal CLINE values.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.compass.CompassObject;

import java.util.Comparator;

/**
 * Comparator implementation for classes that sort CLINE values.
 */
class CompassClineComparator implements Comparator {
    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Methods
    //
    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public CompassClineComparator() {
        super();
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Comparator implementation
    //
    // ///////////////////////////////////////////////////////////////////////////////////

    public int compare(Object o1, Object o2) {
        CompassObject co1 = (CompassObject) o1;
        CompassObject co2 = (CompassObject) o2;
        // The first object's CLINE minus the second's: 3 against 7 gives -4, so the object with
        // CLINE 3 sorts first.
        int rc = (int) (((Long) co1.getAttribute("CLINE")).longValue() - ((Long) co2.getAttribute("CLINE")).longValue());

        if (rc == 0) {
            // Without this tie-break a sorted set would treat two objects with the same CLINE as
            // one and keep only one of them.
            rc = o1.hashCode() - o2.hashCode();
        }

        return rc;
    }
}
