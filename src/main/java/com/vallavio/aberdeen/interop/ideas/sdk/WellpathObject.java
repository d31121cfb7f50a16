/*
 * Wraps a wellpath held in a session. It exposes the wellpath's station chain to surface,
 * interpolated station lists from the wellpath provider, and static MD interpolation over station
 * collections. The interpolation settings come from the Operator reached through the Wellbore
 * pointer, and each has a fixed fallback when any step of that lookup throws.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellpathProvider;
import com.vallavio.aberdeen.math.GeomlibMath;
import com.vallavio.aberdeen.math.InterpStation;

import java.util.Collection;
import java.util.Iterator;

public class WellpathObject extends NamedObject
{
    // Get Well path stations
    public Collection buildNetWellpath() throws IdeasException
    {
        // The provider returns station keys, and each key is wrapped as one instance.
        long[] keys = ((WellpathProvider)session).wellpathToSurface(objectKey);

        return newInstances(session, keys);
    }

    public Collection interpolatedWellpath(double interval, boolean padRange)
    throws Exception
    {
        // The final argument 0 is the only difference from interpolatedNetWellpath, which passes
        // 1.
        return ((WellpathProvider)session).wellpathInterpolate(objectKey, interval,
            getCourseLength(), getStochasticToolface(),
            TieMode.getTieModeIndex(getTieMode()), 0);
    }

    public Collection interpolatedNetWellpath(double interval, boolean padRange)
    throws Exception
    {
        return ((WellpathProvider)session).wellpathInterpolate(objectKey, interval,
            getCourseLength(), getStochasticToolface(),
            TieMode.getTieModeIndex(getTieMode()), 1);
    }

    /**
     * An internal value of 1 is converted to user dogleg-severity units, and that number is then
     * read as a user angle and converted back to internal angle units. Any failure along the
     * Wellbore, Operator and unit chain returns 30.
     */
    public double getCourseLength()
    {
        try {
            WellboreObject wb = (WellboreObject)getPointerAttribute("Wellbore", NO_LOCK);
            wb.open(false);

            Operator op = wb.determineOperator();
            op.open(false);

            RefUnitMeasure angleARUM = op.getRefUnitMeasure("Angle");
            RefUnitMeasure dogLegRUM = op.getRefUnitMeasure("Dogleg Severity");

            Double output = (Double)angleARUM.getConverter().userToIntern(
                dogLegRUM.getConverter().internToUser(new Double(1)));

            return output.doubleValue();
        } catch(Exception e) {
            e.printStackTrace();
            return 30;
        }
    }

    /**
     * Any failure in the lookup chain returns true.
     */
    public boolean getStochasticToolface()
    {
        try {
            WellboreObject wb = (WellboreObject)getPointerAttribute("Wellbore", NO_LOCK);
            wb.open(false);
            Operator op = wb.determineOperator();
            op.open(false);
            return op.stochasticToolface();
        } catch(Exception e) {
           e.printStackTrace();
           return true;
        }
    }

    /**
     * Any failure in the lookup chain returns TieMode.DEFAULT.
     */
    public TieMode getTieMode()
    {
        try {
            WellboreObject wb = (WellboreObject)getPointerAttribute("Wellbore", NO_LOCK);
            wb.open(false);

            Operator op = wb.determineOperator();
            op.open(false);
            return op.getEllipseTieMode();
        } catch(Exception e) {
            e.printStackTrace();
            return TieMode.DEFAULT;
        }
    }

    /**
     * Assumes stats iterate in ascending MD, as the sorted TreeSet in determineTiePoint does. With
     * stations at 100, 200 and 300: md 200.003 matches 200 exactly within 0.005; md 250
     * interpolates between 200 and 300 with MDMDInterp; md 350 extends from 200 and 300 with
     * SLMdIntR; md 50 throws because no earlier station exists.
     */
    private static InterpStation MDStatInterpIntern(Collection stats, double md, boolean calcTF)
    throws Exception
    {
        WellpathStation stat = null, lastStat = null, lastlastStat = null;
        InterpStation ss = null, is = null;
        boolean excact = false, found = false;
        Iterator iter;

        for (iter = stats.iterator(); iter.hasNext();) {
            stat = (WellpathStation)iter.next();
            double statMD = stat.getMD();

            // If we get the station then return it
            if (GeomlibMath.eEQUAL(md, statMD, 0.005)) {
                ss = stat.createInterpStation();
                excact = true;
                break;
            }
            else if (statMD > md) {
                found = true;
                break;
            }

            // Save 2 previous stations so that we can interpolate
            lastlastStat = lastStat;
            // Only the two most recent stations below md are kept.
            lastStat = stat;
        }

        // No interpolation required
        if (excact) {
            // For an exact match, the toolface is computed toward the following station; when the
            // matched station is the last one, it stays NaN.
            if (calcTF) {
                double tf = Double.NaN;
                if (iter.hasNext()) {
                    stat = (WellpathStation)iter.next();
                    is = stat.createInterpStation();
                    tf = InterpStation.computeToolface(is, ss);
                }

                ss.setToolface(tf);
            }

            return ss;
        }

        // Normal interpolation between found stations
        if ((!found) && (lastlastStat != null)) {
            // Reached only when md lies beyond every station, and the last two stations feed the
            // extrapolation.
            ss = lastlastStat.createInterpStation();
            is = lastStat.createInterpStation();
            ss = InterpStation.SLMdIntR(ss, is, md);
        }
        // Interpolation before two stations (needs extended wellpath)
        else if (found) {
            is = stat.createInterpStation();
            if (lastStat == null)
                throw new IdeasException("Interp MD out of range of wellpath");

            ss = lastStat.createInterpStation();
            ss = InterpStation.MDMDInterp(ss, is, md);
        }
        else
            throw new IdeasException("Not enough stations");

        // is holds the later station of the pair used above, so the toolface points from the
        // result toward it.
        if (calcTF)
            ss.setToolface(InterpStation.computeToolface(is, ss));

        return ss;
    }

    /**
     * Interpolates without computing the toolface; MDStatInterpTF below sets it.
     */
    public static InterpStation MDStatInterp(Collection stats, double md)
    throws Exception
    {
        return MDStatInterpIntern(stats, md, false);
    }
    public static InterpStation MDStatInterpTF(Collection stats, double md)
    throws Exception
    {
        return MDStatInterpIntern(stats, md, true);
    }
}
