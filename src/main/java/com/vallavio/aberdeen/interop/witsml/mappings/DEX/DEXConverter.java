/*
 * Base for converters that turn one parsed DEX object instance into WITSML document parts.
 * convertObject accepts either the instance itself or its business-object wrapper, in which case
 * the wrapper's first child is used. It then sets the is120 or is131 flag from the target WITSML
 * version and reads the well and source identifiers from the instance's parent. Subclasses call it
 * first and add their parts to the empty collection it returns, using mapAttributes and the fields
 * set here. All of this is per-conversion state held on the converter object, and reset clears it.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.sql.Types;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public abstract class DEXConverter extends ObjectConverter {

    /**
     * The instance being converted. After convertObject this is the unwrapped instance, not the
     * business-object wrapper.
     */
    protected ObjectInstance dex;
    /**
     * Output part that subclasses build into; it stays null at this level.
     */
    protected WITSMLDocumentPart witsml;

    protected String uidSource;
    protected Date modDate;
    protected String uidWell;
    /**
     * At most one of these flags is set per conversion, and both stay false for versions other
     * than 1.1 to 1.3. A set flag is cleared only by reset.
     */
    protected boolean is120 = false;
    protected boolean is131 = false;

    //-----------------------------------------------------------------
    // Implementation of ObjectConverter methods.
    //-----------------------------------------------------------------
    @Override
    public boolean canConvertObject(Object source, Object target) {
        // Mirrors the unwrapping in convertObject, so a converter claims exactly the inputs it can
        // convert: a wrapper named after the business object is looked through to its first child,
        // and the result must carry the instance object name.
        if (source instanceof ObjectInstance) {
            ObjectInstance parsedSrcInst = (ObjectInstance)source;
            ObjectDescription desc = parsedSrcInst.getObjectDescription();
            if (desc.getName().equals(getBusinessObjectName()) && parsedSrcInst.getChildCount() > 0) {
                Iterator iter = parsedSrcInst.getChildIterator();
                parsedSrcInst = (ObjectInstance)iter.next();
                desc = parsedSrcInst.getObjectDescription();
            }
            if (desc != null)
                return desc.getName().equals(getInstanceObjectName());
        }
        return false;
    }

    @Override
    public Collection convertObject(Object source, Object target) throws MappingEngineException {
        // Anything that is not an ObjectInstance is rejected with an exception rather than a false
        // return.
        if (source != null && source instanceof ObjectInstance) {
            dex = (ObjectInstance)source;
            // it's possible we were given a business object itself
            ObjectDescription desc = dex.getObjectDescription();
            // Only the first child of a wrapper is converted; any further children are ignored
            // here.
            if (desc.getName().equals(getBusinessObjectName()) && dex.getChildCount() > 0) {
                Iterator iter = dex.getChildIterator();
                dex = (ObjectInstance)iter.next();
                desc = dex.getObjectDescription();
            }
            if (dex == null || !dex.getObjectDescription().getName().equals(getInstanceObjectName()))
                throw new MappingEngineException("Invalid source specified, expecting a DEX " + getBusinessObjectName());
        }
        else
            throw new MappingEngineException("Invalid source specified, expecting a DEX Wellbore");

        // Versions 1.1 and 1.2 both select is120 and version 1.3 selects is131. For example, 1.2
        // has major 1 and minor 2 and falls through the case for 1 to set is120.
        RepositoryVersion ver = ((DEXToWITSMLEngine)getMappingEngine()).getWITSMLVersion();
        if (ver.getMajor() == 1) {
            switch (ver.getMinor()) {
                case 1:
                case 2:
                    is120 = true;
                    break;
                case 3:
                    is131 = true;
                    break;
            }
        }
        // Needs dex to be set first, because the identifiers are read from its parent.
        extractUids();

        // Returns an empty result with room for two entries; subclasses add the parts they build.
        return new Vector(2);
    }

    //-----------------------------------------------------------------
    // Protected helper methods.
    //-----------------------------------------------------------------
    protected void mapAttributes(ObjectInstance src, WITSMLDocumentPart dest, String[][]attMappings) throws Exception {
        // Each row of attMappings holds {source attribute, target element, target unit}. Rows are
        // processed in order, and each one adds at most one part to dest.
        DEXToWITSMLEngine engine = (DEXToWITSMLEngine)getMappingEngine();
        ObjectDescription desc = src.getObjectDescription();
        WITSMLDocumentPart part = null;
        String unitsFrom, unitsTo;
        int i, len = attMappings.length;
        for (i = 0; i < len; i++) {
            // if unit is not specified, just copy attribute value into element
            unitsTo = attMappings[i][2];
            // A null target unit copies the attribute's text as it is, with no type check and no
            // uom attribute.
            if (unitsTo == null) {
                String val = src.getAttributeAsString(attMappings[i][0]);
                if (val != null) {
                    part = new WITSMLDocumentPart(attMappings[i][1], val);
                    dest.addPart(part);
                }
            } else {
                // When a unit is given, the source field's declared SQL type decides how the value
                // is read. Types not listed in the switch add nothing.
                FieldDescription field = desc.getFieldDescription(attMappings[i][0]);
                switch (field.getType()) {
                    case Types.TINYINT:
                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                        // Integer fields are read as Long, and after unit conversion the result is
                        // rounded back to a whole number, so a converted value of 0.9144 is
                        // written as 1.
                        Long origLongVal = (Long)src.getAttribute(attMappings[i][0]);
                        if (origLongVal != null) {
                            long longVal = origLongVal.longValue();
                            unitsFrom = field.getUnit();
                            // If the field declares no unit, no conversion happens, but the
                            // unchanged value is still tagged with the target uom.
                            if (unitsFrom != null && unitsTo != null) {
                                UnitConverter conv = engine.getUnitConverter(unitsFrom, unitsTo);
                                longVal = Math.round(conv.convertValue((double)longVal));
                            }

                            part = new WITSMLDocumentPart(attMappings[i][1], Long.toString(longVal));
                            if (unitsTo != null)
                                part.setAttribute("uom", unitsTo);

                            dest.addPart(part);
                        }
                        break;

                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case Types.DECIMAL:
                    case Types.REAL:
                    case Types.NUMERIC:
                        // Floating-point fields keep the full converted double and are written
                        // with Double.toString.
                        Double origVal = (Double)src.getAttribute(attMappings[i][0]);
                        if (origVal != null) {
                            double val = origVal.doubleValue();
                            unitsFrom = field.getUnit();
                            if (unitsFrom != null && unitsTo != null) {
                                UnitConverter conv = engine.getUnitConverter(unitsFrom, unitsTo);
                                val = conv.convertValue(val);
                            }

                            part = new WITSMLDocumentPart(attMappings[i][1], Double.toString(val));
                            if (unitsTo != null)
                                part.setAttribute("uom", unitsTo);

                            dest.addPart(part);
                        }
                        break;

                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        // Dates are written in WITSML date form with no uom attribute, even though
                        // a target unit was given.
                        Date dateVal = (Date)src.getAttribute(attMappings[i][0]);
                        if (dateVal != null) {
                            part = new WITSMLDocumentPart(attMappings[i][1], WITSMLTools.getWITSMLDate(dateVal));
                            dest.addPart(part);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Author becomes uidSource even when it is null, while WellID fills uidWell only if uidWell is
     * unset. Missing values default to "DEX" and an empty string, and modDate is null when there
     * is no parent.
     */
    protected void extractUids() {
        ObjectInstance parent = dex.getParent();
        if (parent != null) {
            uidSource = (String)parent.getAttribute("Author");
            if (uidWell == null)
                uidWell = (String)parent.getAttribute("WellID");
        }
        if (uidSource == null)
            uidSource = "DEX";
        if (uidWell == null)
            uidWell = "";
        modDate = parent != null ? (Date)parent.getAttribute("Date") : null;
    }

    //-----------------------------------------------------------------
    // Overrides of ObjectConverter base class.
    //-----------------------------------------------------------------
    @Override
    public void reset(ObjectMappingEngine engine) {
        // Clears every per-conversion field so that a reused converter starts empty. is120 and
        // is131 must be cleared here because convertObject only ever sets them.
        super.reset(engine);
        dex = null;
        witsml = null;
        uidSource = null;
        uidWell = null;
        modDate = null;
        is120 = false;
        is131 = false;
    }

    /**
     * Name of the wrapper object that groups instances; it is used both to unwrap input and as a
     * registration key.
     */
    public abstract String getBusinessObjectName();
    /**
     * Name that the converted instance itself must carry.
     */
    public abstract String getInstanceObjectName();

}
