/*
 * Produces a WITSML wbGeometrys document that holds one wbGeometry for a wellbore, built from its
 * casing assemblies and hole sections and from those of each parent wellbore it is connected to.
 * convertObject writes the well and wellbore identity parts. It then calls processCasingStrings
 * and processHoleSections for the wellbore with no depth limit, and for each parent in turn with
 * the depth of the connection. Both helpers turn start and end depths into MD and TVD pairs, where
 * mode 77 means the stored value is measured depth. Each helper appends one wbGeometrySection per
 * interval to the shared wbGeometry part. Failures are wrapped in MappingEngineException.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Converts an IDEAS WellboreSectionType and WellboreObject (WellboreGeomType)
 * to a WITSML wbGeometry object
 */
public class WellboreGeomConverter extends IdeasWITSMLConverter
{
    public WellboreGeomConverter()
    {
    }

    /**
     * Pairs an opened hole-section interval with its opened start and end points, so the second
     * pass in processHoleSections reads depths without looking them up again.
     */
    private class WellboreInterval
    {
        public BaseObject interval;
        public BaseObject startPoint;
        public BaseObject endPoint;

        WellboreInterval(final BaseObject intervalObject, final BaseObject startPoint, final BaseObject endPoint)
        {
            this.interval = intervalObject;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }
    }

    /**
     * @param maxDepth the maximum top TVD of the sections to include;
     *                 NaN includes all sections
     */
    private void processHoleSections(final WellboreObject wellbore,
                                     final WITSMLDocumentPart geomxml,
                                     final double maxDepth) throws Exception
    {
        // Intervals of every type come back here; only those of type holeSection are used.
        final Collection setiter = wellbore.getSetAttribute("WellboreInterval", BaseObject.NO_LOCK);

        if (setiter == null)
        {
            // Nothing to process
            return;
        }

        // Collect the hole section intervals first
        ArrayList intervalList = new ArrayList();

        // The keys name the attributes that getAttributes fetches. The same map is reused for each
        // interval, so its values are read right after each call, before the next interval
        // replaces them.
        final HashMap attributeMap = new HashMap();
        attributeMap.put("Start", null);
        attributeMap.put("End", null);

        for (Iterator it = setiter.iterator(); it.hasNext();)
        {
            BaseObject bo = (BaseObject) it.next();
            // Intervals of any other type are passed over without being opened.
            if (bo.getType().equals("holeSection"))
            {
                bo.open(false);

                // Get the objects to use in the WellboreInterval
                bo.getAttributes(attributeMap, BaseObject.NO_LOCK);
                BaseObject startPoint = (BaseObject) attributeMap.get("Start");
                BaseObject endPoint = (BaseObject) attributeMap.get("End");

                // Open the interval LPD objects
                startPoint.open(false);
                endPoint.open(false);

                // Add a new WellboreInterval to the list
                intervalList.add(new WellboreInterval(bo, startPoint, endPoint));
            }
        }

        for (Iterator it = intervalList.iterator(); it.hasNext();)
        {
            WellboreInterval nextInterval = (WellboreInterval) it.next();

            double diameterBase = nextInterval.interval.getDoubleAttribute("Diameter");
            // Ideas stores in metres, WITSML wants mm

            // Params for the intervals Start and End
            double startValue = nextInterval.startPoint.getDoubleAttribute("Depth");
            int startMode = nextInterval.startPoint.getIntegerAttribute("DepthMode");

            // All four depths start as NaN and are each set by one branch below: the top from the
            // start point and the bottom from the end point.
            double measuredDepth = Double.NaN;
            double vertDepth = Double.NaN;
            double measuredDepth2 = Double.NaN;
            double vertDepth2 = Double.NaN;

            // Mode 77 marks a measured depth
            if (startMode == 77)
            {
                measuredDepth = startValue;
                vertDepth = wellbore.calculateTVDFromMD(measuredDepth);
            }
            else
            {
                vertDepth = startValue;
                measuredDepth = wellbore.calculateMDFromTVD(vertDepth);
            }

            double endValue = nextInterval.endPoint.getDoubleAttribute("Depth");
            int endMode = nextInterval.endPoint.getIntegerAttribute("DepthMode");

            // The bottom follows the same rule using the end point's own mode, so top and bottom
            // may be stored in different modes.
            if (endMode == 77)
            {
                measuredDepth2 = endValue;
                vertDepth2 = wellbore.calculateTVDFromMD(measuredDepth2);
            }
            else
            {
                vertDepth2 = endValue;
                measuredDepth2 = wellbore.calculateMDFromTVD(vertDepth2);
            }

            //  If we're dealing with connected wellbores
            //  and the top of this section is deeper
            //  than the connection depth, skip it.
            if (!Double.isNaN(maxDepth) && vertDepth > maxDepth)
            {
                // Only the top is tested. With a connection depth of 1500, a section whose top TVD
                // is 1600 is dropped, while one running from 1200 to 1800 is kept whole. A NaN
                // maxDepth never skips.
                continue;
            }

            WITSMLDocumentPart geompart = new WITSMLDocumentPart("wbGeometrySection");

            // The uid attribute name depends on the version; its value is the interval key as a
            // string.
            geompart.setAttribute((is120) ? "uidWbGeometrySection" : "uid", IdeasKey.keyToString(nextInterval.interval.getKey()));

            // Hole sections are always written as open hole
            geompart.addPart(new WITSMLDocumentPart("typeHoleCasing", is120 ? "OpenHole" : "open hole"));

            // Each depth is written in metres with Double.toString, in the order MD top, MD
            // bottom, TVD top, TVD bottom.
            WITSMLDocumentPart measxml = new WITSMLDocumentPart("mdTop", Double.toString(measuredDepth));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            measxml = new WITSMLDocumentPart("mdBottom", Double.toString(measuredDepth2));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            measxml = new WITSMLDocumentPart("tvdTop", Double.toString(vertDepth));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            measxml = new WITSMLDocumentPart("tvdBottom", Double.toString(vertDepth2));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            // A diameter of 0.25 gives 250.0.
            WITSMLDocumentPart diamxml = new WITSMLDocumentPart("odSection", Double.toString(diameterBase * 1000));
            diamxml.setAttribute("uom", "mm");
            geompart.addPart(diamxml);

            // Hole sections never get a curved conductor.
            geompart.addPart(new WITSMLDocumentPart("curveConductor", "false"));

            geomxml.addPart(geompart);

        }
    }


    /**
     * @param maxDepth the maximum top TVD of the sections to include;
     *                 NaN includes all sections
     */
    private void processCasingStrings(final WellboreObject wellbore,
                                      final WITSMLDocumentPart geomxml,
                                      final double maxDepth) throws Exception
    {
        // Each component links to its assembly through AssemblyOf; each assembly is collected
        // once.
        final Collection setiter = wellbore.getSetAttribute("ComponentList", BaseObject.NO_LOCK);

        if (setiter == null)
        {
            // Nothing to process
            return;
        }

        // Collect the casing assemblies first
        ArrayList casingList = new ArrayList();
        // Keys are compared as strings from IdeasKey.keyToString, so an assembly shared by several
        // components keeps the place of its first component.
        HashSet casingKeys = new HashSet();
       for (Iterator it = setiter.iterator(); it.hasNext();)
        {
            BaseObject bo = (BaseObject) it.next();
            bo.open(false);
            // Each component is opened before its AssemblyOf pointer is read, and the assembly is
            // opened before its key is taken.
            bo = bo.getPointerAttribute("AssemblyOf",BaseObject.NO_LOCK);
            bo.open(false);
            if (casingKeys.add(IdeasKey.keyToString(bo.getKey())))
            {
                casingList.add(bo);
            }
        }


        // As in processHoleSections, these maps name the attributes to fetch and are reused for
        // each assembly, with values read right after each getAttributes call.
        final HashMap assemblyAttributes = new HashMap();
        assemblyAttributes.put("EntityTypeDetail", null);
        assemblyAttributes.put("EntityType", null);

        final HashMap inspoints = new HashMap();
        inspoints.put("nomOD", null);
        inspoints.put("TopDepth", null);
        inspoints.put("BottomDepth", null);
        inspoints.put("startDepthMode", null);
        inspoints.put("endDepthMode", null);


        for (Iterator it = casingList.iterator(); it.hasNext();)
        {
            BaseObject assmbobj = (BaseObject) it.next();

            // Get the objects to use in the CasingInterval
            assmbobj.getAttributes(assemblyAttributes, BaseObject.NO_LOCK);
            // EntityTypeDetail holds the diameter and the two depths with their modes; EntityType
            // supplies the key used for the type lookups.
            BaseObject casingTubing = (BaseObject) assemblyAttributes.get("EntityTypeDetail");

            // Entity type will provide the hole section type / component type

            BaseObject entityType = (BaseObject) assemblyAttributes.get("EntityType");
            casingTubing.open(false);
            entityType.open(false);
            casingTubing.getAttributes(inspoints, BaseObject.NO_LOCK);
            // The casts expect a Double for nomOD and for each depth, and an Integer for each
            // mode.
            Double uniDiam = (Double) inspoints.get("nomOD");
            Double startDepth = (Double) inspoints.get("TopDepth");
            Double endDepth = (Double) inspoints.get("BottomDepth");
            Integer startMode = (Integer) inspoints.get("startDepthMode");
            Integer endMode = (Integer) inspoints.get("endDepthMode");

            // Depth conversion follows the same mode 77 rule as for hole sections, with separate
            // modes for top and bottom.
            double measuredDepth = Double.NaN;
            double vertDepth = Double.NaN;
            double measuredDepth2 = Double.NaN;
            double vertDepth2 = Double.NaN;

            // Mode 77 marks a measured depth
            if (startMode.intValue() == 77)
            {
                measuredDepth = startDepth;
                vertDepth = wellbore.calculateTVDFromMD(measuredDepth);
            }
            else
            {
                vertDepth = startDepth;
                measuredDepth = wellbore.calculateMDFromTVD(vertDepth);
            }

            if (endMode.intValue() == 77)
            {
                measuredDepth2 = endDepth;
                vertDepth2 = wellbore.calculateTVDFromMD(measuredDepth2);
            }
            else
            {
                vertDepth2 = endDepth;
                measuredDepth2 = wellbore.calculateMDFromTVD(vertDepth2);
            }

            //  If we're dealing with connected wellbores
            //  and the top of this section is deeper
            //  than the connection depth, skip it.
            if (!Double.isNaN(maxDepth) && vertDepth > maxDepth)
            {
                // Casings are filtered by top TVD in the same way as hole sections.
                continue;
            }

            WITSMLDocumentPart geompart = new WITSMLDocumentPart("wbGeometrySection");

            // The section uid here is the EntityTypeDetail key, not the assembly key.
            geompart.setAttribute((is120) ? "uidWbGeometrySection" : "uid", IdeasKey.keyToString(casingTubing.getKey()));

            String entityTypeKey = IdeasKey.keyToString(entityType.getKey());
            // The hole type is looked up for the active version by entity type key. With no match,
            // that version's default is used, and if there is none the typeHoleCasing part is left
            // out.
            String ideasHoleType = TypeMap.getMapping("WellboreGeometrySectionType", (is120) ? "WITSML.120" : "WITSML.131","IDEAS", entityTypeKey);
            if (ideasHoleType == null)
            {
                ideasHoleType = TypeMap.getMappingDefault("WellboreGeometrySectionType", (is120) ? "WITSML.120" : "WITSML.131");
            }
            if (ideasHoleType != null)
            {
                geompart.addPart(new WITSMLDocumentPart("typeHoleCasing", ideasHoleType));
            }

            WITSMLDocumentPart measxml = new WITSMLDocumentPart("mdTop", Double.toString(measuredDepth));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            measxml = new WITSMLDocumentPart("mdBottom", Double.toString(measuredDepth2));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            measxml = new WITSMLDocumentPart("tvdTop", Double.toString(vertDepth));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            measxml = new WITSMLDocumentPart("tvdBottom", Double.toString(vertDepth2));
            measxml.setAttribute("uom", "m");
            geompart.addPart(measxml);

            // nomOD is multiplied by 1000 and labelled mm, as for hole sections.
            WITSMLDocumentPart diamxml = new WITSMLDocumentPart("odSection", Double.toString(uniDiam.doubleValue() * 1000));
            diamxml.setAttribute("uom", "mm");
            geompart.addPart(diamxml);

            // Add the curve conductor info:
            // curved conductors are looked up in the WITSML.120 mapping only
            String witsmlHoleType = TypeMap.getMapping("WellboreGeometrySectionType", "WITSML.120","IDEAS", entityTypeKey);
            // Any other 1.2.0 mapping, or none at all, writes false.
            if (witsmlHoleType != null && witsmlHoleType.equals("CurvedConductor"))
            {
                geompart.addPart(new WITSMLDocumentPart("curveConductor", "true"));
            }
            else
            {
                geompart.addPart(new WITSMLDocumentPart("curveConductor", "false"));
            }

            geomxml.addPart(geompart);

        }
    }


    public Collection convertObject(Object fromObject, Object toObject) throws MappingEngineException
    {
        // The base conversion runs first, before any part is built.
        super.convertObject(fromObject,toObject);

        Collection ret = new ArrayList();
        WellboreObject wellbore = (WellboreObject) fromObject;

        // geomsxml is the returned wrapper; geomxml collects the identity parts and every section.
        WITSMLDocumentPart geomsxml = new WITSMLDocumentPart("wbGeometrys");
        WITSMLDocumentPart geomxml = new WITSMLDocumentPart("wbGeometry");

        WITSMLDocumentPart docpart;
        WellboreObject childWellbore = null;
        BaseObject well = null;
        try
        {
            wellbore.open(false);

            // Get the parent well of this wellbore
            well = wellbore.getPointerAttribute("Well",BaseObject.NO_LOCK);

            String wellboreKey;
            // Names default to empty strings, so nameWell and nameWellbore are always written,
            // even without a parent well.
            String wellName = "";
            String wellboreName = "";
            // Set the Parent Well

            if (well != null)
            {
                well.open(false);
                wellName = well.getStringAttribute("Name");
                geomxml.setAttribute("uidWell",IdeasKey.keyToString(well.getKey()));
            }

            // Set the Wellbore
            if (wellbore != null)
            {
                wellboreName = wellbore.getStringAttribute("Name");
                wellboreKey = IdeasKey.keyToString(wellbore.getKey());
                geomxml.setAttribute("uidWellbore",wellboreKey);
            }
            else
            {
                wellboreKey = "";
            }

            geomxml.addPart(new WITSMLDocumentPart("nameWell",wellName));

            geomxml.addPart(new WITSMLDocumentPart("nameWellbore",wellboreName));

            geomxml.addPart(new WITSMLDocumentPart( (is120) ? "nameWbGeometry" : "name","Hole Section And Casing"));
            // The geometry uid is the wellbore key followed by #Geometry; with no key it is just
            // #Geometry.
            geomxml.setAttribute( (is120) ? "uidWbGeometry" : "uid",wellboreKey + "#Geometry");

            // uidSource is set only for 1.2.0.
            if (is120) geomxml.setAttribute("uidSource","IDEAS DBMS Server");

            // Add time
            String currTime = WITSMLTools.getWITSMLDate(System.currentTimeMillis());
            // dTimReport is the time of conversion, not a stored date.
            docpart = new WITSMLDocumentPart("dTimReport",currTime);
            geomxml.addPart(docpart);

            // Convert all the casings and hole sections of this wellbore
            processCasingStrings(wellbore, geomxml, Double.NaN);
            // Running hole sections after casings puts this wellbore's casing sections ahead of
            // its hole sections, and NaN keeps all of them.
            processHoleSections(wellbore, geomxml, Double.NaN);

            // Walk up the connected parent wellbores and convert their objects:
            WellboreObject currentWellbore = wellbore;
            // Each step reads the ConnectedTo object of the current wellbore, takes its Depth as
            // the connection depth and moves to the parent wellbore, whose sections with a top
            // deeper than that depth are skipped. The loop ends when a wellbore has no ConnectedTo
            // link or no parent is found.
            while (currentWellbore != null)
            {
                WellboreObject nextWellbore = (WellboreObject)currentWellbore.getPointerAttribute("ConnectedTo", BaseObject.NO_LOCK);
                //Get the depth that it is connected to the parent wellbore
                if (nextWellbore != null)
                {
                    nextWellbore.open(false);

                    // The depth is read from the connection object, not from the parent, and it
                    // limits only this parent's sections.
                    double connectionDepth = nextWellbore.getDoubleAttribute("Depth");
                    // A null parent ends the loop at the next test, even though a connection
                    // object was found.
                    currentWellbore = currentWellbore.determineParentWellbore();

                    // Convert this parent wellbore if there is one:
                    if (currentWellbore != null)
                    {
                        currentWellbore.open(false);
                        processCasingStrings(currentWellbore, geomxml, connectionDepth);
                        processHoleSections(currentWellbore, geomxml, connectionDepth);
                    }
                }
                else
                {
                    currentWellbore = null;
                }
            }
            // The wbGeometry is attached only after all sections are added; any failure throws
            // before ret is filled.
            geomsxml.addPart(geomxml);
        }
        catch (IdeasException e)
        {
            // IdeasException and any other exception get the same message, with the cause kept.
            throw new MappingEngineException("Failed to convert Ideas Wellbore Casing and Hole Section data", e);
        }
        catch (Exception e)
        {
            throw new MappingEngineException("Failed to convert Ideas Wellbore Casing and Hole Section data", e);

        }
        ret.add(geomsxml);

        return ret;
    }

}
