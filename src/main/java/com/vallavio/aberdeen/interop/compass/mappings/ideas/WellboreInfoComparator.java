package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import java.util.Comparator;

class WellboreInfoComparator implements Comparator
{
     /**
     * Constructor of the <b>WellboreInfoComparator</b> class.
     *
     */
    public WellboreInfoComparator()
    {

    }

    /**
     * Sort objects based on identifier.
     */
    public int compare(Object o1, Object o2)
    {
    	WellboreInfo wb1 = (WellboreInfo) o1;
    	WellboreInfo wb2 = (WellboreInfo) o2;
    	// A parent's ID is a prefix of its children's, so each parent sorts right before its
    	// descendants.
    	return wb1.getID().compareTo(wb2.getID());
    }
}
