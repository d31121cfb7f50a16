/*
 * Looks up an SDK wellbore object's slot, well and parent wellbore, and for a whole planned
 * wellbore the actual wellbore that fulfils it, then caches the result. Instances come only from
 * findOrCreateInstance, which keys a static cache by the object's key. The constructor reads
 * everything at once and may call findOrCreateInstance for the parent and the fulfiller before the
 * new instance is itself cached. getID walks the parents from the root down, and the wellpath,
 * installation and start depth are read lazily.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class WellboreInfo {

    /**
     * Largest start-depth difference at which an actual sidetrack still counts as fulfilling a
     * planned one. It defaults to 50 and can be replaced by the system property below; a value
     * that fails to parse throws inside the try and leaves 50.
     */
    private static double PLANNED_TOLERANCE;
    
    static {
        PLANNED_TOLERANCE = 50;
        
        String planTolStr = System.getProperty("com.vallavio.aberdeen.interop.compass.mappings.ideas.WellboreInfo.PlannedTiePointTolerance");
        try {
            if(planTolStr != null) {
                PLANNED_TOLERANCE = Double.parseDouble(planTolStr);
            }
        } catch(Exception e) {
            //ignore
        }
    }
    
    /**
     * Shared by all callers and emptied only by clearInstanceCache; keys are wellbore keys boxed
     * as Long.
     */
    static HashMap cache = new HashMap();
    
    private WellboreInfo parentInfo = null;
    private boolean isPart = false;
    private String id = null;
    private int wbKind = 0;
    private BaseObject slot = null;
    private BaseObject installation = null;
    private BaseObject wb = null;
    private BaseObject wellpath = null;
    private BaseObject parentWb = null;
    private BaseObject well = null;
    private BaseObject fulfills = null;
    /**
     * NaN means not yet read, because 0.0 is a real result for a wellbore without ConnectedTo.
     */
    private double startMD = Double.NaN;
    
    private WellboreInfo(BaseObject wellbore) {
        wb = wellbore;
        determineDetails();
    }
    
    /**
     * Returns the PartOf object of the wellbore named by ConnectedTo, or null when either pointer
     * is missing.
     */
    private BaseObject determineParentWellbore(BaseObject wb) throws IdeasException {
        BaseObject connectedToWellbore = wb.getPointerAttribute("ConnectedTo", BaseObject.NO_LOCK);
        BaseObject parent = null;
        if(connectedToWellbore != null) parent = connectedToWellbore.getPointerAttribute("PartOf", BaseObject.NO_LOCK);
        return parent;
    }
    
    /**
     * Returns 0.0 when there is no ConnectedTo object.
     */
    private double determineStartMD(BaseObject wb) throws IdeasException {
        double mdSlot = 0.0d;
        BaseObject connectedToWellbore = wb.getPointerAttribute("ConnectedTo", BaseObject.NO_LOCK);
        if(connectedToWellbore != null) mdSlot = connectedToWellbore.getDoubleAttribute("Depth");
        return mdSlot;
    }
    
    private Collection determineFulfillsWellbores(BaseObject actualWb) throws IdeasException {
        Collection fulfilledPlanned = actualWb.getSetAttribute("Fulfilled By", BaseObject.NO_LOCK);
        return fulfilledPlanned;
    }
    
    /**
     * Any exception is printed and stops the work, so the fields not yet set keep their defaults.
     */
    private void determineDetails() {
        try {
            isPart = (wb.getPointerAttribute("PartOf", BaseObject.NO_LOCK) != null);
            wbKind = wb.getIntegerAttribute("Kind");
            slot   = wb.getPointerAttribute("Slot", BaseObject.NO_LOCK);
            well   = wb.getPointerAttribute("Well", BaseObject.NO_LOCK);
            parentWb = determineParentWellbore(wb);
            
            if(!isPart && (wbKind == DataObject.KIND_PLANNED)) { //Planned

                BaseObject fulfiller = null;
                Collection fulfilledPlanned = determineFulfillsWellbores(wb);
                
                // When the Fulfilled By set is non-null it settles the match: only a set of
                // exactly one gives a fulfiller, and an empty or larger set gives none without
                // searching the slot.
                if(fulfilledPlanned != null) {
                    if(fulfilledPlanned.size() == 1) {
                        Iterator fulfilledPlannedIt = fulfilledPlanned.iterator();
                        if(fulfilledPlannedIt.hasNext()) {
                            fulfiller = (BaseObject)fulfilledPlannedIt.next();
                        }
                    }
                } else {
                    int foundCandidates = 0;
                    
                    Collection wellboreList = slot.getSetAttribute("WellboreList", BaseObject.NO_LOCK);
                    
                    if(parentWb == null) {
                        //We are a top-level wellbore. Now find the top-level wellbore of
                        //concerning well that we fulfill...

                        Iterator wellboreListIt = wellboreList.iterator();

                        // Takes the first whole wellbore of kind 4 in the same well that is either
                        // top-level or branches from a wellbore in another well. These checks
                        // compare SDK objects with ==.
                        for(;wellboreListIt.hasNext();) {
                            BaseObject obj = (BaseObject)wellboreListIt.next();
                            
                            // We want to compare others here...
                            if(obj == wb) continue;
                            
                            int kind       = obj.getIntegerAttribute("Kind");
                            BaseObject objWell = obj.getPointerAttribute("Well", BaseObject.NO_LOCK);
                            boolean isObjPart = (obj.getPointerAttribute("PartOf", BaseObject.NO_LOCK) != null);
                            
                            if(!isObjPart /* only complete wellbores */ && (kind == 4 /* Actual*/) && (objWell == well)) {

                                BaseObject parent = determineParentWellbore(obj);
                                
                                if(parent == null) {
                                    fulfiller = obj;
                                    break;
                                } else {
                                    // If parent uses a different well it can't be our fulfiller...
                                    BaseObject parentWell = parent.getPointerAttribute("Well", BaseObject.NO_LOCK);
                                    if(!(parentWell == well)) {
                                        fulfiller = obj;
                                        break;
                                    }
                                }
                            }
                        }

                    } else {
                        // The search runs only when the parent is actual; under any other parent
                        // the fulfiller stays null.
                        int parentKind = parentWb.getIntegerAttribute("Kind");
                        
                        
                        double mdWb = determineStartMD(wb);
                        
                        if(parentKind == DataObject.KIND_ACTUAL) {
                            Iterator wellboresIt = wellboreList.iterator();

                            for(;wellboresIt.hasNext();) {
                                BaseObject obj = (BaseObject)wellboresIt.next();
                                
                                if(obj == wb) continue;
                                
                                int kind = obj.getIntegerAttribute("Kind");
                                BaseObject actualWbParent = determineParentWellbore(obj);
                                boolean isObjPart = (obj.getPointerAttribute("PartOf", BaseObject.NO_LOCK) != null);
                                
                                // With the default tolerance, a planned start depth of 1200
                                // matches a sibling that starts at 1230 (difference 30) but not
                                // one at 1260 (difference 60). The first match in list order wins.
                                if(!isObjPart /* only complete wellbores */ && (kind == 4) && (actualWbParent == parentWb) && (Math.abs(determineStartMD(obj) - mdWb) < PLANNED_TOLERANCE)) {
                                    fulfiller = obj;
                                    break;
                                }
                            }
                        }
                    }
                }
                
                // The planned wellbore takes on the fulfiller's well and parent, so its ID and
                // parent info follow the actual tree.
                if(fulfiller != null) {
                    fulfills = fulfiller;
                    WellboreInfo fulfillsInfo = findOrCreateInstance(fulfills);
                    
                    well       = fulfillsInfo.getWell();
                    parentWb   = fulfillsInfo.getParentWellbore();
                }
            }

            // For any wellbore with a parent, the parent's well replaces the Well attribute read
            // above.
            WellboreInfo parent = getParentWellboreInfo();
            if(parent != null) {
                well = parent.getWell();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recurses to the root first, so the ID reads from the top down, e.g. "Actual:A/Planned:B/"
     * for planned B under actual A. Kinds other than 2 and 4 print "Unknown".
     */
    private void buildID(WellboreInfo w, StringBuffer sb) {
        if(w.getParentWellbore() != null) buildID(findOrCreateInstance(w.getParentWellbore()), sb);
        
        switch(w.getKind()) {
            case 2: { // Planned
                sb.append("Planned");
                break;
            }
            case 4: { // Actual
                sb.append("Actual");
                break;
            }
            default: {
                sb.append("Unknown");
            }
        }
        sb.append(':');
        sb.append(w.getWellbore());
        sb.append('/');
    }
    
    /**
     * Built on the first call and reused; WellboreInfoComparator sorts by this string.
     */
    public String getID() {
        if(id == null) {
            StringBuffer s = new StringBuffer();
            buildID(this, s);
            id = s.toString();
        }
        return id;
    }
    
    public BaseObject getWellbore() { return wb; }
    
    public boolean isWellborePartOfAnother() {
        return isPart;
    }

    public int getKind() { return wbKind; }
    
    public BaseObject getWellpath() throws IdeasException {
        if(wellpath == null) wellpath = wb.getPointerAttribute("CurrentWellpath", BaseObject.NO_LOCK);
        return wellpath;
    }
    
    public BaseObject getParentWellbore() { return parentWb; }
    
    /**
     * Returns null for a top-level wellbore; otherwise the parent's cached instance, kept after
     * the first lookup.
     */
    public WellboreInfo getParentWellboreInfo() {
        if(parentInfo == null) {
            if(parentWb == null) return null;
            parentInfo = findOrCreateInstance(parentWb);
        }
        return parentInfo;
    }
    
    public BaseObject getWell() { return well; }
    
    public BaseObject getSlot() { return slot; }
    
    public BaseObject getInstallation() throws IdeasException {
        if(installation == null) installation = slot.getPointerAttribute("Structure", BaseObject.NO_LOCK);
        return installation;
    }
        
    public BaseObject getFulfills() {
        return fulfills;
    }
    
    public double getStartMD() throws IdeasException {
        if(Double.isNaN(startMD)) startMD = determineStartMD(wb);
        return startMD;
    }
    
    /**
     * A cache miss constructs the instance, which runs all of determineDetails, and only then
     * stores it under the key.
     */
    public static WellboreInfo findOrCreateInstance(BaseObject wellbore) {
        long wbKey = wellbore.getKey();
        
        Long wbKeyObj = new Long(wbKey);
        
        WellboreInfo inst = (WellboreInfo)cache.get(wbKeyObj);
        if(inst == null) {
            inst = new WellboreInfo(wellbore);
            cache.put(wbKeyObj, inst);
        }
        
        return inst;
    }
    
    /**
     * Cached instances never reread their eagerly read attributes, so clearing is the only way to
     * pick up changed data.
     */
    public static void clearInstanceCache() {
        cache.clear();
    }
    
}
