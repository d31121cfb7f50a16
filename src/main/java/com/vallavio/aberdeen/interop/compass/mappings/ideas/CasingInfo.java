/*
 * Holds one casing string's name, bottom depth, nominal diameter and open-hole diameter. The depth
 * is stored as MD or TVD, and the other value is worked out lazily through the owning wellbore.
 * determineCasingInfo starts at a wellbore and climbs through its parent wellbores. For each one
 * it collects the casing strings, takes open-hole diameters from the hole-section intervals, and
 * leaves out casings that start below the point where the child leaves the parent or that repeat a
 * casing already found. A parent casing that runs too far past that point becomes a shortened
 * "Window" casing. The result is ordered by compareTo: MD, then diameter, then open-hole diameter.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Implements both Comparable and Comparator, so a blank instance can act as the TreeSet comparator
 * in determineCasingInfo and each compare call delegates to compareTo.
 */
public class CasingInfo implements Comparable, Comparator {

    /**
     * The default wellbore casing window tolerance.
     */
    public static final double DEFAULT_CASING_WINDOW_TOLERANCE = 100.0;

    /**
     * The wellbore casing window tolerance.
     */
    public static double CASING_WINDOW_TOLERANCE = DEFAULT_CASING_WINDOW_TOLERANCE;

    static {
        try {
            // This system property overrides the window tolerance once, when the class loads; a
            // value that does not parse as a double falls back to the default of 100.0.
            String defWindowTolerance = System.getProperty("com.vallavio.aberdeen.interop.compass.mappings.ideas.CasingInfo.WindowTolerance");

            if (defWindowTolerance != null) {
                CASING_WINDOW_TOLERANCE = Double.parseDouble(defWindowTolerance);
            }
        } catch (Exception ex) {
            // defaut to the default value
            CASING_WINDOW_TOLERANCE = DEFAULT_CASING_WINDOW_TOLERANCE;
        }
    }

    /**
     * Used only for lazy MD/TVD conversion; only determineCasingInfo sets it, so instances built
     * by the constructors never convert.
     */
    protected WellboreObject wellbore;

    protected String name;

    /**
     * NaN means not yet known; when mdEntered is false, getMD fills it from tvd.
     */
    protected double md;

    /**
     * NaN means not yet known; when mdEntered is true, getTVD fills it from md.
     */
    protected double tvd;

    /**
     * Selects which of md and tvd is the entered value and which one is derived.
     */
    protected boolean mdEntered;

    protected double diam;

    /**
     * The constructors set NaN; determineCasingInfo sets it to the largest diameter of the hole
     * sections that contain the casing bottom, or leaves it at 0.0 when none contains it.
     */
    protected double openDiam;

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Methods
    //
    // ///////////////////////////////////////////////////////////////////////////////////

    public CasingInfo() {
        // Every depth and diameter starts as NaN and MD is marked as the entered value, so nothing
        // converts until real values and a wellbore are set.
        super();
        setName("");
        setMD(Double.NaN);
        setTVD(Double.NaN);
        setDepthFromMD(true);
        setDiameter(Double.NaN);
        setOpenHoleDiameter(Double.NaN);
    }

    public CasingInfo(String name, double md, double tvd, boolean mdEntered,
                      double diam) {
        super();
        setName(name);
        setMD(md);
        setTVD(tvd);
        setDepthFromMD(mdEntered);
        setDiameter(diam);
        setOpenHoleDiameter(Double.NaN);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMD(double md) {
        this.md = md;
    }

    /**
     * A computed MD is cached in the field; a failed conversion leaves NaN, so the next call tries
     * again.
     */
    public double getMD() {
        if (!mdEntered && wellbore != null && Double.isNaN(md)) {
            try {
                md = wellbore.calculateMDFromTVD(tvd);
            } catch (Exception ex) {
                // ignore
            }
        }
        return md;
    }

    public void setTVD(double tvd) {
        this.tvd = tvd;
    }

    public double getTVD() {
        // Mirrors getMD: converts only when MD is the entered value, a wellbore is set and the TVD
        // is still NaN, then caches the result.
        if (mdEntered && wellbore != null && Double.isNaN(tvd)) {
            try {
                tvd = wellbore.calculateTVDFromMD(md);
            } catch (Exception ex) {
                // ignore
            }
        }
        return tvd;
    }

    public void setDepthFromMD(boolean mdEntered) {
        this.mdEntered = mdEntered;
    }

    public boolean isDepthFromMD() {
        return mdEntered;
    }

    public void setDiameter(double diam) {
        this.diam = diam;
    }

    public double getDiameter() {
        return diam;
    }

    public void setOpenHoleDiameter(double openDiam) {
        this.openDiam = openDiam;
    }

    public double getOpenHoleDiameter() {
        return openDiam;
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Static Methods
    //
    // ///////////////////////////////////////////////////////////////////////////////////

    public static Collection determineCasingInfo(BaseObject starting)
            throws MappingEngineException {
        // The result is sorted through compareTo, so casings come out by ascending MD whichever
        // wellbore they came from.
        Collection<CasingInfo> rc = new TreeSet<CasingInfo>(new CasingInfo());

        try {
            IdeasKeyProvider kp = (IdeasKeyProvider) starting.getSession();
            BaseObject well = starting;
            Collection childInfos;
            Collection intvls;
            Collection comps;
            // The MD in the current wellbore where the previously visited wellbore branches off;
            // it is set at the end of each pass and is not consulted for the starting wellbore.
            double parentSectionEndMd = 0.0;

            // Each pass handles one wellbore, starting with the given object and moving to its
            // parent, until no ConnectedTo/PartOf link is found.
            while (well != null) {
                childInfos = new HashSet();

                intvls = well.getSetAttribute("WellboreInterval", BaseObject.NO_LOCK);
                if (intvls != null) {
                    for (Iterator i = intvls.iterator(); i.hasNext();) {
                        BaseObject intvl = (BaseObject) i.next();
                        // Only intervals of kind holeSection are kept; they supply the open-hole
                        // diameters below.
                        if (kp.classIsKindOf(intvl.getType(), "holeSection")) {
                            childInfos.add(intvl);
                        }
                    }
                }

                comps = well.getSetAttribute("ComponentList", BaseObject.NO_LOCK);
                if (comps != null) {
                    // Sorted widest first, so the duplicate and window checks below meet the outer
                    // casings before the inner ones.
                    Collection<CasingInfo> sectionInfos = new TreeSet<CasingInfo>(new CasingDiameterComparator());

                    for (Iterator i = comps.iterator(); i.hasNext();) {
                        BaseObject asmb = ((BaseObject) i.next()).getPointerAttribute("AssemblyOf",
                                                                                      BaseObject.NO_LOCK);
                        // Components whose assembly is not a casingString are ignored.
                        if (kp.classIsKindOf(asmb.getType(), "casingString")) {
                            BaseObject ed = asmb.getPointerAttribute("EntityTypeDetail",
                                                                     BaseObject.NO_LOCK);
                            CasingInfo ci = new CasingInfo();

                            // The wellbore must be assigned before getMD is called below,
                            // otherwise a TVD-entered casing could not be converted.
                            ci.wellbore = (WellboreObject) well;
                            well.open(true);
                            ci.name = asmb.getStringAttribute("Name");
                            // depth mode 84: the depth is given as TVD
                            if (ed.getIntegerAttribute("endDepthMode") == 84) {
                                ci.tvd = ed.getDoubleAttribute("BottomDepth");
                                ci.mdEntered = false;
                            } else {
                                ci.md = ed.getDoubleAttribute("BottomDepth");
                                ci.mdEntered = true;
                            }
                            ci.diam = ed.getDoubleAttribute("nomOD");
                            // Starting from 0.0, any positive interval diameter replaces it, and
                            // the loop below keeps the largest.
                            ci.openDiam = 0.0;

                            // Every casing in the starting wellbore is kept; only parent wellbores
                            // are filtered by the branch point.
                            if (well == starting) {
                                for (Iterator i1 = childInfos.iterator(); i1.hasNext();) {
                                    BaseObject intvl = (BaseObject) i1.next();
                                    BaseObject intvlStart = intvl.getPointerAttribute("Start",
                                                                                      BaseObject.NO_LOCK);
                                    BaseObject intvlEnd = intvl.getPointerAttribute("End",
                                                                                    BaseObject.NO_LOCK);
                                    double md1, md2;
                                    double diam;

                                    md1 = intvlStart.getDoubleAttribute("Depth");
                                    md2 = intvlEnd.getDoubleAttribute("Depth");

                                    if (intvlStart.getIntegerAttribute("DepthMode") == 84) {
                                        md1 = ci.wellbore.calculateMDFromTVD(md1);
                                    }

                                    if (intvlEnd.getIntegerAttribute("DepthMode") == 84) {
                                        md2 = ci.wellbore.calculateMDFromTVD(md2);
                                    }

                                    // Containment is inclusive at both ends: an interval from 1000
                                    // to 2000 MD includes a casing whose bottom is at 2000.
                                    // Interval depths in mode 84 are first converted from TVD to
                                    // MD.
                                    if (md1 <= ci.getMD() && md2 >= ci.getMD()) {
                                        // casing is in this interval
                                        diam = intvl.getDoubleAttribute("Diameter");

                                        if (diam > ci.openDiam) {
                                            ci.openDiam = diam;
                                        }
                                    }
                                }
                                sectionInfos.add(ci);
                            } else {
                                // In a parent wellbore the casing top is compared with the branch
                                // point, converted from TVD when its start mode is 84.
                                double md = ed.getDoubleAttribute("TopDepth");

                                if (ed.getIntegerAttribute("startDepthMode") == 84) {
                                    md = ci.wellbore.calculateMDFromTVD(md);
                                }

                                // For example, with the branch point at 1500 MD, a casing whose
                                // top is at 1600 is dropped and never reaches sectionInfos.
                                if (md > parentSectionEndMd) {
                                    /*
                                     * casing starts below the point where the
                                     * child wellbore leaves this one, skip it
                                     */
                                    continue;
                                }

                                for (Iterator i1 = childInfos.iterator(); i1.hasNext();) {
                                    BaseObject intvl = (BaseObject) i1.next();
                                    BaseObject intvlStart = intvl.getPointerAttribute("Start",
                                                                                      BaseObject.NO_LOCK);
                                    BaseObject intvlEnd = intvl.getPointerAttribute("End",
                                                                                    BaseObject.NO_LOCK);
                                    double md1, md2;
                                    double diam;

                                    md1 = intvlStart.getDoubleAttribute("Depth");
                                    md2 = intvlEnd.getDoubleAttribute("Depth");

                                    if (intvlStart.getIntegerAttribute("DepthMode") == 84) {
                                        md1 = ci.wellbore.calculateMDFromTVD(md1);
                                    }

                                    if (intvlEnd.getIntegerAttribute("DepthMode") == 84) {
                                        md2 = ci.wellbore.calculateMDFromTVD(md2);
                                    }

                                    if (md1 <= ci.getMD() && md2 >= ci.getMD()) {
                                        // casing is in this interval
                                        diam = intvl.getDoubleAttribute("Diameter");

                                        if (diam > ci.openDiam) {
                                            ci.openDiam = diam;
                                        }
                                    }
                                }

                                sectionInfos.add(ci);
                            }
                        }
                    }

                    /*
                     * check if the section's casing info is present
                     */
                    for (Iterator i = sectionInfos.iterator(); i.hasNext();) {
                        // A casing counts as already present when a collected casing from another
                        // wellbore has the same diameter and open-hole diameter within 1.0E-5; it
                        // is then not added again.
                        CasingInfo ci = (CasingInfo) i.next();
                        boolean isPresent = false;
                        for (Iterator i1 = rc.iterator(); i1.hasNext();) {
                            CasingInfo parentInfo = (CasingInfo) i1.next();
                            if (parentInfo.wellbore != well && GeomlibMath.eEQUAL(parentInfo.diam,
                                                                                  ci.diam,
                                                                                  1.0E-5)
                                        && GeomlibMath.eEQUAL(parentInfo.openDiam,
                                                              ci.openDiam,
                                                              1.0E-5)) {
                                isPresent = true;
                                break;
                            }
                        }

                        if (!isPresent) {
                            /*
                             * Casing window ? MD of this casing starts after
                             * the MD end of last section
                             */
                            if (well != starting
                                        && ci.getMD() > parentSectionEndMd) {
                                // With the branch point at 1500 and a tolerance of 100, a bottom
                                // at 1700 overshoots by 200, so MD becomes 1500, TVD is cleared
                                // for recalculation and " Window" is appended to the name. A
                                // bottom at 1550 overshoots by 50 and is added unchanged.
                                if (ci.getMD() - parentSectionEndMd > CASING_WINDOW_TOLERANCE) {
                                    ci.md = parentSectionEndMd;
                                    ci.tvd = Double.NaN;
                                    ci.mdEntered = true;
                                    ci.name += " Window";
                                }
                                rc.add(ci);
                                // After the first casing that reaches below the branch point, the
                                // rest of this wellbore's casings, which are narrower because of
                                // the sort, are skipped.
                                break;
                            } else {
                                rc.add(ci);
                            }
                        }
                    }
                }

                // The parent wellbore is found by following ConnectedTo and then PartOf; a null at
                // either step ends the walk.
                BaseObject ct = well.getPointerAttribute("ConnectedTo", BaseObject.NO_LOCK);
                if (ct != null) {
                    ct = ct.getPointerAttribute("PartOf", BaseObject.NO_LOCK);
                }

                if (ct != null) {
                    // This wellbore's start MD becomes the branch point used to filter casings on
                    // the next pass, which handles the parent.
                    WellboreInfo wi = WellboreInfo.findOrCreateInstance(well);

                    /*
                     * the parent section ends where this wellbore starts
                     */
                    parentSectionEndMd = wi.getStartMD();
                }
                well = ct;
            }
        } catch (Exception ex) {
            // Any failure during the walk, including a cast that does not match, is reported as a
            // single MappingEngineException.
            throw new MappingEngineException("Error while accessing information about a wellbore",
                                             ex);
        }

        return rc;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    //
    // Comparable implementation
    //
    // //////////////////////////////////////////////////////////////////////////////////

    public int compareTo(Object o) {
        CasingInfo other = (CasingInfo) o;
        int rc;
        double diff;

        // getMD may trigger a TVD-to-MD conversion here. If either MD is NaN, diff is NaN, every
        // comparison below is false, and the order comes from hash codes.
        diff = getMD() - other.getMD();
        if (diff == 0.0) {
            diff = diam - other.diam;

            if (diff == 0.0) {
                diff = openDiam - other.openDiam;
            }
        }

        if (diff < 0.0) {
            rc = -1;
        } else if (diff > 0.0) {
            rc = 1;
        } else {
            // Hash codes break full ties, so a TreeSet keeps distinct casings even when their
            // depth and diameters match.
            rc = hashCode() - o.hashCode();
        }

        return rc;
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

            // Arguments that are not CasingInfo compare as equal; otherwise the result is
            // ci1.compareTo(o2).
            rc = ci1.compareTo(o2);
        }

        return rc;
    }
}
