/*
 * Sets the WITSML version flags from the sink store's version before subclasses convert: 1.1 and
 * 1.2 set is120, 1.3 sets is131, and any other version leaves both false.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;

import java.util.Collection;

public abstract class IdeasWITSMLConverter extends ObjectConverter {
    public Collection convertObject(Object source, Object target)
        throws MappingEngineException {
        is120 = false;
        is131 = false;
        
        RepositoryVersion v = engine.getSinkRepositoryConnector().getDataSink().getDataStoreVersion();
        
        if (v.getMajor() == 1) {
            switch (v.getMinor()) {
            case 1:
            case 2:
            	is120 = true;
            	break;
            case 3:
            	is131 = true;
            	break;
            default:
            }
        }
  
        return null;
    }
    
    /**
     * At most one flag is true per call; subclasses use them to choose element names and formats.
     */
    protected boolean is120 = false, is131 = false;
}
