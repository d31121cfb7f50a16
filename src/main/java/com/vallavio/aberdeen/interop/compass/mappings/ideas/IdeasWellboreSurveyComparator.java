/*
 * Orders IDEAS wellbore survey objects by ascending StartDepth.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;

import java.util.Comparator;

class IdeasWellboreSurveyComparator implements Comparator {
    public IdeasWellboreSurveyComparator() { super(); }

    public int compare(Object o1, Object o2) {
        BaseObject b1 = (BaseObject)o1;
        BaseObject b2 = (BaseObject)o2;

        try {
            double depth1 = b1.getDoubleAttribute("StartDepth");
            double depth2 = b2.getDoubleAttribute("StartDepth");

            if (depth1 < depth2)
                return -1;
            else if (depth1 > depth2)
                return 1;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Equal depths, or a failure reading either depth (printed, not thrown), fall back to the
        // object keys' difference, so keys 5 and 9 give -4.
        return (int)(b1.getKey() - b2.getKey());
    }
}
