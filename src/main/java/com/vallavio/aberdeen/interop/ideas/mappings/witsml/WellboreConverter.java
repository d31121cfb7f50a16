package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds an IDEAS wellbore and its categorisations from a WITSML "wellbore" part. Per-conversion
 * fields are cleared by reset.
 */
public final class WellboreConverter extends WITSMLIdeasConverter{

    private WITSMLDocumentPart wb = null;
    private WellboreObject ideasWb = null;
    private IdeasSession session = null;

    public WellboreConverter() {
        super();
    }

    /**
     * Determine if the specified object, when in combination with the supplied target, can be converted. The specified <code>target</code> allows the
     * <code>ObjectConverter</code> to decide how the object to be converted should be converted.
     * 
     * @param source
     *            The object that is to be converted.
     * 
     * @param target
     *            The target of the conversion.
     * 
     * @return <code>true</code> if the object can be converted, <code>false</code> if not.
     */
    public boolean canConvertObject(Object source, Object target) {
        if (source instanceof WITSMLDocumentPart) {
            return ((WITSMLDocumentPart) source).getName().equals("wellbore");
        }

        return false;
    }

    /**
     * Converts the specified object to whatever format is appropriate based on the current mapping engine. The target is also allowed to influence the
     * conversion process of the object.
     * 
     * @param source
     *            The object that is to be converted.
     * 
     * @param target
     *            The target of the conversion.
     * 
     * @return The converted object.
     */
    public synchronized Collection convertObject(Object source, Object target) throws MappingEngineException {
        // Must come first: it sets isWITSML12, which chooses the name part and mapping table
        // below.
        super.convertObject(source,target);
        if (source != null && source instanceof WITSMLDocumentPart) {
            WITSMLDocumentPart part = (WITSMLDocumentPart) source;
            // A source not named "wellbore" leaves wb as it was. After reset that is null, so the
            // check below throws.
            if(part.getName().equals("wellbore")){
                wb = part;
            }
        }
        
        if(wb == null) throw new MappingEngineException("Invalid source specified, expecting a WITSML Wellbore");
        // Uses the target's session, otherwise an embedded one. A factory failure is dropped here
        // and reported as the null-session error below.
        if (target != null && target instanceof BaseObject) {
            session = ((BaseObject) target).getSession();
        } else {
            try {
                session = IdeasSessionFactory.createSession(null, null, "embed");
            } catch (Exception e) {
            }
        }

        if (session == null)
            throw new MappingEngineException("Failed to obtain an IDEAS session");

        Vector converted = new Vector();
        
        convertWellbore(converted);

        return converted;
    }

    private void convertWellbore(Collection output) throws MappingEngineException {
        try {
            ideasWb = (WellboreObject) BaseObject.newInstance(session, "wellbore");
            ideasWb.open(true);

            // Setup the entity type so this can be queried robustly!!
            long wbWellboreKey = ((IdeasKeyProvider) session).getCookedKey("facilityType_WellboreKey");
            BaseObject wbType = BaseObject.newInstance(session, wbWellboreKey);

            HashMap map = new HashMap();
            // WITSML 1.2 names the element nameWellbore, other versions use name. A missing name
            // fails the conversion through the generic catch.
            map.put("Name", (isWITSML12?wb.getPart("nameWellbore").getTextdata():wb.getPart("name").getTextdata()));
            map.put("EntityType", wbType);

            if (wb.hasPart("numGovt"))
                map.put("OfficialName", wb.getPart("numGovt").getTextdata());

            if (wb.hasPart("dTimKickoff"))
                map.put("SpudDate", new Date( WITSMLTools.getTimestamp(wb.getPart("dTimKickoff").getTextdata()) ));

            if (wb.hasPart("mdKickoff")) {
                WITSMLDocumentPart pval = wb.getPart("mdKickoff");
                double value = Double.parseDouble(pval.getTextdata());
                String uom = pval.getAttribute("uom");
                // mdKickoff is converted to metres; if no converter is returned, the value is
                // stored unconverted.
                UnitConverter converter = ((WITSMLIDEASEngine) engine).getUnitConverter(uom, "m");
                if(converter != null){
                    value = converter.convertValue(value);
                }
                map.put("Depth", new Double(value));
            }
            ideasWb.setAttributes(map);

            //Now we have the base object info, check for Wellbore Status, Purpose and Type
            String[] parts = new String[]{"statusWellbore","purposeWellbore","typeWellbore","shape"};
            String[] ideasClasses = new String[]{"WellboreStatus","WellborePurpose","WellboreType","WellboreShape"};
            
            int len = parts.length;
            
            // Every version other than 1.2 uses the "WITSML.131" mapping table.
            String src = (isWITSML12?"WITSML.120":"WITSML.131");
            for(int i=0; i < len;i++){
                String mapV = null;
                if(wb.hasPart(parts[i])){
                    String srcV = wb.getPart(parts[i]).getTextdata().trim();
                    mapV = TypeMap.getMapping(ideasClasses[i],"IDEAS",src,srcV);
                }
                
                // A missing part or an unmapped value falls back to the class default. With no
                // default, that categorisation is skipped.
                if(mapV == null){
                    mapV = TypeMap.getMappingDefault(ideasClasses[i],"IDEAS");
                }
                
                if(mapV != null){
                    long mappingID = Key.parseKey(mapV);
                    ((BaseObjectProvider)session).loadObjects(new long[]{mappingID},BaseObject.NO_LOCK);
                    BaseObject wbKey = BaseObject.newInstance(session, mappingID);
                    output.add(ideasWb.addCategorisation(wbKey));
                }
                
                
            }
            

            // Categorisations are added first, so the wellbore is always the last element of the
            // output.
            output.add(ideasWb);
        } catch (MappingEngineException e) {
            // Rethrown as is to avoid wrapping it a second time.
            throw e;
        } catch (Exception e) {
            throw new MappingEngineException("Error while converting Wellbore", e);
        }
    }

    /**
     * The engine calls this before every convertObject so stale wellbore, object and session state
     * is not carried over.
     */
    public void reset(ObjectMappingEngine eng) {
        super.reset(eng);
        wb = null;
        ideasWb = null;
        session = null;
    }

}
