/*
 * Builds one WITSML log document part from an IDEAS wellbore object (wbpt) and its linked wellbore
 * log, wellbore, slot and well. convertObject reads the sink connection to set storeToServer,
 * calls extractObjects to open the linked objects, and fills the well and wellbore identity either
 * from the incoming source part (server sink) or from the opened objects. It then sets the log id
 * and hands header and data building to the subclass hooks makeLogHeader and makeLogData. Those
 * hooks work through the shared fields, and addCurve writes into logheader, so both hooks and
 * addCurve depend on convertObject having assigned those fields first.
 * DepthBasedRealParameterComparator orders parameter objects by measured depth.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellboreProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

public abstract class WellboreLogConverter extends IdeasWITSMLConverter {
    public static final String DEFAULT_NULL_VALUE = "-999.25";
    /**
     * Per-conversion document state; logheader is either a separate logHeader child or the same
     * object as log, depending on is120.
     */
    protected WITSMLDocumentPart log = null;
    protected WITSMLDocumentPart logheader = null;
    protected WITSMLDocumentPart logdata = null;
    /**
     * Decides whether well and wellbore uids and names are copied from the source part instead of
     * the opened objects.
     */
    protected boolean storeToServer = false;

    /**
     * Filled by extractObjects; well may remain null when the wellbore has no Well pointer.
     */
    protected BaseObject wb = null;
    protected BaseObject well = null;
    protected BaseObject wbpt = null;
    protected BaseObject wblog = null;
    protected BaseObject slt = null;

    /**
     * Clears all per-conversion state so the instance can be reused; fields stay null until the
     * next convertObject.
     */
    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);
        this.log = null;
        this.logheader = null;
        this.logdata = null;
        this.wb = null;
        this.well = null;
        this.slt = null;
        this.wbpt = null;
        this.wblog = null;
        this.storeToServer = false;
    }

    public Collection convertObject(Object sourceObject, Object sourcePart) throws MappingEngineException {
        super.convertObject(sourceObject, sourcePart);
        WITSMLConnectionData connectionData = (WITSMLConnectionData) ((WITSMLConnector) this.engine.getSinkRepositoryConnector())
                .getConnectionData();
        // A null-source connection is never treated as a server, whatever isServer reports.
        this.storeToServer = connectionData.isNullSource() ? false : connectionData.isServer();

        // Must run before the log is built, because the non-server branch reads well and wb.
        this.extractObjects(sourceObject, sourcePart);

        try {
            this.log = new WITSMLDocumentPart("log");
            if (this.storeToServer) {
                // The source part must be a WITSMLDocumentPart carrying nameWell and nameWellbore
                // children; any failure here is wrapped as a log-creation error.
                WITSMLDocumentPart logWblog = (WITSMLDocumentPart) sourcePart;
                this.log.setAttribute("uidWell", logWblog.getAttribute("uidWell"));
                this.log.addPart(new WITSMLDocumentPart("nameWell", logWblog.getPart("nameWell").getTextdata()));
                this.log.setAttribute("uidWellbore",
                        logWblog.getAttribute(this.is131 ? "uid" : "uidWellbore"));
                this.log.addPart(new WITSMLDocumentPart("nameWellbore", logWblog.getPart("nameWellbore").getTextdata()));
            } else {
                if (this.well != null) {
                    this.log.setAttribute("uidWell", IdeasKey.keyToString(this.well.getKey()));
                    this.log.addPart(new WITSMLDocumentPart("nameWell", this.well.getName()));
                } else {
                    // With no well, the uid is the string form of key 0 and the name is "Unknown".
                    this.log.setAttribute("uidWell", IdeasKey.keyToString(0L));
                    this.log.addPart(new WITSMLDocumentPart("nameWell", "Unknown"));
                }

                this.log.setAttribute("uidWellbore", IdeasKey.keyToString(this.wb.getKey()));
                this.log.addPart(new WITSMLDocumentPart("nameWellbore", this.wb.getName()));
            }

            this.setupLogID();
        } catch (Exception e) {
            throw new MappingEngineException("Failed to create WITSML log", e);
        }

        try {
            if (this.is120) {
                this.logheader = new WITSMLDocumentPart("logHeader");
            } else {
                this.logheader = this.log;
            }

            // A true result aborts the conversion and returns an empty collection, so no log is
            // emitted.
            if (this.makeLogHeader()) {
                return new Vector(1);
            }

            // The header is attached only after makeLogHeader has filled it, so curves added by
            // addCurve land inside it.
            if (this.is120) {
                this.log.addPart(this.logheader);
            }
        } catch (Exception e) {
            throw new MappingEngineException("Failed to create WITSML log header", e);
        }

        try {
            this.logdata = new WITSMLDocumentPart("logData");
            this.makeLogData();
            // logData is appended after the header and id parts, keeping the header before the
            // data in the document.
            this.log.addPart(this.logdata);
        } catch (Exception e) {
            throw new MappingEngineException("Failed to create WITSML log data", e);
        }

        Vector v = new Vector(1);
        v.add(this.log);
        return v;
    }

    /**
     * Opens wbpt, then follows its EntityTypeDetail and Wellbore pointers, then the wellbore's
     * Slot and Well pointers; wb must be open before the last two lookups. Each failure is wrapped
     * with a message naming the object that could not be obtained.
     */
    protected void extractObjects(Object sourceObject, Object sourcePart) throws MappingEngineException {
        this.wbpt = (BaseObject) sourceObject;
        this.wbpt.open(false);

        try {
            this.wblog = this.wbpt.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
            // Only the wellbore log is opened conditionally; the other objects are opened
            // unconditionally.
            if (!this.wblog.isOpen()) {
                this.wblog.open(false);
            }
        } catch (Exception e) {
            throw new MappingEngineException("Unable to obtain wellboreLog", e);
        }

        try {
            this.wb = this.wbpt.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
            this.wb.open(false);
        } catch (Exception e) {
            throw new MappingEngineException("Unable to obtain wellbore", e);
        }

        try {
            // A null slot fails on open and is reported as "Unable to obtain slot".
            this.slt = this.wb.getPointerAttribute("Slot", BaseObject.NO_LOCK);
            this.slt.open(false);
        } catch (Exception e) {
            throw new MappingEngineException("Unable to obtain slot", e);
        }

        try {
            this.well = this.wb.getPointerAttribute("Well", BaseObject.NO_LOCK);
            // A missing well is tolerated here; convertObject falls back to placeholder identity.
            if (this.well != null) {
                this.well.open(false);
            }
        } catch (Exception e) {
            throw new MappingEngineException("Unable to obtain well", e);
        }

    }

    /**
     * Uses the wellbore object's own key and name, with element names uidLog/nameLog when is120 is
     * set and uid/name otherwise.
     */
    protected void setupLogID() throws Exception {
        this.log.setAttribute(this.is120 ? "uidLog" : "uid", IdeasKey.keyToString(this.wbpt.getKey()));
        this.log.addPart(new WITSMLDocumentPart(this.is120 ? "nameLog" : "name", this.wbpt.getName()));
    }

    protected abstract boolean makeLogHeader() throws MappingEngineException;

    protected abstract void makeLogData() throws MappingEngineException;

    /**
     * Appends one logCurveInfo to logheader, so it must be called after convertObject has assigned
     * logheader, typically from makeLogHeader. Null optional arguments are omitted; paramNum
     * becomes columnIndex, e.g. paramNum 2 with a null unit gives columnIndex "2" and no unit
     * element.
     */
    protected void addCurve(int paramNum, String mnemonic, String unit, String nullValue, String startIndex,
            String endIndex, String typeLogData, String curveDescription) throws MappingEngineException {
        try {
            WITSMLDocumentPart curve = new WITSMLDocumentPart("logCurveInfo");
            curve.addPart(new WITSMLDocumentPart("mnemonic", mnemonic));
            if (unit != null) {
                curve.addPart(new WITSMLDocumentPart("unit", unit));
            }

            if (nullValue != null) {
                curve.addPart(new WITSMLDocumentPart("nullValue", nullValue));
            }

            if (startIndex != null) {
                curve.addPart(new WITSMLDocumentPart("startIndex", startIndex));
            }

            if (endIndex != null) {
                curve.addPart(new WITSMLDocumentPart("endIndex", endIndex));
            }

            curve.addPart(new WITSMLDocumentPart("columnIndex", Integer.toString(paramNum)));
            if (curveDescription != null) {
                curve.addPart(new WITSMLDocumentPart("curveDescription", curveDescription));
            }

            if (typeLogData != null) {
                curve.addPart(new WITSMLDocumentPart("typeLogData", typeLogData));
            }

            this.logheader.addPart(curve);
        } catch (Exception e) {
            throw new MappingEngineException("Failed to create logCurveInfo for " + mnemonic, e);
        }
    }

    public int compare(Object o1, Object o2) {
        return 0;
    }

    public class DepthBasedRealParameterComparator implements Comparator<BaseObject> {
        private WellboreProvider wbProvider;
        private BaseObject wb;
        /**
         * Request map reused on every getMd call; its two keys name the attributes read back after
         * getAttributes.
         */
        private HashMap attrs;

        public DepthBasedRealParameterComparator(WellboreProvider wbProvider, BaseObject wb) {
            this.wbProvider = wbProvider;
            this.wb = wb;
            this.attrs = new HashMap();
            this.attrs.put("Depth", null);
            this.attrs.put("DepthMode", null);
        }

        public int compare(BaseObject first, BaseObject second) {
            // Signum of the depth difference, e.g. 1500.2 minus 1500.7 gives -0.5 and so -1; equal
            // depths fall back to the objects' own ordering.
            int result = (int) Math.signum(this.getMd(first) - this.getMd(second));
            if (result == 0) {
                result = first.compareTo(second);
            }

            return result;
        }

        /**
         * Returns the depth directly in the measured-depth mode, otherwise converts it from TVD.
         * It yields 0.0 when there is no provider or wellbore, and on any error, so such
         * parameters sort as if at depth 0.
         */
        private double getMd(BaseObject param) {
            try {
                param.getAttributes(this.attrs, BaseObject.NO_LOCK);
                double depth = ((Double) this.attrs.get("Depth")).doubleValue();
                int depthMode = ((Integer) this.attrs.get("DepthMode")).intValue();
                // depth mode 77 means the depth is already an MD
                if (depthMode == 77) {
                    return depth;
                }

                return this.wb != null && this.wbProvider != null
                        ? this.wbProvider.wellboreComputeMDFromTVD(this.wb.getKey(), depth) : 0.0D;
            } catch (Exception e) {
                return 0.0D;
            }
        }
    }
}
