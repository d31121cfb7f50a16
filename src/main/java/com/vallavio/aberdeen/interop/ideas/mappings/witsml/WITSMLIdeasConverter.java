package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Collection;

/**
 * Base for converters that depend on the source WITSML version. Subclasses call
 * super.convertObject first so the flags are current.
 */
public abstract class WITSMLIdeasConverter extends ObjectConverter {

    protected boolean isWITSML12 = false;
    protected boolean isWITSML13 = false;

    public WITSMLIdeasConverter(){
        
    }
    
    /**
     * Determines the WITSML version of the source repository; subclasses perform the actual conversion.
     * 
     * @param source
     *            The object that is to be converted.
     * 
     * @param target
     *            The target of the conversion.
     * 
     * @return <code>null</code>.
     */
    public synchronized Collection convertObject(Object source, Object target) throws MappingEngineException {
        // Both flags are cleared on every call because converter instances are reused across
        // objects.
        isWITSML12 = false;
        isWITSML13 = false;
        
        RepositoryVersion v = ((WITSMLConnector)engine.getSourceRepositoryConnector()).getDataStoreVersion();
        // Compared by reference, so only these exact constants match. Any other version leaves
        // both flags false.
        if(v == WITSMLContext.VERSION_1_2_0){
            isWITSML12 = true;
        } else if (v == WITSMLContext.VERSION_1_3_1){
            isWITSML13 = true;
        }
        // Always null; subclasses build the actual result.
        return null;
    }

}
