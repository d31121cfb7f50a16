/*
 * Wraps a wellbore held in a session and exposes its position, depth conversions, categorisations,
 * tree children, sidetracks and wellpath setup. Most reads cast the session to a provider
 * interface and pass objectKey, and many of them throw unless open() has succeeded. Tree children
 * come from menu requests whose values are delimited strings, parsed into a name, a status and a
 * corner pair. Sidetracking creates new wellbores linked through Slot, PartOf and ConnectedTo
 * pointers. determineTiePoint follows those links back to the parent wellbore and derives a tie
 * point from the parent's wellpath stations, and setupWellpath uses that tie point for actual
 * wellpaths.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellboreProvider;
import com.vallavio.aberdeen.math.InterpStation;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Easting, northing and central meridian are not supplied for a wellbore and come back as NaN; the
 * other coordinates are read from the position provider.
 */
public class WellboreObject extends NamedObject
        implements com.vallavio.aberdeen.interop.ideas.sdk.Position,
        com.vallavio.aberdeen.interop.ideas.sdk.OperatorControlled
{
    /**
     * When the edit status is not already the value 2, the WellboreWalk is checked and the object
     * is walked, with the walk mode chosen from modifiable. Any exception is printed and leaves
     * open false, so callers learn of failure only through the return value.
     */
    @Override
    public boolean open(boolean modifiable) {
        try {
            long[] objectKeys = {objectKey};
            int status[] = ((BaseObjectProvider)session).getEditStatus(objectKeys);
            // Only one key was passed, so status[0] is the only entry that matters.
            open = status != null && (status[0] == 2);
            if (!open) {
                Walks.checkWalk(session, "WellboreWalk");
                open = (((WalkProvider)session).walk(objectKeys,
                        "WellboreWalk",
                        modifiable ? 2 : 0)
                        != null);
            }
        } catch(Exception e) {
            e.printStackTrace();
            open = false;
        }
        return open;
    }

    /**
     * Yields at most one child, the CurrentWellpath pointer. Any exception while reading it is
     * swallowed, so the result is an empty set and never null.
     */
    SortedSet buildWellpathChildren(IdeasTreeModel model,
                                           TreeCellMetaData parentMetaData)
    {
        SortedSet result = new TreeSet();
        try {
            BaseObject currentWP = getPointerAttribute("CurrentWellpath", NO_LOCK);
            if (currentWP != null)
                result.add(currentWP);
        } catch(Exception e) {}
        return result;
    }

    /**
     * Returns null when the menu request throws or returns null, and an empty set when no entry
     * qualifies. A non-numeric corner token throws NumberFormatException out of this method,
     * because the parsing is outside the try.
     */
    SortedSet buildCasingNodes(TreeCellMetaData parentMetaData) {
        Map menu = null;
        String[] req = {"AssemblyOf"};
        try {
            menu = ((MenuProvider)session).makeMenuRequest(getKey(),
                    parentMetaData.getChildAttr(),
                    req);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (menu == null)
            return null;

        Vector<Long> list = null;
        for (Map.Entry e : (Set<Map.Entry>) menu.entrySet()) {
            Long key = (Long) e.getKey();
            String token = (String) e.getValue();

            // Each menu value is split on the delimiter character into a name, a status and a
            // corner string; for example, corners "12+34" give botCorner 12 and topCorner 34.
            StringTokenizer t = new StringTokenizer(token, "\026");
            String name = null;
            String status = null;
            String corners = null;

            if (t.hasMoreTokens())
                name = t.nextToken();

            if (t.hasMoreTokens())
                status = t.nextToken();

            // An entry without a third token is skipped, so a name and a status alone are not
            // enough to qualify.
            if (t.hasMoreTokens())
                corners = t.nextToken();
            else
                continue;

            StringTokenizer t2 = new StringTokenizer(corners, "+");

            int botCorner = 0;
            int topCorner = 0;
            if (t2.hasMoreTokens())
                botCorner = Integer.parseInt(t2.nextToken());

            if (t2.hasMoreTokens())
                topCorner = Integer.parseInt(t2.nextToken());

            if ((name != null) && (status != null)) {
                // The list is created lazily, so a null list means that nothing qualified and
                // makeChildren is not called.
                if (list == null)
                    list = new Vector();
                list.add(key);
            }
        }

        TreeSet set = new TreeSet();
        if (list != null)
            makeChildren(list, set, NO_LOCK);
        return set;
    }

    /**
     * Dispatches on the child attribute. WellpathList and ComponentList go to the helpers above.
     * WellpathTarget lists the targets of the current wellpath. Any other attribute lists menu
     * entries whose corner pair forms a key of the same class as a fixed detail key.
     */
    @Override
    protected SortedSet determineChildren(IdeasTreeModel model,
                                          TreeCellMetaData parentMetaData) {
        SortedSet children = null;

        if (parentMetaData.getChildAttr() == "WellpathList")
            children = buildWellpathChildren(model, parentMetaData);
        else if (parentMetaData.getChildAttr() == "ComponentList")
            children = buildCasingNodes(parentMetaData);
        else if (parentMetaData.getChildAttr() == "WellpathTarget") {
            Iterator iter = null;
            try {
                Vector vec = null;
                BaseObject wp =
                        getPointerAttribute("CurrentWellpath", NO_LOCK);
                // With no current wellpath the map stays null and an empty set is returned. The
                // target request uses the wellpath's key, not this wellbore's.
                Map map = (wp == null) ? null
                        : ((MenuProvider)session).makeMenuRequest(wp.getKey(),
                        "WellpathTarget", null);
                if ((map != null) && !map.isEmpty()) {
                    iter = map.entrySet().iterator();
                    vec = new Vector();

                    // Only the keys are kept; the menu values are not read in this branch.
                    while(iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        long token = ((Long)entry.getKey()).longValue();
                        vec.add(new Long(token));
                    }
                }

                children = new TreeSet();
                if (vec != null)
                    makeChildren(vec, children, NO_LOCK);

            } catch(IdeasException e) {
                InteropLogger.logMessage(getClass(),
                        Level.DEBUG,
                        "Failed to load Wellbore Targets", e);
                // children is null here if the failure came before the set was allocated.
                // Exceptions other than IdeasException are not caught and propagate.
                return children;
            }
        }
        else {
            Map menu = null;
            String[] req = {"EntityTypeDetail"};
            try {
                menu = ((MenuProvider)session).makeMenuRequest(getKey(),
                        parentMetaData.getChildAttr(),
                        req);
            } catch(Exception e) {
                e.printStackTrace();
            }

            // As in buildCasingNodes, a failed or null menu gives null rather than an empty set.
            if (menu == null)
                return null;

            Vector<Long> list = null;
            for (Map.Entry e : (Set<Map.Entry>) menu.entrySet()) {
                Long key = (Long) e.getKey();
                String token = (String) e.getValue();

                StringTokenizer t = new StringTokenizer(token, "\026");
                String name = null;
                String status = null;
                boolean matchingType = false;
                int botCorner = 0;
                int topCorner = 0;
                // The reference key for the class comparison is rebuilt for each entry.
                long detailKey = IdeasKey.make(4202, 0);

                if (t.hasMoreTokens())
                    name = t.nextToken();

                if (t.hasMoreTokens())
                    status = t.nextToken();

                // Unlike buildCasingNodes, an entry with no corner token is not skipped here; it
                // simply fails the type match because matchingType stays false.
                if (t.hasMoreTokens()) {
                    String corners = t.nextToken();
                    StringTokenizer t2 = new StringTokenizer(corners, "+");
                    if (t2.hasMoreTokens())
                        botCorner = Integer.parseInt(t2.nextToken());

                    if (t2.hasMoreTokens())
                        topCorner = Integer.parseInt(t2.nextToken());

                    // The two corner numbers are combined into a key, and only its class is
                    // compared with the detail key.
                    long type = IdeasKey.make(botCorner, topCorner);
                    matchingType = IdeasKey.keyCompareClass(type, detailKey);
                }

                if ((name != null) && (status != null) && (matchingType)) {
                    if (list == null)
                        list = new Vector();
                    list.add(key);
                }
            }

            children = new TreeSet();
            if (list != null)
                makeChildren(list, children, NO_LOCK);
        }

        return children;
    }

    /**
     * Returns NaN rather than throwing, so callers have to test with Double.isNaN.
     */
    public double           getCentralMeridian() throws IdeasException
    {
        return Double.NaN;
    }

    /**
     * The provider's Number is narrowed with intValue.
     */
    public int              getGridAlignment() throws IdeasException
    {
        if (!isOpen()) {
            throw new IdeasException("Object must be open before calling " +
                    "getGridAlignment() !!");
        }

        Number vert =
                ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,
                PositionProvider.GRID_ALIGNMENT);
        return vert.intValue();
    }

    /**
     * Unlike the other coordinate getters, this one does not check isOpen before calling the
     * provider.
     */
    public String           getCoordinateSystemName() throws IdeasException
    {
        return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,
                PositionProvider.COORD_SYSTEM_NAME);
    }

    public double           getEasting() throws IdeasException
    {
        return Double.NaN;
    }

    /**
     * The grid correction is the provider's CONVERGENCE value.
     */
    public double           getGridCorrection() throws IdeasException
    {
        if (!isOpen()) {
            throw new IdeasException("Object must be open before calling " +
                    "getGridCorrection() !!");
        }

        Number gridConv =
                ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,
                PositionProvider.CONVERGENCE);
        return gridConv.doubleValue();
    }

    public double           getLatitude() throws IdeasException
    {
        if (!isOpen()) {
            throw new IdeasException("Object must be open before calling " +
                    "getLatitude() !!");
        }

        Number lat =
                ((PositionProvider)session).objectDetermineCoordinateValue(
                objectKey,
                PositionProvider.LATITUDE);
        return lat.doubleValue();
    }

    /**
     * Uses the same LATITUDE selector as getLatitude, but through the provider's string variant.
     */
    public String           getLatitudeAsString() throws IdeasException
    {
        if (!isOpen()) {
            throw new IdeasException("Object must be open before calling " +
                    "getLatitudeAsString() !!");
        }

        return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,
                PositionProvider.LATITUDE);
    }

    public double           getLongitude() throws IdeasException
    {
        if (!isOpen()) {
            throw new IdeasException("Object must be open before calling " +
                    "getLongitude() !!");
        }

        Number lon =
                ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,
                PositionProvider.LONGITUDE);
        return lon.doubleValue();
    }

    public String           getLongitudeAsString() throws IdeasException
    {
        if (!isOpen()) {
            throw new IdeasException("Object must be open before calling " +
                    "getLongitudeAsString() !!");
        }

        return ((PositionProvider)session).objectDetermineCoordinateStringValue(
                objectKey,
                PositionProvider.LONGITUDE);
    }

    public double           getNorthing() throws IdeasException
    {
        return Double.NaN;
    }

    /**
     * In sidetrack parts, Depth holds the split measured depth written by createSidetrackParts,
     * and determineTiePoint reads it as the tie MD.
     */
    public double           getDepth() throws IdeasException
    {
        if (!isOpen())
            throw new IdeasException("The Wellbore Object must be open before " +
                    "calling the getDepth() !!");
        return getDoubleAttribute("Depth");
    }

    /**
     * The provider returns the datum's key as a number, which is wrapped as a Datum instance. If
     * the provider has no value, the method returns null.
     */
    public Datum            determineCurrentWorkingDatum() throws IdeasException
    {
        if (!isOpen())
            throw new IdeasException("The Wellbore Object must be open before " +
                    "determining the Datum !!");
        Number value =
                ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,
                PositionProvider.VERTICAL_DATUM);
        if (value != null) {
            return (Datum)BaseObject.newInstance(session,
                    value.longValue());
        }

        return null;
    }

    /**
     * The conversion is delegated to the wellbore provider; calculateTVDFromMD below is its
     * inverse counterpart under the same open check.
     */
    public double calculateMDFromTVD(double tvd) throws IdeasException {
        if (!isOpen())
            throw new IdeasException("The Wellbore Object must be open before " +
                    "computing depts!!");
        return ((WellboreProvider)session).wellboreComputeMDFromTVD(objectKey, tvd);
    }

    public double calculateTVDFromMD(double md) throws IdeasException {
        if (!isOpen())
            throw new IdeasException("The Wellbore Object must be open before "+
                    "computing depts!!");
        return ((WellboreProvider)session).wellboreComputeTVDFromMD(objectKey, md);
    }

    /**
     * Does not require the object to be open.
     */
    public SlotObject       getSlot() throws IdeasException
    {
        return (SlotObject)getPointerAttribute("Slot", NO_LOCK);
    }

    /**
     * Each categorisation is exposed twice, once as a name and once as a key, both read through
     * the same cooked category name.
     */
    public String           getWellboreType() throws IdeasException
    {
        return determineCategorisationFromType("category_WellboreType");
    }

    public long             getWellboreTypeKey() throws IdeasException
    {
        return determineCategorisationKeyFromType("category_WellboreType");
    }

    public String           getWellboreStatus() throws IdeasException
    {
        return determineCategorisationFromType("category_WellboreStatus");
    }

    public long getWellboreStatusKey() throws IdeasException
    {
        return determineCategorisationKeyFromType("category_WellboreStatus");
    }

    public String           getWellboreGeometry() throws IdeasException
    {
        return determineCategorisationFromType("category_WellboreGeometry");
    }

    public long             getWellboreGeometryKey() throws IdeasException
    {
        return determineCategorisationKeyFromType("category_WellboreGeometry");
    }

    public String           getWellborePurpose() throws IdeasException
    {
        return determineCategorisationFromType("category_WellborePurpose");
    }

    public long getWellborePurposeKey() throws IdeasException
    {
        return determineCategorisationKeyFromType("category_WellborePurpose");
    }

    /**
     * Delegates to the shared helper on OperatorControlled.
     */
    public Operator         determineOperator() throws IdeasException
    {
        return OperatorControlled.DetermineOperatorProc.determineOperator(this);
    }

    /**
     * The parent is two pointer hops away: ConnectedTo, then that wellbore's PartOf. After
     * createSidetrackParts, the remainder's ConnectedTo is the downhole part, whose PartOf is the
     * original wellbore, so the original is the remainder's parent. The uphole wellbore resolves
     * the same way.
     */
    public WellboreObject   determineParentWellbore() throws IdeasException
    {
        if (!isOpen())
            throw new IdeasException("The Wellbore Object must be open before " +
                    "determining parent wellbore !!");

        WellboreObject symWellbore = (WellboreObject)
                                     getPointerAttribute("ConnectedTo",
                                     NO_LOCK);
        if (symWellbore != null) {
            return (WellboreObject)symWellbore.getPointerAttribute("PartOf",
                    NO_LOCK);
        }

        return null;
    }

    /**
     * The type object is loaded before it is wrapped and pointed to. createSidetrackParts calls
     * this on each new part before writing any other attributes.
     */
    public void fulfillMandatoryPointers() throws IdeasException {
        IdeasSession session = this.getSession();
        long type = ((IdeasKeyProvider)session).getCookedKey("facilityType_WellboreKey");
        ((BaseObjectProvider)session).loadObjects(new long[] {type}, NO_LOCK);
        BaseObject typeObject = newInstance(session, type);

        // Set Entity Type
        setPointerAttribute("EntityType", typeObject);
    }

    /**
     * Creates two new wellbores, a downhole part and a remainder, that are both PartOf this
     * wellbore and copy its Kind and Slot. The downhole part gets Depth md. The remainder keeps
     * this wellbore's own depth and is ConnectedTo the downhole part. uphole receives only Slot
     * and ConnectedTo. The new parts are added to associatedBaseObjects when it is given, but
     * uphole is not added here.
     */
    public WellboreObject   createSidetrackParts(double md,
                                                 WellboreObject uphole,
                                                 Collection associatedBaseObjects)
    throws IdeasException
    {
        BaseObject slot = getPointerAttribute("Slot", NO_LOCK);
        int kind = getIntegerAttribute("Kind");

        // Both keys come from one request; the first key becomes the downhole part.
        long[] keys = ((BaseObjectProvider)session).newObjects("wellbore", 2);
        WellboreObject downhole = (WellboreObject)BaseObject.newInstance(session,
                    keys[0]);
        WellboreObject remainder = (WellboreObject)BaseObject.newInstance(session,
                    keys[1]);

        if (associatedBaseObjects != null) {
            associatedBaseObjects.add(downhole);
            associatedBaseObjects.add(remainder);
        }

        HashMap attributes = new HashMap();
        attributes.put("Kind", new Integer(kind));
        attributes.put("Depth", new Double(md));
        attributes.put("Slot", slot);
        attributes.put("PartOf", this);

        // Each part is opened before its pointers and attributes are written.
        downhole.open(false);
        downhole.fulfillMandatoryPointers();
        downhole.setAttributes(attributes);

        // The same map is reused for the remainder: Depth is overwritten with this wellbore's
        // depth and ConnectedTo is added, while Kind, Slot and PartOf carry over.
        Object depth = getAttribute("Depth", NO_LOCK);
        attributes.put("Depth", depth);
        attributes.put("ConnectedTo", downhole);

        remainder.open(false);
        remainder.fulfillMandatoryPointers();
        remainder.setAttributes(attributes);

        // Clearing the map keeps Kind, Depth and PartOf off uphole.
        attributes.clear();
        attributes.put("Slot", slot);
        attributes.put("ConnectedTo", downhole);
        uphole.setAttributes(attributes);

        return uphole;
    }

    /**
     * The uphole wellbore is allocated here and linked by createSidetrackParts. It is added to the
     * collection only after the two parts, so the order is downhole, remainder, uphole.
     */
    public WellboreObject   createSidetrack(double md,
                                            Collection associatedBaseObjects)
    throws IdeasException
    {
        long[] keys = ((BaseObjectProvider)session).newObjects("wellbore", 1);
        WellboreObject uphole = (WellboreObject)BaseObject.newInstance(session,
                keys[0]);
        createSidetrackParts(md, uphole, associatedBaseObjects);
        if (associatedBaseObjects != null)
            associatedBaseObjects.add(uphole);
        return uphole;
    }

    /**
     * Returns the existing CurrentWellpath unchanged when there is one, and in that case
     * associatedBaseObjects is left untouched. Otherwise it creates a wellpath, names it, points
     * it at this wellbore and the minimum-curvature calculation, and adds a status categorisation.
     * For actual wellpaths it also adds a setup station at the tie point.
     */
    public WellpathObject setupWellpath(int kind, Collection associatedBaseObjects)
    throws IdeasException
    {
        WellpathObject newWellpath = (WellpathObject)
                                     getPointerAttribute("CurrentWellpath", NO_LOCK);
        if (newWellpath == null) {
            // Create the wellpath
            long[] keys = ((BaseObjectProvider)session).newObjects("wellpath", 1);
            newWellpath = (WellpathObject)BaseObject.newInstance(session,
                    keys[0]);
            newWellpath.open(false);

            // Figure out a default name - which we may not need
            String wellpathName = null;
            BaseObject well = getPointerAttribute("Well", NO_LOCK);
            if (well != null) {
                StringBuffer nameBuffer = new StringBuffer(well.getName());

                // The name is the well's name, a tag for the kind and the wellpath count. For
                // example, well "A-1" with two wellpaths and KIND_PLANNED gives "A-1 (PWP#2)". An
                // unknown kind leaves the name unset.
                int srvy = 0;
                switch (kind) {
                    case KIND_REQUIRED:
                        nameBuffer.append(" (RWP#");
                        break;
                    case KIND_PLANNED:
                        nameBuffer.append(" (PWP#");
                        break;
                    case KIND_SIMULATED:
                        nameBuffer.append(" (SWP#");
                        break;
                    case KIND_ACTUAL:
                        nameBuffer.append(" (AWP#");
                        break;
                    default:
                        nameBuffer = null;
                        break;
                }

                if (nameBuffer != null) {
                    Collection surveys = getSetAttribute("WellpathList", NO_LOCK);
                    // A null WellpathList counts as 1, while an empty list counts as 0.
                    srvy = (surveys != null) ? surveys.size() : 1;

                    nameBuffer.append(srvy);
                    nameBuffer.append(')');
                    wellpathName = nameBuffer.toString();
                }
            }

            // The cooked key is loaded before an instance is made from it, the same pattern used
            // for the status category below.
            long refCalcI = ((IdeasKeyProvider)session).getCookedKey("refWellpathCalc_MinimumCurvature");
            ((BaseObjectProvider)session).loadObjects(new long[] {refCalcI}, NO_LOCK);

            BaseObject refCalc = BaseObject.newInstance(session,
                    refCalcI);

            // Set Attributes
            HashMap attributes = new HashMap();
            attributes.put("Wellbore", this);
            attributes.put("RefWellpathCalc", refCalc);
            attributes.put("WellboreLink", this);
            attributes.put("ActiveForWellbore", this);
            attributes.put("Kind", new Integer(kind));
            if (wellpathName != null)
                attributes.put("Name", wellpathName);
            newWellpath.setAttributes(attributes);

            // Add status categorization
            long status = ((IdeasKeyProvider)session).getCookedKey("category_WellpathStatus");
            ((BaseObjectProvider)session).loadObjects(new long[] {status}, NO_LOCK);
            // The returned categorisation object is what gets added to associatedBaseObjects.
            BaseObject stat = newWellpath.addCategorisation(
                        BaseObject.newInstance(session,
                        status));

            // determine associated base objects
            WellpathStation setupStation = null;
            // determineTiePoint(null) means the connected wellbore's current wellpath is chosen.
            // For a wellbore with no parent, the tie point is a new TiePoint holding whatever
            // values it starts with.
            if (kind == KIND_ACTUAL) {
                long[] wpsIds = ((BaseObjectProvider)session).newObjects("wellpathStation", 1);
                setupStation = (WellpathStation)BaseObject.newInstance(session,
                        wpsIds[0]);
                setupStation.open(false);

                TiePoint tiePt = determineTiePoint(null);

                // set up setup station
                attributes.clear();
                attributes.put("Kind", new Integer(kind));
                attributes.put("OwnerPath", newWellpath);
                attributes.put("Depth", new Double(tiePt.md));
                attributes.put("DipVector_inc", new Double(tiePt.inc));
                attributes.put("DipVector_dir", new Double(tiePt.dir));
                attributes.put("Coords_x", new Double(tiePt.x));
                attributes.put("Coords_y", new Double(tiePt.y));
                attributes.put("Coords_z", new Double(tiePt.z));
                setupStation.setAttributes(attributes);
            }

            // Collect the wellpath and its dependants
            if (associatedBaseObjects != null) {
                associatedBaseObjects.add(newWellpath);
                associatedBaseObjects.add(stat);
                if (setupStation != null)
                    associatedBaseObjects.add(setupStation);
            }
        }

        return newWellpath;
    }

    // Computes the tie point of this wellbore on the wellpath of its parent wellbore.
    public  TiePoint determineTiePoint(WellpathObject prefferedWellpath) throws IdeasException {
        // determineParentWellbore enforces the open check. The tie MD is the depth of the
        // ConnectedTo wellbore, and position and direction come from the parent's current wellpath
        // stations sorted by MD. If that wellpath is the one being connected to, the deepest
        // station is copied; otherwise the stations are interpolated at the MD.
        WellboreObject parentWellbore = determineParentWellbore();
        TiePoint tiePt = new TiePoint();
        if (parentWellbore != null) {
            // A non-null parent implies that ConnectedTo was non-null, because the parent was
            // reached through it.
            WellboreObject connWellbore = (WellboreObject) getPointerAttribute("ConnectedTo", NO_LOCK);

            // Find the MD on the uphole wellback where they join together.
            tiePt.md = connWellbore.getDepth();

            // Extract stations from the uphole wellbore.
            WellpathObject upWellpath = (WellpathObject) parentWellbore.getPointerAttribute("CurrentWellpath", NO_LOCK);
            upWellpath.open(false);
            Collection stations = upWellpath.getSetAttribute("WellpathStation", NO_LOCK);
            // An empty station set throws, so every sidetrack needs stations on its parent's
            // current wellpath.
            if (stations.size() > 0) {
                // Stations are ordered by MD. When MDs are equal or reading one fails, the
                // hashCode difference decides, so that distinct stations with equal MD are both
                // kept in the TreeSet.
                TreeSet sortedStations = new TreeSet(new Comparator() {
                    public int compare(Object o1, Object o2) {
                        WellpathStation a = (WellpathStation) o1;
                        WellpathStation b = (WellpathStation) o2;
                        try {
                            double comp = a.getMD() - b.getMD();
                            if (comp < 0) return -1;
                            if (comp > 0) return 1;
                        } catch (Exception e) {}
                        return o1.hashCode() - o2.hashCode();
                    }
                });
                sortedStations.addAll(stations);

                // Work out which current wellpath we are connecting to in the up-hole wellbore.
                Collection realWellpaths = connWellbore.getSetAttribute("WellpathList", NO_LOCK);
                WellpathObject connWellpath = null;
                // The preferred wellpath is used only when it belongs to the connected wellbore's
                // WellpathList; otherwise that wellbore's current wellpath is used.
                if (prefferedWellpath != null && realWellpaths.contains(prefferedWellpath))
                    connWellpath = prefferedWellpath;
                else
                    connWellpath = (WellpathObject) connWellbore.getPointerAttribute("CurrentWellpath", NO_LOCK);

                if (upWellpath == connWellpath) {
                    WellpathStation ss = null;

                    // Select the last in the set that we will be connected to
                    for (Iterator iter = sortedStations.iterator(); iter.hasNext();) {
                        ss = (WellpathStation) iter.next();
                    }

                    // Keys mapped to null form the request, and getAttributes fills in their
                    // values in this same map.
                    HashMap attribs = new HashMap();
                    attribs.put("DipVector_inc", null);
                    attribs.put("DipVector_dir", null);
                    attribs.put("Coords_x", null);
                    attribs.put("Coords_y", null);
                    attribs.put("Coords_z", null);
                    ss.getAttributes(attribs, NO_LOCK);

                    tiePt.x = (Double) attribs.get("Coords_x");
                    tiePt.y = (Double) attribs.get("Coords_y");
                    tiePt.z = (Double) attribs.get("Coords_z");
                    tiePt.inc = (Double) attribs.get("DipVector_inc");
                    tiePt.dir = (Double) attribs.get("DipVector_dir");
                } else {
                    try {
                        // Any interpolation failure, including an MD outside the stations, is
                        // turned into an IdeasException with a fixed message.
                        InterpStation s = WellpathObject.MDStatInterp(sortedStations, tiePt.md);
                        tiePt.x = s.getEast();
                        tiePt.y = s.getNorth();
                        tiePt.z = s.getTVD();
                        tiePt.inc = s.getInc();
                        tiePt.dir = s.getAzi();
                    } catch (Exception e) {
                        throw new IdeasException("Failed to interpolate tie point");
                    }
                }
            } else
                throw new IdeasException("No wellpath stations to determine tie point from");
        }
        return tiePt;
    }

}
