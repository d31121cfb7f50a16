/*
 * Builds a planned wellpath and its plan stations in an IDEAS session from a well's WELLPLAN set
 * in a WDS repository. convertObject loads the ten WELLPLAN logs and a table of targets taken from
 * the well's TARGETS or TARGET set and from the field's TargetList. It then walks the plan frame
 * by frame and creates one planStation per frame, whose form depends on the TYPE read on the frame
 * before it. A named target is resolved against that table by name and position, created when the
 * session holds no valid key for it, and tied to its station by a wellpathTargetAssoc. Every
 * object created is recorded by key, so any failure deletes them all before the exception is
 * passed on.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.LocalPosition;
import com.vallavio.aberdeen.interop.ideas.sdk.PlanStationMap;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Converts a WDS WELLPLAN set to a wellpath and a set of plan station
 * objects.  The first station is taken as it is; the TYPE of each station
 * then selects how the next station is converted:
 * <ol>
 *   <li>MDExtension</li>
 *   <li>DLS (a curve of three stations)</li>
 *   <li>PointToPoint</li>
 * </ol>
 * Targets named in the TARGET log are matched against the well's target
 * set and the field's targets, and are created when they do not exist yet.
 */
public final class WDSWellplanConverter extends ObjectConverter
{
    /**
     * The names of the logs contained in the WELLPLAN set.
     */
    private static final String [] logNames = { "DEPTH", "TYPE",
        "INC", "AZI", "TVD",
        "XOFFSET", "YOFFSET", "TOOLFACE", "CURVATURE",
        "TARGET" };
    
    /**
     * The index of the measured depth log.
     */
    private static final int LOG_DEPTH = 0;
    
    /**
     * The index of the type log.
     */
    private static final int LOG_TYPE = 1;
    
    /**
     * The index of the inclination log.
     */
    private static final int LOG_INC = 2;
    
    /**
     * The index of the azimuth log.
     */
    private static final int LOG_AZI = 3;
    
    /**
     * The index of the true vertical depth log.
     */
    private static final int LOG_TVD = 4;
    
    /**
     * The index of the x offset log.
     */
    private static final int LOG_XOFFSET = 5;
    
    /**
     * The index of the y offset log.
     */
    private static final int LOG_YOFFSET = 6;
    
    /**
     * The index of the toolface log.
     */
    private static final int LOG_TOOLFACE = 7;
    
    /**
     * The index of the curvature log.
     */
    private static final int LOG_CURVATURE = 8;
    
    /**
     * The index of the target reference log.
     */
    private static final int LOG_TARGET = 9;
    
    /**
     * Construct a WDSWellplanConverter.
     */
    public WDSWellplanConverter()
    {
    }
    
    /**
     * Returns <b>true</b> if this object converter is able to convert the
     * specified source object into an instance of the target object's class.
     */
    public boolean canConvertObject(Object sourceObject, Object targetObject)
    {
        // Only the source is inspected and targetObject is not used. The source must be a
        // WDSDataItem, or the cast throws ClassCastException.
        WDSDataItem dataItem = (WDSDataItem) sourceObject;
        
        // Because && binds tighter than ||, this accepts any WELL item whatever its set name, and
        // a SET item only when its set name is WELLPLAN.
        return
            dataItem.getDataType() == WDSDataItem.WELL ||
            dataItem.getDataType() == WDSDataItem.SET  &&
            dataItem.getSetName().equals("WELLPLAN");
    }

    /**
     * Convert a source object into an instance of the target object's class
     * using the specified mapping engine and connector context.
     */
    public Collection convertObject(
        Object sourceObject, Object targetObject)
        throws
            MappingEngineException
    {
        // The source well's project, host and well names are used to locate its WELLPLAN and
        // target sets. The target wellbore's slot leads to the field and anchors target positions.
        WDSDataItem sourceWell = (WDSDataItem)
            sourceObject;
        WellboreObject targetWellbore = (WellboreObject)
            targetObject;
        
        // The engine supplies both the WDS connector and the units converter used for every
        // numeric value read below.
        WDSIDEASEngine engine = (WDSIDEASEngine)
            getMappingEngine();
        WDSConnector sourceConnector = (WDSConnector)
            engine.getSourceRepositoryConnector();
        WDSRepository sourceRepository = sourceConnector.getRepository();
        UnitsConverter converter = engine.getGeologUnitConverter();
        
        // results receives only the new wellpath. createdKeys records, in creation order, the key
        // of every IDEAS object made here, so the catch block can delete them on failure.
        Collection results = new HashSet();
        Collection createdKeys = new LinkedList();
        
        try
        {
            // The datum delta is added to every measured depth and TVD read from WDS, in both the
            // plan and the target sets, but never to x or y offsets.
            double datumDelta = WDSConversionHelper.determineDatumDelta(
                sourceWell,
                engine, sourceConnector,
                targetWellbore);
            
            // Query for the WELLPLAN set of the well
            WDSDataItem wellPlanQuery = new WDSDataItem(
                "set",
                sourceWell.getProjName(),
                sourceWell.getHostName(),
                sourceWell.getWellName(),
                "WELLPLAN", "", null);
            
            // Fails early with a specific message when the well has no WELLPLAN set.
            if (!sourceRepository.canFind(wellPlanQuery))
                throw new MappingEngineException("WELLPLAN set not found");
            
            Collection headers = null;
            try
            {
                headers = sourceRepository.getWDSDataItems(wellPlanQuery);
            }
            catch (Exception exception)
            {
                throw new MappingEngineException(
                    "Unable to retrieve log headers for set",
                    exception);
            }
            
            // Log headers are indexed by log name, and a later header with the same name replaces
            // an earlier one. A null header collection leaves the map empty, so the loop below
            // then fails on the first log name.
            Map allLogInfos = new HashMap();
            if (headers != null)
            {
                Iterator iter = headers.iterator();
                while (iter.hasNext())
                {
                    WDSDataItem nextLog = (WDSDataItem)
                        iter.next();
                    allLogInfos.put(nextLog.getName(), nextLog);
                }
            }
            
            // The set is built from the same query. Logs are attached here, but their data is
            // loaded only after the targets have been read.
            WDSSet wellPlanSet = new WDSSet(
                sourceRepository,
                wellPlanQuery);
            // Logs are added in logNames order, and the LOG_ constants are used as indices into
            // that order by the frame walkers below. Changing one order without the other reads
            // the wrong log. If any of the ten logs is missing, the conversion aborts.
            for (int i = 0; i < logNames.length; i++)
            {
                WDSDataItem nextItem = (WDSDataItem)
                    allLogInfos.get(logNames[i]);
                if (nextItem == null)
                    throw new MappingEngineException("Cannot locate log: " + logNames[i]);
                wellPlanSet.addLog(wellPlanSet.createLog(nextItem));
            }

            // The field is reached through slot and installation. It owns the TargetList searched
            // below and is set as the Field of any target created.
            Field field = targetWellbore.getSlot().getInstallation().getField();
            
            // Keys and values are both TargetIndex entries. equals compares the name plus the
            // position within 0.01, and hashCode uses only the name, so a lookup finds the entry
            // with the same name at nearly the same position.
            Map targetsByName = new HashMap();
            try
            {
                WDSSet targetSet = null;
                
                // The TARGETS set is tried first, and any exception from it falls back to the
                // TARGET set. A failure in the fallback is not caught by this inner block.
                try
                {
                    targetSet = WDSTargetSetConverter.loadTargetSet(
                        sourceWell, "TARGETS", sourceRepository);
                }
                catch (Exception exception)
                {
                    targetSet = WDSTargetSetConverter.loadTargetSet(
                        sourceWell, "TARGET", sourceRepository);
                }
                    
                // Columns are read by position: 1 is the target name, 2 its TVD, 3 its x and 4 its
                // y. Units are resolved once from the headers and reused for every frame.
                WDSSet.LogFrameWalker frameWalker = targetSet.newFrameWalker(true);
                WDSSet.LogInfo tvdInfo = frameWalker.getLogHeader(2);
                WDSSet.LogInfo xInfo = frameWalker.getLogHeader(3);
                WDSSet.LogInfo yInfo = frameWalker.getLogHeader(4);
                RefUnitMeasure tvdUnits = converter.determineRefUnitMeasure(tvdInfo.getUnits());
                RefUnitMeasure xUnits = converter.determineRefUnitMeasure(xInfo.getUnits());
                RefUnitMeasure yUnits = converter.determineRefUnitMeasure(yInfo.getUnits());
                
                while (frameWalker.nextFrame())
                {
                    // Only TVD gets the datum shift; x and y are converted without it.
                    double tvd = converter.convertToIdeasValue(
                            frameWalker.getLogDoubleValue(2), tvdUnits)
                        + datumDelta;
                    
                    // WDS targets get key 0L and no object. The isValidKey checks below decide
                    // whether a target must be created for them.
                    TargetIndex index = new TargetIndex(
                        frameWalker.getLogStringValue(1),
                        converter.convertToIdeasValue(
                            frameWalker.getLogDoubleValue(3), xUnits),
                        converter.convertToIdeasValue(
                            frameWalker.getLogDoubleValue(4), yUnits),
                        tvd,
                        0L);
                    // If an equal entry is already in the map, its value is replaced and the
                    // original key object stays.
                    targetsByName.put(index, index);
                }
                
                // Field targets are added after the WDS ones. HashMap.put keeps the existing key
                // but replaces the value, so a field target that matches a WDS target by name and
                // position is what lookups return, with its real key and object. Example: WDS T1
                // at (100.0, 200.0, 1500.0) and field T1 at (100.004, 200.0, 1500.0) are equal, so
                // T1 resolves to the field target.
                Collection actualTargets =
                    field.getSetAttribute("TargetList", BaseObject.NO_LOCK);
                if (actualTargets != null)
                {
                    Iterator targetIter = actualTargets.iterator();
                    while (targetIter.hasNext())
                    {
                        TargetObject nextTarget = (TargetObject)
                            targetIter.next();
                        // The position is taken relative to the wellbore's slot, and this local
                        // position is what plan station offsets are compared against.
                        LocalPosition pos = nextTarget.getLocalPosition(
                            targetWellbore.getSlot().getKey());
                        TargetIndex index = new TargetIndex(
                            nextTarget.getName(),
                            pos.x, pos.y, pos.z, nextTarget.getKey());
                        index.setObject(nextTarget);
                        targetsByName.put(index, index);
                    }
                }
            }
            catch (MappingEngineException exception)
            {
                // Failures while reading targets are rethrown as IdeasException. The outer catch
                // then either passes the exception on or wraps it in a MappingEngineException.
                throw new IdeasException("Problem reading targets", exception);
            }
            
            // Every new object below is created in the wellbore's session.
            final IdeasSession dw =
                targetWellbore.getSession();
            // The wellpath is created before any station, because every station stores its key as
            // OwnerPath.
            final BaseObject newWellpath = BaseObject.newInstance(dw, "wellpath") ;
 
            newWellpath.open(true); // created new object
            
            // The key is recorded right after opening, so a failure at any later step removes the
            // wellpath.
            createdKeys.add(new Long(newWellpath.getKey()));
            
            // This one map is reused for every setAttributes call below, so each use clears it
            // first. Otherwise, stale entries would carry over onto the next object.
            final Map attributes = new LinkedHashMap();
            attributes.put("Kind", new Integer(DataObject.KIND_PLANNED));
            attributes.put("Name", sourceWell.getWellName());
            // The session is cast to IdeasKeyProvider to turn the named calculation into a key.
            attributes.put("RefWellpathCalc", new Long(((IdeasKeyProvider) dw).getCookedKey("refWellpathCalc_MinimumCurvature")));
            
            newWellpath.setAttributes(attributes);
            
            // Holds the TYPE of the previous frame. It is null only before the first frame is
            // handled, which is how the first station is recognised.
            String lastType = null;
            // This keeps the last non-empty TARGET value until the station it governs is written,
            // and is then cleared. Only that next DLS end station or PointToPoint station looks it
            // up, using its own position.
            String lastTargetName = null;
            // position within a DLS curve (0, 1 or 2); 0 outside of a curve
            int mode = 0;
            // oldStation is the station from the previous frame. It is non-null from the second
            // frame on, because the first frame always takes the first-station branch, and the DLS
            // start and PointToPoint branches modify it.
            BaseObject currentStation = null;
            BaseObject oldStation = null;
            
            try
            {
                // Log data is loaded only after the headers were checked and the targets were
                // read.
                wellPlanSet.loadLogs();
            }
            catch (Exception exception)
            {
                throw new MappingEngineException(
                    "Failed to load required WELLPLAN logs",
                    exception);
            }
            
            // Units for each plan log are resolved once from its header, and every frame value is
            // converted with them.
            WDSSet.LogFrameWalker walker = wellPlanSet.newFrameWalker(true);
            RefUnitMeasure depthUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_DEPTH).getUnits());
            RefUnitMeasure tvdUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_TVD).getUnits());
            RefUnitMeasure incUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_INC).getUnits());
            RefUnitMeasure aziUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_AZI).getUnits());
            RefUnitMeasure curvatureUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_CURVATURE).getUnits());
            RefUnitMeasure xOffsetUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_XOFFSET).getUnits());
            RefUnitMeasure yOffsetUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_YOFFSET).getUnits());
            RefUnitMeasure toolFaceUnits = converter.determineRefUnitMeasure(
                walker.getLogHeader(LOG_TOOLFACE).getUnits());
            
            // Curvature read on the previous frame. DLS curve start and end stations use it as
            // their DoglegRadius.
            double lastCurvature = 0.0;
            double nextTVD;
            
            // Each frame yields exactly one station, chosen by mode and by lastType. Example: TYPE
            // values MDExtension, DLS, DLS, DLS, PointToPoint on frames 1 to 5 give a first
            // station on frame 1, an MDExtension station on frame 2, DLS stations in modes 0, 1
            // and 2 on frames 3 to 5, and a PointToPoint station on frame 6.
            while (walker.nextFrame())
            {
                // Depth is converted to IDEAS units and then shifted by the datum delta.
                double nextDepth = converter.convertToIdeasValue(
                    walker.getLogDoubleValue(LOG_DEPTH), depthUnits)
                    + datumDelta;
                // The first station takes every value from its own frame: depth, inclination,
                // azimuth, x and y offsets, TVD, toolface and curvature.
                if (mode == 0 && lastType == null) // first station
                {
                    currentStation = BaseObject.newInstance(dw, "planStation") ;
                    currentStation.open(true); // created new object
                    createdKeys.add(new Long(currentStation.getKey()));
                    // TVD becomes Coords_z and gets the same datum shift as depth.
                    nextTVD = converter.convertToIdeasValue(
                        walker.getLogDoubleValue(LOG_TVD), tvdUnits)
                        + datumDelta;
                    
                    attributes.clear();
                    attributes.put("Depth", new Double(nextDepth));
                    attributes.put("DipVector_inc", new Double(
                        converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_INC), incUnits)));
                    attributes.put("DipVector_dir", new Double(
                        converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_AZI), aziUnits)));
                    attributes.put("Coords_x", new Double(
                        converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_XOFFSET), xOffsetUnits)));
                    attributes.put("Coords_y", new Double(
                        converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_YOFFSET), yOffsetUnits)));
                    attributes.put("Coords_z", new Double(nextTVD));
                    attributes.put("Toolface", new Double(
                        converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_TOOLFACE), toolFaceUnits)));
                    attributes.put("DoglegRadius", new Double(
                        converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_CURVATURE), curvatureUnits)));
                    // Each map slot is flagged with setFixed, setUser or setSystem. Here slots 0,
                    // 3, 4 and 5 are fixed, 1 is user and 2 is system, and the map is stored as
                    // its string form.
                    PlanStationMap map = new PlanStationMap();
                    map.setFixed(0);
                    map.setUser(1);
                    map.setSystem(2);
                    map.setFixed(3);
                    map.setFixed(4);
                    map.setFixed(5);
                    attributes.put("Map", map.toString());
                    attributes.put("OwnerPath", new Long(newWellpath.getKey()));
                    
                    currentStation.setAttributes(attributes);
                }
                else if (mode == 0 &&
                    "MDExtension".compareTo(lastType) == 0)
                {
                    // Reached when the previous frame's TYPE was MDExtension outside a curve. Only
                    // depth comes from this frame, dogleg radius is 0, slot 0 is user, slots 1 to
                    // 5 are system and slot 7 is user.
                    currentStation = BaseObject.newInstance(dw, "planStation") ;
                    currentStation.open(true); // created new object
                    createdKeys.add(new Long(currentStation.getKey()));
                    
                    attributes.clear();
                    attributes.put("Depth", new Double(nextDepth));
                    attributes.put("DoglegRadius", new Double(0.0));
                    PlanStationMap map = new PlanStationMap();
                    map.setUser(0);
                    map.setSystem(1);
                    map.setSystem(2);
                    map.setSystem(3);
                    map.setSystem(4);
                    map.setSystem(5);
                    map.setUser(7);
                    attributes.put("Map", map.toString());
                    attributes.put("Attributes", new Integer(48));
                    attributes.put("OwnerPath", new Long(newWellpath.getKey()));
                    
                    currentStation.setAttributes(attributes);
                }
                else if ("DLS".compareTo(lastType) == 0)
                {
                    // This branch does not require mode 0, so it also handles the middle and end
                    // stations. A curve therefore needs TYPE DLS on the frame before each of its
                    // three stations, because any other type in mid-curve falls through to the Bad
                    // profile format error.
                    switch (mode)
                    {
                    case 0:
                    {
                        // Curve start: depth comes from this frame, toolface is 0 and the previous
                        // frame's curvature is the dogleg radius. Slots 0 to 5 are system, slot 8
                        // is fixed and slot 7 is user.
                        currentStation = BaseObject.newInstance(dw, "planStation") ;
                        currentStation.open(true); // created new object
                        createdKeys.add(new Long(currentStation.getKey()));
                        
                        attributes.clear();
                        attributes.put("Depth", new Double(nextDepth));
                        attributes.put("Toolface", new Double(0.0));
                        PlanStationMap map = new PlanStationMap();
                        map.setSystem(0);
                        map.setSystem(1);
                        map.setSystem(2);
                        map.setSystem(3);
                        map.setSystem(4);
                        map.setSystem(5);
                        map.setFixed(8);
                        map.setUser(7);
                        attributes.put("Map", map.toString());
                        attributes.put("DoglegRadius", new Double(lastCurvature));
                        attributes.put("OwnerPath", new Long(newWellpath.getKey()));
                        
                        currentStation.setAttributes(attributes);

                        // Value 2 is ORed into the previous station's Attributes so its other bits
                        // are kept.
                        oldStation.setIntegerAttribute("Attributes",
                            oldStation.getIntegerAttribute("Attributes") |
                            2);
                        break;
                    }
                    case 1:
                    {
                        // Middle of the curve: only depth is taken and dogleg radius is 0. Slots 0
                        // to 5 are system and slot 7 is fixed.
                        currentStation = BaseObject.newInstance(dw, "planStation") ;
                        currentStation.open(true); // created new object
                        createdKeys.add(new Long(currentStation.getKey()));
                        
                        attributes.clear();
                        attributes.put("Depth", new Double(nextDepth));
                        attributes.put("DoglegRadius", new Double(0.0));
                        PlanStationMap map = new PlanStationMap();
                        map.setSystem(0);
                        map.setSystem(1);
                        map.setSystem(2);
                        map.setSystem(3);
                        map.setSystem(4);
                        map.setSystem(5);
                        map.setFixed(7);
                        attributes.put("Map", map.toString());
                        attributes.put("OwnerPath", new Long(newWellpath.getKey()));
                        
                        currentStation.setAttributes(attributes);
                        break;
                    }
                    case 2:
                    {
                        // Curve end: depth, inclination, azimuth, x, y and TVD come from this
                        // frame, and the previous frame's curvature is the dogleg radius.
                        currentStation = BaseObject.newInstance(dw, "planStation") ;
                        currentStation.open(true); // created new object
                        createdKeys.add(new Long(currentStation.getKey()));
                        nextTVD = converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_TVD), tvdUnits)
                            + datumDelta;
                        
                        attributes.clear();
                        attributes.put("Depth", new Double(nextDepth));
                        attributes.put("DipVector_inc", new Double(
                            converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_INC), incUnits)));
                        attributes.put("DipVector_dir", new Double(
                            converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_AZI), aziUnits)));
                        attributes.put("Coords_x", new Double(
                            converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_XOFFSET), xOffsetUnits)));
                        attributes.put("Coords_y", new Double(
                            converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_YOFFSET), yOffsetUnits)));
                        attributes.put("Coords_z", new Double(nextTVD));
                        // Slots 3, 4 and 5 start as user here and are switched to fixed below only
                        // when a target is attached.
                        PlanStationMap map = new PlanStationMap();
                        map.setSystem(0);
                        map.setSystem(1);
                        map.setSystem(2);
                        map.setUser(3);
                        map.setUser(4);
                        map.setUser(5);
                        map.setUser(7);
                        map.setUser(1);
                        map.setUser(2);
                        attributes.put("Map", map.toString());
                        attributes.put("Attributes", new Integer(512));
                        attributes.put("DoglegRadius", new Double(lastCurvature));
                        attributes.put("OwnerPath", new Long(newWellpath.getKey()));
                        
                        currentStation.setAttributes(attributes);
                        
                        // lastTargetName may come from any frame from the one before the curve
                        // start up to the middle station, because it is cleared only when mode is
                        // 0. The empty string counts as no target.
                        if (lastTargetName != null && "".compareTo(lastTargetName) != 0)
                        {
                            double xOffset = converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_XOFFSET), xOffsetUnits);
                            double yOffset = converter.convertToIdeasValue(
                                walker.getLogDoubleValue(LOG_YOFFSET), yOffsetUnits);
                            
                            // The lookup uses this station's x, y and TVD, so the named target
                            // must lie within 0.01 of the station in every coordinate or the
                            // conversion fails. Example: station x 100.000 matches target x
                            // 100.009 but not 100.010.
                            TargetIndex index = (TargetIndex)
                                targetsByName.get(new TargetIndex(lastTargetName,
                                    xOffset, yOffset, nextTVD, 0L));
                            if (index == null)
                            {
                                throw new MappingEngineException("Bad plan target reference");
                            }
                            else
                            {
                                // A WDS entry that matched no field target still carries key 0L.
                                // When the session rejects the key, a target is created in the
                                // field at the entry's slot-relative position. Its key is written
                                // back into the entry, so a later station naming the same target
                                // reuses it.
                                if (!((IdeasKeyProvider) dw).isValidKey(index.key))
                                {
                                    index.obj = (TargetObject)
                                        BaseObject.newInstance(dw, "target");
                                    index.obj.open(true); // creates a new object
                                    index.key = index.obj.getKey();
                                    
                                    createdKeys.add(new Long(index.key));
                                    
                                    attributes.clear();
                                    attributes.put("Name", index.name);
                                    attributes.put("Field", new Long(field.getKey()));
                                    
                                    index.obj.setAttributes(attributes);
                                    
                                    index.obj.setLocalPosition(
                                        targetWellbore.getSlot().getKey(),
                                        index.pos.x,
                                        index.pos.y,
                                        index.pos.z);
                                }
                                
                                // Each reference creates its own association linking the target,
                                // the wellpath and this station.
                                BaseObject wellpathTargetAssoc = BaseObject.newInstance(dw, "wellpathTargetAssoc");
                                wellpathTargetAssoc.open(true);
                                
                                createdKeys.add(new Long(wellpathTargetAssoc.getKey()));
                                
                                attributes.clear();
                                attributes.put("Target", new Long(index.key));
                                attributes.put("Wellpath", new Long(newWellpath.getKey()));
                                attributes.put("Station", new Long(currentStation.getKey()));

                                wellpathTargetAssoc.setAttributes(attributes);

                                // The map object written above is updated and stored again, so
                                // slots 3 to 5 become fixed on a station that has a target.
                                map.setFixed(3);
                                map.setFixed(4);
                                map.setFixed(5);
                                
                                currentStation.setStringAttribute("Map", map.toString());
                            }
                        }
                        break;
                    }
                    }
                    
                    // mode cycles 0, 1, 2, 0, so after the end station the next frame is again
                    // outside a curve.
                    ++mode;
                    mode %= 3;
                }
                else if (mode == 0 &&
                    "PointToPoint".compareTo(lastType) == 0)
                {
                    // PointToPoint station: depth, x, y and TVD come from this frame and dogleg
                    // radius is 0. Inclination and azimuth are not set.
                    currentStation = BaseObject.newInstance(dw, "planStation") ;
                    currentStation.open(true); // created new object
                    createdKeys.add(new Long(currentStation.getKey()));
                    nextTVD = converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_TVD), tvdUnits)
                        + datumDelta;
                    double xOffset = converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_XOFFSET), xOffsetUnits);
                    double yOffset = converter.convertToIdeasValue(
                            walker.getLogDoubleValue(LOG_YOFFSET), yOffsetUnits);
                    
                    attributes.clear();
                    attributes.put("Depth", new Double(nextDepth));
                    attributes.put("Coords_x", new Double(xOffset));
                    attributes.put("Coords_y", new Double(yOffset));
                    attributes.put("Coords_z", new Double(nextTVD));
                    attributes.put("DoglegRadius", new Double(0.0));
                    PlanStationMap map = new PlanStationMap();
                    map.setSystem(0);
                    map.setSystem(1);
                    map.setSystem(2);
                    map.setUser(3);
                    map.setUser(4);
                    map.setUser(5);
                    map.setFixed(7);
                    attributes.put("Map", map.toString());
                    attributes.put("Attributes", new Integer(512));
                    attributes.put("OwnerPath", new Long(newWellpath.getKey()));
                    
                    currentStation.setAttributes(attributes);
                    
                    // update the attributes and map of the previous station
                    attributes.clear();
                    // The previous station gets value 2 ORed into its Attributes, and any user
                    // flag on slots 1 or 2 of its map is set to null. The Map entry is written
                    // only when one of those flags changed.
                    int oldAttributes = oldStation.getIntegerAttribute("Attributes");
                    attributes.put("Attributes", new Integer(
                        oldAttributes | 2));

                    PlanStationMap oldMap = new PlanStationMap(
                        oldStation.getStringAttribute("Map"));
                    if (oldMap.isUser(1))
                    {
                        oldMap.setNull(1);
                        attributes.put("Map", oldMap.toString());
                    }
                    if (oldMap.isUser(2))
                    {
                        oldMap.setNull(2);
                        attributes.put("Map", oldMap.toString());
                    }
                    
                    oldStation.setAttributes(attributes);
                    
                    // The target is resolved as in the DLS end station, matched against this
                    // station's x, y and TVD.
                    if (lastTargetName != null && "".compareTo(lastTargetName) != 0)
                    {
                        TargetIndex index = (TargetIndex)
                            targetsByName.get(new TargetIndex(lastTargetName,
                                xOffset, yOffset, nextTVD, 0L));
                        if (index == null)
                        {
                            throw new MappingEngineException("Bad plan target reference");
                        }
                        else
                        {
                            if (!((IdeasKeyProvider) dw).isValidKey(index.key))
                            {
                                index.obj = (TargetObject)
                                    BaseObject.newInstance(dw, "target");
                                index.obj.open(true); // creates a new object
                                index.key = index.obj.getKey();

                                createdKeys.add(new Long(index.key));
                                
                                attributes.clear();
                                attributes.put("Name", index.name);
                                attributes.put("Field", new Long(field.getKey()));
                                
                                index.obj.setAttributes(attributes);
                                
                                index.obj.setLocalPosition(
                                    targetWellbore.getSlot().getKey(),
                                    index.pos.x,
                                    index.pos.y,
                                    index.pos.z);
                            }

                            BaseObject wellpathTargetAssoc = BaseObject.newInstance(dw, "wellpathTargetAssoc");
                            wellpathTargetAssoc.open(true);
                            
                            createdKeys.add(new Long(wellpathTargetAssoc.getKey()));
                            
                            attributes.clear();
                            attributes.put("Target", new Long(index.key));
                            attributes.put("Wellpath", new Long(newWellpath.getKey()));
                            attributes.put("Station", new Long(currentStation.getKey()));

                            wellpathTargetAssoc.setAttributes(attributes);
                            
                            map.setFixed(3);
                            map.setFixed(4);
                            map.setFixed(5);
                            
                            currentStation.setStringAttribute("Map", map.toString());
                        }
                    }

                    // This second update of the previous station must run after the first one. It
                    // re-reads the stored Map, so slot 8 is made fixed on top of the nulls already
                    // written.
                    attributes.clear();
                    attributes.put("Toolface", new Double(0.0));
                    
                    PlanStationMap mapItemsUsed = new PlanStationMap(
                        oldStation.getStringAttribute("Map"));

                    mapItemsUsed.setFixed(8);
                    attributes.put("Map", mapItemsUsed.toString());
                    
                    oldStation.setAttributes(attributes);
                }
                else
                {
                    // Any other combination stops the conversion, including an unknown TYPE or a
                    // non-DLS type in the middle of a curve.
                    throw new MappingEngineException("Bad profile format");
                }
                
                // These values come from the current frame and steer the handling of the next one.
                lastCurvature = converter.convertToIdeasValue(
                    walker.getLogDoubleValue(LOG_CURVATURE), curvatureUnits);
                lastType = walker.getLogStringValue(LOG_TYPE);
                String nextTargetName = walker.getLogStringValue(LOG_TARGET);
                // A pending target name is dropped only at mode 0, so inside a curve it carries on
                // to the end station. A non-empty name on the current frame replaces it.
                if (mode == 0)
                    lastTargetName = null;
                if (nextTargetName != null && !"".equals(nextTargetName))
                    lastTargetName = nextTargetName;
                
                // The station just written becomes the previous station for the next frame's
                // updates.
                oldStation = currentStation;
            }
            
            // put on the list of success
            results.add(newWellpath);

            // If the set has no frames, the wellpath is returned without stations.
            return results;
        }
        catch (Exception exception)
        {
            // Every key recorded so far is deleted in one call, whatever step failed.
            long [] keys = new long [createdKeys.size()];
            int i = 0;
            Iterator deletionIter = createdKeys.iterator();
            while (deletionIter.hasNext())
            {
                keys[i++] = ((Long) deletionIter.next()).longValue();
            }
            // An IdeasException from the deletion is ignored so that the original failure is the
            // one reported.
            try
            {
                ((BaseObjectProvider) targetWellbore.getSession())
                    .deleteObjects(keys);
            }
            catch (IdeasException ideasException)
            {
            }
            
            // A MappingEngineException passes through unchanged; anything else is wrapped with a
            // general message.
            if (exception instanceof MappingEngineException)
                throw (MappingEngineException) exception;
            throw new MappingEngineException(
                "Problem while converting WDS Well to IDEAS",
                exception);
        }
    }
    
    /**
     * Entry of the target table: a name, a slot-relative position stored as x, y and z, an IDEAS
     * key and, for field targets, the target object.
     */
    private class TargetIndex
    {
        LocalPosition pos;
        long key;
        String name;
        TargetObject obj = null;
        
        /**
         * Form with key 0L. Each value must be a Number, or the cast throws.
         */
        TargetIndex(String name, Object offset, Object azi, Object tvd)
        {
            this(name, offset, azi, tvd, 0L);
        }
        
        TargetIndex(String name, Object offset, Object azi, Object tvd, long key)
        {
            this(name, ((Number) offset).doubleValue(),
                ((Number) azi).doubleValue(),
                ((Number) tvd).doubleValue(),
                key);
        }
        
        /**
         * offset, azi and tvd are stored as the x, y and z of the position. Callers pass the x
         * offset, y offset and TVD in that order.
         */
        TargetIndex(String name, double offset, double azi, double tvd,
            long key)
        {
            this.name = name;
            pos = new LocalPosition(
                offset, azi, tvd);
            this.key = key;
        }
        
        /**
         * Names must match exactly and each coordinate must differ by less than 0.01. The argument
         * is cast to TargetIndex. Example: (T1, 10.000, 5.000, 900.000) equals (T1, 10.005, 4.996,
         * 900.009).
         */
        public boolean equals(Object obj)
        {
            TargetIndex other = (TargetIndex) obj;
            
            return
                other.name.compareTo(name) == 0 &&
                Math.abs(other.pos.x - pos.x) < 1.0e-2 &&
                Math.abs(other.pos.y - pos.y) < 1.0e-2 &&
                Math.abs(other.pos.z - pos.z) < 1.0e-2;
        }
        
        /**
         * Hashes the name only. Equal entries may differ slightly in position, so their
         * coordinates could not be hashed consistently.
         */
        public int hashCode()
        {
            return name.hashCode();
        }
        
        /**
         * Used for field targets, so a matched entry carries the existing IDEAS object.
         */
        public void setObject(TargetObject obj)
        {
            this.obj = obj;
        }
        
        public TargetObject getObject()
        {
            return obj;
        }
    }
}
