/*
 * Abstract base for converters that turn IDEAS BaseObjects into Compass objects. reset ties the
 * converter to an IdeasToCompassEngine and takes the Compass repository from the engine's sink
 * connector. convertObject here only loads the source object and returns null; subclasses build on
 * it and expose their result through getConvertedObject.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassRepository;
import com.vallavio.aberdeen.interop.compass.CompassRepositoryConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Collection;

/**
 * Special ObjectConverter implementation for conversions from IDEAS objects to
 * Compass objects.
 */
public abstract class CompassObjectConverter extends
        com.vallavio.aberdeen.interop.model.mappings.ObjectConverter {
    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Members
    //
    // ///////////////////////////////////////////////////////////////////////////////////

    protected CompassRepository repository = null;

    /**
     * The same engine passed to reset, held under its concrete type for subclasses to use.
     */
    protected IdeasToCompassEngine engine = null;

    // ///////////////////////////////////////////////////////////////////////////////////
    //
    // Instance Methods
    //
    // ///////////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#convertObject(java.lang.Object,
     *      Object)
     */
    public Collection convertObject(Object source, Object target)
            throws MappingEngineException {
        BaseObject bo = (BaseObject) source;

        try {
            // Loads the source object's data; a failure is reported with the object's type in the
            // message.
            bo.open(false);
        } catch (Exception ex) {
            throw new MappingEngineException("Failed to load " + bo.getType(),
                                             ex);
        }

        // The base step produces no new objects to convert.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#getChildrenToConvert(java.lang.Object)
     */
    public Collection getChildrenToConvert(Object source)
            throws MappingEngineException {
        // The base class reports no child objects to convert.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#reset(com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine)
     */
    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);
        // The engine must be an IdeasToCompassEngine, or this cast throws; a null engine passes
        // the cast and clears both fields.
        this.engine = (IdeasToCompassEngine) engine;

        if (engine != null) {
            // The sink connector must be a CompassRepositoryConnector. The repository is read
            // once, at this moment, so it is null if the connector is not yet connected, and a
            // later reconnect is not picked up until the next reset.
            this.repository = ((CompassRepositoryConnector) engine.getSinkRepositoryConnector()).getRepository();
        } else {
            this.repository = null;
        }
    }

    /**
     * Returns converted object
     * 
     * @return the converted object
     */
    public abstract Object getConvertedObject();
}
