package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This object converts an instance of DEX Target to one or more WITSML Targets.
 */
public final class TargetConverter extends DEXConverter {

    private static final String BO_TARGET = "Drilling Targets";
    private static final String INST_TARGET = "TARGET";

    // current state (active objects)
    /** Wellbore-UID */
    private String uidWellbore = null;
    /** Target-UID  */
    private String uidTarget = null;
    /** Previous point X and Y, for computations */
    private double prevPointX = 0., prevPointY = 0.;

    // component index names
    private final String[] CORE_NAMES = new String[] {
        "dispNsCenter",     "NORTH",             "m",
        "dispEwCenter",     "EAST",              "m",
        "tvd",              "TVD",               "m",
        "dispNsOffset",     "OFFSET_Y",          "m",
        "dispEwOffset",     "OFFSET_X",          "m",
        "thickAbove",       "UP",                "m",
        "thickBelow",       "DOWN",              "m",
        "dip",              "INCLINATION",       "dega",
        "strike",           "AZIMUTH",           "dega",
        "rotation",         "ORIENTATION-AZI",   "dega",
        "lenMajorAxis",     "ORIENTATION-RAD",   "m",
        "widMinorAxis",     "PERPENDICULAR-RAD", "m",
    };
    private final String[] POINT_NAMES = new String[] {
        "thickAbove",   "UP",   "m",
        "thickBelow",   "DOWN", "m",
    };

    /**
     * Converting a Target writes the instance fields witsml, uidTarget and prevPointX/Y, so calls
     * on one converter are serialized here.
     */
    public synchronized Collection convertObject(Object obj, Object stateInfo)
        throws MappingEngineException
    {
        // extract Wellbore UID and Target UID
        Collection result = super.convertObject(obj, stateInfo);
        // After the base conversion, dex moves up to its parent, and Targets are collected from
        // that parent's children. Every matching sibling is converted, not only obj.
        dex = dex.getParent();

        // now convert all the Targets
        convertTargets(result);

        return result;
    }

    private final void convertTargets(Collection result) throws MappingEngineException {
        try {
            ObjectDescription targetOD = dex.getObjectDescription().getChild(INST_TARGET);

            // loop through children of Wellbore, find all that match Target
            Iterator it = dex.getChildIterator();
            while (it.hasNext()) {
                ObjectInstance child = (ObjectInstance)it.next();
                // Identity comparison: a child matches only if its description is the very TARGET
                // child description of dex.
                if (child.getObjectDescription() == targetOD)
                    convertTarget(child, result);
            }
        } catch(MappingEngineException mee) {
            // Pass MappingEngineExceptions through unchanged so their message is not wrapped a
            // second time.
            throw mee;
        } catch(Exception ex) {
            throw new MappingEngineException("Failed to convert Targets", ex);
        }
    }

    private final void convertTarget(ObjectInstance tget, Collection result)
        throws MappingEngineException
    {
        try {
            // update our current state
            uidTarget = (String)tget.getAttribute("NAME");
            // A Target without NAME gets an empty UID and name rather than null.
            if (uidTarget == null) uidTarget = "";

            // start constructing the target
            witsml = new WITSMLDocumentPart("target");
            witsml.setAttribute("uidWell",    uidWell);
            witsml.setAttribute("uidWellbore", uidWellbore);
            // Only one UID style is written. If neither is120 nor is131 is set, the target gets no
            // UID attribute at all.
            if      (is120) {
                witsml.setAttribute("uidTarget", uidTarget);
                witsml.setAttribute("uidSource", uidSource);
            }
            else if (is131) {
                witsml.setAttribute("uid", uidTarget);
            }
            witsml.addPart(new WITSMLDocumentPart("nameWell",    uidWell));
            witsml.addPart(new WITSMLDocumentPart("nameWellbore", uidWellbore));
            if      (is120) witsml.addPart(new WITSMLDocumentPart("nameTarget", uidTarget));
            else if (is131) witsml.addPart(new WITSMLDocumentPart("name",       uidTarget));

            // determine target type
            witsml.addPart(new WITSMLDocumentPart("typeTargetScope", determineTargetType(tget)));

            convertComponentAttributes(tget, witsml, CORE_NAMES);

            // get the target points
            Collection targetPoints = convertTargetPoints(tget);
            // The section origin and the sections are written only when the Target has at least
            // one Target Point.
            if (targetPoints != null) {
                // section origin
                witsml.addPart(new WITSMLDocumentPart("dispNsSectOrig", "0").setAttribute("uom", "m"));
                witsml.addPart(new WITSMLDocumentPart("dispEwSectOrig", "0").setAttribute("uom", "m"));

                witsml.addParts("targetSection", targetPoints);
            }

            // common data
            String comment = (String)tget.getAttribute("COMMENT");
            // commonData is left out entirely when there is neither a comment nor a modification
            // date.
            if (comment != null || modDate != null) {
                WITSMLDocumentPart commonData = new WITSMLDocumentPart("commonData");
                if (modDate != null)
                    commonData.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools.getWITSMLDate(modDate)));
                if (comment != null)
                    commonData.addPart(new WITSMLDocumentPart("comments", comment));
                witsml.addPart(commonData);
            }

            result.add(witsml);
        } catch(Exception ex) {
            // This catch also wraps MappingEngineExceptions thrown above, so they reach the caller
            // nested inside this message.
            throw new MappingEngineException("Failed to convert Target", ex);
        }
    }

    /**
     * Get Target type from the "TYPE" attribute, falling back to the default mapping.
     */
    private final String determineTargetType(ObjectInstance tget) {
        String t = (String)tget.getAttribute("TYPE"),
               o = null;
        if (t != null) {
            // Upper-casing makes the TYPE lookup case-insensitive. CIRCLE is then looked up as
            // ELLIPSE.
            t = t.toUpperCase();
            if (t.equals("CIRCLE"))
                t = "ELLIPSE";
            // Any version other than 1.2.0 uses the WITSML.131 key.
            o = TypeMap.getMapping("TargetShape", (is120 ? "WITSML.120" : "WITSML.131"), "DEX", t);
        }
        // A missing TYPE or an unmapped one falls back to the default shape.
        if (o == null)
            o = TypeMap.getMappingDefault("TargetShape", (is120 ? "WITSML.120" : "WITSML.131"));
        return o;
    }

    /**
     * Converts the Target Point children of the given Target into <targetSection> parts,
     * computing the radius and angle from the previous point.
     *
     * After the last point, a closing section for the first point, located at the origin, is added.
     * @param tget
     * @return the sections, or null if the Target has no Target Points
     * @throws MappingEngineException
     */
    private final Collection convertTargetPoints(ObjectInstance tget)
        throws MappingEngineException
    {
        // Stays null when no child is a TARGET-POINT. Callers use null as "no sections".
        Collection result = null;

        try {
            // loop through children of Target, find all that match Target Point
            ObjectDescription targetPointOD = tget.getObjectDescription().getChild("TARGET-POINT");
            DEXToWITSMLEngine engine = (DEXToWITSMLEngine)this.engine;
            Iterator it = tget.getChildIterator();
            int i = 1;
            double x, y;
            ObjectInstance targetPointI = null, firstPointI = null;

            // reset current state
            prevPointX = prevPointY = 0.;

            // The previous point was just reset to (0,0), so the first section's radius and angle
            // are measured from the origin.
            while (it.hasNext()) {
                targetPointI = (ObjectInstance)it.next();
                if (targetPointI.getObjectDescription() == targetPointOD) {
                    if (result == null) result = new Vector();

                    // get and convert X and Y
                    Double oX = (Double)targetPointI.getAttribute("X"),
                           oY = (Double)targetPointI.getAttribute("Y");
                    // Thrown as a plain Exception, then wrapped below as "Failed to convert Target
                    // Point".
                    if (oX == null || oY == null)
                        throw new Exception ("TargetPoints must have an X and Y");
                    x = oX.doubleValue();
                    y = oY.doubleValue();

                    // convert the target point via TargetPoint's field descriptions
                    ObjectDescription d = targetPointI.getObjectDescription();
                    FieldDescription  dX = d.getFieldDescription("X"),
                                      dY = d.getFieldDescription("Y");
                    // Both coordinates end up in metres. Y reuses X's converter only when both
                    // fields share a unit.
                    UnitConverter converter = engine.getUnitConverter(dX.getUnit(), "m");
                    x = converter.convertValue(x);
                    if (!dX.getUnit().equals(dY.getUnit()))
                        converter = engine.getUnitConverter(dY.getUnit(), "m");
                    y = converter.convertValue(y);

                    // make the <targetSection> for this point
                    result.add(makeTargetPoint(targetPointI, x, y, i));
                    // The first point is kept for the closing section. That section is numbered
                    // one past the last point and placed at (0,0). Its radius and angle run from
                    // the last point back to the origin, and it carries the first point's UP/DOWN.
                    // For example, 3 points give sections 1, 2 and 3 plus closing section 4.
                    if (firstPointI == null) firstPointI = targetPointI;
                    i++;
                }
            }
            
            // add closing section for the first point
            if (firstPointI != null)
                result.add(makeTargetPoint(firstPointI, 0., 0., i));

            return result;
        } catch(MappingEngineException e) {
            // MappingEngineExceptions already have a great error message
            throw e;
        } catch(Exception e) {
            throw new MappingEngineException("Failed to convert Target Point", e);
        }
    }

    /**
     * Creates a <targetSection> from the given point (X and Y).
     * X and Y should already be converted to "m".
     * @param point
     * @param x
     * @param y
     * @param i section number
     */
    private final WITSMLDocumentPart makeTargetPoint(
        ObjectInstance point,
        double x,
        double y,
        int    i)
        throws MappingEngineException
    {
        WITSMLDocumentPart section = new WITSMLDocumentPart("targetSection");
        try {
            section.addPart(new WITSMLDocumentPart("sectNumber", Integer.toString(i)));
            section.addPart(new WITSMLDocumentPart("typeTargetSectionScope", (is120 ? "Line" : "line")));

            // need radius and length, which we can get from pythagorean theorem of our points
            double r = lineDistance(prevPointX, prevPointY, x,y);
            section.addPart(new WITSMLDocumentPart("lenRadius", Double.toString(r)).setAttribute("uom", "m"));

            // Angle from the previous point, in degrees.
            double a = lineAngle(prevPointX, prevPointY, x, y);
            section.addPart(new WITSMLDocumentPart("angleArc", Double.toString(a)).setAttribute("uom", "dega"));

            // convert and add the tops and bottoms
            convertComponentAttributes(point, section, POINT_NAMES);

            // location
            WITSMLDocumentPart loc = new WITSMLDocumentPart("location");
                loc.addPart(new WITSMLDocumentPart("localX", Double.toString(x)).setAttribute("uom", "m"));
                loc.addPart(new WITSMLDocumentPart("localY", Double.toString(y)).setAttribute("uom", "m"));
            section.addPart(loc);

            // save our previous point
            prevPointX = x;
            prevPointY = y;

            return section;
        } catch(Exception e) {
            throw new MappingEngineException("Failed to convert Target Point", e);
        }
    }

    /**
     * Find the distance between the given points (x1, y1) and (x2, y2), using pythagorean
     * theorem.
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    private double lineDistance(double x1, double y1, double x2, double y2) {
        // Coincident points give 0.
        return (Math.sqrt((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1)));
    }

    /**
     * Find the angle (in degrees) between the given points (x1, y1) and (x2, y2), in
     * degrees.
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    private double lineAngle(double x1, double y1, double x2, double y2) {
        // atan2 takes the X difference first, so the angle is measured from the +Y axis towards
        // +X, in the range -180 to 180. For example, (0,0) to (1,0) gives 90 and (0,0) to (0,-1)
        // gives 180. Coincident points give 0.
        return (Math.atan2(x2 - x1, y2 - y1) * (180. / Math.PI));
    }

    /**
     * For each of the given DEX field names,
     * map the DEX "obj" attribute to the
     * given parent WITSML Document Part. DEX descriptions
     * and WITSML units are given via the "names",
     * which is a map of {[witsml attr name],[dex attr name],[witsml unit]}.
     * All values should be converted to the given WITSML unit.
     * @param obj
     * @param witsml
     * @param names
     */
    private final void convertComponentAttributes(
        ObjectInstance    obj,
        WITSMLDocumentPart witsml,
        String[]            names)
        throws Exception
    {
        ObjectDescription d = obj.getObjectDescription();
        DEXToWITSMLEngine eng = (DEXToWITSMLEngine)this.engine;
        // names is read in triples, so its length must be a multiple of three.
        int i = 0, l = names.length;
        String witsmlName, dexName, witsmlUnit;
        while (i < l) {
            witsmlName = names[i++];
            dexName    = names[i++];
            witsmlUnit = names[i++];

            Object o = obj.getAttribute(dexName);
            // A null attribute produces no element at all.
            if (o != null) {
                // Any non-null attribute needs a field description under the same name.
                FieldDescription f = d.getFieldDescription(dexName);

                WITSMLDocumentPart subNode = null;
                switch (f.getType()) {
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.REAL:
                    case java.sql.Types.DOUBLE:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.NUMERIC:
                        subNode = new WITSMLDocumentPart(witsmlName);
                        // Every floating type, including DECIMAL and NUMERIC, must arrive as a
                        // Double.
                        double rval = ((Double)o).doubleValue();
                        // A null unit writes the raw value without a uom attribute.
                        if (witsmlUnit != null) {
                            subNode.setTextdata(Double.toString(eng.getUnitConverter(f.getUnit(), witsmlUnit).convertValue(rval)));
                            subNode.setAttribute("uom", witsmlUnit);
                        } else {
                            subNode.setTextdata(((Double)o).toString());
                        }
                        break;
                    // Integer values are written as-is. The unit column is ignored for them.
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.BIGINT:
                        subNode = new WITSMLDocumentPart(witsmlName);
                        subNode.setTextdata(o.toString());
                        break;
                    case java.sql.Types.VARCHAR:
                    case java.sql.Types.CHAR:
                    case java.sql.Types.LONGVARCHAR:
                        subNode = new WITSMLDocumentPart(witsmlName);
                        subNode.setTextdata((String)o);
                        break;
                    default:
                        // Any other SQL type aborts the conversion of the whole Target.
                        throw new MappingEngineException("Unsupported DEX type: " + f.getType());
                }
                witsml.addPart(subNode);
            }
        }
    }

    public void reset(ObjectMappingEngine eng) {
        super.reset(eng);
        // prevPointX/Y need no reset here, since each conversion of Target Points resets them.
        uidWellbore = null;
        uidTarget = null;
    }

    protected void extractUids() {
        super.extractUids();
        // The wellbore UID falls back to the well UID when it has not been set.
        if (uidWellbore == null)
            uidWellbore = uidWell;
    }

    public String getBusinessObjectName() {
        return BO_TARGET;
    }
    public String getInstanceObjectName() {
        return INST_TARGET;
    }

}
