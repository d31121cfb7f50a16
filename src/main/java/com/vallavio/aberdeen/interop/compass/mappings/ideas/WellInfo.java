/*
 * Groups an IDEAS well with its selected WellboreInfo entries and orders wells so a well sorts
 * before any well whose wellbores descend from its wellbores.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;

import java.util.Iterator;
import java.util.Vector;

class WellInfo implements Comparable {
    protected BaseObject well       = null;
    protected Vector     wellbores = new Vector();

    public WellInfo(BaseObject well) {
        this.well = well;
    }

    /**
     * True when any of this well's wellbores, or any ancestor reached through getParentWellbore,
     * belongs to wInfo's well; the outer loop stops at the first match.
     */
    public boolean isParentWell(WellInfo wInfo) {
        boolean retval = false;
        for (Iterator j = this.wellbores.iterator(); j.hasNext() && !retval;) {
            WellboreInfo possibleParentWInfo = (WellboreInfo) j.next();
            retval = (possibleParentWInfo.getWell() == wInfo.well);
            while (!retval && possibleParentWInfo.getParentWellbore() != null) {
                possibleParentWInfo = WellboreInfo.findOrCreateInstance(possibleParentWInfo.getParentWellbore());
                retval = (possibleParentWInfo.getWell() == wInfo.well);
            }
        }
        return retval;
    }

    public int compareTo(Object o) {
        WellInfo wInfo = (WellInfo) o;

        if (wInfo.isParentWell(this)) {
            return -1;
        }
        else if (this.isParentWell(wInfo)) {
            return 1;
        }
        // Wells with no parent link either way fall back to hash-code order.
        return this.hashCode() - o.hashCode();
    }

}
